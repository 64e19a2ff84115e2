package cn.ralrato.gosearch.util;

/**
 * Log front end over android.util.Log. A null message is logged as "null" rather than thrown on.
 */
public class Log {
	private static final String TAG = "GoSearch";

	public static void d(String aTag, String aMsg) {
		android.util.Log.d(aTag, String.valueOf(aMsg));
	}

	public static void i(String aTag, String aMsg) {
		android.util.Log.i(aTag, String.valueOf(aMsg));
	}

	public static void w(String aTag, String aMsg) {
		android.util.Log.w(aTag, String.valueOf(aMsg));
	}

	public static void v(String aTag, String aMsg) {
		android.util.Log.v(aTag, String.valueOf(aMsg));
	}

	public static void e(String aTag, String aMsg) {
		android.util.Log.e(aTag, String.valueOf(aMsg));
	}

	/** Logs an error under the default tag. */
	public static void e(String aMsg) {
		e(TAG, aMsg);
	}

	public static void e(String aTag, String aMsg, Throwable aThrowable) {
		android.util.Log.e(aTag, String.valueOf(aMsg), aThrowable);
	}
}
