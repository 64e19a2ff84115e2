/*
 * Tests the search results page. It loads a search URL into a WebView, and its price and sort
 * spinners and the layout switch rewrite that URL. It also saves system-search queries for
 * suggestions. The uid and free flag in the URL come from the shared JbApplication.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

	/**
	 * The results WebView is the first child of ContentPnl; Robolectric records the last URL it
	 * was asked to load.
	 */
	private static String loadedUrl(BrowserListActivity aActivity) {
		FrameLayout content = (FrameLayout) aActivity.findViewById(R.id.ContentPnl);
		return shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void searchLoadsKeywordUrlThatSpinnersAndIconSwitchRewrite() {
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditSearch)).setText("photo editor");
		page.findViewById(R.id.SearchButton).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();

		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
		JbApplication app = (JbApplication) list.getApplication();
		// The uid sent with each search is all digits and is read back so the full URL can be
		// compared exactly.
		String uid = app.getmStatUtil().getUID();
		assertTrue(uid.matches("\\d+"));
		// Defaults: orderset=1, layout=5, an empty isfree and lang=en, with the space in the
		// keyword encoded as '+'.
		assertEquals("http://127.0.0.1:18080/wap/search?keyword=photo+editor&orderset=1&layout=5&isfree=&lang=en&uid=" + uid,
				loadedUrl(list));

		((Spinner) list.findViewById(R.id.PriceSpinner)).setSelection(2); // Paid
		// Price position 2 gives isfree=1 and sort position 2 gives orderset=3; each change
		// reloads the page.
		TestSupport.waitFor(() -> loadedUrl(list).contains("isfree=1"));
		((Spinner) list.findViewById(R.id.SortSpinner)).setSelection(2); // Release time
		TestSupport.waitFor(() -> loadedUrl(list).contains("orderset=3"));
		assertEquals("http://127.0.0.1:18080/wap/search?keyword=photo+editor&orderset=3&layout=5&isfree=1&lang=en&uid=" + uid,
				loadedUrl(list));
		assertEquals("1", app.getFree());

		// The icon switch toggles layout between 5 and 12, so two clicks return to 5.
		list.findViewById(R.id.ResultIconSwitchButton).performClick();
		assertTrue(loadedUrl(list).contains("&layout=12&"));
		list.findViewById(R.id.ResultIconSwitchButton).performClick();
		assertTrue(loadedUrl(list).contains("&layout=5&"));
	}

	@Test
	public void systemSearchIntentSearchesAndSavesTheQuery() {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chess");
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
		assertTrue(loadedUrl(list).startsWith("http://127.0.0.1:18080/wap/search?keyword=chess&"));

		// The query must be saved to the suggestions provider, which may happen after setup, hence
		// the wait.
		Uri suggestions = Uri.parse("content://" + SearchSuggestionSampleProvider.AUTHORITY + "/suggestions");
		assertTrue(TestSupport.waitFor(() -> {
			try (Cursor c = list.getContentResolver().query(suggestions, null, null, null, null)) {
				return c.moveToFirst() && "chess".equals(c.getString(c.getColumnIndex("query")));
			}
		}));
	}

	@Test
	public void priceSpinnerPositionMapsToFreeFlag() {
		SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "x")).setup().get();
		JbApplication app = (JbApplication) list.getApplication();
		// Position 1 maps to "2", position 2 to "1" and position 0 to an empty string, and the
		// app's free flag follows each call.
		assertEquals("2", list.setPriceBySpinnerID(1));
		assertEquals("2", app.getFree());
		assertEquals("1", list.setPriceBySpinnerID(2));
		assertEquals("", list.setPriceBySpinnerID(0));
		assertEquals("", app.getFree());
	}
}
