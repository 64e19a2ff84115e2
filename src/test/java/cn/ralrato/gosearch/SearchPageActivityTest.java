/*
 * Tests the search page's tag cloud, tutorial, free-only box and search history. Under the zh-rCN
 * qualifier the cloud takes its words from the GBK tag_words list. After the default locale
 * changes, a new page takes them from tag_words_en. Search history is shared across pages, so a
 * search on one page shows in the next page's drop-down until it is cleared.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import cn.ralrato.gosearch.ui.MyDialog;
import cn.ralrato.gosearch.ui.TagCloudView;

/**
 * The zh-rCN qualifier makes the first page pick the Chinese word list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SearchPageActivityTest {

	@Test
	public void tagCloudSearchHistoryTutorialAndFreeFilter() throws Exception {
		TestSupport.online();
		GosearchActivity home = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		home.findViewById(R.id.EditSearch).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class, open).setup().get();

		// eleven distinct words of the Chinese (GBK) list, and the tutorial once
		List<String> zh = Files.readAllLines(Paths.get("src/main/res/raw/tag_words"), Charset.forName("GBK"));
		List<String> shown = tags(page);
		// Eleven tags, none repeated, all drawn from the Chinese list.
		assertEquals(11, shown.size());
		assertEquals(11, shown.stream().distinct().count());
		assertTrue(zh.containsAll(shown));
		assertTrue(tutorial().isShowing());

		// a swipe turns the cloud to a new set
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> turned = tags(page);
		assertNotEquals(shown, turned);
		assertTrue(zh.containsAll(turned));

		// a tag opens the results of its word
		TextView tag = (TextView) ((RelativeLayout) page.findViewById(R.id.TagCloudLayout)).getChildAt(3);
		tag.performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(turned.get(3), next.getStringExtra("query"));

		// the free-only box sets the app's free flag
		JbApplication app = (JbApplication) page.getApplication();
		// Checking the free-only box sets the flag to "2" and unchecking clears it to "".
		page.findViewById(R.id.FreeOnlyButton).performClick();
		assertEquals("2", app.getFree());
		page.findViewById(R.id.FreeOnlyButton).performClick();
		assertEquals("", app.getFree());

		// the search button searches the typed text, which joins the history
		((TextView) page.findViewById(R.id.EditSearch)).setText("castle");
		page.findViewById(R.id.SearchButton).performClick();
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("castle", next.getStringExtra("query"));

		// next time: English words, the history drop-down lists the search, no tutorial again
		Locale.setDefault(Locale.US);
		SearchPageActivity again = Robolectric.buildActivity(SearchPageActivity.class, open).setup().get();
		List<String> en = Files.readAllLines(Paths.get("src/main/res/raw/tag_words_en"), Charset.forName("GBK"));
		assertTrue(en.containsAll(tags(again)));
		// The shown-dialog list keeps every dialog of this case, so exactly one MyDialog means the
		// second page showed no new tutorial.
		tutorial();
		AutoCompleteTextView edit = (AutoCompleteTextView) again.findViewById(R.id.EditSearch);
		edit.requestFocus();
		ListAdapter history = edit.getAdapter();
		// The history adapter fills after focus, so the case waits until "castle" is its only
		// entry.
		assertTrue(TestSupport.waitFor(() -> history.getCount() == 1));
		assertEquals("castle", history.getItem(0));

		// Clear history on this page: the blank field's drop-down lists no search
		shadowOf(again).clickMenuItem(13);
		edit.performClick();
		assertTrue(TestSupport.waitFor(() -> history.getCount() == 0));
	}

	@Test
	public void movingTagReturnsToItsSizeAfterItsSearch() {
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		// The flag in this constructor is set to true; the two-argument form built below gives the
		// resting size that must be restored.
		TagCloudView tag = new TagCloudView(page, 1, 320, "castle", 20, true);
		tag.performClick();
		// Losing window focus after the tag's search must shrink it back to that resting size.
		tag.dispatchWindowFocusChanged(false);
		assertEquals(new TagCloudView(page, "castle", 20).getTextSize(), tag.getTextSize(), 0.01f);
	}

	/**
	 * Fails unless exactly one tutorial MyDialog was shown, and returns it.
	 */
	private static Dialog tutorial() {
		List<Dialog> shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialog)
				.collect(Collectors.toList());
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	private static List<String> tags(SearchPageActivity aPage) {
		RelativeLayout cloud = (RelativeLayout) aPage.findViewById(R.id.TagCloudLayout);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			words.add(((TextView) cloud.getChildAt(i)).getText().toString());
		}
		return words;
	}
}
