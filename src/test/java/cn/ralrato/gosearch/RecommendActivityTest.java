/*
 * Tests the recommendation page. It shows an error panel when loading fails and fills its
 * galleries after Retry, opening a detail page on a click. It saves the fetched XML as
 * recommend.xml and sorts records into three lists by recommtype. A further case checks how far a
 * fling moves MyGallery.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import cn.ralrato.gosearch.ui.MyGallery;

import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Cases stop the server or switch to wifi, so each one ends by putting the network back
		// online.
		TestSupport.online();
	}

	/**
	 * Reads the title inside one of the three detail panels shown beside the galleries.
	 */
	private static String detailTitle(RecommendActivity aActivity, int aPanelId) {
		View panel = aActivity.findViewById(aPanelId);
		return ((TextView) panel.findViewById(R.id.EssentialSoftTitleTxtView)).getText().toString();
	}

	@Test
	public void galleriesFillAfterRetryAndOpenDetailPage() throws Exception {
		// With the server down, the first load fails and the connect-error layout must become
		// visible.
		MarketServer.stop();
		TestSupport.wifi();
		final RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final View error = activity.findViewById(R.id.ConnectErrorLayout);
		assertTrue(TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE));

		TestSupport.online();
		activity.findViewById(R.id.RetryButton).performClick();
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.EssentialSoftGallery) != null
				&& "1. Quick Notes".equals(detailTitle(activity, R.id.SoftdetailItemLayout))));
		assertEquals("1. Tune Player", detailTitle(activity, R.id.SoftdetailItemLayout2));
		assertEquals("1. Star Runner", detailTitle(activity, R.id.SoftdetailItemLayout3));

		Gallery gallery = (Gallery) activity.findViewById(R.id.EssentialSoftGallery);
		// Two places past the initial selection: from "1. Quick Notes" this moves to the third
		// entry, "3. Sky Weather".
		int third = gallery.getSelectedItemPosition() + 2;
		gallery.setSelection(third);
		TestSupport.waitFor(() -> true);
		assertEquals("3. Sky Weather", detailTitle(activity, R.id.SoftdetailItemLayout));
		// Passing the position as both position and id opens that entry; the started intent
		// carries its detail URL with id 1003 and its title.
		gallery.performItemClick(null, third, third);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("query").endsWith("/detail?id=1003"));
		assertEquals("Sky Weather", detail.getStringExtra("title"));

		// The page writes the fetched list to recommend.xml in its files directory, so a loaded
		// name can be found there.
		String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "recommend.xml").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(saved.contains("<name>Star Runner</name>"));
	}

	@Test
	public void recordsRouteByTypeAndEmptyMainListFailsUntilRetry() throws Exception {
		// a catalogue without must-have apps: the main list is empty
		File data = mTemp.newFolder();
		// Neither record is a must-have app, so the main list comes out empty and the page treats
		// the load as failed.
		Files.write(new File(data, "apps.txt").toPath(), ("1005|com.example.tuneplayer|Tune Player|2.5.1|3.4M|Free|5|4.4|2|icon/t.png|x\n"
				+ "1009|com.example.starrunner|Star Runner|1.6|12M|Free|5|4.7|3|icon/s.png|y\n").getBytes(StandardCharsets.UTF_8));
		MarketServer.start(data);
		TestSupport.wifi();
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final View error = activity.findViewById(R.id.ConnectErrorLayout);
		assertTrue(TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE));
		// A failed parse leaves no saved file behind.
		assertFalse(new File(activity.getFilesDir(), "recommend.xml").exists());

		// the same page parses the full catalogue on retry
		TestSupport.online();
		activity.findViewById(R.id.RetryButton).performClick();
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.EssentialSoftGallery) != null
				&& "1. Quick Notes".equals(detailTitle(activity, R.id.SoftdetailItemLayout))));

		// GalleryDataHandler is an inner class, so it is created through the activity instance.
		RecommendActivity.GalleryDataHandler handler = activity.new GalleryDataHandler();
		// Types 2 and 3 go to their own lists; type 1, the unknown 9 and a missing type all land
		// in Records_1 in document order, giving [2, 4, 5].
		handler.parse("<Records><Record><softid>1</softid><recommtype>2</recommtype></Record>"
				+ "<Record><softid>2</softid><recommtype>9</recommtype></Record>"
				+ "<Record><softid>3</softid><recommtype>3</recommtype></Record>"
				+ "<Record><softid>4</softid></Record>"
				+ "<Record><softid>5</softid><recommtype>1</recommtype></Record></Records>");
		assertEquals("[2, 4, 5]", ids(handler.mHashMap.get("Records_1")));
		assertEquals("[1]", ids(handler.mHashMap.get("Records_2")));
		assertEquals("[3]", ids(handler.mHashMap.get("Records_3")));
	}

	@Test
	public void flingInALaterBlockStopsAtTheLastBlock() {
		// The activity is only built, not set up, and serves just as the context for a standalone
		// gallery.
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).get();
		MyGallery gallery = new MyGallery(activity);
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(48, "app")));
		// With 48 items and item 45 selected, a leftward fling of velocity -1000 must move only to
		// 46.
		gallery.setSelection(45);
		long t = SystemClock.uptimeMillis();
		gallery.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0),
				MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 10, 0), -1000, 0);
		assertEquals(46, gallery.getSelectedItemPosition());
	}

	/**
	 * Turns a parsed list into its softids so the lists can be compared as text.
	 */
	private static String ids(Vector<RecommendActivity.GalleryData> aList) {
		Vector<String> ids = new Vector<String>();
		for (RecommendActivity.GalleryData d : aList) {
			ids.add(d.softid);
		}
		return ids.toString();
	}
}
