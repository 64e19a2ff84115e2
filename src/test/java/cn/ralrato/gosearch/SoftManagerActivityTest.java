/*
 * Tests the installed-apps manager. It lists launchable apps and marks each with Update or Open by
 * checking versions against the test server's catalogue. Update opens a market URI and Open
 * launches the app. initLocalAppInfoList must run before checkLocalAppsUpdate so there is a list
 * to check.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import cn.ralrato.gosearch.entities.MyApplicationInfo;
import cn.ralrato.gosearch.util.SystemUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class SoftManagerActivityTest {

	/** Installs a launchable app, as the catalogue of the server replacement knows it. */
	private static void install(String aPackage, String aLabel, String aVersion) {
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = aPackage;
		info.versionName = aVersion;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = aPackage;
		info.applicationInfo.nonLocalizedLabel = aLabel;
		info.applicationInfo.publicSourceDir = "/data/app/" + aPackage + ".apk";
		pm.installPackage(info);
		ComponentName main = new ComponentName(aPackage, aPackage + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	private static String text(View aRow, int aId) {
		return ((TextView) aRow.findViewById(aId)).getText().toString();
	}

	@Test
	public void listsInstalledAppsWithUpdateAndOpen() throws Exception {
		TestSupport.online();
		install("com.example.pocketcalc", "Pocket Calculator", "1.0");
		install("com.example.quicknotes", "Quick Notes", "2.1");
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		// Build the local list first, then compare its versions with the server.
		app.initLocalAppInfoList();
		SystemUtils.checkLocalAppsUpdate(app);

		SoftManagerActivity activity = Robolectric.buildActivity(SoftManagerActivity.class).setup().get();
		final ListView list = activity.getListView();
		// Pocket Calculator 1.0 is older than the catalogue's version and shows Update; Quick
		// Notes 2.1 matches and shows Open.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 2));
		View update = list.getChildAt(0);
		View open = list.getChildAt(1);
		assertEquals("Pocket Calculator", text(update, R.id.SoftTitle));
		assertEquals("Update", text(update, R.id.SoftState));
		assertEquals("Quick Notes", text(open, R.id.SoftTitle));
		assertEquals("Open", text(open, R.id.SoftState));

		update.findViewById(R.id.UpdateLayout).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Update sends an ACTION_VIEW intent for the package's market details page.
		assertEquals("market://details?id=com.example.pocketcalc", market.getDataString());

		open.findViewById(R.id.UpdateLayout).performClick();
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.quicknotes", "com.example.quicknotes.Main"), launch.getComponent());
	}

	@Test
	public void sameNamedAppsKeepThePackageManagerOrder() {
		// Two apps share the label "Notes", so only a stable sort keeps them in package-manager
		// order.
		install("com.example.notesa", "Notes", "1.0");
		install("com.example.notesb", "Notes", "1.0");
		JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
		List<String> given = new ArrayList<String>();
		for (ApplicationInfo info : app.getPackageManager().getInstalledApplications(0)) {
			if (info.packageName.startsWith("com.example.notes")) {
				given.add(info.packageName);
			}
		}
		List<String> sorted = new ArrayList<String>();
		for (MyApplicationInfo info : SystemUtils.getInstalledApps(app, true)) {
			sorted.add(info.packageName);
		}
		assertEquals(given, sorted);
	}

	@Test
	public void nonAsciiVersionIsPostedIntact() throws Exception {
		TestSupport.online();
		File data = Files.createTempDirectory("market").toFile();
		File apps = new File(TestSupport.SERVER_DATA, "apps.txt");
		Files.writeString(new File(data, "apps.txt").toPath(),
				Files.readString(apps.toPath()).replace("|Quick Notes|2.1|", "|Quick Notes|2.1 正式版|"));
		MarketServer.start(data);
		try {
			install("com.example.quicknotes", "Quick Notes", "2.1 正式版");
			JbApplication app = (JbApplication) RuntimeEnvironment.getApplication();
			app.initLocalAppInfoList();
			SystemUtils.checkLocalAppsUpdate(app);
			for (MyApplicationInfo info : app.getmAppInfoList()) {
				if (info.packageName.equals("com.example.quicknotes")) {
					// An empty newVerName means the posted version matched the server's, so the
					// non-ASCII text reached it intact.
					assertEquals("", info.newVerName);
					return;
				}
			}
			fail("not listed");
		} finally {
			// The standard catalogue is restored even on failure, so later cases see the usual
			// data.
			MarketServer.start(TestSupport.SERVER_DATA);
		}
	}
}
