/*
 * Tests that SearchSuggestionSampleProvider keeps saved queries and returns them as suggestions,
 * newest first. Saving a query again moves it to the front instead of adding a row. Typed text
 * filters the results by prefix, and an empty string returns everything.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionSampleProviderTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void savedQueriesComeBackAsSuggestionsNewestFirst() {
		save("chess", 1);
		save("chat", 2);
		save("weather", 3);
		// Saving "chess" again keeps three rows and puts it first.
		save("chess", 3);
		// what the system search box asks for "ch" (res/xml/searchable.xml)
		assertEquals(Arrays.asList("chess", "chat"), suggestions("ch"));
		assertEquals(Arrays.asList("chess", "weather", "chat"), suggestions(""));
	}

	private void save(String aQuery, int aRows) {
		// Each save is a second later than the previous one, so newest-first ordering is well
		// defined.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		SearchSuggestionSampleProvider.saveRecentSearchHistory(mContext, aQuery);
		// Saving may finish after the call returns, so this waits until the row count and the
		// first entry match.
		assertTrue(TestSupport.waitFor(() -> suggestions("").size() == aRows && suggestions("").get(0).equals(aQuery)));
	}

	private List<String> suggestions(String aTyped) {
		Uri uri = Uri.parse("content://" + SearchSuggestionSampleProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		List<String> found = new ArrayList<String>();
		// The selection " ? " with the typed text as its argument is the form the system search
		// box sends.
		try (Cursor cursor = mContext.getContentResolver().query(uri, null, " ? ", new String[] { aTyped }, null)) {
			while (cursor.moveToNext()) {
				found.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			}
		}
		return found;
	}
}
