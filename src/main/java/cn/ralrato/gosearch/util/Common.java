/*
 * Static Android helpers. Most of the launch methods build an explicit or category intent, start
 * it, and catch and log any exception, so a failed start never reaches the caller. exit and
 * killProcess end the running app, the latter by finding the package's PID in "ps" output and
 * sending signal 15. loadHtml replaces a failed WebView page with a bundled 404 asset and exposes
 * a reload() bridge that calls loadBlank before retrying the adjusted URL. The remaining methods
 * are stateless string, stream and time helpers; no state is shared beyond the log TAG.
 */
package cn.ralrato.gosearch.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.ralrato.gosearch.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
	private static final String TAG = "Common";

	/**
	 * Starts aCls for a result, so aContext's onActivityResult later receives requestCode; any
	 * failure is only logged.
	 */
	public static void launchActivity(Activity aContext, Class<?> aCls,
			int requestCode) {
		try {
			Intent lIntent = new Intent();
			lIntent.setClass(aContext, aCls);
			aContext.startActivityForResult(lIntent, requestCode);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void launchActivity(Context aContext, Class<?> aCls) {
		try {
			Intent lIntent = new Intent();
			lIntent.setClass(aContext, aCls);
			aContext.startActivity(lIntent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Does nothing when aSearchWord is null or empty; otherwise it passes the word as the "query"
	 * extra and aTitle as "title", the keys the target activity reads them under.
	 */
	public static void launchListActivity(Activity aContext, Class<?> aCls,
			String aSearchWord, String aTitle, int requestCode) {
		if (!TextUtils.isEmpty(aSearchWord)) {
			try {
				Intent listIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putString("query", aSearchWord);
				myBundle.putString("title", aTitle);
				listIntent.putExtras(myBundle);
				listIntent.setClass(aContext, aCls);
				aContext.startActivityForResult(listIntent, requestCode);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Same as the Activity overload, but uses startActivity, so no result comes back to the
	 * caller.
	 */
	public static void launchListActivity(Context aContext, Class<?> aCls,
			String aSearchWord, String aTitle) {
		if (!TextUtils.isEmpty(aSearchWord)) {
			try {
				Intent listIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putString("query", aSearchWord);
				myBundle.putString("title", aTitle);
				listIntent.putExtras(myBundle);
				listIntent.setClass(aContext, aCls);
				aContext.startActivity(listIntent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	public static void launchClearTopActivity(Context aContext, Class<?> aCls) {
		try {
			Intent intent = new Intent(aContext, aCls);
			// With FLAG_ACTIVITY_CLEAR_TOP, if aCls is already in the task, the activities above
			// it are finished and it is brought forward instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aContext.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns false for a null or empty ID or for any error except ActivityNotFoundException; when
	 * no app handles the market URI it shows a message and still returns true.
	 */
	public static boolean launchMarketActivity(Context aContext,
			String aGoogleID) {
		if (!TextUtils.isEmpty(aGoogleID)) {
			String url = "market://details?id=" + aGoogleID;
			Log.e(url);
			Uri uri = Uri.parse(url);
			try {
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				aContext.startActivity(it);
			} catch (android.content.ActivityNotFoundException anfe) {
				SystemUtils.showInfo(aContext, "Market haven't install. " + anfe);
			} catch (Exception e) {
				Log.e(TAG, "Connect to market error.", e);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Unlike most launchers here, this method and launchMainActivity catch nothing, so a failure
	 * to start propagates to the caller.
	 */
	public static void launchHomeActivity(Context aContext) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		aContext.startActivity(i);
	}

	public static void launchMainActivity(Context aContext) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		aContext.startActivity(i);
	}

	/**
	 * ComponentName takes the package and the fully qualified class name, e.g. "a.b" with
	 * "a.b.Main", so the intent goes to exactly that activity.
	 */
	public static void launchOtherActivity(Context aContext, String aPkgName,
			String aActivityCls) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(aPkgName, aActivityCls);
			intent.setComponent(cn);
			aContext.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void launchOtherApp(Context aContext, String aPkgName) {
		try {
			PackageManager packageManager = aContext.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The intent actually started is the one from getLaunchIntentForPackage, which is null
			// when the package has no launcher activity.
			intent = packageManager.getLaunchIntentForPackage(aPkgName);
			aContext.startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			Log.e(TAG, anfe.toString());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Kill process
	 * 
	 * @param aContext
	 *            the context of the application
	 */
	public static void exit(Context aContext) {
		int version = Build.VERSION.SDK_INT;
		ActivityManager activityMgr = (ActivityManager) aContext
				.getSystemService(Activity.ACTIVITY_SERVICE);
		try {
			// SDK 7 and below restart the app's own package; newer releases kill the current PID
			// directly. System.exit(0) runs afterwards only if the process is still alive.
			if (version <= 7) {
				activityMgr.restartPackage(aContext.getPackageName());
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			System.exit(0);
		} catch (android.content.ActivityNotFoundException anfe) {
			Log.e(TAG, anfe.toString());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Builds a confirm dialog from string resources; the Cancel button only dismisses it.
	 */
	public static void dialogExit(Context aContext) {
		Dialog dialog = new AlertDialog.Builder(aContext)
				.setTitle(R.string.dialog_exit_title)
				.setMessage(R.string.dialog_exit_msg)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread() {
									@Override
									public void run() {
									}
								}.start();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	public static void killProcess(Context mAct) {
		Log.i(TAG, "killProcess");

		String packageName = mAct.getPackageName();
		BufferedReader br = null;
		try {
			// Execute the command
			String inline = "";
			Runtime r = Runtime.getRuntime();
			// Scans "ps" output for the first line whose process name (its last column) is the
			// package name; the loop stops at that line.
			Process p = r.exec("ps");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((inline = br.readLine()) != null) {
				if (inline.trim().endsWith(" " + packageName)) {
					Log.i(TAG, inline + "");
					break;
				}
			}
			br.close();
			// inline is null only when the loop ran out of lines without a match, so no kill is
			// sent.
			if (inline == null) {
				return;
			}

			String processId = "";
			// Keeps the second whitespace-separated token, the PID column of standard ps output,
			// e.g. "app_42 1234 99 ..." yields "1234"; a line with one token leaves that token.
			StringTokenizer processInfoTokenizer = new StringTokenizer(inline);
			int count = 0;
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2) {
					break;
				}
			}

			Log.e(TAG, "kill process : " + processId);
			// Signal 15 is SIGTERM, a termination request the process can handle, unlike kill -9.
			p = r.exec("kill -15 " + processId);

		} catch (IOException ex) {
			Log.e(TAG, ex.getStackTrace() + "");
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Stops any load and clears the shown page and back history; a null view is ignored and errors
	 * are logged, so callers can run it before any new load.
	 */
	public static void loadBlank(WebView view) {
		if (view != null) {
			try {
				view.stopLoading();
				view.clearView();
				view.clearHistory();
			} catch (Exception ex) {
				Log.e(TAG, "loadBlank error: " + ex);
			}
		}
	}

	/**
	 * Load failing URL
	 * 
	 * @param failingUrl
	 *            failing URL
	 */
	public static void loadHtml(final WebView view, String failingUrl) {
		try {
			// loadBlank runs first so the 404 page replaces both the failed content and its
			// history.
			loadBlank(view);
			view.loadUrl("file:///android_asset/404.html");
			if (failingUrl == null || failingUrl.length() == 0) {
				Log.e(TAG, "loadHtml error: url is null");
				return;
			}
			Log.e(TAG, failingUrl);

			final String newUrl = failingUrl.replace("&jump=0", "");
			view.addJavascriptInterface(new Object() {
				@SuppressWarnings("unused")
				public void reload() {
					loadBlank(view);
					// removeJavascriptInterface exists only from HONEYCOMB, hence the check; on
					// older releases the bridge stays attached after reload.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						view.removeJavascriptInterface("android");
					}
					view.loadUrl(newUrl);
				}
			}, "android");
		} catch (Exception ex) {
			Log.e(TAG, "loadHtml error: " + ex);
		}
	}

	/**
	 * Get parameter value from URL
	 * 
	 * @param url
	 *            the URL containing the parameter
	 * @param aParameter
	 *            the parameter name eg."key="
	 * @return the decoded parameter value, or null if absent or on error
	 */
	public static String getParameterValueFromURL(String url, String aParameter) {
		// Takes the text after the first occurrence of aParameter up to the next "&" or the end,
		// then URL-decodes it: url "a?q=x%20y&p=2" with "q=" gives "x y". A null argument ends in
		// the generic catch and yields null.
		String s = null;
		try {
			if (url.contains(aParameter)) {
				int startIndex = url.indexOf(aParameter);
				int iParaLen = aParameter.length();
				int endIndex = url.indexOf("&", startIndex + iParaLen);
				String result;
				if (endIndex == -1) {
					result = url.substring(startIndex + iParaLen, url.length());
				} else {
					result = url.substring(startIndex + iParaLen, endIndex);
				}
				s = java.net.URLDecoder.decode(result, "utf8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage());
		}
		return s;
	}

	/**
	 * Set parameter value to URL
	 * 
	 * @param url
	 *            the URL to change
	 * @param aParameter
	 *            the parameter name eg."key="
	 * @param aValue
	 *            the value to be set
	 * @return the URL with the parameter set to the value
	 */
	public static String setParameterValueFromURL(String url,
			String aParameter, String aValue) {
		// An absent parameter is appended after "&": ("a?x=1", "p=", "5") gives "a?x=1&p=5". If
		// the parameter is last, everything after its name is replaced; otherwise replace swaps
		// every occurrence of name plus old value: ("a?p=1&q=2", "p=", "9") gives "a?p=9&q=2".
		try {
			if (!url.contains(aParameter)) {
				return url + "&" + aParameter + aValue;
			} else {
				int startIndex = url.indexOf(aParameter);
				int iParaLen = aParameter.length();
				int endIndex = url.indexOf("&", startIndex + iParaLen);
				if (endIndex == -1) {
					return url.substring(0, startIndex + iParaLen)
							+ aValue;
				} else {
					String sOldValue = url.substring(startIndex + iParaLen,
							endIndex);
					return url.replace(aParameter + sOldValue,
							aParameter + aValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Get path base name
	 * 
	 * @param aPath
	 *            "cn/ralrato/gosearch/util/Common"
	 * @return "Common"
	 */
	public static String getPathBaseName(String aPath) {
		String s = null;
		try {
			// lastIndexOf gives -1 when there is no '/', so the +1 returns the whole string; a
			// null path is logged and yields null.
			s = aPath.substring(aPath.lastIndexOf('/') + 1);
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
		return s;
	}

	/**
	 * Get current format system time
	 * 
	 * @return System time string in "MMM d, yyyy" format
	 */
	public static String getFromatSystemTime() {
		Date now = new Date();
		// A new formatter per call, using the default locale, so the month abbreviation follows
		// the device language.
		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
		return df.format(now);
	}

	/**
	 * Get current system time
	 * 
	 * @return current system time in milliseconds
	 */
	public static long getCurSystemTime() {
		Date now = new Date();
		return now.getTime();
	}

	/**
	 * Trans input stream to String
	 * 
	 * @param is
	 *            input stream
	 * @return string; "" on read error, null on other errors
	 */
	public static String inputStream2String(InputStream is) {
		// Copies the stream one byte at a time into memory and decodes it with the platform
		// default charset; the stream is not closed here, so the caller still owns it.
		String s = "";
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			return baos.toString();
		} catch (IOException e) {
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		}
		return s;
	}

	public static String trim(String fromStr) {
		// The \s* alternative matches every whitespace run and also the empty string between
		// characters, which removes nothing, so all spaces, tabs and line breaks are stripped, not
		// only the ends: " a b\n" becomes "ab".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(fromStr);
		String toStr = m.replaceAll("");
		return toStr;
	}

	/**
	 * Convert remote url to cache url
	 * 
	 * @param url
	 *            the remote URL
	 * @return the URL with separators replaced by "+"
	 */
	public static String getCacheDecodeString(String url) {
		// http://www.host.example/test.php -> http+www+host+example+test+php
		return url != null ? url.replaceAll("[.:/,%?&=]", "+").replaceAll(
				"[+]+", "+") : null;
	}
}
