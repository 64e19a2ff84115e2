/*
 * Static helpers for an Android app: reading locale, screen and network state, converting between
 * dp and px, listing, launching, installing and removing apps, clearing cache and cookies, storing
 * strings in the "webapi" preferences file, and querying memory, processes and recent tasks. The
 * class keeps no state, and each method works from the Context or PackageManager it is given.
 * getInstalledApps and getInstalledListPkgName apply the same filter: they drop system apps and
 * updated system apps and keep only packages that have a launch intent. checkLocalAppsUpdate runs
 * directly or on a new thread through checkLocalAppsUpdateThread. It posts the app list held by
 * JbApplication to a server and writes back a reordered list, a status string and a finished flag.
 * runSoftByPackageName reports failure through showInfo.
 */
package cn.ralrato.gosearch.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.entities.MyApplicationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemUtils {
	/**
	 * Builds "language-country" from the resource configuration's locale, with both parts
	 * lowercased. A Chinese/China locale gives "zh-cn", and a locale with no country gives "zh-"
	 * with a trailing dash.
	 */
	public static String getLangRegion(Context aContext) {
		String lang = "";
		String country ="";
		String ret = null;
		lang = aContext.getResources().getConfiguration().locale.getLanguage().toLowerCase();
		country =aContext.getResources().getConfiguration().locale.getCountry().toLowerCase();
		ret = lang+"-"+country;
		return ret;		
	}
	
	/**
	 * Reads the JVM default locale, not the Context's configuration, so the result can differ from
	 * the language part of getLangRegion when the two are out of step.
	 */
	public static String getLang(Context aContext) {
		String lang = "";
		
		lang = Locale.getDefault().getLanguage().toLowerCase();
					
		return lang;		
	}
	
	public static boolean checkZhLang(Context aContext) {
		String lang = "";
		
		lang = Locale.getDefault().getLanguage().toLowerCase();
		// Only the language is compared, so zh_CN, zh_TW and plain zh all return true.
		boolean ret = lang.equals("zh")?true:false;
		
		return ret; 		
	}
	
	//Get Screen Size
	public static String getScreen(Context aContext){
		  DisplayMetrics dm = new DisplayMetrics();   
		  WindowManager wMgr = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		  wMgr.getDefaultDisplay().getMetrics(dm);   
		  int screenWidth = dm.widthPixels;
		  int screenHeight= dm.heightPixels;
		  // Returns "width*height" in pixels of the default display, for example "720*1280". Width
		  // and height follow the current orientation.
		  return screenWidth+"*"+screenHeight;   
	}
	

	/**
	 * According to the resolution of the mobile phone from dp unit becomes px (pixels)
	 */
	public static int dip2px(Context aContext,float dpValue) {
		final float scale = aContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer. With
		// density 1.5, 10dp gives 15.0+0.5=15.5, which becomes 15, and 11dp gives 16.5+0.5=17.0,
		// which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * According to the resolution of the mobile phone from px (pixels) unit becomes DP.
	 */
	public static int px2dip(Context aContext,float pxValue) {
		final float scale = aContext.getResources().getDisplayMetrics().density;
		// Uses the same rounding in the other direction: 15px at density 1.5 gives 10.0+0.5, which
		// becomes 10. For negative input the cast truncates toward zero, so the rounding is
		// uneven.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Check whether the external storage is mounted (available for reading and writing)
	 */
	public static boolean checkExternalStorage()
	{
		boolean state = false;
		String str = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if(str.equals(Environment.MEDIA_MOUNTED))
		{
			state = true;
		}
		return state;
	}
	
	//check network is work is well
	public static boolean checkNetworkInfo(Context aContext) {
		boolean iswork = false;
		try{
	        ConnectivityManager conMan = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);        
	        if(conMan!=null) 
	        {
	        	// When there is no active network, getActiveNetworkInfo returns null and this call
	        	// throws. The catch prints the exception and false is returned.
	        	iswork=conMan.getActiveNetworkInfo().isAvailable();
	        }
		}catch(Exception e){
			e.printStackTrace();
		}		
		return iswork;
	}
	
	//the network is WIFI
	public static boolean checkIsWifi(Context aContext) {
		boolean iswifi = false;
		try{
	        ConnectivityManager conMan = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);        
	        if(conMan!=null) 
	        {
	        	NetworkInfo info = conMan.getActiveNetworkInfo();
	        	// With no active network, info is null and the exception is caught, leaving false.
	        	// The type name is compared without regard to case.
	        	if(info.isAvailable()){
	        		if(info.getTypeName().toUpperCase().equals("WIFI")){
	        			iswifi=true;
	        		}
	        	}	        	
	        }
		}catch(Exception e){
			e.printStackTrace();
		}		
		return iswifi;
	}
	
	//-1 network error; 1 wifi; 2 cmwap ;10 other
	public static int checkNetworkInfo2(Context aContext) {
		int iNetStatus = -1;
		try{
	        ConnectivityManager conMan = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);        
	        if(conMan==null) 
	        {
	        	return iNetStatus;
	        }
        	NetworkInfo info = conMan.getActiveNetworkInfo();
        	// This explicit null check returns -1 for "no active network" without going through
        	// the catch.
        	if(info==null) {
        		return iNetStatus;
        	}
        	if(info.isAvailable()){
        		// For example, an available mobile network whose extra info is "cmwap" in any case
        		// gives 2. The same network with other extra info gives 10. An active but
        		// unavailable network keeps -1.
        		if(info.getTypeName().toUpperCase().equals("WIFI")){
        			iNetStatus=1;
        		}else if(info.getTypeName().toUpperCase().equals("MOBILE") && 
        		   "CMWAP".equalsIgnoreCase(info.getExtraInfo()))
        		{
        			iNetStatus=2;
        		}else{
        			iNetStatus=10;
        		}
        	}	        	
		}catch(Exception e){
			e.printStackTrace();
		}		
		return iNetStatus;
	}
	
	public static boolean getNetType(Context aContext){
		boolean isWifi = false;
		ConnectivityManager conn=(ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conn==null){
			return isWifi;
		}

		NetworkInfo activeInfo = conn.getActiveNetworkInfo();
		if(null==activeInfo){
			//无网络
		}else{
			String type=activeInfo.getTypeName();
			Log.v("tag", "NetworkType="+type);
			// Unlike checkIsWifi, the type name is compared with case. A mobile network and no
			// network both leave the result false.
			if(type.equals("WIFI")){
				//wifi连接
				isWifi=true;
			}else if(type.equals("MOBILE")){
				//GPSR连接
			}
		}
		return isWifi;
	}

	/**
	 * Returns the name of the version
	 */
	public static String getVersionName(Context aContext , String aPackName) {
		String version = "";
		try {
			// Returns "" when the package is not installed. versionName itself can be null for a
			// package that declares no version name.
			version = aContext.getPackageManager().getPackageInfo(
					aPackName, 0).versionName;
		} catch (NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Return to the version number
	 */
	public static int getVersionCode(Context aContext, String aPackName) {
		int version = 0;
		try {
			// Returns 0 when the package is not installed.
			version = aContext.getPackageManager().getPackageInfo(
					aPackName, 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return version;
	}
	
	/**
	 * Get apps list;
	 * @param context
	 * @param bContainSysApp
	 * @return
	 */
	public static ArrayList<MyApplicationInfo> getInstalledApps(Context context, boolean bContainSysApp) {
		String TAG = "getInstalledApps";
		final PackageManager pm = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data. Such an
		// app passes the filter below only if it still has a launch intent.
		List<ApplicationInfo> installedAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if(installedAppList !=null)
		{
			List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
			for(ApplicationInfo appInfo : installedAppList)
			{
		        // When bContainSysApp is false, both preinstalled system apps and system apps
		        // updated by the user are skipped.
		        if (!bContainSysApp
		        		&& (((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) 
		        			|| ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)))
		        {
		          continue;
		        }

		        // Keeps only apps that have a launcher entry, and drops this app itself.
		        if(pm.getLaunchIntentForPackage(appInfo.packageName)!=null && !checkIsMyApp(context,appInfo.packageName))
			    {
			    	appList.add(appInfo);
			    }
			}
			Log.i(TAG,"before|after="+installedAppList.size()+"|"+appList.size());
			ArrayList<MyApplicationInfo> res = new ArrayList<MyApplicationInfo>();
		    for (int i = 0; i < appList.size(); i++) {
				ApplicationInfo p = appList.get(i);

				String dir =p.publicSourceDir;
				// publicSourceDir is the APK path. Its length in bytes divided by 1,048,576 gives
				// megabytes, so 5,242,880 bytes becomes 5.0. A file that does not exist has length
				// 0.
				double size =new File(dir).length()*1.0/(1024*1024); //bytes->MB

				MyApplicationInfo newInfo = new MyApplicationInfo();
				try{
				   newInfo.packageName = p.packageName;
				   newInfo.appName = p.loadLabel(pm).toString();
				   newInfo.size = size;
				   newInfo.icon = p.loadIcon(pm);
				   newInfo.verName = pm.getPackageInfo(newInfo.packageName, 0).versionName;
				   newInfo.verCode = pm.getPackageInfo(newInfo.packageName, 0).versionCode;
				}catch(Exception e){
				   Log.e("PackageUtil",e.getMessage());
				   // An app whose label, icon or package info cannot be loaded is left out of the
				   // result; the rest of the list is still built.
				   continue;
				}
				
				res.add(newInfo);
			}

		    List<String> fieldList = new ArrayList<String>();
		    
		    fieldList.add("appName");

		    // Entries are sorted on their appName field through MyComparator.
		    Collections.sort(res,new MyComparator(fieldList,1));

		    return res;
		} 
		else
		{
			// Returns null only when the package manager returned no list. When nothing matches,
			// the result is an empty list instead.
			return null;
		}
	}
	
	public static boolean checkIsMyApp(Context aContext, String pkgName){
		boolean ret = false;
		// A null or empty name never counts as this app.
		if (pkgName == null || "".equals(pkgName))
			return ret;
		String myPkgName = aContext.getPackageName();

		if (myPkgName.equals(pkgName)){
			return true;
		}
		return ret;
	}
	
	public static boolean checkAppRunnable(String pkgName,PackageManager mPackageManager){
        boolean ret = true;
        // A package with no launcher activity, or one that is not installed, yields a null intent,
        // so the method returns false.
        Intent it = mPackageManager.getLaunchIntentForPackage(pkgName);
        if(it==null){
                ret = false;        
        }
        
        return ret;
	}
	
	/** 
	 * Launch the app's launcher activity by its package name 
	 * 
	 * @param pkgName 
	 */
			
	public static void runSoftByPackageName(Context aContext, String pkgName){ 
		try{ 
			PackageManager mPackageManager = aContext.getPackageManager(); 
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			// All launcher activities on the device are listed and the first one in pkgName is
			// chosen. An app with several launcher icons therefore opens whichever activity the
			// package manager lists first.
			List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(it, 0);
			ComponentName cn = null; 
			for (int i = 0;i < resolveInfoList.size(); i++) {	
			      ActivityInfo ai = resolveInfoList.get(i).activityInfo;
			      if (pkgName.equals(ai.applicationInfo.packageName)){
			    	  cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
			    	  break;
			      }
			}
			// If no launcher activity matches, the soft can not be opened.
			if (cn == null) {
				showInfo(aContext, "can not open this soft!");
				return;
			}
			// The same MAIN/LAUNCHER intent is reused, now pointed at an explicit component.
			it.setComponent(cn); 
			aContext.startActivity(it);
		} catch (Exception e) { 
			// Any failure, including a refused start, shows the same message as the no-match case.
			showInfo(aContext, "can not open this soft!"); 
		} 
	}
	
	
	/**
	 * Clean all cache directory
	 */
	public static void deleteCache(Context aContext) {	
		File cacheDir;
		cacheDir = aContext.getCacheDir();
		File[] secCacheDirArr=cacheDir.listFiles();
		// Everything in the cache directory is deleted; its subdirectories stay, emptied.
		for (int i = 0; i < secCacheDirArr.length; i++) {
			if(secCacheDirArr[i].exists()){
				File[] cacheFileArr=secCacheDirArr[i].listFiles(); 
				// plain files in the cache dir have no children and are deleted themselves
				if(cacheFileArr==null) { secCacheDirArr[i].delete(); continue; }
				for (int j = 0; j < cacheFileArr.length; j++) {
					// Each child is removed through deleteFile, which empties a subdirectory
					// before deleting it, because File.delete only removes empty directories.
					if(cacheFileArr[j].exists()) deleteFile(cacheFileArr[j]);
				}  
			}
		}
	
	}

	/**
	 * Delete a file, or a directory with all it holds
	 */
	private static void deleteFile(File aFile) {
		// listFiles returns null for a plain file, and that ends the recursion. Children are
		// deleted first because delete fails on a directory that still has entries. The results of
		// delete are ignored.
		File[] childArr = aFile.listFiles();
		if (childArr != null) {
			for (File child : childArr) {
				deleteFile(child);
			}
		}
		aFile.delete();
	}
	
	/**
	 * Clear the webView Cookie
	 * */
	public static void clearCookie(Context aContext){
		// createInstance is called before CookieManager is used, because older Android releases
		// need the sync manager to exist first.
		CookieSyncManager.createInstance(aContext);	
		CookieManager.getInstance().removeAllCookie();
	}
	
	public static String getMyPhoneNumber(Context aContext){
		String retStr="";
		try{
			TelephonyManager mTelephonyMgr = 
				(TelephonyManager)aContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null or an empty string when the SIM does not hold the
			// number. The method returns "" only when the permission check throws.
			retStr = mTelephonyMgr.getLine1Number();
		}catch(SecurityException se){
			
			se.printStackTrace();
		}
		return retStr;
	}
	
	public static void installAPK(Context aContext,String aFileName) {
		Intent it = new Intent();
		// NEW_TASK lets the activity start even when aContext is an application context rather
		// than an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(android.content.Intent.ACTION_VIEW);
		// The path is turned into a file URI typed as an Android package archive, so the system's
		// package installer handles it.
		it.setDataAndType(Uri.fromFile(new File(aFileName)), "application/vnd.android.package-archive");
		aContext.startActivity(it);
	}
		
	public static void unInstallAPK(Context aContext,String aFileName) {
		PackageInfo info = null;
		ApplicationInfo lAppInfo = null;
		
		// The package to remove is read from the archive at aFileName; when that file is gone or
		// does not parse, nothing is started.
		info = aContext.getPackageManager().getPackageArchiveInfo(aFileName, PackageManager.GET_ACTIVITIES);
		if(info==null) return;
		lAppInfo = info.applicationInfo;
		// aFileName is the path of an archive, not a package name. The removal intent uses a
		// "package:<name>" URI built from the package name that the archive declares.
		Uri uri = Uri.fromParts("package", lAppInfo.packageName, null);
		Intent it = new Intent(Intent.ACTION_DELETE, uri);
		aContext.startActivity(it);
	}	
	
	/**
	 * Display text messages on the screen
	 * @param showmsg
	 */
	public static void showInfo(Context aContext,String showmsg){
		Toast toast=Toast.makeText(aContext, showmsg ,Toast.LENGTH_SHORT);   
		// The toast is shown centred on the screen instead of in the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * KeyValue
	 * 
	 */
	public static String getCache(Context aContext, String strKey){
		String rsstr="";
		// A null context or an empty key returns "" without reading storage, and a key that was
		// never set also reads as "".
		if (aContext == null || strKey.equals("")) {
			return rsstr;
		}
		try{
			// Values live in the private "webapi" preferences file, which setCache writes to.
			SharedPreferences SharedCache=aContext.getSharedPreferences("webapi", Context.MODE_PRIVATE);
			rsstr=SharedCache.getString(strKey, "");
		}catch (Exception e) {
		}
		return rsstr;
	}
	
	public static boolean setCache(Context aContext,String strKey,String strValue){
		boolean isOK=false;
		if (aContext == null || strKey.equals("")) {
			return isOK;
		}
		try{
 			SharedPreferences SharedCache=aContext.getSharedPreferences("webapi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = SharedCache.edit();
			editor.putString(strKey, strValue);
			// commit writes synchronously, but its boolean result is not checked. true here means
			// only that no exception was thrown.
			editor.commit();
			isOK=true;
		}catch (Exception e) {
		}
		return isOK;
	}
	
	/**
	 * check localapps whether has new version.
	 */
	public static void checkLocalAppsUpdate(Context aContext){
		// The update state is stored on the JbApplication instance, so aContext must belong to
		// this app for the cast to succeed.
		JbApplication mApp = (JbApplication)aContext.getApplicationContext();		  

		try {		
			List<MyApplicationInfo> myAppInfoList = mApp.getmAppInfoList();
			String postData = "";
			// The request body lists each app as "package,version#", for example
			// "com.a,1.0#com.b,2.3#".
			for(MyApplicationInfo myAppInfo:myAppInfoList){
				postData += myAppInfo.packageName
					  + ","	
					  + myAppInfo.verName
					  + "#";
			}
			String url = aContext.getString(R.string.url_update_localapps);

			String rsp = HttpUtils.doPost(aContext, url, postData);
				
			String localAppInfo = "[";
			// The response must parse as a JSON array of objects with packagename, version, size
			// and appid. If it does not, the exception skips all later steps and the finished flag
			// stays unset.
			JSONArray appUpdateInfoArr = new JSONArray(rsp);
			List<MyApplicationInfo> updateAppInfoList = new ArrayList<MyApplicationInfo>();
			List<MyApplicationInfo> openAppInfoList = new ArrayList<MyApplicationInfo>();
			for(MyApplicationInfo myAppInfo:myAppInfoList)	{
				// A new object is made for each app, so each status entry holds a single appid
				// key.
				JSONObject appUpdateInfo,localSoftUpdateInfo=new JSONObject();
				for (int i=0; i<appUpdateInfoArr.length(); i++) {
					appUpdateInfo = (JSONObject) appUpdateInfoArr.get(i);
					if (myAppInfo.packageName != null && myAppInfo.packageName.equals(appUpdateInfo.getString("packagename"))) {
						myAppInfo.newVerName = appUpdateInfo.getString("version");
						myAppInfo.newSize=appUpdateInfo.getString("size");
						myAppInfo.softId=appUpdateInfo.getString("appid");
						// A non-empty server version marks the app as updatable with status 2. An
						// empty version marks it as known and current with status 1. Apps the
						// server did not mention get no entry.
						if(myAppInfo.newVerName!=null && !"".equals(myAppInfo.newVerName)){
							localSoftUpdateInfo.put(myAppInfo.softId,2);
							updateAppInfoList.add(myAppInfo);
						}else{
							localSoftUpdateInfo.put(myAppInfo.softId,1);
						}
						// Each matched app appends a quoted JSON object and a comma. For two apps
						// the final string is like "['{"11":2}','{"12":1}',]", with a comma before
						// the closing bracket.
						localAppInfo += "'"+localSoftUpdateInfo+"'"+",";
						break;
					}
				}
				// Every app not marked updatable, including apps the server did not match, goes to
				// the second list.
				if(!updateAppInfoList.contains(myAppInfo)) openAppInfoList.add(myAppInfo);
			}	
			
			localAppInfo+="]";
			mApp.setmLocalSoftUpdateInfo(localAppInfo);
			// The list from getmAppInfoList is cleared and refilled in place, with updatable apps
			// first. Each group keeps its original order.
			myAppInfoList.clear();
			myAppInfoList.addAll(updateAppInfoList);//update
			myAppInfoList.addAll(openAppInfoList);	//noupdate	
			mApp.setmAppInfoList(myAppInfoList);
			// The flag is set last, only after the list and status string are stored, so readers
			// can treat it as the signal that the check finished.
			mApp.setmIsInVokeUpdateInfoApiFinish(true);				
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage());
		}
	}
	
	public static void checkLocalAppsUpdateThread(final Context aContext){
		Thread updateTread = new Thread() {
			@Override
			public void run() {
				// Each call starts a separate thread and returns at once. Completion shows up only
				// through the flag set at the end of checkLocalAppsUpdate.
				checkLocalAppsUpdate(aContext);
			}
		};
		updateTread.start();
	}
	
	public static List<ResolveInfo> getShareTargets(Context aContext){
		List<ResolveInfo> ret=new ArrayList<ResolveInfo>();
		Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND, null);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shareIntent.setType("text/plain");			
		// The empty list is replaced by the query result: every activity that accepts ACTION_SEND
		// with text/plain in the default category.
		ret = aContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		return ret;
	}
	
	public static String getProxyHost(Context aContext){
		   String proxyHost="";
		   // Proxy.getHost returns null when no proxy is configured, so callers can receive null
		   // rather than "".
		   proxyHost = Proxy.getHost(aContext);		   
		   return proxyHost;
	}
	
	public static int getProxyPort(Context aContext){
		   int proxyPort=0;
		   // Proxy.getPort returns -1 when no proxy is configured.
		   proxyPort = Proxy.getPort(aContext);
		   
		   return proxyPort;
	}
	
	/**
	 * Gets the current system free memory size
	 */
	public static long getSystemAvaialbeMemorySize(Context aContext){
		//The first step, get an instance of the ActivityManager object
		ActivityManager mActivityMgr = (ActivityManager)aContext.getSystemService(aContext.ACTIVITY_SERVICE);
		//The second step, get an instance of the MemoryInfo object
		MemoryInfo memoryInfo = new MemoryInfo();
		//The third step, let the ActivityManager fill the MemoryInfo object
		mActivityMgr.getMemoryInfo(memoryInfo);
        // availMem is measured in bytes.
        long memSize = memoryInfo.availMem;
        return memSize;
	}
	
	/**
	 * Get the currently running apps' process information
	 * @param aContext
	 * @param aActivityMgr
	 * @return
	 */
	public static List<RunningAppProcessInfo> getRunningAppProcessInfo(Context aContext,ActivityManager aActivityMgr){
		List<RunningAppProcessInfo> processInfoList = new ArrayList<RunningAppProcessInfo>();
		// One entry is added for each running process, and memory is queried separately for each
		// pid.
		List<RunningAppProcessInfo> appProcessList = aActivityMgr.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcessInfo : appProcessList) {
		    // The process ID
		    int pid = appProcessInfo.pid;
		    // The user ID
		    int uid = appProcessInfo.uid;
		    // Process Name
		    String processName = appProcessInfo.processName;
		    // occupies the memory
		    int[] myMempid = new int[] { pid };
		    Debug.MemoryInfo[] memoryInfo = aActivityMgr.getProcessMemoryInfo(myMempid);
		    // To occupy the memory
		    int memorySize = memoryInfo[0].dalvikPrivateDirty;
		    // An empty process info entry is added for each running process
		    RunningAppProcessInfo processInfo = new  RunningAppProcessInfo();
		    processInfoList.add(processInfo);
		    // Packages loaded into the process
		    String[] packageList = appProcessInfo.pkgList;		 
		    for (String pkgName : packageList) {
		    }
		}
			
		return processInfoList;
	}
	

	/**
	 * Obtain the recent tasks' apps and join their package names
	 * @param aContext
	 * @return apps' package names, each followed by ",#"
	 */
	public static String getTaskListPkgName(Context aContext){
		String retString="";
		String seprateChar = ",#";
		ActivityManager am = (ActivityManager) aContext.getSystemService(aContext.ACTIVITY_SERVICE); 
		PackageManager pm = aContext.getPackageManager();
		try{
			// Reads at most 30 recent tasks with flags 0. A SecurityException or any other failure
			// returns the names gathered up to that point.
			List<RecentTaskInfo> recentTasks = am.getRecentTasks(30, 0);
		    
			for(RecentTaskInfo ti:recentTasks)
			{
				// Each task's base intent is resolved to an activity. Tasks whose intent no longer
				// resolves are skipped.
				Intent intent = ti.baseIntent;
				ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
			    if(resolveInfo != null){
			    	ActivityInfo actInfo = resolveInfo.activityInfo;
			    	if(actInfo != null){
			    		//filter sysapp
			    	    if((actInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
			    	    	continue;
			    	    }
				    	//install apps;
				    	retString+=actInfo.packageName;
				    	// Each package is followed by ",#", as in "com.a,#com.b,#". A package that
				    	// has several recent tasks appears once for each.
				    	retString+=seprateChar;
			    	}
			    }		
			}
		}catch(SecurityException se){
			se.printStackTrace();
		}catch(Exception se){
			se.printStackTrace();
		}
		
		return retString;
	}
	
	/**
	 * Get list of all installed apps
	 * @param aContext
	 * @return list of apps' package names.
	 */
	public static String getInstalledListPkgName(Context aContext){
		String retString="";
		String seprateChar = ",#";
		
		PackageManager pm = aContext.getPackageManager();
		
		try{
			List<ApplicationInfo> installedAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			for(ApplicationInfo appInfo : installedAppList)
			{
		        // Uses the same filter as getInstalledApps with bContainSysApp false, except that
		        // this app itself is not excluded.
		        if (((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) 
		        			|| ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
		        {
		          continue;
		        }

			    if(pm.getLaunchIntentForPackage(appInfo.packageName)!=null)
			    {
			    	retString+=appInfo.packageName;
			    	// Joins names with ",#" as getTaskListPkgName does. An empty string means no
			    	// app matched or the listing failed.
			    	retString+=seprateChar;
			    }
			}
		}catch(SecurityException se){
			se.printStackTrace();
		}catch(Exception se){
			se.printStackTrace();
		}
		
		return retString;
	}

}
