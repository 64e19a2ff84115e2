/*
 * Shows the user's saved collection as a list in which each row has an icon, a title and three tap
 * areas: open the detail page, remove the entry, or open the market page. The adapter loads the
 * entries when it is built and starts one background thread per entry to fetch its icon. Each
 * thread tries the shared soft-reference cache first, then a PNG under the external icons
 * directory named after the title, then the network, saving downloads to that directory when
 * storage is mounted. A finished thread posts to a main-thread handler, which redraws the list so
 * rows pick up cached icons.
 */
package cn.ralrato.gosearch;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrato.gosearch.entities.UserCollection;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.ImageUtils;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SQLiteDbConst;
import cn.ralrato.gosearch.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends ListActivity implements
		OnClickListener {
	private static final String TAG = "CollectionActivity";

	private JbApplication mApp;
	private ListView mCollectionListView;
	private ListAdapter listAdapter;
	private Drawable mIconDrawable;

	/**
	 * Set in onCreate before the adapter exists; every icon file path is built from it.
	 */
	public static String mIconPath;
	/**
	 * Keyed by icon URL and synchronized because download threads write to it while getView reads
	 * it on the UI thread; soft references let the VM drop drawables under memory pressure, after
	 * which a row shows no icon.
	 */
	public static Map<String, SoftReference<Drawable>> mImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public final Activity mContext = this;
	ImageButton mHomeButton;
	ImageButton mReturnButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
		mApp=(JbApplication) this.getApplication();

		// This must be set before the adapter is created on the next line, because the adapter's
		// init starts threads that build file paths from it.
		mIconPath = Environment.getExternalStorageDirectory().getPath()
				+ "/bravose/icons/";
		listAdapter = new ListAdapter();
		mCollectionListView = getListView();
		
		mCollectionListView.setAdapter(listAdapter);
		// The adapter filled its list in its constructor, so an empty collection is reported as
		// soon as the page opens.
		if (mCollectionListView.getCount() == 0) {
			SystemUtils.showInfo(this, getString(R.string.toast_favorlist_empty)); 
			
		}
	}

	@Override
	     public void onStop() {
			Log.d(TAG, "onStop");
			// 9: collection page stat type
			mApp.getmStatUtil().storeUserData2Database(mApp.getmStatId2PressCountMap(), PublicDefine.PAGETYPE_COLLECTION);
	         super.onStop();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Holds the collection entries and builds rows whose click listeners capture that row's
	 * position and fields.
	 */
	class ListAdapter extends BaseAdapter {
		private List<UserCollection> collectionList = new ArrayList<UserCollection>();

		public ListAdapter() {
			init();
		}

		public int getCount() {
			return collectionList.size();
		}

		/**
		 * Returns the position itself, not the UserCollection at it.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserCollection collection = collectionList.get(position);
			final String softTitle = collection.getSoftTitle();
			final String iconUrl = collection.getIconUrl();
			final String originalId = collection.getOriginalId();
			final String googleId = collection.getGoogleId();

			// A fresh row is inflated on each call, so the listeners below bind to this call's
			// position and entry.
			View view = LayoutInflater.from(CollectionActivity.this).inflate(
					R.layout.collection_item,null);
			
			final ImageView icon = (ImageView) view.findViewById(R.id.CollectionIcon);
			icon.setFocusable(false);
			// The icon is set only if its drawable is cached and not yet reclaimed; otherwise the
			// layout's default stays until a later handler refresh redraws the row.
			SoftReference<Drawable> softReference = mImageCache.get(iconUrl);
			if (softReference != null && softReference.get() != null) {
				icon.setImageDrawable(softReference.get());
			}
			
			final TextView title = (TextView) view.findViewById(R.id.CollectionTitle);
			title.setText(softTitle);
			title.setFocusable(false);
			
			// click to launch detail page
			LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.CollectionLeftLayout);
			leftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.launchDetailPageActivity(mContext, softTitle, originalId);
				}
			});

			// click to cancel collection
			RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.CollectionCancelLayout);
			cancelLayout.setFocusable(false);
			cancelLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The two application flags are set first, marking a removal made outside the
					// detail page, and then the entry's fields go to setFavorite.
					mApp.setAddOrDelete(true);
					mApp.setDeleteFromDetailPage(false);
					mApp.setFavorite(iconUrl, softTitle, originalId, googleId);
					// Removal is by the captured position and the redraw rebinds every row, so
					// later rows shift up: deleting row 2 of 5 makes the old row 3 the new row 2.
					collectionList.remove(position);
					deleteIconFromSdCard(softTitle);
					notifyDataSetChanged();
				}
			});
	
			
			// click to launch market
			RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.CollectionDownloadLayout);
			downloadLayout.setFocusable(false);
			downloadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Common.launchMarketActivity(mContext, googleId);
				}
			});

			return view;
		}

		public void init() {
			// Replaces the initial empty list and starts one thread per entry, so 20 saved entries
			// start 20 download threads.
			collectionList = mApp.getmStatUtil().getCollectionList();
			for (UserCollection collection : collectionList) {
				asyncThreadDownlod(collection.getIconUrl(),
						collection.getSoftTitle());
			}
		}
	}

	final Handler iconLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message payload is not read; any finished thread triggers a full redraw,
			// including one whose download failed and returned null.
			listAdapter.notifyDataSetChanged();
		}
	};

	private void asyncThreadDownlod(final String iconUrl,
			final String softTitle) {
		new Thread() {
			public void run() {
				try {
					// mIconDrawable is one field written by every download thread.
					mIconDrawable = loadImageFromUrl(iconUrl, softTitle);

					Message message = iconLoadedHandler.obtainMessage();
					message.obj = mIconDrawable;
					iconLoadedHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns the cached drawable, else one read from the card, else one downloaded; errors are
	 * logged rather than thrown, so the result is null when every source fails.
	 */
	protected Drawable loadImageFromUrl(String imageUrl, String softTitle) {
		Drawable drawable = null;
		if (mImageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
			if (softReference.get() != null) {
				drawable = softReference.get();
			}
		}
		if (drawable == null) {
			try {
				if (checkIconExistedInSdCard(softTitle)) {
					Bitmap bitmap = readIconFromSdCard(softTitle);
					drawable = new BitmapDrawable(bitmap);
 					mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Log.e(TAG, "get icon from sd card!");
				} else {
					// The stream is closed in the finally block even when decoding throws.
					InputStream in = new URL(imageUrl).openStream();
					try {
						drawable = Drawable.createFromStream(in, "image.png");
					} finally {
						in.close();
					}
					mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					// The icon is saved only while external storage is mounted, so a later load
					// can read it from the card instead of the network.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						writeIconToSdCard(drawable, softTitle);
					}
				}
				
			} catch (Exception e) {
				Log.e(TAG, "download icon error.\n" + e);
			}
		}
		return drawable;
	}

	/**
	 * Returns null when the title would place the file outside the icon directory.
	 */
	public Bitmap readIconFromSdCard(String softTitle) {
		String fileFullName = mIconPath + softTitle + ".png";
		if (!isInsideIconDir(softTitle + ".png")) {
			return null;
		}
		Bitmap bitmap = ImageUtils.getImageFromDir(fileFullName);
		return bitmap;
	}

	/**
	 * False both for a name that escapes the icon directory and for a missing file.
	 */
	public boolean checkIconExistedInSdCard(String softTitle) {
		File targetFile;
		String fileName = softTitle + ".png";
		if (!isInsideIconDir(fileName)) {
			return false;
		}
		targetFile = new File(mIconPath + fileName);
		if (targetFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public void writeIconToSdCard(Drawable drawable, String softTitle) {
		if (!isInsideIconDir(softTitle + ".png")) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ImageUtils.SaveImageToDir(bitmap, mIconPath, softTitle+".png");
	}

	/**
	 * Returns true in every case, including when the name is rejected or no file existed.
	 */
	public boolean deleteIconFromSdCard(String softTitle) {
		File targetFile;
		String fileName = softTitle + ".png";
		if (!isInsideIconDir(fileName)) {
			return true;
		}
		targetFile = new File(mIconPath + fileName);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		return true;
	}

	/**
	 * Canonical paths resolve ".." and links, so a title like "../x" yields a target outside base
	 * and false; the trailing separator keeps a sibling such as "icons2" from matching, and an I/O
	 * error counts as outside.
	 */
	private boolean isInsideIconDir(String fileName) {
		try {
			String base = new File(mIconPath).getCanonicalPath() + File.separator;
			String target = new File(mIconPath + fileName).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Looks the URL up in the web view cache table and returns the filepath column of the first
	 * matching row, or null when none matches.
	 */
	public String getWebViewCacheFilePath(String url) {
		String selection = "url = ?";
		Cursor c = mApp.getmWebViewCacheDb().query(SQLiteDbConst.getTableNameCache(),
				SQLiteDbConst.getCacheColumns() ,selection, new String[] { String.valueOf(url) }, null, null, null);
		String filePath = null;

		if (c.moveToNext()) {
			int i = c.getColumnIndex("filepath");
			filePath = c.getString(i);
		}
		c.close();
		return filePath;
	}
}
