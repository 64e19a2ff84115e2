package cn.ralrato.gosearch.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The one-time tutorial dialog: its theme's window background is the picture, and a touch
 * closes it.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context aContext, int aTheme) {
		super(aContext, aTheme);
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		dismiss();
		return true;
	}
}
