package cn.ralrato.gosearch;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrato.gosearch.download.DownLoadQueue;
import cn.ralrato.gosearch.download.DownloadService;
import cn.ralrato.gosearch.entities.MyApplicationInfo;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.PublicDefine;
import cn.ralrato.gosearch.util.SystemUtils;

import com.google.ga.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists local apps with an Open or Update action per row and records press stats under page type
 * 10.
 */
public class SoftManagerActivity extends ListActivity {

	private static final String TAG = "SoftManagerActivity";
	// page type of the local soft manage page
	private static final int mPageType = PublicDefine.PAGETYPE_LOCAL_MANAGE;

	public final Activity mContext = this;
	private ListView mSoftListView;
	private List<MyApplicationInfo> mAppInfoList = new ArrayList<MyApplicationInfo>();

	private ListAdapter mListAdapter;
	private JbApplication mApp;

	private DownloadService mDownloadService;
	private DownloadService.DownloadBinder mBinder = null;
	private boolean bBinded = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_manage);
		initView();
	}

	public void onStop() {
		android.util.Log.d(TAG, "onStop");
		// Press counts gathered while the page was visible are stored on every onStop under this
		// page type.
		mApp.getmStatUtil().storeUserData2Database(
				mApp.getmStatId2PressCountMap(), mPageType);
		super.onStop();
	}

	// init interface
	public void initView() {
		// get application object
		mApp = (JbApplication) getApplication();

		// set listAdapter
		mListAdapter = new ListAdapter();

		mSoftListView = getListView();

		mSoftListView.setAdapter(mListAdapter);

		// The update check starts only when no update info is held yet. The list below is read
		// straight away, without waiting for that thread.
		String updateInfo = mApp.getmLocalSoftUpdateInfo();
		if (updateInfo == null || "".equals(updateInfo)) {
			SystemUtils.checkLocalAppsUpdateThread(mContext);
		}
		// get soft data
		mAppInfoList = mApp.getmAppInfoList();
	}

	private void bindService() {
		try {
			Intent intent = new Intent(this, DownloadService.class);
			// BIND_AUTO_CREATE starts the service if it is not running. The connection arrives
			// later through mConn.
			boolean ret = bindService(intent, mConn, Context.BIND_AUTO_CREATE);
			android.util.Log.e(TAG, "" + ret);
		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.e(TAG, "" + e);
		}
		DownLoadQueue q = new DownLoadQueue();
		q.id = 1;
		q.name = "fuck";

		q.url = "http://203.0.113.10:6000/bravose.apk";
		mDownloadService.addQueue(q);

	}

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// This cast requires DownloadService to return a DownloadBinder from onBind.
			mBinder = (DownloadService.DownloadBinder) service;
			bBinded = true;
			mDownloadService = ((DownloadService.DownloadBinder) service)
					.getService();
			Toast.makeText(mContext, "Service Connected.", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onServiceDisconnected(ComponentName aName) {
			// The system calls this only when the service is lost unexpectedly, not after a normal
			// unbind.
			mDownloadService = null;
			Toast.makeText(mContext, "Service disConnected.",
					Toast.LENGTH_LONG).show();
		}
	};

	/* set the new app version name color */
	public void setNewAppVersionNameColor(TextView newVerText, String newVerName) {

		String text = null;
		if (newVerText.getText() != null) {
			text = newVerText.getText().toString();
		}

		SpannableStringBuilder style = new SpannableStringBuilder(text + newVerName);
		int remindColor = getResources().getColor(
				R.color.soft_manage_new_version_tag_color);
		style.setSpan(new ForegroundColorSpan(remindColor), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		int textColor = getResources().getColor(
				R.color.soft_manage_version_color);
		style.setSpan(new ForegroundColorSpan(textColor), text.length(),
				text.length() + newVerName.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		newVerText.setText(style);
	}

	/**
	 * Pressed and enabled rows get the pressed drawable, and every other state gets none. The
	 * state_empty entry matches any state, so it must stay last.
	 */
	public StateListDrawable setbg() {
		StateListDrawable bg = new StateListDrawable();

		Drawable pressed = getResources().getDrawable(
				R.drawable.list_view_bg_left_pressed);
		int[] stateNormal = { android.R.attr.state_empty };

		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(stateNormal, null);

		return bg;
	}

	class ListAdapter extends BaseAdapter {
		int mSizeTextHeight;
		int mUpdateButtonHeight;
		// soft id 2 update state(true:open status; false:update status)
		Map<String, Boolean> mSoftId2UpdateStateMap = new HashMap<String, Boolean>();

		public int getCount() {
			return mAppInfoList.size();
		}

		/**
		 * Returns the position itself, not the MyApplicationInfo.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(SoftManagerActivity.this);
			// Each call inflates a fresh row, so the version text is prefixed and the listeners
			// attached exactly once per row.
			View view = inflater.inflate(R.layout.soft_manage_item, null);

			final MyApplicationInfo appInfo = mAppInfoList.get(position);
			// A null entry leaves the row as the bare inflated layout, with no listeners.
			if (appInfo == null) {
				android.util.Log.e(TAG, "no app is position " + position);
			} else {

				// click soft content memu
				LinearLayout leftLayout = (LinearLayout) view
						.findViewById(R.id.TitleAndVersionLayout);
				leftLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a name or softId, the click does nothing and no stat is
						// recorded.
						if (appInfo.appName != null && appInfo.softId != null) {
							BaseActivity.launchDetailPageActivity(mContext, appInfo.appName,
									appInfo.softId);
							// stat id: soft content pressed
							mApp.getmStatUtil().updatePressHistory(
									mPageType,
									PublicDefine.STAT_SOFT_MANAGE_JUMP_TO_DETAIL,
									mApp.getmStatId2PressCountMap());
							EasyTracker.getTracker().trackEvent(
									"local manage page", "jump to detail",
									"local soft info", 1);
						}

					}
				});

				// set soft icon
				ImageView icon = (ImageView) view.findViewById(R.id.SoftIcon);
				icon.setFocusable(false);
				icon.setImageDrawable(appInfo.icon);

				// set soft title
				TextView title = (TextView) view.findViewById(R.id.SoftTitle);
				title.setText(appInfo.appName);
				title.setFocusable(false);

				TextView curVersion = (TextView) view
						.findViewById(R.id.CurVersionName);
				curVersion.setText(appInfo.verName);
				if (appInfo.verName == null) {
					appInfo.verName = "";
				}

				TextView newVersionText = (TextView) view
						.findViewById(R.id.NewVersionName);
				String newVersionName;
				// A null or empty new version becomes "none", which selects the Open state below.
				// A real version named "none" would do the same.
				if ((appInfo.newVerName == null)
						|| ("".equals(appInfo.newVerName))) {
					newVersionName = "none";
				} else {
					newVersionName = appInfo.newVerName;
				}
				setNewAppVersionNameColor(newVersionText, newVersionName);

				TextView softStateText = (TextView) view
						.findViewById(R.id.SoftState);

				ImageView stateImageView = (ImageView) view
						.findViewById(R.id.StateImage);

				// no update is available,open the local soft
				if (("none".equals(newVersionName))) {

					stateImageView.setImageResource(R.drawable.soft_manage_open);
					softStateText.setText("Open");
					int openColor = mContext.getResources().getColor(
							R.color.soft_manage_open_color);
					softStateText.setTextColor(openColor);
					// INVISIBLE rather than GONE keeps the row's layout space.
					newVersionText.setVisibility(View.INVISIBLE);

					// Entries are keyed by softId, so rows sharing a softId share one entry, and
					// the last row drawn wins.
					mSoftId2UpdateStateMap.put(appInfo.softId, true);
				} else { // has new version, user can update it

					stateImageView
							.setImageResource(R.drawable.soft_manage_update);
					softStateText.setText("Update");
					int updateColor = mContext.getResources().getColor(
							R.color.soft_manage_update_color);
					softStateText.setTextColor(updateColor);

					mSoftId2UpdateStateMap.put(appInfo.softId, false);

				}

				// click open or update menu
				RelativeLayout rightLayout = (RelativeLayout) view
						.findViewById(R.id.UpdateLayout);
				rightLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The entry for this softId is always put above before this listener is
						// attached, so the unboxing always has a value.
						if (mSoftId2UpdateStateMap.get(appInfo.softId)) { // open
							SystemUtils.runSoftByPackageName(
									SoftManagerActivity.this,
									appInfo.packageName);
							// stat id: open button pressed
							mApp.getmStatUtil().updatePressHistory(
									mPageType,
									PublicDefine.STAT_SOFT_MANAGE_OPEN,
									mApp.getmStatId2PressCountMap());
							EasyTracker.getTracker().trackEvent(
									"local manage page", "open local soft",
									"soft open button", 1);
						} else { // update

							Common.launchMarketActivity(mContext, appInfo.packageName);
							// stat id: update button pressed
							mApp.getmStatUtil().updatePressHistory(
									mPageType,
									PublicDefine.STAT_SOFT_MANAGE_UPDATE,
									mApp.getmStatId2PressCountMap());
							EasyTracker.getTracker().trackEvent(
									"local manage page", "soft update",
									"soft update button", 1);
						}
					}
				});
			}

			return view;
		}
	}
}
