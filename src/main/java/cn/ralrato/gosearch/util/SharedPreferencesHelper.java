package cn.ralrato.gosearch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in one named SharedPreferences file.
 */
public class SharedPreferencesHelper {
	private SharedPreferences mPrefs;

	public SharedPreferencesHelper(Context aContext, String aName) {
		mPrefs = aContext.getSharedPreferences(aName, Context.MODE_PRIVATE);
	}

	/** @return the flag, false when absent */
	public boolean getBoolean(String aKey) {
		return mPrefs.getBoolean(aKey, false);
	}

	public void putBoolean(String aKey, boolean aValue) {
		mPrefs.edit().putBoolean(aKey, aValue).commit();
	}

	/** @return the number, 0 when absent */
	public long getLong(String aKey) {
		return mPrefs.getLong(aKey, 0L);
	}

	public void putLong(String aKey, long aValue) {
		mPrefs.edit().putLong(aKey, aValue).commit();
	}

	/** @return the string, null when absent */
	public String getValue(String aKey) {
		return mPrefs.getString(aKey, null);
	}

	public void putValue(String aKey, String aValue) {
		mPrefs.edit().putString(aKey, aValue).commit();
	}
}
