/*
 * A detail page opened through BaseActivity.launchDetailPageActivity loads its URL with lang, uid
 * and favorite parameters added, and its title comes from the launch. Marking the app as a
 * favourite through the page's JavaScript interface and then choosing refresh reloads the URL with
 * favorite=1.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralrato.gosearch.ui.WebApi;

@RunWith(RobolectricTestRunner.class)
public class DetailPageActivityTest {

	private static WebView webView(android.app.Activity aActivity) {
		return (WebView) ((FrameLayout) aActivity.findViewById(R.id.ContentPnl)).getChildAt(0);
	}

	@Test
	public void detailUrlCarriesStateAndRefreshShowsNewFavourite() {
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chess")).setup().get();
		BaseActivity.launchDetailPageActivity(list, "Castle Chess", "1011");
		Intent intent = shadowOf(list).getNextStartedActivity();
		String link = "http://127.0.0.1:18080/wap/detail?id=1011";

		DetailPageActivity detail = Robolectric.buildActivity(DetailPageActivity.class, intent).setup().get();
		// The uid parameter is the stat store's user id.
		String uid = ((JbApplication) detail.getApplication()).getmStatUtil().getUID();
		assertEquals("Castle Chess", ((TextView) detail.findViewById(R.id.MainTopTitle)).getText().toString());
		WebView web = webView(detail);
		// Before any favourite is stored for this app, favorite is null.
		assertEquals(link + "&lang=en&uid=" + uid + "&favorite=null", shadowOf(web).getLastLoadedUrl());

		// The same object MyWebView registers for page JavaScript as "webapi".
		WebApi api = (WebApi) shadowOf(web).getJavascriptInterface("webapi");
		api.setFavorite("http://127.0.0.1:18080/img/icon/castlechess.png", "Castle Chess", "1011", "com.example.castlechess");
		// 11 is MENU_REFRESH; the detail page builds its URL again on refresh, so the new
		// favourite shows.
		shadowOf(detail).clickMenuItem(11);
		assertEquals(link + "&lang=en&uid=" + uid + "&favorite=1", shadowOf(web).getLastLoadedUrl());
	}
}
