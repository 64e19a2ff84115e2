/*
 * Tests of the favourites page. A favourite stored through JbApplication shows as one row; its
 * left area opens the detail page for the app id, its download area opens a market link for the
 * package, and its cancel area removes the row and the stored entry. A second test checks that an
 * icon whose cached copy was cleared is fetched again and shown.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.SoftReference;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Test
	public void listsFavouriteOpensDetailMarketAndCancels() {
		TestSupport.online();
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		// as WebApi.setFavorite stores it from the detail page
		app.setDeleteFromDetailPage(true);
		// Arguments are icon URL, title, app id and package name.
		app.setFavorite("http://127.0.0.1:18080/img/icon/quicknotes.png", "Quick Notes", "1001", "com.example.quicknotes");

		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView list = activity.getListView();
		// Rows are filled after loading, so the test waits for the single row.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1));
		View row = list.getChildAt(0);
		assertEquals("Quick Notes", ((TextView) row.findViewById(R.id.CollectionTitle)).getText().toString());

		row.findViewById(R.id.CollectionLeftLayout).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		// The detail URL carries the stored app id.
		assertTrue(detail.getStringExtra("query").endsWith("/detail?id=1001"));

		row.findViewById(R.id.CollectionDownloadLayout).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link is built from the stored package name.
		assertEquals("market://details?id=com.example.quicknotes", market.getDataString());

		row.findViewById(R.id.CollectionCancelLayout).performClick();
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 0));
		assertEquals(0, list.getAdapter().getCount());
		// Cancelling also removes the entry from the stored favourites, not just from the list.
		assertTrue(app.getmStatUtil().getCollectionList().isEmpty());
	}

	@Test
	public void reloadsAnIconWhoseCachedCopyWasCollected() {
		TestSupport.online();
		String iconUrl = "http://127.0.0.1:18080/img/icon/photoframe.png";
		((JbApplication) RuntimeEnvironment.getApplication()).setFavorite(iconUrl, "Photo Frame", "1002", "com.example.photoframe");
		// the garbage collector has cleared the cached copy
		CollectionActivity.mImageCache.put(iconUrl, new SoftReference<Drawable>(null));

		// The page must see the empty reference, fetch the icon again and put the new drawable in
		// the cache.
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView list = activity.getListView();
		// Passes only when the cache holds a drawable again and the row's icon is that same
		// instance.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1 && CollectionActivity.mImageCache.get(iconUrl).get() != null
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.CollectionIcon)).getDrawable()
						== CollectionActivity.mImageCache.get(iconUrl).get()));
	}
}
