/*
 * Home page flow: onCreate sets the page type, inflates the layout, finds and wires the views and
 * counts one page view. It then starts one background thread that loads the topic and category
 * lists and, after that, checks for an update. Each list is downloaded into the app files dir at
 * most once a day per check key, and the stored file, if any, is parsed by RecordHandler into
 * LoadedImage records. The grids, the sliding drawer and the update dialog are changed only inside
 * Runnables posted through mHandler, because the worker thread must not touch views. Clicks count
 * a stat, then launch the matching page.
 */
package cn.ralrato.gosearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralrato.gosearch.entities.LoadedImage;
import cn.ralrato.gosearch.ui.MyGridAdapter;
import cn.ralrato.gosearch.ui.MySlidingDrawer;
import cn.ralrato.gosearch.ui.MyZTGridAdapter;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Configure;
import cn.ralrato.gosearch.util.GaConst;
import cn.ralrato.gosearch.util.ImageUtils;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SAXBaseHandler;

import com.google.ga.EasyTracker;

import org.xml.sax.Attributes;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * Home page: search entry, recommend area, categories and topics, and the update check.
 */
public class GosearchActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GosearchActivity";

	private View mEditSearch;
	private ImageButton mSearchButton;
	private View mRecommendLayout;
	private GridView mClassifyGrid;
	private GridView mZhuantiGrid;
	private MySlidingDrawer mSlidingDrawer;
	/**
	 * Created with the activity, so it posts to the thread that built it; the worker thread uses
	 * it for every view change.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the page-view count below and before onStop stores the press map, both of
		// which file counts under mPageType.
		setPageType(PublicDefine.PAGETYPE_MAIN);
		setContentView(R.layout.main);
		initViews();
		listenViews();
		mApp.getmStatUtil().updatePressHistory(mPageType, PublicDefine.STAT_MAIN_PV, mApp.getmStatId2PressCountMap());
		// Network and file work stay off the main thread; checkUpdate runs only after loadLists
		// returns, on this same thread.
		new Thread() {
			@Override
			public void run() {
				loadLists();
				checkUpdate();
			}
		}.start();
	}

	@Override
	public void initViews() {
		mEditSearch = findViewById(R.id.EditSearch);
		mSearchButton = (ImageButton) findViewById(R.id.SearchButton);
		mRecommendLayout = findViewById(R.id.RecommendLayout);
		mClassifyGrid = (GridView) findViewById(R.id.ClassifyGrid);
		mZhuantiGrid = (GridView) findViewById(R.id.ZhuantiGrid);
		mSlidingDrawer = (MySlidingDrawer) findViewById(R.id.SlidingDrawer);
	}

	@Override
	public void listenViews() {
		mEditSearch.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mRecommendLayout.setOnClickListener(this);
		// Grid items are LoadedImage records from RecordHandler; their mUrl and mTitle become the
		// list page's query and title.
		mClassifyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LoadedImage item = (LoadedImage) parent.getItemAtPosition(position);
				Common.launchListActivity(mContext, ClassifyListActivity.class, item.mUrl, item.mTitle);
			}
		});
		mZhuantiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LoadedImage item = (LoadedImage) parent.getItemAtPosition(position);
				// Only topic clicks are counted; category clicks open their list without a stat.
				count(PublicDefine.STAT_MAIN_CUSTOMIZEBUTTON, "topic");
				Common.launchListActivity(mContext, ZTListActivity.class, item.mUrl, item.mTitle);
			}
		});
	}

	@Override
	public void onClick(View aView) {
		if (aView == mEditSearch) {
			count(PublicDefine.STAT_MAIN_SEARCHBOX, "search box");
			Common.launchActivity(mContext, SearchPageActivity.class);
		} else if (aView == mSearchButton) {
			count(PublicDefine.STAT_MAIN_SEARCHBUTTON, "search button");
			Common.launchActivity(mContext, SearchPageActivity.class);
		} else if (aView == mRecommendLayout) {
			count(PublicDefine.STAT_MAIN_RECOMMEND_AREA, "recommend area");
			Common.launchActivity(mContext, RecommendActivity.class);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base adds its four items with orders 0 to 3, so index 1 below is MENU_REFRESH.
		super.onCreateOptionsMenu(menu);
		// The home page has no web view, so Refresh is disabled.
		menu.getItem(1).setEnabled(false);
		return true;
	}

	/**
	 * Adds one press to the app's press map under this page type, which BaseActivity.onStop later
	 * stores, and sends a click event with aLabel to the tracker.
	 */
	private void count(int aStatId, String aLabel) {
		mApp.getmStatUtil().updatePressHistory(mPageType, aStatId, mApp.getmStatId2PressCountMap());
		EasyTracker.getTracker().trackEvent(GaConst.CATEGORY_MAIN_PAGE, "click", aLabel, 1);
	}

	/**
	 * Fetches the topic and category lists once a day, then shows the stored copies.
	 */
	private void loadLists() {
		// Topics are read before categories; either vector is empty when no file is stored and the
		// fetch failed, and both are final so the posted Runnable can read them.
		final Vector<LoadedImage> topics = readList(PublicDefine.KEY_ZHUANTI_CHECK_TIME,
				PublicDefine.FILE_NAME_ZT, Configure.getZhuantiUpdateUrl(this));
		final Vector<LoadedImage> categories = readList(PublicDefine.KEY_FIRST_CLS_CHECK_TIME,
				PublicDefine.FILE_NAME_FIRST_CLS, Configure.getFirstClsUpdateUrl(this));
		// Adapters and the drawer are set on the main thread; the drawer is given the topic count.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mClassifyGrid.setAdapter(new MyGridAdapter(mContext, categories));
				mZhuantiGrid.setAdapter(new MyZTGridAdapter(mContext, topics));
				mSlidingDrawer.init((ImageView) findViewById(R.id.ZTHandleImage),
						(LinearLayout) findViewById(R.id.SlidingDrawerHandle), topics.size());
			}
		});
	}

	/**
	 * The first call after a day has passed for aCheckKey fetches aUrl into the files dir as
	 * aFileName; the check time is stored before the fetch is tried. Whether or not the fetch
	 * worked, the stored file is parsed, so a copy from an earlier start is still shown when the
	 * server is down.
	 */
	private Vector<LoadedImage> readList(String aCheckKey, String aFileName, String aUrl) {
		if (isLocalCheckTimeOut(aCheckKey, PublicDefine.TIME_ONE_DAY)) {
			ImageUtils.downFileToAppDataFilesDir(this, aFileName, aUrl);
		}
		RecordHandler handler = new RecordHandler();
		try {
			File file = new File(getFilesDir(), aFileName);
			// No stored file leaves the returned list empty.
			if (file.exists()) {
				handler.parse(Common.inputStream2String(new FileInputStream(file)));
			}
		} catch (Exception e) {
			// Open and read errors are logged; parse reports its own failure only by its result,
			// which is ignored, so records added before an error are still returned.
			Log.e(TAG, e.getMessage());
		}
		return handler.mList;
	}

	private void checkUpdate() {
		// isUpdateRemote fills the VersionInfo it is given; the dialog shows its tip text and
		// passes it on when accepted.
		if (UpdateService.isUpdateRemote(this, mApp.mVerInfo)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.update_title)
							.setMessage(mApp.mVerInfo.mTipInfo)
							.setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Starts the update service for mApp.mVerInfo; declining does
									// nothing.
									JbApplication.startUpdateService(mApp.mVerInfo);
								}
							})
							.setNegativeButton(R.string.update_no, null)
							.show();
				}
			});
		}
	}

	/**
	 * Reads the Record elements of a topic or category list.
	 */
	private class RecordHandler extends SAXBaseHandler {
		/**
		 * mIurl, mUrl and mTitle keep the last value seen and are not cleared per Record, so a
		 * Record lacking one child reuses the previous Record's value.
		 */
		private final Vector<LoadedImage> mList = new Vector<LoadedImage>();
		private String mIurl;
		private String mUrl;
		private String mTitle;
		private StringBuilder mText = new StringBuilder();

		@Override
		public boolean parse(String xmlString) {
			try {
				parserXml(this, xmlString);
				return true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return false;
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Emptied at every start tag, so at an end tag it holds only the text since the latest
			// start tag.
			mText.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// The parser may deliver one element's text in several pieces, so they are appended.
			mText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String text = mText.toString().trim();
			// Children set the three values; the end of a Record element builds one LoadedImage
			// from them.
			if (PublicDefine.XML_NODE_IMAGE_URL.equals(localName)) {
				mIurl = text;
			} else if (PublicDefine.XML_NODE_CLICK_URL.equals(localName)) {
				mUrl = text;
			} else if (PublicDefine.XML_NODE_IMAGE_TITLE.equals(localName)) {
				mTitle = text;
			} else if (PublicDefine.XML_NODE_RECORD.equals(localName)) {
				mList.add(new LoadedImage(GosearchActivity.this, mIurl, mUrl, mTitle));
			}
		}
	}
}
