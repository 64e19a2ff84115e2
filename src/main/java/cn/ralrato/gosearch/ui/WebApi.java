/*
 * Methods for web pages, which the class's own comment calls a JS API. Work that touches the UI is
 * posted to a Handler: opening the image snapshot browser, showing or hiding MainProgressBar, and
 * showing the keyboard. The Handler is created with the object, so that work runs on the thread
 * that constructed it. Update info, favorites, the switch and app launching go straight to
 * JbApplication or SystemUtils. The page type picks the statistics page and the tracker category.
 */
package cn.ralrato.gosearch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import cn.ralrato.gosearch.ImageShotcutBrowserActivity;
import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.GaConst;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SystemUtils;

import com.google.ga.EasyTracker;

/**
 * 存放自定义JS API.
 * 
 */
public class WebApi{
	
	private static final String TAG = "WebApi";
	private Activity mContext;		
	/**
	 * new Handler() binds to the constructing thread's looper, so construct on the UI thread for
	 * posted UI work to be valid.
	 */
	private Handler mHandler = new Handler();
	private ProgressBar mMainProgressBar;
	private JbApplication mApp;
	/**
	 * Stays 0 when the one-argument constructor is used.
	 */
	private int mPageType;
	
	/**
	 * 构造函数
	 * @param aContext 可以weapi方法操作的上下文
	 */
	public WebApi(Activity aContext) {	
		mContext = aContext;
		pageInit();
		mApp = (JbApplication)mContext.getApplication();
	}
	
	/**
	 * 构造函数
	 * @param aContext 可以weapi方法操作的上下文
	 * @param pageType 需要传入页面的类型
	 */	
	public WebApi(Activity aContext, int pageType) {	
		mContext = aContext;	
		mPageType = pageType;
		pageInit();	
		mApp = (JbApplication)mContext.getApplication();
	}
	
	private void pageInit(){	
		// May be null if the activity layout has no MainProgressBar; the show and dismiss methods
		// check for this.
		mMainProgressBar = (ProgressBar) mContext.findViewById(R.id.MainProgressBar);		
	}
	
	public void showPhoto(final String args,final int pos){
		mHandler.post(new Runnable(){
			public void run(){
				mApp.getmStatUtil().updatePressHistory(mPageType, PublicDefine.STAT_LISTPAGE_IMAGEFULL, mApp.getmStatId2PressCountMap());//图片快照使用统计
				String category=GaConst.pageType2CategoryNameMap.get(mPageType);
				if (category == null) {
					category = "";
				}
				EasyTracker.getTracker().trackEvent(category, "scan image shortcut", "image shortcut", 1);
				Intent imageIntent = new Intent();//Activity 激活的意向
				Bundle myBundle    = new Bundle();       //意向的传递的数据的容器
				// Two extras are merged into the intent: "query" holds args, and "app_data" holds
				// pos as a string, for example 3 becomes "3".
				myBundle.putString("query",args);
				imageIntent.putExtras(myBundle);
				Bundle posBundle = new Bundle();
				posBundle.putString("app_data",new Integer(pos).toString());
				imageIntent.putExtras(posBundle);
				
				imageIntent.setClass(mContext, ImageShotcutBrowserActivity.class);				
				mContext.startActivity(imageIntent);	
				Log.i(TAG,args);			
			}
		});
	}
	
	public void setSwitch(){
		mApp.setSwitch();
	}
	
	
	public String getSoftUpdateInfo(){	
		String updateInfo=mApp.getmLocalSoftUpdateInfo();
		//先从应用级的缓存中拿取信息，若没有拿到再手动执行一次拿取应用升级信息的API接口
		if((updateInfo==null || "".equals(updateInfo)) && mApp.isInVokeUpdateInfoApiFinish()){
			mApp.setmIsInVokeUpdateInfoApiFinish(false);
			SystemUtils.checkLocalAppsUpdateThread(mContext);		
		}
		// The cache is read again after any check is started, rather than returning updateInfo.
		return mApp.getmLocalSoftUpdateInfo();
	}	
	
	public void runLocalSoftByPkgName(String contentUrl){	
		String aPackageName=Common.getParameterValueFromURL(contentUrl,"id=");
		// A URL without an "id=" value runs the empty package name.
		if (aPackageName==null)aPackageName="";
		SystemUtils.runSoftByPackageName(mContext, aPackageName );
	}
	
	public void setFavorite(String iconUrl,String softTitle,String originalId,String googleId){
		String collectRemindInfo=mContext.getString(R.string.toast_collect_favorite_soft);
		SystemUtils.showInfo(mContext, collectRemindInfo);
		boolean isDeleteFromDetailPage=true;
		// Marks the app state before the favorite is stored, after the reminder has already been
		// shown.
		mApp.setDeleteFromDetailPage(isDeleteFromDetailPage);
		mApp.setFavorite(iconUrl, softTitle, originalId, googleId);	
	}
	
	public void showProgressDialog(){	
		mHandler.post(new Runnable(){
			public void run(){			
				if(mMainProgressBar!=null){
					mMainProgressBar.setVisibility(View.VISIBLE);
				}			
			}
		});
	}
	/**
	 * 关闭进度条
	 */
	public void dismissProgressDialog(){	
		mHandler.post(new Runnable(){
			public void run(){			
				if(mMainProgressBar!=null){
					mMainProgressBar.setVisibility(View.GONE);
				}			
			}
		});
	}
	
	public void showKeyboard(){
		mHandler.post(new Runnable(){
		public void run(){				
				
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			        View view = mContext.getCurrentFocus();
			        // The keyboard opens only when some view has focus; otherwise nothing happens.
			        if (view != null)
			            imm.showSoftInput(view,0);
			        
			}
		});
	}
	
	public void sendNofi(String strJSONParam){	
		mHandler.post(new Runnable(){
			public void run(){
			}
		});
	}
}
