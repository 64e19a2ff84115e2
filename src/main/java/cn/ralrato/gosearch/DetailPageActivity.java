/*
 * Shows one detail page in a web view that is created at runtime inside the content panel.
 * onCreate reads the query URL and title from the intent, builds the views, then appends language,
 * user id and favorite state to the URL and loads it. The favorite state comes from the
 * application's map, keyed by the id parameter of the unmodified URL; the refresh menu item
 * repeats that lookup and replaces the favorite value before reloading. The home and search
 * buttons launch their pages with clear-top and finish this one.
 */
package cn.ralrato.gosearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ralrato.gosearch.ui.MyWebView;
import cn.ralrato.gosearch.ui.WebApi;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;

import java.util.Locale;

public class DetailPageActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "DetailPageActivity";

	public String mUrl = "";
	protected TextView mTitleTxtView;
	FrameLayout mContentPnl;

	ImageButton mHomeButton;
	ImageButton mSearchButton;

	private String mTitle;
	private String mSearchQuery;
	private String mFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailpage_activity);

		// 7: detail page type
		super.setPageType(PublicDefine.PAGETYPE_DETAIL);
		// This runs first because it sets mUrl and mSearchQuery, which doSearch needs; with an
		// empty query, mUrl stays "" and doSearch returns without loading anything.
		getQueryString();
		initViews();
		listenViews();
		doSearch();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// mMyWebView is inherited from BaseActivity and created in initWebView.
		mMyWebView.stopLoading();
		super.onDestroy();
	}

	protected String getQueryString() {
		Intent startingIntent = getIntent();
		mSearchQuery = startingIntent.getStringExtra("query");
		mTitle = startingIntent.getStringExtra("title");

		if (TextUtils.isEmpty(mSearchQuery)) {
			return "";
		}
		mUrl = mSearchQuery;

		mTitleTxtView = (TextView) findViewById(R.id.MainTopTitle);
		// The title falls back from the intent extra to the URL's title parameter and then to the
		// default string.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = Common.getParameterValueFromURL(
					mSearchQuery, "title=");
			if (TextUtils.isEmpty(mTitle)) {
				mTitle = getString(R.string.str_detailpage);
			}
		}
		mTitleTxtView.setText(mTitle);

		return mSearchQuery;
	}

	/**
	 * When the id is not in the map, mFavorite keeps its earlier value; on first use that is null,
	 * which string concatenation renders as "null".
	 */
	public void getFavoriteState() {
		String mDetailId = Common.getParameterValueFromURL(mUrl,
				"id=");
		if (mApp.getDetailId2FavoriteMap().containsKey(mDetailId)) {
			mFavorite = mApp.getDetailId2FavoriteMap().get(mDetailId);
		}
	}

	@Override
	public void initViews() {
		mContentPnl = (FrameLayout) findViewById(R.id.ContentPnl);
		initWebView();
		super.progressBarInit();

		mHomeButton = (ImageButton) findViewById(R.id.HomeButton);
		mHomeButton.setOnClickListener(this);
		mSearchButton = (ImageButton) findViewById(R.id.SearchButton);
		mSearchButton.setOnClickListener(this);
	}

	@Override
	public void listenViews() {

	}

	private void doSearch() {
		if (TextUtils.isEmpty(mSearchQuery)) {
			return;
		}

		this.mSearchQuery += "&lang=" + Locale.getDefault().getLanguage();
		this.mSearchQuery += "&uid=" + mApp.getmStatUtil().getUID();
		getFavoriteState();
		this.mSearchQuery += "&favorite=" + mFavorite;

		Log.d(TAG, mSearchQuery);
		mMyWebView.loadUrl(mSearchQuery);
		mMyWebView.requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH: {
			getFavoriteState();
			// The favorite value is swapped in place so that a change made since the first load
			// shows up; a blank page is loaded first to clear the old content.
			mSearchQuery = Common.setParameterValueFromURL(mSearchQuery,
					"favorite=", mFavorite);
			Common.loadBlank(mMyWebView);
			super.showProgressDialog();
			mMyWebView.loadUrl(mSearchQuery);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (mSearchButton == v) {
			Common.launchClearTopActivity(mContext,
					SearchPageActivity.class);
			finish();
		} else if (mHomeButton == v) {
			Common.launchClearTopActivity(mContext,
					GosearchActivity.class);
			finish();
		}
	}

	WebApi webapi;

	/**
	 * The WebApi and the view are both given the detail page type.
	 */
	private void initWebView() {
		webapi = new WebApi(DetailPageActivity.this, PublicDefine.PAGETYPE_DETAIL);
		mMyWebView = new MyWebView(DetailPageActivity.this, webapi, PublicDefine.PAGETYPE_DETAIL);
		mContentPnl.addView(mMyWebView);
	}

}
