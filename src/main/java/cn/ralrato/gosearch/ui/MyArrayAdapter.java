/*
 * Feeds an auto-complete drop-down: rows start as the list given at construction, and later filter
 * passes send the typed text to a suggestion server over a socket and swap in its reply.
 * performFiltering runs on the filter's worker thread and publishResults on the UI thread, and
 * both write the row list and keyword fields. Each row is built by createViewFromResource, which
 * lights the letters matching the keyword and, on click, opens the search list and saves the words
 * to recent history.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.SearchListActivity;
import cn.ralrato.gosearch.SearchSuggestionSampleProvider;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Configure;
import cn.ralrato.gosearch.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MyArrayAdapter<T> extends BaseAdapter implements Filterable {
	private static final String TAG = "MyArrayAdpter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Rows shown now; publishResults replaces the list outright and may leave it null after a
	 * failed pass, which getCount guards against.
	 */
	private List<T> mObjects;
	private int mResource;
	private int mDropDownResource;
	private final Object mLock = new Object();
	private MyArrayAdapter<T>.ArrayFilter mFilter;
	/**
	 * Starting list, shown again by a filter pass while the history flag is set.
	 */
	private List<T> mOriginalObjects;
	/**
	 * When true, the next filter pass skips the server, shows the starting list and clears the
	 * flag.
	 */
	private boolean isShowUserSearchHist=true;
	/**
	 * Trimmed text of the last server-bound pass; null leaves rows unhighlighted.
	 */
	private String mKeyWords;

	public MyArrayAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		// The id becomes the layout for both normal and drop-down rows; init ignores its third
		// argument.
		init(context, textViewResourceId, 0, objects);
	}

	private void init(Context context, int resource, int textViewResourceId,
			List<T> objects) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDropDownResource = resource;
		mResource = resource;
		mObjects = objects;
		mOriginalObjects=objects;
	}

	public Context getContext() {
		return mContext;
	}

	public int getCount() {
		return mObjects != null ? mObjects.size() : 0;
	}

	public T getItem(int position) {
		return mObjects.get(position);
	}

	public int getPosition(T item) {
		return mObjects.indexOf(item);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any exception while building the row is logged, and convertView is returned as it was passed
	 * in.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = createViewFromResource(position, convertView, parent,
					mResource);
		} catch (Exception e) {
			Log.e(TAG, "get auto complete words failed!");
		}
		return convertView;
	}

	private View createViewFromResource(final int position, View convertView,
			ViewGroup parent, int resource) throws Exception {
		View view;
		TextView text;
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		text = (TextView) view.findViewById(R.id.DropDownListItemText);
		// Assumes a ListView parent; every call replaces its scroll listener with one that hides
		// the soft keyboard on any scroll state change.
		ListView listView = (ListView) parent;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		final String words = getItem(position).toString();
		LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.DropDownListItemLayout);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Common.launchListActivity(mContext, SearchListActivity.class, words,
						null);
				SearchSuggestionSampleProvider.saveRecentSearchHistory(mContext, words);
			}
		});
		if (mKeyWords == null) {
			text.setText(words);
		} else {
			try {
				int color = mContext.getResources().getColor(R.color.auto_complete_text_color);
				boolean flag = false;
				String temp = "";
				int wordsLength = words.length();
				int mKeyWordsLength  = mKeyWords.length();
				// temp is the row's first keyword-length characters, set only when the row is
				// longer than the keyword: row firefox with keyword fir gives fir, lit from 0 to
				// 3; a row of equal length keeps temp empty.
				if (wordsLength > 0 && wordsLength > mKeyWordsLength) 	temp = words.substring(0, mKeyWordsLength);
				SpannableStringBuilder builder = new SpannableStringBuilder(words);
				// 前缀与关键词相同时高亮前缀
				if (wordsLength > 0 && mKeyWords.equalsIgnoreCase(temp)) {
					builder.setSpan(new ForegroundColorSpan(color), 0, mKeyWordsLength,
							SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
					flag = true;
				} else if(wordsLength > 0 && !mKeyWords.equalsIgnoreCase(temp)) {
					//先获取空格分割的字符串集合，列入firfox flight simulator, firfox 空格出现的有：6,13 集合中找，取得指定下标的字符，如果和关键词刚好相同，则选取+点亮
					String[] keyWordsArray = words.split(" ");
					String descKeyWord = "";
					String originalStr = words;
					List<Integer> indexList  = new ArrayList<Integer>();
					for (int i = 0, len = keyWordsArray.length; i < len; i++) {
						if (keyWordsArray[i].length() == 0) continue;
						descKeyWord += keyWordsArray[i].substring(0, 1);
						// A repeated word would be found at its first spot again, so that spot is
						// blanked with spaces: in go go the second go first finds 0, already
						// taken, the text becomes three spaces and go, and 3 is recorded.
						if (indexList.contains(originalStr.indexOf(keyWordsArray[i]))) {
							String replaceStr = "";
							for (int k = 0; k < keyWordsArray[i].length(); k++) {
								replaceStr += " ";
							}
							originalStr = originalStr.replaceFirst(keyWordsArray[i], replaceStr);
						}
						indexList.add(originalStr.indexOf(keyWordsArray[i]));
					}
					// Initials are cut to the keyword's length, so ff matches firefox flight
					// simulator.
					if (descKeyWord.length() > mKeyWordsLength) {
						descKeyWord = descKeyWord.substring(0, mKeyWordsLength);
					}
					// Matching the keyword means there are as many initials as keyword letters, so
					// indexList has enough entries: ffs on firefox flight simulator lights 0, 8
					// and 15.
					if (descKeyWord != null && descKeyWord.equalsIgnoreCase(mKeyWords)) {
						for (int j = 0; j < mKeyWords.length(); j ++ ) {
							builder.setSpan(new ForegroundColorSpan(color), indexList.get(j), indexList.get(j) + 1,
									SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
							flag = true;
						}
					}
				}
				
				// Fallback when nothing was lit: a longer row with no characters besides spaces
				// and those isContainEnAndZhWords counts gets its leading keyword-length
				// characters lit.
				if (wordsLength > 0 && wordsLength > mKeyWordsLength && !flag) {
					if (!isContainEnAndZhWords(words)) {
						builder.setSpan(new ForegroundColorSpan(color), 0, mKeyWordsLength,
								SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
				text.setText(builder);
			} catch (Exception e) {
				text.setText(words);
			}

		}

		return view;
	}

	/** 判断是否含有汉字和空格以外的字符 */
	public boolean isContainEnAndZhWords(String words) {
		// Counts characters coded in [19968, 40623) and spaces, and reports true when any other
		// character remains: two in-range characters, a space and ab give 2 < 4, so true; empty
		// text gives false.
		int ZhLength = 0; // 汉字个数
		int konggeNum = 0;
		for (int index = 0; index < words.length(); index++) {
			int charCode = (int) words.charAt(index);
			if (19968 <= charCode && charCode < 40623) { // 汉字个数
				ZhLength++;
			}
			if (words.charAt(index) == ' ') {
				konggeNum++;
			}
		}
		if (ZhLength < (words.length() - konggeNum)) {
			return true;
		}
		return false;
	}

	/**
	 * Used by getDropDownView only; getView keeps the layout given at construction.
	 */
	public void setDropDownViewResource(int resource) {
		this.mDropDownResource = resource;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = createViewFromResource(position, convertView, parent,
					mDropDownResource);
		} catch (Exception e) {
			Log.e(TAG, "get auto complete words failed!");
		}

		return convertView;
	}

	/**
	 * Builds a plain ArrayAdapter from a string-array resource, not an instance of this class.
	 */
	public static ArrayAdapter<CharSequence> createFromResource(Context context,
			int textArrayResId, int textViewResId) {
		CharSequence[] strings = context.getResources().getTextArray(
				textArrayResId);
		return new ArrayAdapter<CharSequence>(context, textViewResId, strings);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {
		Socket client;

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// The first pass after construction or after setShowUserSearchHist(true) shows the
			// starting list, drops the keyword and flips the flag so the next pass queries the
			// server.
			if (isShowUserSearchHist) {
				results.values = mOriginalObjects;
				results.count = mOriginalObjects.size();
				isShowUserSearchHist = false;
				mKeyWords = null;
			} else {
				prefix = (prefix == null) ? "" : prefix;
				mKeyWords = prefix.toString().trim();
				// An empty prefix ends here with an empty result set; no server request runs.
				if (prefix == null || prefix.length() == 0) {
					synchronized (mLock) {
						ArrayList<T> list = new ArrayList<T>();
						results.values = list;
						results.count = list.size();
					}
					return results;
				}
				List<String> adapterList = new ArrayList<String>();
				try {
					// Address and port are read from Configure on each pass; a port that does not
					// parse throws, and the pass ends empty.
					String serverAddress=Configure.getInputAutoRemindUrl(mContext);
					int serverPort=Integer.parseInt(Configure.getInputAutoRemindServerPort(mContext));
					client=new Socket(serverAddress,serverPort);
					DataOutputStream os = new DataOutputStream(client.getOutputStream());
					DataInputStream in = new DataInputStream(client.getInputStream());
					String keyword = prefix.toString().toLowerCase();
					
					Integer type = 1;
					Integer maxNum = 10;
					// 长度 = 3个int头 + 关键词字节数
					int msgHead = 4 + 4 + 4
							+ keyword.getBytes().length;
					
					// The request is three big-endian ints then the keyword bytes: for ab the
					// length is 14, sent as 00 00 00 0E, then type 1, then maximum 10, then a and
					// b.
					os.write(intToByte(msgHead));
					os.write(intToByte(type));
					os.write(intToByte(maxNum));
					os.write(keyword.getBytes());
					os.flush();
					
					// 先读4字节的长度头
					byte[] b = new byte[4];
					// Blocks until all four header bytes arrive and throws if the stream ends
					// first.
					in.readFully(b);

					// The reply length counts its own four bytes: header 00 00 01 04 gives 260, so
					// 256 body bytes follow.
					int num = byteToInt2(b) - 4;
					if (num < 0) {
						throw new IOException("invalid length: " + num);
					}
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					int remaining = num;
					// Reads the body at most 4096 bytes at a time; an early end of stream keeps
					// the shorter body.
					while (remaining > 0) {
						int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
						if (n < 0) {
							break;
						}
						buffer.write(chunk, 0, n);
						remaining -= n;
					}

					String result = new String(buffer.toByteArray(), "utf8");
					System.out.println("result:" + result);
					
					os.close();
					
					// Suggestions are separated by four pipes: a||||b gives rows a and b, and an
					// empty body gives one empty row.
					String[] adapter_result = result.split("\\|\\|\\|\\|");
					for (int i = 0, len = adapter_result.length; i < len; i++) {
						adapterList.add(adapter_result[i]);
					}
					results.values = adapterList;
					results.count = adapterList.size();
				} catch (Exception e) {
					// After any failure, results keep null values and a zero count, so
					// publishResults empties the rows.
					e.printStackTrace();
					Log.e(TAG, e.getMessage().toString());
				} finally {
					if (client != null) {
						try {
							client.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return results;
		}
		public int byteToInt2(byte[] b) {

			int mask = 0xff;
			int temp = 0;
			int res = 0;
			for (int i = 0; i < 4; i++) {
				res <<= 8;
				temp = b[i] & mask;
				res |= temp;
			}
			return res;
		}

		/**
		 * Writes i big-endian, most significant byte first: 14 gives 00 00 00 0E.
		 */
		public byte[] intToByte(int i) {

			byte[] bytes = new byte[4];
			bytes[3] = (byte) (0xff & i);
			bytes[2] = (byte) ((0xff00 & i) >> 8);
			bytes[1] = (byte) ((0xff0000 & i) >> 16);
			bytes[0] = (byte) ((0xff000000 & i) >> 24);
			return bytes;
		}
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				// A zero count invalidates the list instead of only refreshing it.
				mObjects = (List<T>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			} catch (Exception e) {
				if (mObjects == null) {
					mObjects = new ArrayList<T>();
				}
				Log.e(TAG, "get remind words failed!"+e);
			}

		}

	}

	public boolean isShowUserSearchHist() {
		return isShowUserSearchHist;
	}

	public void setShowUserSearchHist(boolean isShowUserSearchHist) {
		this.isShowUserSearchHist = isShowUserSearchHist;
	}
}
