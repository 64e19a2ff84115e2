package cn.ralrato.gosearch;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.ralrato.gosearch.ui.MyWebView;
import cn.ralrato.gosearch.ui.WebApi;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.Configure;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SharedPreferencesHelper;

import java.net.URLEncoder;

/**
 * Base of every page: the application, the page type, the wait dialog and the options menu.
 */
public abstract class BaseActivity extends Activity implements ViewInterface {
	/** Ids of the options menu items; pages that override the menu handle the refresh item. */
	protected static final int MENU_COLLECTION = 10;
	protected static final int MENU_REFRESH = 11;
	protected static final int MENU_SOFT_MANAGE = 12;
	protected static final int MENU_CLEAR = 13;

	protected JbApplication mApp;
	protected Context mContext;
	protected int mPageType;
	protected MyWebView mMyWebView;
	protected WebApi webapi;
	/** Text of the wait dialog made by onCreateDialog. */
	protected String DIALOG_MESSAGE = "";
	private ProgressBar mMainProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (JbApplication) getApplication();
		mContext = this;
	}

	@Override
	protected void onStop() {
		mApp.getmStatUtil().storeUserData2Database(mApp.getmStatId2PressCountMap(), mPageType);
		super.onStop();
	}

	public void setPageType(int aPageType) {
		mPageType = aPageType;
	}

	protected void progressBarInit() {
		mMainProgressBar = (ProgressBar) findViewById(R.id.MainProgressBar);
	}

	protected void showProgressDialog() {
		if (mMainProgressBar != null) {
			mMainProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(DIALOG_MESSAGE);
		dialog.setIndeterminate(true);
		return dialog;
	}

	/**
	 * True when more than aTimeout ms have passed since the time stored under aKey (none stored
	 * counts as long ago); the current time is then stored.
	 */
	protected boolean isLocalCheckTimeOut(String aKey, long aTimeout) {
		SharedPreferencesHelper sph = new SharedPreferencesHelper(this, PublicDefine.SHAREDPREFERENCES_OTHER);
		long now = System.currentTimeMillis();
		if (now - sph.getLong(aKey) > aTimeout) {
			sph.putLong(aKey, now);
			return true;
		}
		return false;
	}

	/**
	 * Opens the detail page of one app, its id put in the detail page URL.
	 */
	public static void launchDetailPageActivity(Context aContext, String aSoftTitle, String aSoftId) {
		JbApplication app = (JbApplication) aContext.getApplicationContext();
		String url = Configure.getDetailPageUrl(aContext, app.getWapUrlPrefix())
				.replaceAll("0xFFFFEEEE", URLEncoder.encode(aSoftId));
		Common.launchListActivity(aContext, DetailPageActivity.class, url, aSoftTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_COLLECTION, 0, R.string.menu_collection);
		menu.add(0, MENU_REFRESH, 1, R.string.munu_refresh);
		menu.add(0, MENU_SOFT_MANAGE, 2, R.string.munu_soft_manage);
		menu.add(0, MENU_CLEAR, 3, R.string.menu_clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_COLLECTION:
			Common.launchActivity(mContext, CollectionActivity.class);
			return true;
		case MENU_REFRESH:
			if (mMyWebView != null) {
				mMyWebView.reload();
			}
			return true;
		case MENU_SOFT_MANAGE:
			Common.launchActivity(mContext, SoftManagerActivity.class);
			return true;
		case MENU_CLEAR:
			SearchSuggestionSampleProvider.clearRecentSearchHistory(mContext);
			Toast.makeText(mContext, R.string.toast_menu_clear, Toast.LENGTH_SHORT).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
