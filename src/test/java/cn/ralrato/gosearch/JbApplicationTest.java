package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralrato.gosearch.util.Configure;

@RunWith(RobolectricTestRunner.class)
public class JbApplicationTest {

	@Test
	public void setFavoriteTogglesButKeepsWhileDeletingFromDetailPage() {
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		String icon = "http://127.0.0.1:18080/img/icon/filebox.png";

		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(1, app.getmStatUtil().getCollectionList().size());
		assertEquals(Configure.getCollectionStateStored(), app.getDetailId2FavoriteMap().get("1004"));

		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(0, app.getmStatUtil().getCollectionList().size());
		assertEquals(Configure.getCollectionStateDeleted(), app.getDetailId2FavoriteMap().get("1004"));

		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(1, app.getmStatUtil().getCollectionList().size());

		app.setDeleteFromDetailPage(true);
		app.setFavorite(icon, "File Box", "1004", "com.example.filebox");
		assertEquals(1, app.getmStatUtil().getCollectionList().size());
		assertEquals(Configure.getCollectionStateStored(), app.getDetailId2FavoriteMap().get("1004"));
	}
}
