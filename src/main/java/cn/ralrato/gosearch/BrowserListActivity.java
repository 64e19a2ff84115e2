/*
 * Shared base for list screens that show server-built result pages in a web view, with price and
 * sort filter spinners. Subclasses call getQueryString to read the query, title and free flag from
 * the launching intent. They then call initViews, which builds the web view and both spinners,
 * then listenViews, then doSearch. doSearch builds the address from the getPageURL template and
 * keeps it in mUrl. Later spinner choices rewrite one parameter of mUrl and reload it, so mUrl
 * must hold the last loaded address.
 */
package cn.ralrato.gosearch;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrato.gosearch.ui.MySpinner;
import cn.ralrato.gosearch.ui.MyWebView;
import cn.ralrato.gosearch.ui.WebApi;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Configure;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SystemUtils;

import java.net.URLEncoder;

/**
 * * 浏览list的一些公共方法
 *
 */
public abstract class BrowserListActivity extends BaseActivity implements
		ViewInterface, View.OnClickListener {

	private static final String TAG = "BrowserListActivity"; // LOG标记
	protected String mUrl = ""; // 网页URL地址
	protected TextView mTitleTxtView; // 标题
	protected FrameLayout mContentPnl; // 显示webview的panel
	protected ImageButton mHomeButton; // Home按钮
	protected ImageButton mSearchButton; // 搜索按钮
	protected RelativeLayout mHeadLayout; 
	protected MySpinner mSortSpinner; // 排序Spinner
	protected MySpinner mPriceSpinner; // 价格过滤
	protected ArrayAdapter<CharSequence> mPriceAdapter; // Spinner的arrayadapter

	protected ArrayAdapter<CharSequence> mSortAdapter; // Spinner的arrayadapter

	protected String mSearchQuery; // 查询条件
	protected String mIsFree; // 免费与否
	protected String mTitle;
	/**
	 * Spinner delivers an onItemSelected call for its initial selection once the adapter is set;
	 * these flags let the listeners skip that first call instead of reloading the page.
	 */
	protected boolean isFirstLoadSort = true; //第一次加载排序Spinner
	protected boolean isFirstLoadPrice = true; //第一次加载价格过滤Spinner

	/**
	 * Returns the query extra, or an empty string when it is null or empty. When a query exists
	 * but no title was passed, the query becomes the title, so this must run before initViews
	 * shows mTitle.
	 */
	protected String getQueryString() {
		String lsQuery = "";
		Intent intent = getIntent();
		mSearchQuery = intent.getStringExtra("query");
		mIsFree = intent.getStringExtra("isFree");
		mTitle = intent.getStringExtra("title");
		if (TextUtils.isEmpty(mSearchQuery)) {
			lsQuery = "";
		} else {
			if (TextUtils.isEmpty(mTitle)) {
				mTitle = mSearchQuery;
			}
			lsQuery = mSearchQuery;
		}
		return lsQuery;
	}

	/**
	 * 根据不同的搜索关键字,执行不同的搜索命令
	 * @param aQueryString 搜索关键字 
	 * @param iPageType 页面类型
	 */
	protected void doSearch(String aQueryString, int iPageType) {
		// Null or empty keywords load nothing and leave mUrl unchanged.
		if (!TextUtils.isEmpty(aQueryString)) {
			// Encoding first keeps '$' and backslash out of the replaceAll replacement text, so
			// the keyword is inserted literally; a space, for example, becomes '+'.
			aQueryString = URLEncoder.encode(aQueryString);
			String lUrl = getPageURL(iPageType).replaceAll("0xFFFFEEEE",
					aQueryString);
			// The free flag comes from the application, which setPriceBySpinnerID updates, so a
			// new search keeps the last price filter.
			lUrl += "&isfree=" + mApp.getFree();
			
			String language = SystemUtils.getLang(this);
			lUrl += "&lang=" + language;//根据客户端语言适应网页语言
			if (mApp.getmStatUtil().getUploadFlag()) {
				lUrl = lUrl + "&uid=" + mApp.getmStatUtil().getUID();
			}
			Log.e(TAG, lUrl);
			Common.loadBlank(mMyWebView);
			mMyWebView.loadUrl(lUrl);
			// Saved so the spinner listeners can edit its isfree and orderset parameters and
			// reload the page.
			mUrl = lUrl;
		}
	}

	@Override
	public void initViews() {
		mTitleTxtView = (TextView) findViewById(R.id.MainTopTitle);
		mTitleTxtView.setText(mTitle);

		mContentPnl = (FrameLayout) findViewById(R.id.ContentPnl);
		// mContentPnl must be looked up before this call, because initWebView adds the new web
		// view to it.
		initWebView(mPageType);
		super.progressBarInit();

		mHomeButton = (ImageButton) findViewById(R.id.HomeButton);
		mHomeButton.setOnClickListener(this);

		mSearchButton = (ImageButton) findViewById(R.id.SearchButton);
		mSearchButton.setOnClickListener(this);

		mPriceSpinner = (MySpinner) findViewById(R.id.PriceSpinner);

		mPriceAdapter = ArrayAdapter.createFromResource(this,
				R.array.price_filter, R.layout.spinner_item);
		mPriceAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		mPriceSpinner.setmPageType(mPageType);
		mPriceSpinner.setmSecondFunctionId(PublicDefine.STAT_LISTPAGE_COST_SPINNER);
		mPriceSpinner.setAdapter(mPriceAdapter);

		// Preselects position 1, which setPriceBySpinnerID maps to COST_FREE, when the saved
		// filter is free.
		if (PublicDefine.COST_FREE.equals(mApp.getFree())) {
			mPriceSpinner.setSelection(1);
		}

		mSortSpinner = (MySpinner) findViewById(R.id.SortSpinner);
		mSortAdapter = ArrayAdapter.createFromResource(this,
				R.array.sort_order_filter, R.layout.spinner_item);
		mSortAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		mSortSpinner.setmPageType(mPageType);
		mSortSpinner.setmSecondFunctionId(PublicDefine.STAT_LISTPAGE_ORDER_SPINNER);
		mSortSpinner.setAdapter(mSortAdapter);
	}

	@Override
	public void listenViews() {
		mPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
					int position, long id) {

				// The first callback only re-applies the free selection. Later calls map the
				// position to a price code, which is also saved to the application, then replace
				// the isfree value in mUrl and reload.
				if (isFirstLoadPrice){
					isFirstLoadPrice = false;
					//第一次加载的时候,显示电子书
					if (mApp.getFree().equals(PublicDefine.COST_FREE)){
						mPriceSpinner.setSelection(1);
					}
				} else {
					parent.setVisibility(View.VISIBLE);
					String sPrice = setPriceBySpinnerID(position);
					mUrl = Common.setParameterValueFromURL(mUrl, "isfree=",sPrice);
					Log.e(TAG, mUrl);
					Common.loadBlank(mMyWebView);
					mMyWebView.loadUrl(mUrl);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
					int position, long id) {
				
				if (isFirstLoadSort){
					isFirstLoadSort = false;
				} else {
					parent.setVisibility(View.VISIBLE);
					// Sort codes are offsets from SORT_DEFAULT, so position 2 yields the string
					// form of SORT_DEFAULT + 2; this path writes only the URL, not the
					// application's sort value.
					String sSort = String.valueOf(position + PublicDefine.SORT_DEFAULT);
					mUrl = Common.setParameterValueFromURL(mUrl, "orderset=", sSort);
					Log.e(TAG, mUrl);
					Common.loadBlank(mMyWebView);
					mMyWebView.loadUrl(mUrl);
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onClick(View aView) {
		if (mSearchButton == aView) {
			Common.launchClearTopActivity(mContext, SearchPageActivity.class);
		} else if (mHomeButton == aView) {
			Common.launchClearTopActivity(mContext, GosearchActivity.class);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.loadBlank(mMyWebView);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void autoChangeSizeByScreenWidth() {
	}
	
	public void autoChangeSizeByScreenHeight() {
	}

	/**
	 * Creates the page-type WebApi and MyWebView in the inherited fields that doSearch and the
	 * listeners load into, and shows a blank page until the first search.
	 */
	protected void initWebView(int aPageType) {
		webapi = new WebApi(this, aPageType);
		mMyWebView = new MyWebView(this, webapi, aPageType);
		mContentPnl.addView(mMyWebView);
		Common.loadBlank(mMyWebView);
	}

	/**
	 * Any page type not listed yields an empty template, so doSearch would then load only the
	 * appended parameters.
	 */
	public String getPageURL(int pageType) {
		String retValue = "";

		switch (pageType) {
		case PublicDefine.PAGETYPE_SEARCH:
			retValue = Configure.getKeySearchURL(mContext,
					mApp.getWapUrlPrefix());
			break;
		case PublicDefine.PAGETYPE_CLASSIFY:
			retValue = Configure.getFirstClassifyURL(mContext,
					mApp.getWapUrlPrefix());
			break;
		case PublicDefine.PAGETYPE_2CLASSIFY:
			retValue = Configure.getSecondClassifyURL(mContext,
					mApp.getWapUrlPrefix());
			break;
		case PublicDefine.PAGETYPE_ZT:
			retValue = Configure.getCustomize_word_search(mContext,
					mApp.getWapUrlPrefix());
			break;

		case PublicDefine.PAGETYPE_DETAIL:
			retValue = Configure.getDetailPageUrl(mContext,
					mApp.getWapUrlPrefix());
			break;
		default:
			break;
		}
		return retValue;
	}

	/**
	 * Position 0 maps to COST_ALL, 1 to COST_FREE, 2 to COST_PAID, and any other position to an
	 * empty string; the result is also stored with mApp.setFree, which doSearch reads.
	 */
	protected String setPriceBySpinnerID(int selectId) {
		String sPrice = "";
		if (selectId == 0){
			sPrice = PublicDefine.COST_ALL;
		} else if (selectId == 1 ) {
			sPrice = PublicDefine.COST_FREE;
		} else if (selectId == 2){
			sPrice = PublicDefine.COST_PAID;
		}
		mApp.setFree(sPrice);
		
		return sPrice;
	}

	protected String setSortBySpinnerID(int selectId) {
		String sSort = "";
		sSort = String.valueOf(selectId + PublicDefine.SORT_DEFAULT);
		mApp.setSort(sSort);  //保存sort与否
		return sSort;
	}

	/**
	 * Stat ids run consecutively from STAT_COST_ALL, so position 1 gives STAT_COST_ALL + 1; the
	 * sort variant below works the same way from STAT_SORT_DEFAULT.
	 */
	protected int getPriceStatIDBySpinnerID(int i) {
		return i + PublicDefine.STAT_COST_ALL;
	}

	protected int getSortStatIDBySpinnerID(int i) {
		return i + PublicDefine.STAT_SORT_DEFAULT;
	}
}
