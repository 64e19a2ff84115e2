/*
 * Tests that the application object's press statistics last beyond one process through the
 * database, and how setFavorite toggles a detail item's collection state. A second JbApplication
 * is attached to the first one's base context, so it opens the same database.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.ralrato.gosearch.util.Configure;

@RunWith(RobolectricTestRunner.class)
public class JbApplicationTest {

	@Test
	public void newStartAddsToTheCountsStoredBefore() {
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		// Two presses of item 9 under stat id 1 are kept in the map under the key "1|9".
		app.getmStatUtil().updatePressHistory(1, 9, app.getmStatId2PressCountMap());
		app.getmStatUtil().updatePressHistory(1, 9, app.getmStatId2PressCountMap());
		app.getmStatUtil().storeUserData2Database(app.getmStatId2PressCountMap(), 1);

		// a new process: a new application object on the same database
		JbApplication next = new JbApplication();
		ReflectionHelpers.callInstanceMethod(next, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
		next.onCreate();
		assertEquals(Integer.valueOf(2), next.getmStatId2PressCountMap().get("1|9"));
		// A third press on top of the reloaded 2 is stored in the row form "1||9||3;".
		next.getmStatUtil().updatePressHistory(1, 9, next.getmStatId2PressCountMap());
		next.getmStatUtil().storeUserData2Database(next.getmStatId2PressCountMap(), 1);
		String stored = next.getmStatUtil().getUserDataFromDatabase();
		assertTrue(stored, stored.contains("1||9||3;"));
	}

	@Test
	public void setFavoriteTogglesButKeepsWhileDeletingFromDetailPage() {
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		String icon = "http://127.0.0.1:18080/img/icon/filebox.png";

		// setFavorite on an item not yet collected stores it, and the detail map records the
		// stored state for id "1004".
		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(1, app.getmStatUtil().getCollectionList().size());
		assertEquals(Configure.getCollectionStateStored(), app.getDetailId2FavoriteMap().get("1004"));

		// The same call again deletes it, so repeated calls alternate between stored and deleted.
		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(0, app.getmStatUtil().getCollectionList().size());
		assertEquals(Configure.getCollectionStateDeleted(), app.getDetailId2FavoriteMap().get("1004"));

		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(1, app.getmStatUtil().getCollectionList().size());

		// With the detail-page delete flag set, a call on a stored item leaves it collected
		// instead of toggling.
		app.setDeleteFromDetailPage(true);
		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(1, app.getmStatUtil().getCollectionList().size());
		assertEquals(Configure.getCollectionStateStored(), app.getDetailId2FavoriteMap().get("1004"));
	}
}
