package com.google.ga;

/**
 * Stand-in for the Google Analytics EasyTracker library, which no package registry serves: the
 * one tracker logs each event through android.util.Log instead of sending it.
 */
public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker sTracker = new EasyTracker();

	/** @return the one tracker */
	public static EasyTracker getTracker() {
		return sTracker;
	}

	/** Logs the event; category and label may be null. */
	public void trackEvent(String aCategory, String aAction, String aLabel, int aValue) {
		android.util.Log.i(TAG, aCategory + " / " + aAction + " / " + aLabel + " / " + aValue);
	}
}
