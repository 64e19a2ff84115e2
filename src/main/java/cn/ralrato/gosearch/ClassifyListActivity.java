/*
 * First-level category list screen. It runs the shared list setup with page type PAGETYPE_CLASSIFY
 * and adds a category spinner. The spinner's first entry is the query itself, and its other
 * entries are subcategories read from the raw classify resource. Picking an entry shows it as the
 * title and searches again: as a first-level page when it equals the query, and as a second-level
 * page otherwise. ClsArrayAdapter indents the subcategories in the drop-down.
 */
package cn.ralrato.gosearch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ralrato.gosearch.ui.MySpinner;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 一级分类页面
 */
public class ClassifyListActivity extends BrowserListActivity implements
		View.OnClickListener {
	private static final String TAG = "ClassifyListActivity"; // LOG标记
	private MySpinner mClsSpinner; // 分类下拉列表
	private boolean mIsFirstLoadCls = true; // 标记是否第一次调用分类下拉列表
	private List<String> mSecondClassifyList; // 分类下拉列表的数据
	Animation mAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classifylist_activity);
		// The page type is set before initViews, which passes mPageType to the web view and
		// spinners; getQueryString fills mSearchQuery before initViews and doSearch read it.
		super.setPageType(PublicDefine.PAGETYPE_CLASSIFY);
		getQueryString();
		initViews();
		listenViews();
		doSearch(mSearchQuery, mPageType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.ralrato.gosearch.BrowserListActivity#initViews()
	 */
	@Override
	public void initViews() {
		super.initViews();
		String firstCls = mSearchQuery;
		// 如果为空，不执行以下命令
		mSecondClassifyList = new ArrayList<String>();
		// With no query the spinner gets an empty list; otherwise position 0 holds the query and
		// the matching subcategories follow in file order.
		if (null != firstCls) {
			mSecondClassifyList.add(firstCls);
			mSecondClassifyList
					.addAll(getSecondClassifyList(firstCls));
		}
		mClsSpinner = (MySpinner) findViewById(R.id.ClassifySpinner);
		ClsArrayAdapter mClsAdapter = new ClsArrayAdapter(this,
				R.layout.spinner_item, mSecondClassifyList);
		mClsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mClsSpinner.setmPageType(mPageType);
		mClsSpinner.setmSecondFunctionId(PublicDefine.STAT_LISTPAGE_CLS_SPINNER);
		mClsSpinner.setAdapter(mClsAdapter);
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.spinner_anim);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.ralrato.gosearch.BrowserListActivity#listenViews()
	 */
	@Override
	public void listenViews() {
		super.listenViews();
		mClsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// Skips the spinner's initial selection callback; later choices are looked up by
				// position in the same list the adapter shows.
				if (mIsFirstLoadCls) {
					mIsFirstLoadCls = false;
				} else {
					String secondCls = mSecondClassifyList.get(position);
					mTitleTxtView.setText(secondCls);
					// 如果选中的分类为一级分类的名称，以一级分类页面类型访问服务器，否则以
					// 二级分类页面类型访问服务器
					if (secondCls.equals(mSearchQuery)) {
						doSearch(secondCls, PublicDefine.PAGETYPE_CLASSIFY);
					} else {
						doSearch(secondCls, PublicDefine.PAGETYPE_2CLASSIFY);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 获取二级分类的列表
	 */
	private List<String> getSecondClassifyList(String firstClassify) {
		// Each resource line is trimmed and split on commas. When its first field equals the
		// category, ignoring case, every later field is appended untrimmed. For the line
		// "Books,Novel,Poetry" and the category "books" the result is [Novel, Poetry]. Several
		// matching lines all add their fields.
		if (firstClassify == null)
			return null;
		List<String> secondClassifyList = new ArrayList<String>();
		InputStream in = getResources().openRawResource(R.raw.classify);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String classify = "";
		try {
			while ((classify = br.readLine()) != null) {
				String[] secondClassifyArr = classify.trim().split(",");
				String firstCls = secondClassifyArr[0]; // 一级分类名称
				if (firstClassify.equalsIgnoreCase(firstCls)) {
					for (int i = 1; i < secondClassifyArr.length; i++) {
						secondClassifyList.add(secondClassifyArr[i]);
					}
				}
			}
		} catch (Exception e) {
			// A read failure is logged, and whatever was collected before it is returned.
			Log.e(TAG, "secondClassifyList is null");
		} finally {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		return secondClassifyList;
	}

	/**
	 * Inflates its own item views so the drop-down can indent subcategories; the layout roots must
	 * be TextViews because createViewFromResource casts them.
	 */
	private class ClsArrayAdapter extends ArrayAdapter<String> {
		private boolean isFirstDropView = true;
		private int mPaddingLeft = 0; // item的左边距
		private int mPaddingRight = 0; // item的右边距
		private int mPaddingTop = 0; // item的上边距
		private int mPaddingBottom = 0; // item的下边距
		private int mResource; // spinner显示的view的layout文件
		private int mDropDownResource; // drop down时显示view的layout文件
		private LayoutInflater mInflater; // LayoutInflater对象

		/**
		 * 创建对象
		 * 
		 * @param context
		 *            上下文环境
		 * @param textViewResourceId
		 *            View的id
		 * @param objects
		 *            数据源
		 */
		public ClsArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			mResource = textViewResourceId;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If creating the view throws, the error is logged and the convertView passed in is
			// returned unchanged.
			try {
				convertView = createViewFromResource(position, convertView,
						parent, mResource, false);
			} catch (Exception e) {
				Log.e(TAG, "createViewFromResource failed!");
			}
			return convertView;
		}

		private View createViewFromResource(int position, View convertView,
				ViewGroup parent, int resourceID, boolean isDropView) {
			View lRetView = null;
			// Reuses a recycled view when one is given; otherwise it inflates the resource without
			// attaching it to parent.
			if (convertView == null) {
				lRetView = mInflater
						.inflate(resourceID, parent, false /*
															 * attachToRoot
															 */);
			} else {
				lRetView = convertView;
			}
			TextView lTxtView = (TextView) lRetView;
			String item = getItem(position);
			String words = item.toString();
			// position==0:是显示的第一项(即一级分类),取把缩进设置为默认值
			// position!=0:显示的为二级分类,左边缩进
			if (isDropView) {
				// Paddings are read only from the first drop-down view. Recycled views already
				// carry the tripled left padding, so reading them again would widen the indent
				// each time.
				if (isFirstDropView) {
					mPaddingLeft = lTxtView.getPaddingLeft();
					mPaddingRight = mPaddingLeft;
					mPaddingTop = lTxtView.getPaddingTop();
					mPaddingBottom = lTxtView.getPaddingBottom();
					isFirstDropView = false;
				}
				// Non-zero positions get three times the base left padding, so 10 px becomes 30
				// px; the right padding is set to the base left padding.
				if (position != 0) {
					lTxtView.setPadding(mPaddingLeft * 3, mPaddingTop,
							mPaddingRight, mPaddingBottom);
				} else {
					lTxtView.setPadding(mPaddingLeft, mPaddingTop,
							mPaddingRight, mPaddingBottom);
				}
			}
			lTxtView.setText(words);
			return lRetView;
		}

		@Override
		public void setDropDownViewResource(int resource) {
			// Kept in a field because getDropDownView inflates this layout itself through
			// createViewFromResource.
			mDropDownResource = resource;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			try {
				convertView = createViewFromResource(position, convertView,
						parent, mDropDownResource, true);
			} catch (Exception e) {
				Log.e(TAG, "createViewFromResource failed!");
			}
			return convertView;
		}

	}
}
