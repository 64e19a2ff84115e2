package cn.ralrato.gosearch.download;

import java.io.File;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.util.HttpUtils;
import cn.ralrato.gosearch.util.Log;

/**
 * Bound service that downloads queued files into JbApplication.mSDcardDownloadPath.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private final IBinder mBinder = new DownloadBinder();
	/** Receives the progress messages HttpUtils.downloadFile sends. */
	private final Handler mHandler = new Handler();

	/** Hands the service to the activity that binds it. */
	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent aIntent) {
		return mBinder;
	}

	/** Downloads aQueue.url to mSDcardDownloadPath + aQueue.name on a new thread. */
	public void addQueue(final DownLoadQueue aQueue) {
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(JbApplication.mSDcardDownloadPath);
					dir.mkdirs();
					HttpUtils.downloadFile(DownloadService.this, mHandler, aQueue.url,
							new File(dir, aQueue.name));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}.start();
	}
}
