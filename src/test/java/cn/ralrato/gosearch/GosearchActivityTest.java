/*
 * Tests of the home page and the pieces it depends on. They cover the grids filling and opening
 * their pages, and the update flow from dialog to service, download and installer. Other cases
 * check that an update is offered only for a higher server versionCode and that a failed list
 * fetch keeps the stored list and its saved icon. The last two cover MyGridAdapter over plain
 * drawables and a failed file fetch returning false. setUp starts each test with the local server
 * online, and tests that stop or change it restore it in finally blocks.
 */
package cn.ralrato.gosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ralrato.gosearch.entities.LoadedImage;
import cn.ralrato.gosearch.ui.MyGridAdapter;
import cn.ralrato.gosearch.util.ImageUtils;
import cn.ralrato.gosearch.util.PublicDefine;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class GosearchActivityTest {

	@Before
	public void setUp() {
		// Each test starts with the local market server serving its normal data.
		TestSupport.online();
	}

	@Test
	public void startShowsTopicsAndCategoriesAndOpensPages() {
		GosearchActivity activity = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		final GridView categories = (GridView) activity.findViewById(R.id.ClassifyGrid);
		final GridView topics = (GridView) activity.findViewById(R.id.ZhuantiGrid);
		// The worker thread sets both adapters through the main-thread handler, so the test waits
		// for them.
		assertTrue(TestSupport.waitFor(() -> categories.getAdapter() != null && topics.getAdapter() != null));
		assertTrue(categories.getAdapter().getCount() > 0);
		assertTrue(topics.getAdapter().getCount() > 0);

		LoadedImage category = (LoadedImage) categories.getAdapter().getItem(0);
		categories.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassifyListActivity.class.getName(), next.getComponent().getClassName());
		// The clicked record's mUrl and mTitle become the query and title extras.
		assertEquals(category.mUrl, next.getStringExtra("query"));
		assertEquals(category.mTitle, next.getStringExtra("title"));

		topics.performItemClick(null, 0, 0);
		assertEquals(ZTListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.EditSearch).performClick();
		assertEquals(SearchPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.SearchButton).performClick();
		assertEquals(SearchPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.RecommendLayout).performClick();
		assertEquals(RecommendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		GosearchActivity activity = Robolectric.buildActivity(GosearchActivity.class).setup().get();
		// The dialog appears once the worker thread's update check finds a higher server version.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		Application app = RuntimeEnvironment.getApplication();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(JbApplication.MAIN_SERVICE, start.getAction());
		// The started service is only recorded, so it is built and run by hand with the recorded
		// intent.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		// Waits for the download to finish and the installer intent to be sent.
		assertTrue(TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(Files.readAllBytes(apk.toPath()).length > 0);
		// The saved package must be exactly as long as the server's file.
		assertEquals(new File(TestSupport.SERVER_DATA, "gosearch-1.1.apk").length(), apk.length());
	}

	@Test
	public void updateOnlyWhenServerVersionCodeIsHigher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VersionInfo info = new VersionInfo();
		assertTrue(UpdateService.isUpdateRemote(app, info));
		// A fresh VersionInfo is filled from the server's release data, versionCode 2.
		assertEquals(2, info.mNewVerCode);

		// The server data is copied so versionCode can be lowered without touching the shared
		// files.
		File data = Files.createTempDirectory("market").toFile();
		for (File f : TestSupport.SERVER_DATA.listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		File release = new File(data, "release.properties");
		Files.writeString(release.toPath(), Files.readString(release.toPath()).replace("versionCode=2", "versionCode=1"));
		// Serves the copy; the finally block serves the normal data again for later tests.
		MarketServer.start(data);
		try {
			assertFalse(UpdateService.isUpdateRemote(app, new VersionInfo()));
		} finally {
			MarketServer.start(TestSupport.SERVER_DATA);
		}
	}

	@Test
	public void failedListDownloadKeepsTheStoredCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A topic list stored as an earlier start would have left it, holding one Record.
		Files.writeString(new File(app.getFilesDir(), PublicDefine.FILE_NAME_ZT).toPath(),
				"<Records><Record><iurl>http://127.0.0.1:18080/img/zt/kept.png</iurl><ti>Kept_Topic</ti><url>kept</url></Record></Records>");
		// the icon saved on an earlier start, in a size the placeholder does not have
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(app.getFilesDir(), "kept.png"));
		// With the server down, the daily fetch fails and only the stored copies remain.
		MarketServer.stop();
		try {
			GosearchActivity activity = Robolectric.buildActivity(GosearchActivity.class).setup().get();
			final GridView topics = (GridView) activity.findViewById(R.id.ZhuantiGrid);
			assertTrue(TestSupport.waitFor(() -> topics.getAdapter() != null));
			// Exactly the one stored record is shown.
			assertEquals(1, topics.getAdapter().getCount());
			LoadedImage topic = (LoadedImage) topics.getAdapter().getItem(0);
			assertEquals("Kept_Topic", topic.mTitle);
			// Width 3 is the saved picture's, so the icon came from the stored file rather than a
			// placeholder.
			assertEquals(3, ((BitmapDrawable) topic.getDrawable()).getBitmap().getWidth());
		} finally {
			TestSupport.online();
		}
	}

	@Test
	public void gridAdapterShowsAGivenDrawableList() {
		Application app = RuntimeEnvironment.getApplication();
		Drawable red = new ColorDrawable(0xffff0000);
		// The adapter also takes a plain drawable list; each cell shows the same drawable
		// instance.
		MyGridAdapter adapter = new MyGridAdapter(app, Arrays.asList(red, new ColorDrawable(0xff0000ff)));
		assertEquals(2, adapter.getCount());
		ImageView image = (ImageView) adapter.getView(0, null, null).findViewById(R.id.GridViewItemImage);
		assertTrue(image.getDrawable() == red);
	}

	@Test
	public void listDownloadReportsAFailedFetch() {
		Application app = RuntimeEnvironment.getApplication();
		// A path the server does not have makes the fetch report false.
		assertFalse(ImageUtils.downFileToAppDataFilesDir(app, "missing.xml", "http://127.0.0.1:18080/missing"));
	}
}
