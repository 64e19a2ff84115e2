/*
 * Holds state shared by the app's activities for the life of the process: layout and price filter,
 * a favourite state per original id, button press counts, installed apps, a WebView cache database
 * handle and static image caches. The constructor stores the object in the static mContext, and
 * onCreate runs _init, which resets the filter flags, creates the download folder on external
 * storage and builds StatUtils, from which press counts, favourites and the app list are then
 * loaded. setFavorite toggles an id between stored and deleted and reports each change to
 * StatUtils. Static helpers start and stop the MAIN_SERVICE update service through intents.
 */
package cn.ralrato.gosearch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import cn.ralrato.gosearch.entities.MyApplicationInfo;
import cn.ralrato.gosearch.entities.UserCollection;
import cn.ralrato.gosearch.util.Configure;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.MySQLiteHelper;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SQLiteDbConst;
import cn.ralrato.gosearch.util.StatUtils;
import cn.ralrato.gosearch.util.SystemUtils;

import com.google.ga.EasyTracker;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class JbApplication extends Application
{ 
	private static final String TAG = "JbApplication";
    public static final String MAIN_SERVICE="cn.ralrato.gosearch.service.MAIN_SERVICE";
    public static final String DOWNLOAD_SERVICE="cn.ralrato.gosearch.service.DOWNLOAD_SERVICE";
    public static final int HARD_CACHE_CAPACITY = 30;
    /**
     * Built once at class load from the external storage root; _init creates the folder if it is
     * absent.
     */
    public static final String mSDcardDownloadPath=Environment.getExternalStorageDirectory()+"/BravoSE/download/";
    public static String mVerUpdateDate=null;
    /**
     * changeView moves the current id into PrevId before storing the new one, so after any
     * changeView call PrevId holds the id shown before it.
     */
    public static int ViewId;
    public static int PrevId;
    private static String mLayout;
    private static String mIsFree;
    private static String mSort;
    private static boolean mDebugFlag; 
    /**
     * Set in the constructor, before onCreate, so the static service helpers can reach a context
     * through it.
     */
    public static Context mContext;
    private boolean isDeleteFromDetailPage = false;
    private boolean isAddOrDelete = false;
    /**
     * Values are the Configure stored or deleted state strings; an id with no entry has never been
     * collected.
     */
    private Map<String, String> detailId2FavoriteMap = new HashMap<String, String>();
    private Map<Integer, Integer> mZhuantiImageId2ChangeStateMap = new HashMap<Integer, Integer>(); 
    private StatUtils mStatUtil;
    private Map<String, Integer> mStatId2PressCountMap = new HashMap<String, Integer>();
    //WebView缓存数据库
    private SQLiteDatabase mWebViewCacheDb;
    private static String mWapUrlPrefix;
    public static Activity activity = null;
    //记录所有已安装的软件列表信息
    private List<MyApplicationInfo> mAppInfoList = new ArrayList<MyApplicationInfo>();
    //版本信息
    public VersionInfo mVerInfo;
    //更新服务器正在升级的应用的列表信息字符串
    private String mLocalSoftUpdateInfo;
    //图片缓存(按访问顺序排列,不自动淘汰)
    public static LinkedHashMap<String, SoftReference<Drawable>> mImagesCache = new LinkedHashMap<String, SoftReference<Drawable>>(15, 0.75f, true){
		private static final long serialVersionUID = 1L;
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<Drawable>> eldest) {
			return false;
		}
    };
    
    //下载图片的队列
    public static LinkedBlockingQueue<String> mDownloadImagesQueue = new LinkedBlockingQueue<String>();
    
    //调用更新信息管理类接口是否结束
    private boolean mIsInVokeUpdateInfoApiFinish=true;

    public JbApplication() {
       mContext = this;
    }
    
    @Override
    public void onCreate() {
       super.onCreate();
       // If a step in _init throws, the steps after it are skipped and the error is only logged.
       _init();
    }
    
    @Override
    public void onTerminate() {
       // 程序终止的时候执行
       mStatUtil.closeDataRecordDatabase();
       super.onTerminate();
    }
	
    private boolean _init() {
       ViewId=0;
       // Restores the default layout and the all-cost filter; mSort keeps its value.
       this.reSetFlag();
       try {
    	   // Parsed with Boolean.parseBoolean, so any resource text other than "true" in any
    	   // letter case gives false.
    	   mDebugFlag = Boolean.parseBoolean(mContext.getString(R.string.flag_debug));
           // sdcard中的下载目录
           File fpath = new File(JbApplication.mSDcardDownloadPath);
           // mkdirs also creates missing parent folders such as BravoSE; its boolean result is not
           // checked.
           if (fpath == null || !fpath.exists()) {
              fpath.mkdirs();
           }
           //软件定制的版本信息
           mVerInfo = new VersionInfo();
           
           // Must precede the next two calls, which read stored press counts and favourite ids
           // through it.
           mStatUtil = new StatUtils(mContext);
           //载入数据库中已存的按键次数
           mStatUtil.initStatId2PressCountMap(mStatId2PressCountMap);
           //初始化detail页面里的detailId与是否收藏到对比表
		   this.initDetailId2FavoriteMap();
		   //初始化所有已安装的应用列表信息
		   this.initLocalAppInfoList();
           
           return true;
       } catch (Exception ex) {
          Log.e(TAG, "init failed", ex);
       }
       
       return false;
    }
        
    public void initLocalAppInfoList() {
    	mAppInfoList=SystemUtils.getInstalledApps(mContext,true);
    }
    
    /**
     * Opens the WebView cache database at version 1 through the helper, keeps the writable handle
     * and reports whether it is open.
     */
    public boolean openWebViewCacheDb(){	
		MySQLiteHelper myHelper = new MySQLiteHelper(this,SQLiteDbConst.getDatabaseWebviewCache(), null, 1);
		this.mWebViewCacheDb = myHelper.getWritableDatabase(); 
		if(null != mWebViewCacheDb && mWebViewCacheDb.isOpen()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The field keeps the closed handle, so getmWebViewCacheDb returns it until openWebViewCacheDb
	 * runs again.
	 */
	public void closeWebViewCacheDb(){
		if(null != mWebViewCacheDb){
			mWebViewCacheDb.close();
		}
	}

    public synchronized void setFree(String lFree) {
       mIsFree=lFree;
    }
    public String getFree() {
       return mIsFree;
    }
    public synchronized void setSort(String lSort) {
       mSort=lSort;
    }
    public String getSort() {
       return mSort;
    }
    /**
     * Setters in this class are synchronized on the application object; most getters are not.
     */
    public synchronized void reSetFlag() {
       mLayout=PublicDefine.DEFALUT_LAYOUT;
       mIsFree=PublicDefine.COST_ALL;
    }
    public synchronized void setSwitch() {
       // The == check works because mLayout is only ever assigned the constants "5" and "12", which
       // share one interned instance each.
       if (mLayout==PublicDefine.RESULT_ICON_STATE_LARGE)
          mLayout=PublicDefine.RESULT_ICON_STATE_SMALL;
       else 
          mLayout=PublicDefine.RESULT_ICON_STATE_LARGE;
    }

    /**
     * When the id is unknown or marked deleted, it becomes stored, the collection and button press
     * are recorded and a tracking event is sent. When already stored it becomes deleted, but only
     * while isDeleteFromDetailPage is false; otherwise nothing changes. isAddOrDelete is left true
     * after an add and false after a delete for callers to read.
     */
    public synchronized void setFavorite(String softIconUrl, String softTitle, String softOriginalId, String softGoogleId) {
    	UserCollection uc = new UserCollection();
    	uc.setIconUrl(softIconUrl);
    	uc.setSoftTitle(softTitle);
    	uc.setOriginalId(softOriginalId);
    	uc.setGoogleId(softGoogleId);
    	// For an id "42": the first call sees null and stores it, the second sees stored and
    	// deletes it, the third sees deleted and stores it again.
    	if(detailId2FavoriteMap.get(softOriginalId) == null || Configure.getCollectionStateDeleted().equals(detailId2FavoriteMap.get(softOriginalId))){
    		isAddOrDelete = true;
    		detailId2FavoriteMap.put(softOriginalId, Configure.getCollectionStateStored());
        	// 添加到用户收藏表并更新状态
        	mStatUtil.updateCollection(uc, isAddOrDelete);
        	// 更新用户按钮操作历史
        	mStatUtil.updatePressHistory(PublicDefine.PAGETYPE_DETAIL, PublicDefine.STAT_DETAILPAGE_COLLECTION, mStatId2PressCountMap);
        	// detail页添加软件到收藏夹事件
        	EasyTracker.getTracker().trackEvent("detail page", "collect favorite", "favorite button", 1);
    	}else if(Configure.getCollectionStateStored().equals(detailId2FavoriteMap.get(softOriginalId)) && !isDeleteFromDetailPage){
    		isAddOrDelete = false;
    		detailId2FavoriteMap.put(softOriginalId, Configure.getCollectionStateDeleted());
    		// 从用户收藏表删除并更新状态
    		mStatUtil.updateCollection(uc, isAddOrDelete);
    	}
    	    	      
    }

    /**
     * Each id StatUtils returns is marked stored; deleted states are not loaded, and a null or
     * empty list only logs a warning.
     */
    public void initDetailId2FavoriteMap(){
    	List<String> detailIdList = mStatUtil.getOriginaIdList();
    	if(detailIdList != null && detailIdList.size() != 0){
    		for(String detailId : detailIdList){
    			detailId2FavoriteMap.put(detailId, Configure.getCollectionStateStored());
    		}
    	}else{
    		Log.w(TAG, "detail id list is null!");
    	}
    }
    
    public  String getLayout() {
        return mLayout;
    }

    /**
     * With ViewId 3, changeView(5) leaves PrevId 3 and ViewId 5.
     */
    public static void changeView(int lView) {
       PrevId = ViewId;
       ViewId = lView;
    }

    /**
     * Sends an intent for the MAIN_SERVICE action limited to this package, carrying the version's
     * download URL as "download_url"; any exception is logged at debug level.
     */
    public static void startUpdateService(VersionInfo aVerInfo) {
       try {
          Intent localIntent = new Intent(MAIN_SERVICE);
          localIntent.setPackage(mContext.getPackageName());
          localIntent.putExtra("download_url", aVerInfo.mDownUrl);
          mContext.startService(localIntent);
       } catch (Exception ex) {
          Log.d(TAG, ex.toString());
       }
    }
    
    /**
     * The stop intent uses the same action but sets no package.
     */
    public static void stopUpdateService() {
       Intent localIntent = new Intent(MAIN_SERVICE);
       mContext.stopService(localIntent);
    }

    public static void startService() {
    }

    /**
     * Stops only the update service; startService does nothing.
     */
    public static void stopService() {
       stopUpdateService();
    }   //----------------------------------------------启动停止服务------------------------------------

    public StatUtils getmStatUtil() {
    	return mStatUtil;
    }

	public boolean isAddOrDelete() {
		return isAddOrDelete;
	}

	public synchronized void setAddOrDelete(boolean isAddOrDelete) {
		this.isAddOrDelete = isAddOrDelete;
	}

	public Map<String, String> getDetailId2FavoriteMap() {
		return detailId2FavoriteMap;
	}

	public synchronized void setDetailId2FavoriteMap(Map<String, String> detailId2FavoriteMap) {
		this.detailId2FavoriteMap = detailId2FavoriteMap;
	}

	public SQLiteDatabase getmWebViewCacheDb() {
		return mWebViewCacheDb;
	}

	public synchronized void setmWebViewCacheDb(SQLiteDatabase mWebViewCacheDb) {
		this.mWebViewCacheDb = mWebViewCacheDb;
	}
	
	public Map<Integer, Integer> getmZhuantiImageId2ChangeStateMap() {
		return mZhuantiImageId2ChangeStateMap;
	}

	public synchronized void setmZhuantiImageId2ChangeStateMap(
			Map<Integer, Integer> mZhuantiImageId2ChangeStateMap) {
		this.mZhuantiImageId2ChangeStateMap = mZhuantiImageId2ChangeStateMap;
	}

	public boolean isDeleteFromDetailPage() {
		return isDeleteFromDetailPage;
	}

	public synchronized void setDeleteFromDetailPage(boolean isDeleteFromDetailPage) {
		this.isDeleteFromDetailPage = isDeleteFromDetailPage;
	}

	public Map<String, Integer> getmStatId2PressCountMap() {
		return mStatId2PressCountMap;
	}
	
	public synchronized void setmStatId2PressCountMap(
			Map<String, Integer> mStatId2PressCountMap) {
		this.mStatId2PressCountMap = mStatId2PressCountMap;
	}

	public boolean getDebugFlag() {
		return mDebugFlag;
	}

	public List<MyApplicationInfo> getmAppInfoList() {
		return mAppInfoList;
	}

	public synchronized void setmAppInfoList(List<MyApplicationInfo> mAppInfoList) {
		this.mAppInfoList = mAppInfoList;
	}

	public String getmLocalSoftUpdateInfo() {
		return mLocalSoftUpdateInfo;
	}

	public synchronized void setmLocalSoftUpdateInfo(String mLocalSoftUpdateInfo) {
		this.mLocalSoftUpdateInfo = mLocalSoftUpdateInfo;
	}
	
	public synchronized boolean isInVokeUpdateInfoApiFinish() {
		return mIsInVokeUpdateInfoApiFinish;
	}

	public synchronized void setmIsInVokeUpdateInfoApiFinish(boolean aIsInVokeUpdateInfoApiFinish) {
		this.mIsInVokeUpdateInfoApiFinish = aIsInVokeUpdateInfoApiFinish;
	}

	public static void setWapUrlPrefix(String aWapUrlPrefix) {
		JbApplication.mWapUrlPrefix = aWapUrlPrefix;
	}

	/**
	 * Falls back to the url_primary_wap string resource when setWapUrlPrefix has supplied nothing;
	 * the prefix is static, so a value set once applies to every later caller.
	 */
	public String getWapUrlPrefix() {
		
		if (null == mWapUrlPrefix) {
			mWapUrlPrefix =this.getString(R.string.url_primary_wap);
		}
		
		return mWapUrlPrefix;
	}
}
