/*
 * Checks the image browser that WebApi.showPhoto opens. It is given a '|'-separated list of image
 * URLs plus a 1-based start index, and shows the image at that index. It moves with the Next and
 * Previous buttons and takes each shown drawable from the static imageCache. Because that cache is
 * static and shared across cases, each case uses its own file names so it sees no image another
 * case loaded.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.SoftReference;

@RunWith(RobolectricTestRunner.class)
public class ImageShotcutBrowserActivityTest {
	/**
	 * Base URL on the local test server; the three names joined with '|' give a list of three
	 * images.
	 */
	private static final String SHOT = "http://127.0.0.1:18080/img/shot/";

	@Test
	public void showsChosenImageAndMovesBetweenImages() {
		TestSupport.online();
		// the extras WebApi.showPhoto puts on its intent
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("query", SHOT + "a.png|" + SHOT + "b.png|" + SHOT + "c.png");
		// A 1-based index, so "2" opens on b.png and the counter reads "2/3".
		extras.putString("app_data", "2");
		intent.putExtras(extras);
		ImageShotcutBrowserActivity activity = Robolectric.buildActivity(ImageShotcutBrowserActivity.class, intent)
				.setup().get();
		final TextView position = (TextView) activity.findViewById(R.id.ImagePosition);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
		View progress = activity.findViewById(R.id.MainProgressBar);

		assertTrue(TestSupport.waitFor(() -> "2/3".equals(position.getText().toString())));
		// The cached soft reference must hold the very drawable set as the flipper's current
		// background, not a copy.
		Drawable second = ImageShotcutBrowserActivity.imageCache.get(SHOT + "b.png").get();
		assertNotNull(second);
		assertSame(second, flipper.getCurrentView().getBackground());

		activity.findViewById(R.id.NextButton).performClick();
		assertTrue(TestSupport.waitFor(() -> "3/3".equals(position.getText().toString())));
		assertSame(ImageShotcutBrowserActivity.imageCache.get(SHOT + "c.png").get(), flipper.getCurrentView().getBackground());

		activity.findViewById(R.id.PreviousButton).performClick();
		assertTrue(TestSupport.waitFor(() -> "2/3".equals(position.getText().toString())));
		activity.findViewById(R.id.PreviousButton).performClick();
		assertTrue(TestSupport.waitFor(() -> "1/3".equals(position.getText().toString())));
		// At the first image, the child count taken here lets the next Previous click be shown to
		// add no view.
		int shown = flipper.getChildCount();
		activity.findViewById(R.id.PreviousButton).performClick();
		// The condition already holds, so this serves only as a pause before checking that nothing
		// changed.
		TestSupport.waitFor(() -> true);
		// Previous at "1/3" must not start a load: the progress bar stays hidden and the counter
		// and children stay the same.
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("1/3", position.getText().toString());
		assertEquals(shown, flipper.getChildCount());
	}

	@Test
	public void reloadsACollectedImageAndMovesOnceOnADoubleTap() {
		TestSupport.online();
		// images no other case loaded; the garbage collector has cleared the shown one's copy
		ImageShotcutBrowserActivity.imageCache.put(SHOT + "e.png", new SoftReference<Drawable>(null));
		Intent intent = new Intent();
		intent.putExtra("query", SHOT + "d.png|" + SHOT + "e.png|" + SHOT + "f.png");
		intent.putExtra("app_data", "2");
		ImageShotcutBrowserActivity activity = Robolectric.buildActivity(ImageShotcutBrowserActivity.class, intent)
				.setup().get();
		final TextView position = (TextView) activity.findViewById(R.id.ImagePosition);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
		assertTrue(TestSupport.waitFor(() -> "2/3".equals(position.getText().toString())));
		assertNotNull(flipper.getCurrentView().getBackground());

		activity.findViewById(R.id.NextButton).performClick();
		activity.findViewById(R.id.NextButton).performClick();
		// Two quick Next clicks only have to leave "2/3" here; the single Previous that brings
		// back "2/3" shows they left it on "3/3".
		assertTrue(TestSupport.waitFor(() -> !"2/3".equals(position.getText().toString())));
		activity.findViewById(R.id.PreviousButton).performClick();
		assertTrue(TestSupport.waitFor(() -> "2/3".equals(position.getText().toString())));
	}
}
