/*
 * Tests of the category list page. A category chosen on the home grid opens ClassifyListActivity,
 * which loads a firstcls URL for it. Its spinner lists the first category and then its
 * subcategories: picking a subcategory loads a secondcls URL and retitles the page, and picking
 * index 0 returns to the firstcls URL. A second page opened for another category must not change
 * the first page's searches.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassifyListActivityTest {

	@Test
	public void subCategorySpinnerLoadsSecondThenFirstClassifyUrl() {
		// Restores the local market server the home grid and list pages load from.
		TestSupport.online();
		GosearchActivity home = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		GridView categories = (GridView) home.findViewById(R.id.ClassifyGrid);
		// The adapter is set later from the home page's worker thread, so the test waits for it.
		assertTrue(TestSupport.waitFor(() -> categories.getAdapter() != null));
		categories.performItemClick(null, 0, 0); // Games
		Intent intent = shadowOf(home).getNextStartedActivity();

		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
		WebView web = (WebView) ((FrameLayout) list.findViewById(R.id.ContentPnl)).getChildAt(0);
		// The first load searches the whole first category by its name.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/wap/list?firstcls=Games&orderset=1&isfree="));

		Spinner spinner = (Spinner) list.findViewById(R.id.ClassifySpinner);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			items.add(spinner.getAdapter().getItem(i));
		}
		// Index 0 is the first category itself, then its subcategories.
		assertEquals(Arrays.asList("Games", "Puzzle", "Action", "Racing", "Cards"), items);

		// Index 2 is "Action": it loads a secondcls URL and becomes the page title.
		spinner.setSelection(2);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("secondcls="));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/wap/list?secondcls=Action&orderset=1&isfree="));
		assertEquals("Action", ((TextView) list.findViewById(R.id.MainTopTitle)).getText().toString());

		spinner.setSelection(0);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("firstcls="));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/wap/list?firstcls=Games&orderset=1&isfree="));
	}

	@Test
	public void eachPageSearchesItsOwnCategoriesWhateverItsTitle() {
		TestSupport.online();
		// The title differs from the query, so the URLs below show they are built from the query,
		// not the title.
		ClassifyListActivity games = Robolectric.buildActivity(ClassifyListActivity.class, classify("Games", "All games"))
				.setup().get();
		// A second page for another category is opened after the first and must not change what
		// the first page searches.
		Robolectric.buildActivity(ClassifyListActivity.class, classify("Tools", "Tools")).setup();
		WebView web = (WebView) ((FrameLayout) games.findViewById(R.id.ContentPnl)).getChildAt(0);
		Spinner spinner = (Spinner) games.findViewById(R.id.ClassifySpinner);

		spinner.setSelection(2);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("secondcls="));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/wap/list?secondcls=Action&"));

		spinner.setSelection(0);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("Games"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/wap/list?firstcls=Games&"));
	}

	private static Intent classify(String aQuery, String aTitle) {
		Intent intent = new Intent();
		intent.putExtra("query", aQuery);
		intent.putExtra("title", aTitle);
		return intent;
	}
}
