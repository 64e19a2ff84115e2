/*
 * Downloads an APK in the background as a started service, shows its progress in a status-bar
 * notification, and offers static helpers that fetch a remote version record, parse it and compare
 * it with the installed version code. onStartCommand reads the URL and file name from the intent,
 * posts the ongoing notification and starts a worker thread running DownloadRunnable. The worker
 * reports its outcome to mHandler, whose DownloadHandler updates the shared mNotification and the
 * notification manager. On completion it swaps in an install notification, launches the installer
 * and stops the service. The version helpers do not depend on the service running.
 */
package cn.ralrato.gosearch;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.ralrato.gosearch.util.HttpUtils;
import cn.ralrato.gosearch.util.Log;
import cn.ralrato.gosearch.util.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 自动更新
 * 
 */
public class UpdateService extends Service {
	
	private static final String TAG = UpdateService.class.getSimpleName();
	
	/**
	 * Created in onCreate on the service's main thread, so DownloadHandler runs there and may
	 * touch mNotification while the worker thread only sends messages.
	 */
	private Handler mHandler = null;
  
	private static final int DOWNLOAD_COMPLETE = 0;
	/**
	 * Codes chain from DOWNLOAD_COMPLETE, giving COMPLETE=0, FAIL=1, ONGOING=2 and CANCEL=3; they
	 * only need to differ within DownloadHandler's switch.
	 */
	private static final int DOWNLOAD_FAIL = DOWNLOAD_COMPLETE + 1;
	private static final int DOWNLOAD_ONGOING = DOWNLOAD_FAIL + 1;
	private static final int DOWNLOAD_CANCEL = DOWNLOAD_ONGOING + 1;
  
	// 获取外存SDCard 下载路径
	private static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/BravoSE/download/";
	// apk 下载路径
	public static final String APK_FILE = DOWNLOAD_PATH + "BravoSE.apk";
	private static final String DEFAULT_FILENAME = "BravoSE";
	/**
	 * The progress notification uses this id, and DownloadRunnable.mNotifyId keeps its default of
	 * 0, so the completion and failure cases cancel and replace that same entry.
	 */
	private static final int NOTIFY_ID = 0;
	private NotificationManager mNM = null;
	private Notification mNotification = null;
	private Context mContext = this;

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		
		// The folder must exist before the worker calls createNewFile in it, otherwise that call
		// throws and the download takes the failure path.
		createDownloadPath();
		// 创建 Handler
		mHandler = new DownloadHandler();
		// 取得 NotificationManager
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建下载文件目录
	 */
	private void createDownloadPath() {
		try {
			// 创建目录,以便存放下载文件
			File file = new File(DOWNLOAD_PATH);
			if (file != null && !file.exists()) {
				// mkdirs also creates missing parent folders; its result is not checked, so a
				// failure shows up later when the worker creates the file.
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A service restarted by the system can receive a null intent; nothing is downloaded in
		// that case.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		final String downloadUrl = intent.getStringExtra("download_url");
		String downloadFileName = intent.getStringExtra("download_filename");
		
		if(TextUtils.isEmpty(downloadFileName)){
			// With the default name the worker writes DOWNLOAD_PATH plus the name plus ".apk", the
			// same path as APK_FILE.
			downloadFileName = DEFAULT_FILENAME;
		}
		Log.i(TAG, "downloadUrl: " + downloadUrl);
		Log.i(TAG, "downloadFileName: " + downloadFileName);
		
		// Without a URL, neither a notification nor a thread is created.
		if (TextUtils.isEmpty(downloadUrl)) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		// 初始化通知栏
		initNotification(downloadFileName);
		
		// Each start command that has a URL gets its own thread, and all of them share
		// mNotification and NOTIFY_ID.
		DownloadRunnable downloadRunnable = new DownloadRunnable(downloadUrl, downloadFileName);
		// 打开一条线程进行下载
		new Thread(downloadRunnable).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 初始化通知栏
	 * 
	 * @param aContextTitle
	 */
	private void initNotification(String aContextTitle) {
		// 定义Notification的各种属性
		int icon = R.drawable.icon;  //通知图标
		CharSequence tickerText = "开始下载";  //状态栏显示的通知文本提示
		long when = System.currentTimeMillis();  //通知产生的时间，会在通知信息里显示
		mNotification = new Notification(icon, tickerText, when);
		// Assigned with "=", so this replaces any other flags; an ongoing notification cannot be
		// swiped away by the user.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;  // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notify_item);
        contentView.setTextViewText(R.id.FileNameTxtView, aContextTitle);
        // The maximum is 100, so the percentage in arg1 can be written straight into the bar. It
        // starts at 1.
        contentView.setProgressBar(R.id.DownloadProgressBar, 100, 1, false);
        mNotification.contentView = contentView;
        Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		
		// 把Notification传递给NotificationManager
		mNM.notify(NOTIFY_ID, mNotification);
	}
	
	/**
	 * 检查应用安装更新
	 */
	public static void checkInstallUpdate(final Context aContext) {
		try {
			long mCurVerCode = SystemUtils.getVersionCode(aContext, aContext.getPackageName());
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(aContext);
			// 判断软件版本是否改变
			int lastVersion = settings.getInt("new_version", 0);
			boolean isNewInstall = settings.getBoolean("new_install", true);
			// A dialog appears only when the stored "new_version" differs from the current version
			// code and "new_install" is false. For example, code 5, stored 4 and new_install false
			// shows it. With no stored preferences, the defaults of 0 and true suppress it.
			if (mCurVerCode != lastVersion && isNewInstall == false) {
				AlertDialog.Builder builder  = new AlertDialog.Builder(aContext);
				builder.setTitle(R.string.update_title)
				.setCancelable(false)
			    .setMessage(R.string.update_msg)
			    .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File apkfile = new File(APK_FILE);
						//如果安装文件存在
						if (apkfile.exists()){
						}
					}
			    })
			    .setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
			    .show();
			}
		} catch (Exception e) {
			// Any exception, such as a failed version lookup, is logged and no dialog is shown.
			Log.e(TAG, "checkInstallUpdate " + e);
		}
	}
	
	/**
	 * 获取远程版本信息
	 *
	 * @return 
	 * 	-1:远程版本获取错误
	 * 	1: 获取用远程版本成功
	 */
	public static long getRemoteVerInfo(Context aContext, VersionInfo verInfo) {
	    try {
	    	// The URL comes from a string resource. The whole body is read into bytes and parsed
	    	// into verInfo, which the caller supplies and which is filled in place.
	    	InputStream in = HttpUtils.doGet(aContext, aContext.getString(R.string.url_update_content));
	    	byte[] inByteData = HttpUtils.convertStreamToByte(in);
	    	praseCheckVersionByteData(inByteData, verInfo);
			return 1L;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "IOException" + e);
		}
		// Reached on any exception, including parse errors, so verInfo may already be partly
		// filled.
		return -1L;
	}
	
	/**
	 * Expects seven fields split by "|||": action, tip, URL, date, version name, version code and
	 * notes. For example, "2|||t|||u|||d|||1.1|||11|||n" gives mAction=2, mNewVerCode=11 and
	 * mReleaseNote="n".
	 */
	private static void praseCheckVersionByteData(byte[] byteData, VersionInfo verInfo) {
		// Decodes with the platform default charset.
		String resultString = new String(byteData);
		String mark = "|||";
		int firstIndex = resultString.indexOf(mark);
		verInfo.mAction = Integer.parseInt(resultString.substring(0, firstIndex));
		// Adding 3 skips the three-character delimiter. A missing delimiter makes indexOf return
		// -1, so substring throws to the caller.
		int secondIndex = resultString.indexOf(mark, firstIndex + 3);
    	verInfo.mTipInfo = resultString.substring(firstIndex+3, secondIndex);
    	
    	firstIndex = secondIndex;
    	secondIndex = resultString.indexOf(mark, firstIndex+3);
    	verInfo.mDownUrl = resultString.substring(firstIndex+3, secondIndex);
    	
    	firstIndex = secondIndex; 
    	secondIndex = resultString.indexOf(mark, firstIndex+3);
    	verInfo.mReleaseDate = resultString.substring(firstIndex+3, secondIndex);
    	
    	firstIndex = secondIndex;
    	secondIndex = resultString.indexOf(mark, firstIndex + 3);
    	verInfo.mNewVerName = resultString.substring(firstIndex+3, secondIndex);
    	
    	firstIndex = secondIndex;
    	secondIndex = resultString.indexOf(mark, firstIndex+3);
    	verInfo.mNewVerCode = Integer.parseInt(resultString.substring(firstIndex+3, secondIndex));
    	
    	firstIndex = secondIndex;
    	// The notes take everything after the sixth delimiter, so they may themselves contain
    	// "|||".
    	verInfo.mReleaseNote = resultString.substring(firstIndex+3);
	}
	
	public static boolean isUpdateRemote(Context aContext, VersionInfo aVerInfo) {
		long lCurVerCode = SystemUtils.getVersionCode(aContext, aContext.getPackageName());
		// True only when the fetch succeeds and the remote code is strictly greater. With
		// installed 10, remote 11 gives true and remote 10 gives false. Short-circuiting skips the
		// comparison on failure.
		return getRemoteVerInfo(aContext, aVerInfo) >= 0 && aVerInfo.mNewVerCode > lCurVerCode ? true : false;
	}

	/**
	 * 下载并显示下载进度handler
	 */
	private class DownloadHandler extends Handler {
		@Override	
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_ONGOING:  // 没下载完成，更新下载进度
					int rate = msg.arg1;
					// A value of 100 or more is ignored here, because the finished state is
					// handled by DOWNLOAD_COMPLETE.
					if (rate < 100) {
						//更新TextView上的下载进度值  
						mNotification.contentView.setTextViewText(R.id.RateTxtView, rate + "%");
						//更新ProgressBar的下载进度值  
						mNotification.contentView.setProgressBar(R.id.DownloadProgressBar, 100, rate, false);
						//刷新通知
						mNM.notify(NOTIFY_ID, mNotification);
					}
					break;
				case DOWNLOAD_COMPLETE:  // 下载完成
					// obj is the DownloadRunnable that run() attached, and it carries the file and
					// notification id.
					DownloadRunnable dr = (DownloadRunnable) msg.obj;
					if (dr != null) {
						//把指定ID的通知持久的通知删掉	
						mNM.cancel(dr.mNotifyId);
						
						// 下载完毕后变换通知形式
						Notification notification = new Notification(R.drawable.icon, "",
								System.currentTimeMillis());
						notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后通知会自动消失  
						//设置通知显示的参数 
						Intent intent = new Intent();  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
						intent.setAction(Intent.ACTION_VIEW);
						// The APK file Uri with the package-archive MIME type makes a tap on the
						// notification open the package installer.
						intent.setDataAndType(Uri.fromFile(dr.mDownloadFile),  
						        "application/vnd.android.package-archive");//添加安装信息  
						PendingIntent contentIntent = PendingIntent.getActivity(  
								UpdateService.this.getApplicationContext(), 0, intent, 0);
						notification.setLatestEventInfo(UpdateService.this, dr.mDownloadFileName,
								"Download_finish", contentIntent);
						// The notification outlives the service, so it stays after stopSelf below.
						mNM.notify(dr.mNotifyId, notification); 
						//自动打开安装文件  
						openFile(dr.mDownloadFile);
						// 下载完成 退出服务
						UpdateService.this.stopSelf();
					}
					break;
				case DOWNLOAD_FAIL:  // 下载失败
					DownloadRunnable df = (DownloadRunnable) msg.obj;
					if (df != null) {
						//把指定ID的通知持久的通知删掉	
						mNM.cancel(df.mNotifyId);
						//发出新的通知
						Notification failNotification = new Notification(R.drawable.icon, "",
								System.currentTimeMillis());
						// A null content intent means tapping this entry only dismisses it,
						// because of the auto-cancel flag set below.
						failNotification.setLatestEventInfo(UpdateService.this, df.mDownloadFileName,
								"Download_fail", null);
						failNotification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后通知会自动消失  
						mNM.notify(df.mNotifyId, failNotification); 
					}
					break;
				case DOWNLOAD_CANCEL:
					// Removes the progress notification without posting a replacement.
					mNM.cancel(NOTIFY_ID);
					break;
				default :
					break;
			}
		}
		
		//结束进程
		private void killProcess() {    
			ActivityManager activityMan = (ActivityManager) UpdateService.this.getSystemService(ACTIVITY_SERVICE);  
		    List<ActivityManager.RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();  
		    int len = process.size();  
		    for (int i = 0; i < len; i++) { 
		        // Kills every running process whose name equals this package name, which can
		        // include the current one.
		        if (process.get(i).processName.equals("cn.ralrato.gosearch")) {  
		            android.os.Process.killProcess(process.get(i).pid);  
		        }  
		    }      
		}  
		
		private void openFile(File file) {
			Intent intent = new Intent();  
			// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),  
			        "application/vnd.android.package-archive");
			startActivity(intent);
	     }
	}
	
	/**
	 * 下载文件线程
	 */
	private class DownloadRunnable implements Runnable {
		String mDownloadUrl = null;
		String mDownloadFileName = null;
		File mDownloadFile = null;
		/**
		 * This is never reassigned, so it stays equal to NOTIFY_ID.
		 */
		int mNotifyId = 0;
		
		public DownloadRunnable(String downloadUrl, String downloadFileName) {
			mDownloadUrl = downloadUrl;
			mDownloadFileName = downloadFileName;
		}
		
		public void run() {
			// The message is obtained up front so the success and failure paths send the same
			// message, with this runnable as obj.
			Message message = mHandler.obtainMessage();
			message.obj = this;
			   
			try {
				mDownloadFile = new File(DOWNLOAD_PATH, mDownloadFileName + ".apk");
				if (!mDownloadFile.exists()) {
					//创建文件，以便在该文件内写入数据  
					mDownloadFile.createNewFile();
				} else {
					//如果文件已经存在，删除它，重新创建  
					mDownloadFile.delete();
					// An older file is deleted and recreated so no stale bytes remain before the
					// download writes to it.
					mDownloadFile.createNewFile();
				}
				
				// 开始下载
				long result = HttpUtils.downloadFile(mContext, mHandler, mDownloadUrl, mDownloadFile);
				// 下载成功
				if (result > 0) {
					message.what = DOWNLOAD_COMPLETE;
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				// 下载过程异常
				e.printStackTrace();
			
				// The failure message is sent before the partial file is deleted. mDownloadFile is
				// non-null here unless the File constructor itself threw.
				message.what = DOWNLOAD_FAIL;
				mHandler.sendMessage(message);
				
				// 如果文件已经存在，删除它   
				if (mDownloadFile.exists()) {   
					mDownloadFile.delete();
				}
			}
		}
	}

}
