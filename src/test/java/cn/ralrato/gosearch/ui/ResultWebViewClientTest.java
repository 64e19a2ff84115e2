/*
 * Exercises the web view client and the webapi bridge of the search result list opened for the
 * query chess. It checks which addresses leave the page for the market, which stay in the web view
 * and which open the detail page. It also checks how photos and update info reach the app, and how
 * a load error is shown.
 */
package cn.ralrato.gosearch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ralrato.gosearch.DetailPageActivity;
import cn.ralrato.gosearch.ImageShotcutBrowserActivity;
import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.SearchListActivity;
import cn.ralrato.gosearch.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ResultWebViewClientTest {
	private SearchListActivity mList;
	private WebView mWeb;
	private WebViewClient mClient;

	/**
	 * Each test gets a fresh list activity, the web view that is the first child of ContentPnl,
	 * and the client installed on that view.
	 */
	@Before
	public void setUp() {
		TestSupport.online();
		mList = Robolectric.buildActivity(SearchListActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chess")).setup().get();
		mWeb = (WebView) ((FrameLayout) mList.findViewById(R.id.ContentPnl)).getChildAt(0);
		mClient = shadowOf(mWeb).getWebViewClient();
	}

	@Test
	public void linksAndBridgeOpenMarketReloadDetailPhotosAndUpdateCheck() {
		JbApplication app = (JbApplication) mList.getApplication();
		assertTrue(mClient.shouldOverrideUrlLoading(mWeb, "http://127.0.0.1:18080/wap/details?id=com.example.castlechess"));
		Intent market = shadowOf(mList).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.castlechess", market.getDataString());
		assertEquals(Integer.valueOf(1), app.getmStatId2PressCountMap().get("4|7"));

		String reload = "http://127.0.0.1:18080/wap/search?keyword=chess&page=2&jump=0";
		mClient.shouldOverrideUrlLoading(mWeb, reload);
		assertEquals(reload, shadowOf(mWeb).getLastLoadedUrl());
		// A search page address stays in the web view and starts no activity.
		assertNull(shadowOf(mList).getNextStartedActivity());

		String detail = "http://127.0.0.1:18080/wap/detail?id=1011";
		mClient.shouldOverrideUrlLoading(mWeb, detail);
		Intent page = shadowOf(mList).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(detail, page.getStringExtra("query"));

		WebApi api = (WebApi) shadowOf(mWeb).getJavascriptInterface("webapi");
		api.showPhoto("a.png|b.png|c.png", 2);
		// The photo viewer is started asynchronously, so the main looper has to run before its
		// intent shows up.
		assertTrue(TestSupport.waitFor(() -> shadowOf(mList).peekNextStartedActivity() != null));
		Intent photos = shadowOf(mList).getNextStartedActivity();
		assertEquals(ImageShotcutBrowserActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("a.png|b.png|c.png", photos.getStringExtra("query"));
		// The list is passed on unchanged, and the index is passed as a string extra.
		assertEquals("2", photos.getStringExtra("app_data"));

		// The first call starts the fetch; only the value that arrives in the application is
		// checked, through the second call.
		api.getSoftUpdateInfo();
		assertTrue(TestSupport.waitFor(() -> app.getmLocalSoftUpdateInfo() != null));
		assertEquals("[]", api.getSoftUpdateInfo());
	}

	@Test
	public void loadErrorShows404PageAndToastsOnce() {
		mClient.onReceivedError(mWeb, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:18080/wap/search?keyword=chess");
		assertEquals("file:///android_asset/404.html", shadowOf(mWeb).getLastLoadedUrl());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("net::ERR_NAME_NOT_RESOLVED "));
		mClient.onReceivedError(mWeb, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:18080/wap/search?keyword=chess");
		// The same error a second time shows no second toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
