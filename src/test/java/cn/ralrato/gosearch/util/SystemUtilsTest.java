/*
 * Checks the local app update pass against the market server's localapps answer, and checks that
 * uninstalling from a missing archive starts no activity.
 */
package cn.ralrato.gosearch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.TestSupport;
import cn.ralrato.gosearch.entities.MyApplicationInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

	/**
	 * Only the package and the installed version name are set.
	 */
	private static MyApplicationInfo app(String aPackage, String aVersion) {
		MyApplicationInfo info = new MyApplicationInfo();
		info.packageName = aPackage;
		info.verName = aVersion;
		return info;
	}

	@Test
	public void checkLocalAppsUpdatePutsUpdatesFirst() {
		TestSupport.online();
		JbApplication jb = (JbApplication) RuntimeEnvironment.getApplication();
		List<MyApplicationInfo> apps = new ArrayList<MyApplicationInfo>();
		apps.add(app("com.example.filebox", "1.9"));
		apps.add(app("com.example.unknown", "1.0"));
		apps.add(app("com.example.quicknotes", "1.0"));
		jb.setmAppInfoList(apps);

		// The server names a new version only when its catalogue version differs from the posted
		// one. So filebox, with "", is current at 1.9, and unknown, which is absent from the
		// catalogue, sorts last.
		SystemUtils.checkLocalAppsUpdate(jb);

		List<MyApplicationInfo> sorted = jb.getmAppInfoList();
		assertEquals("com.example.quicknotes", sorted.get(0).packageName);
		assertEquals("2.1", sorted.get(0).newVerName);
		assertEquals("1001", sorted.get(0).softId);
		assertEquals("com.example.filebox", sorted.get(1).packageName);
		assertEquals("", sorted.get(1).newVerName);
		assertEquals("com.example.unknown", sorted.get(2).packageName);
		String info = jb.getmLocalSoftUpdateInfo();
		// The update info holds one quoted object per catalogue id, and the entries for both 1001
		// and 1004 must appear.
		assertTrue(info, info.contains("'{\"1001\":2}'") && info.contains("'{\"1004\":1}'"));
	}

	@Test
	public void unInstallApkWithMissingArchiveStartsNothing() {
		JbApplication jb = (JbApplication) RuntimeEnvironment.getApplication();
		SystemUtils.unInstallAPK(jb, "/no/such/app.apk");
		assertNull(shadowOf(jb).getNextStartedActivity());
	}
}
