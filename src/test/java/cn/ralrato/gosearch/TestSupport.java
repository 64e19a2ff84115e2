package cn.ralrato.gosearch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.MarketServer;

/**
 * What the tests share: the market server replacement, a Wi-Fi network, and waiting for work
 * handed back to the main thread.
 */
public final class TestSupport {
	public static final File SERVER_DATA = new File("stubs/server/data");

	private TestSupport() {
	}

	/** Starts the server replacement on its own data and reports a Wi-Fi network. */
	public static void online() {
		MarketServer.start(SERVER_DATA);
		wifi();
	}

	public static void wifi() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// the shadow leaves the type name empty; SystemUtils.checkNetworkInfo2 reads it
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	public static boolean waitFor(java.util.function.BooleanSupplier aCondition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (aCondition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
