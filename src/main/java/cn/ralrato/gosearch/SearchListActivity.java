package cn.ralrato.gosearch;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;

import com.google.ga.EasyTracker;

public class SearchListActivity extends BrowserListActivity implements
		View.OnClickListener {

	private final static String TAG = "SearchListActivity";
	private ImageButton mIconSwitchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultlist_activity);
		// page type of the search list page
		setPageType(PublicDefine.PAGETYPE_SEARCH);
		// getQueryString must run before doSearch because it fills mSearchQuery, and possibly
		// mTitle, which the search then reads. Its return value is not used here.
		getQueryString();
		initViews();
		listenViews();
		doSearch(mSearchQuery, mPageType);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected String getQueryString() {
		Intent aBIntent = getIntent();
		String keyVlaue = "";
		// A query typed into the system search box is saved to recent suggestions and resets the
		// app flag. Otherwise the caller supplies the "query" and "title" extras, and the free
		// flag comes from the app.
		if (Intent.ACTION_SEARCH.equals(aBIntent.getAction())) {
			mSearchQuery = aBIntent.getStringExtra(SearchManager.QUERY);
			mApp.reSetFlag();
			SearchSuggestionSampleProvider.saveRecentSearchHistory(this,
					mSearchQuery);
		} else {
			mSearchQuery = aBIntent.getStringExtra("query");
			mIsFree = mApp.getFree();
			mTitle = aBIntent.getStringExtra("title");
		}

		// An empty or null query returns "" and leaves mTitle as it was. Otherwise a missing title
		// falls back to the query.
		if (TextUtils.isEmpty(mSearchQuery)) {
			return "";
		} else {
			if (TextUtils.isEmpty(mTitle))
				mTitle = mSearchQuery;
			keyVlaue = mSearchQuery;
		}

		return keyVlaue;
	}

	@Override
	public void initViews() {
		super.initViews();
		mIconSwitchButton = (ImageButton) findViewById(R.id.ResultIconSwitchButton);
		mIconSwitchButton.setOnClickListener(this);
		mIconSwitchButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void listenViews() {
		super.listenViews();
	}

	@Override
	public void onClick(View v) {
		if (mIconSwitchButton == v) {
			mApp.setSwitch();
			String icon_switch = mApp.getLayout();
			// Only the "5" result also records stat 31. Stat 30 and its tracker event are recorded
			// on every switch, whatever the value.
			if (PublicDefine.RESULT_ICON_STATE_LARGE.equals(icon_switch)) {
				mIconSwitchButton
						.setImageResource(R.drawable.icon_switch_large);
				// stat id: icon switch from small to large
				mApp.getmStatUtil().updatePressHistory(
						mPageType,
						PublicDefine.STAT_LISTPAGE_IMAGESMALL, mApp.getmStatId2PressCountMap());
				EasyTracker.getTracker().trackEvent("search list page",
						"small icon to large", "icon switch small", 1);
			} else if (PublicDefine.RESULT_ICON_STATE_SMALL.equals(icon_switch)) {
				mIconSwitchButton
						.setImageResource(R.drawable.icon_switch_small);
			}

			// stat id: icon switch
			mApp.getmStatUtil().updatePressHistory(
					mPageType,
					PublicDefine.STAT_LISTPAGE_IMAGE_SWITCH,
					mApp.getmStatId2PressCountMap());
			EasyTracker.getTracker().trackEvent("search list page",
					"icon switch", "icon switch", 1);
			// The layout= value in the URL is replaced with the new switch value. The view is then
			// cleared and blanked before the new URL loads.
			mUrl = Common.setParameterValueFromURL(mUrl, "layout=", icon_switch);
			mMyWebView.clearFocus();
			mMyWebView.clearCache(true);
			Common.loadBlank(mMyWebView);
			mMyWebView.loadUrl(mUrl);
			Log.e(TAG, mUrl);

		} else {
			super.onClick(v);
		}

	}

}
