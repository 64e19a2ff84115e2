/*
 * Spinner that logs each tap before opening: it counts the press in the application's stat data
 * and sends an analytics event with action filter.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import cn.ralrato.gosearch.JbApplication;
import cn.ralrato.gosearch.util.GaConst;

import com.google.ga.EasyTracker;

public class MySpinner extends Spinner {
	private int mPageType;
	private int mSecondFunctionId;
	private JbApplication mApp;
	
	public MySpinner(Context context) {
		super(context);
		// The application context must be a JbApplication, or the cast throws.
		mApp = (JbApplication)context.getApplicationContext();
	}
	
	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mApp = (JbApplication)context.getApplicationContext();
	}
	
	

	@Override
	public boolean performClick() {
		// Page type and function id come from the setters; unset, both are 0 and the lookups use
		// 0.
		mApp.getmStatUtil().updatePressHistory(mPageType, mSecondFunctionId, mApp.getmStatId2PressCountMap());
		String label = GaConst.statSecondId2FilterNameMap.get(mSecondFunctionId);
		String category = GaConst.pageType2CategoryNameMap.get(mPageType);
		EasyTracker.getTracker().trackEvent(category, "filter", label, 1);
		return super.performClick();
	}

	public int getmPageType() {
		return mPageType;
	}

	public void setmPageType(int mPageType) {
		this.mPageType = mPageType;
	}

	public int getmSecondFunctionId() {
		return mSecondFunctionId;
	}

	public void setmSecondFunctionId(int mSecondFunctionId) {
		this.mSecondFunctionId = mSecondFunctionId;
	}
}
