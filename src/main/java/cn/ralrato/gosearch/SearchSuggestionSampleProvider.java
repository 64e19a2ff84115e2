package cn.ralrato.gosearch;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class SearchSuggestionSampleProvider extends
		SearchRecentSuggestionsProvider {

	/**
	 * Every SearchRecentSuggestions built here must use the same AUTHORITY and MODE as
	 * setupSuggestions, or queries are saved where this provider does not read them.
	 */
	final static String AUTHORITY = "cn.ralrato.gosearch.SearchSuggestionSampleProvider";
	/**
	 * Query-only mode stores a single line per entry, so saveRecentQuery passes null for the
	 * second line.
	 */
	final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionSampleProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	public static void saveRecentSearchHistory(Context aC, String seaKey) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(aC,
				AUTHORITY, MODE);
		suggestions.saveRecentQuery(seaKey, null);// the first para is the key
													// word, the second para
													// is an optional second line
	}

	public static void clearRecentSearchHistory(Context aC) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(aC,
				AUTHORITY, MODE);
		suggestions.clearHistory();
	}
}
