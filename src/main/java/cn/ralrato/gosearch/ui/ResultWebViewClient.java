/*
 * Intercepts every link clicked in a result page and routes it by URL. Market detail links are
 * counted in the press history and the tracker, then open the market for their "id" value. Links
 * with "jump=0" load in the same WebView, and any other URL opens DetailPageActivity with the URL
 * as "query". The activity's MainProgressBar is shown while a page loads and hidden when it
 * finishes. A load error replaces the page through Common.loadHtml and shows a centered toast.
 */
package cn.ralrato.gosearch.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.ralrato.gosearch.DetailPageActivity;
import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.GaConst;
import cn.ralrato.gosearch.util.HttpUtils;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.PublicDefine;

import com.google.ga.EasyTracker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 浏览器 自定义Client.
 * 
 */
class ResultWebViewClient extends WebViewClient {
	
	private static final String TAG = "ResultWebViewClient";
	private Activity context;
	private ProgressBar mMainProgressBar;
	private int mPageType=0;
	private boolean mShowProgressFlag = true;	
	/**
	 * Counts load errors since the last intercepted link; shouldOverrideUrlLoading resets it to 0.
	 */
	private int mErrorCount=0;
	JbApplication mApp;
	/**
	 * Created on the first validStatusCode call and reused afterwards.
	 */
	HttpClient mHttpClient;
	
	/**
	 * aWebView is not kept; pageType is the page type used for the press history and the tracker
	 * category.
	 */
	ResultWebViewClient(Activity aContext, WebView aWebView , int pageType){
		context = aContext;
		mPageType = pageType;
		ProgreassBarInit();
		mApp = (JbApplication)context.getApplication();
	}

	private void ProgreassBarInit(){	
		mMainProgressBar = (ProgressBar) context.findViewById(R.id.MainProgressBar);
	}
	 	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		//自动解析URL到指定页面
		Log.e(TAG,url);
		mErrorCount = 0;		
		// Returning true below tells the WebView the app handled the URL, so the default
		// navigation does not run.
		view.stopLoading();
		
		if (url.contains("details?id=")){                   //应用详情链接，跳转到市场
			// Page types missing from the map get an empty category for the tracker event.
			String category=GaConst.pageType2CategoryNameMap.get(mPageType);
			if (category == null) {
				category = "";
			}
			//统计"下载按钮"动作
			int iMarketId;
			// Only the detail page type counts as a detail-page market press; every other type
			// counts as a list-page press.
			if(mPageType==PublicDefine.PAGETYPE_DETAIL){
				iMarketId = PublicDefine.STAT_DETAILPAGE_MARKET;
			}else{
				iMarketId = PublicDefine.STAT_LISTPAGE_MARKET;
			}
			mApp.getmStatUtil().updatePressHistory(mPageType, iMarketId, mApp.getmStatId2PressCountMap());
			EasyTracker.getTracker().trackEvent(category, "download from market", "market button", 1);
			
			String googleID = Common.getParameterValueFromURL(url,"id=");			           	    	
	    	Common.launchMarketActivity(context, googleID);
	    }else if (url.contains("jump=0")){
	       // The view is cleared through Common.loadBlank before the same URL is loaded in place.
	       Common.loadBlank(view);
	       view.loadUrl(url);
	       view.requestFocus();
	    }else{
	    	Intent resultListIntent = new Intent(context, DetailPageActivity.class); 					
			Bundle myBundle = new Bundle();       
			myBundle.putString("query",url);
			resultListIntent.putExtras(myBundle);    				    	    	
			context.startActivity(resultListIntent);		    	
	    } 
	    return true;
	}	  
	
	//验证请求链接的状态码
	private boolean validStatusCode(String reqURL){
	    int statusCode;	    
	    try {
	    	if(mHttpClient==null) mHttpClient = HttpUtils.createHttpClient();
	    	HttpHead  httpHead = new HttpHead(reqURL);	    	
	    	HttpResponse response = mHttpClient.execute(httpHead);
	    	statusCode = response.getStatusLine().getStatusCode();	  
	    	// The status code is checked by its first digit. For example, 204 gives "204" and
	    	// returns true, while 301 or 404 return false. Any exception is logged and also
	    	// returns false.
	    	if(String.valueOf(statusCode).startsWith("2")){
	    		return true;
	    	}	  		
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);			
		}
		return false;	
	}
	
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {		
		// The failing page is replaced with content from Common.loadHtml for the failing URL.
		Common.loadHtml(view, failingUrl);
		String sToastText =  description + " " + context.getString(R.string.toast_connect_info);
		mErrorCount++;
		// Only the first error after a link click shows a toast. The first error makes the count 1
		// and shows it, and a second makes it 2 and stays silent until the next link resets the
		// count.
		if(mErrorCount<2){
		    Toast toast = Toast.makeText(context, sToastText, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
	}
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if ( mShowProgressFlag ){
			mMainProgressBar.setVisibility(View.VISIBLE);
 		}
		super.onPageStarted(view, url, favicon);
    }
	
	@Override
    public void onPageFinished(WebView view, String url) {
		if ( mShowProgressFlag ){
 			mMainProgressBar.setVisibility(View.GONE);
 		}
		super.onPageFinished(view, url);
    }	
}
