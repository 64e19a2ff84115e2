/*
 * Keeps a SharedPreferences handle in a static field for the static getters, and loads
 * netconfig.properties from the classpath. Construct a PrefConfigure before calling
 * getFirstListURL; until then sp is null and the call throws.
 */
package cn.ralrato.gosearch.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Manage the SharedPreferences
 */
class PrefConfigure {
	Context context;
	private static SharedPreferences sp;

	PrefConfigure(Context aContext) {
		context = aContext;
		init();
	}

	void init() {
		sp = context.getSharedPreferences("ip", Context.MODE_PRIVATE);
	}

	public static String getFirstListURL() {
		return (sp.getString("firstlist", ""));
	}

	public static Properties getNetConfigProperties() {
		Properties content = new Properties();
		try (InputStream in = Configure.class
				.getResourceAsStream("/netconfig.properties")) {
			content.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

}
