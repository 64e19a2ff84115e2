/*
 * Mutable record with public fields for an app's name, icon, package name, current and new version
 * code and name, sizes and softId; only appName also has a getter and setter.
 */
package cn.ralrato.gosearch.entities;

import android.graphics.drawable.Drawable;

public class MyApplicationInfo {
	public String appName;
	public Drawable icon;
	public String packageName;
	public int newVerCode;
	public int verCode;
	public String newVerName;
	public String verName;
	public String newSize;
	public double size;
	public String softId;
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
