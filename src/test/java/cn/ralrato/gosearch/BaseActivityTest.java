/*
 * Robolectric tests of BaseActivity behaviour through concrete pages. SearchListActivity stands in
 * for a page with a web view: its options menu opens the favourites and app-manager pages, reloads
 * the web view and clears saved searches. GosearchActivity shows that button presses reach the
 * userdata database when the page stops. Further tests follow isLocalCheckTimeOut through stored
 * times and check that launchDetailPageActivity URL-encodes the app id.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SharedPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * Content URI of the search suggestion provider; counting its rows counts saved searches.
	 */
	private static final Uri SUGGESTIONS = Uri.parse("content://" + PublicDefine.SEARCH_SUGGESTION_AUTHORITY + "/suggestions");

	private SearchListActivity openList() {
		// A search list for "chess", used as a page that has mMyWebView.
		return Robolectric.buildActivity(SearchListActivity.class, new Intent().putExtra("query", "chess")).setup().get();
	}

	private int countSuggestions(SearchListActivity aActivity) {
		Cursor c = aActivity.getContentResolver().query(SUGGESTIONS, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void optionsMenuReachesEachPageAndAction() {
		final SearchListActivity activity = openList();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		// Item at index 1 has id 11, MENU_REFRESH.
		assertEquals(11, menu.getItem(1).getItemId());

		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(CollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(menu.getItem(1));
		// Refresh must reload the page's own web view exactly once.
		assertEquals(1, shadowOf(activity.mMyWebView).getReloadInvocations());
		activity.onOptionsItemSelected(menu.getItem(2));
		assertEquals(SoftManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		SearchSuggestionSampleProvider.saveRecentSearchHistory(activity, "chess");
		// The saved search is awaited until one suggestion row exists, so the clear below has
		// something to remove.
		assertTrue(TestSupport.waitFor(() -> countSuggestions(activity) == 1));
		activity.onOptionsItemSelected(menu.getItem(3));
		assertEquals(0, countSuggestions(activity));
		assertEquals(activity.getString(R.string.toast_menu_clear), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pressCountedOnPageIsStoredWhenPageStops() {
		ActivityController<GosearchActivity> controller = Robolectric.buildActivity(GosearchActivity.class).setup();
		GosearchActivity activity = controller.get();
		activity.findViewById(R.id.SearchButton).performClick();
		activity.findViewById(R.id.SearchButton).performClick();
		// Stopping runs BaseActivity.onStop, which writes the press map to the database.
		controller.pause().stop();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("userdata.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The row is keyed by page type and stat id; two clicks give press_count 2.
		Cursor c = db.rawQuery("select press_count from userdata where first_function_id = ? and second_function_id = ?",
				new String[] { String.valueOf(PublicDefine.PAGETYPE_MAIN), String.valueOf(PublicDefine.STAT_MAIN_SEARCHBUTTON) });
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void localCheckTimesOutOnlyAfterTheGivenTime() {
		SearchListActivity activity = openList();
		// Nothing stored reads as 0, so the first call times out and stores now; the second,
		// moments later, does not.
		assertTrue(activity.isLocalCheckTimeOut("some_check", PublicDefine.TIME_ONE_DAY));
		assertFalse(activity.isLocalCheckTimeOut("some_check", PublicDefine.TIME_ONE_DAY));
		// Back-dating by a day plus one second makes the next check time out once more, and it
		// stores now again.
		new SharedPreferencesHelper(activity, PublicDefine.SHAREDPREFERENCES_OTHER).putLong("some_check",
				System.currentTimeMillis() - PublicDefine.TIME_ONE_DAY - 1000);
		assertTrue(activity.isLocalCheckTimeOut("some_check", PublicDefine.TIME_ONE_DAY));
		assertFalse(activity.isLocalCheckTimeOut("some_check", PublicDefine.TIME_ONE_DAY));
	}

	@Test
	public void detailPageUrlCarriesTheEncodedId() {
		SearchListActivity activity = openList();
		// The id holds a space and an ampersand; reading the id parameter back equal to the raw id
		// shows it was encoded, so the ampersand did not split the query.
		BaseActivity.launchDetailPageActivity(activity, "Quick Notes", "com.example.quick notes&x");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Quick Notes", intent.getStringExtra("title"));
		String url = intent.getStringExtra("query");
		assertTrue(url, url.startsWith(activity.getString(R.string.url_primary_wap)));
		assertEquals("com.example.quick notes&x", Common.getParameterValueFromURL(url, "id="));
	}
}
