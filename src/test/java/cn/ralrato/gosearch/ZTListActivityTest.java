/*
 * Drives the topic grid on the home screen into the topic list for the Free_Apps record, against
 * the local market server that TestSupport.online starts. It then checks the list screen's
 * filters, its title, the address of its first page and the result it hands back on Back.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralrato.gosearch.entities.LoadedImage;

@RunWith(RobolectricTestRunner.class)
public class ZTListActivityTest {

	@Test
	public void freeTopicHidesPriceFilterAndBackEndsWithOk() {
		TestSupport.online();
		GosearchActivity home = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		GridView topics = (GridView) home.findViewById(R.id.ZhuantiGrid);
		// The grid's adapter is set only after the topics arrive, so the main looper is run until
		// then; waitFor gives false after ten seconds.
		assertTrue(TestSupport.waitFor(() -> topics.getAdapter() != null));
		int position = 0;
		// Precondition: the topic data must hold a record titled Free_Apps, since this search has
		// no upper bound.
		while (!"Free_Apps".equals(((LoadedImage) topics.getAdapter().getItem(position)).mTitle)) {
			position++;
		}
		topics.performItemClick(null, position, 0);
		// The click only queues the intent, so the list activity is built from it by hand.
		Intent intent = shadowOf(home).getNextStartedActivity();

		ZTListActivity list = Robolectric.buildActivity(ZTListActivity.class, intent).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.PriceSpinner).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.SortSpinner).getVisibility());
		assertEquals("Free Apps", ((TextView) list.findViewById(R.id.MainTopTitle)).getText().toString());
		WebView web = (WebView) ((FrameLayout) list.findViewById(R.id.ContentPnl)).getChildAt(0);
		// Only the prefix is fixed: the topic key free_apps and sort order 1 come first, whatever
		// parameters follow.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/wap/list?zt=free_apps&orderset=1&"));

		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}
}
