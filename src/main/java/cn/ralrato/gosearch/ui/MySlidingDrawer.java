/*
 * Layout holding a grid that grows and shrinks in small steps when a handle is tapped. init must
 * run first: it hooks up the handle, takes one visible row's height and works out the extra height
 * to add. Each tap then starts a background task that posts height changes to the UI thread and
 * swaps the handle arrow, and the open state flips at once.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralrato.gosearch.R;

public class MySlidingDrawer extends LinearLayout implements View.OnClickListener {
	private GridView mZhuantiGrid;
	private LinearLayout mHandle;
	private boolean mZhuantiOpenState = false;
	private static final int MOVE_HEIGHT = 10;
	private int mContentHeight = 0;
	private int mVisibleContentHeight;
	private ImageView mZTHandleImage;
	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ImageView aZTHandleImage,LinearLayout aHandle, int zhuantiNum) {
		mZTHandleImage = aZTHandleImage;
		mHandle = aHandle;
		mHandle.setOnClickListener(this);
		mZhuantiGrid = (GridView) findViewById(R.id.ZhuantiGrid);
		// One row is taken as 90% of the grid's set height, and the extra height is that times the
		// row count less one: height 200 with 10 items gives 180 and three rows, so 360.
		mVisibleContentHeight = (int) ((mZhuantiGrid.getLayoutParams().height) * (0.9 ));
		int multiple =  0;
		if(zhuantiNum % 4 == 0){
			multiple = zhuantiNum / 4;
		}else{
			multiple = zhuantiNum / 4 + 1;
		}
		mContentHeight = mVisibleContentHeight * multiple - mVisibleContentHeight;
	}
	@Override
	public void onClick(View v) {
		if (v == mHandle) {
			if(!mZhuantiOpenState){
				new AsynMove().execute(MOVE_HEIGHT);
				mZhuantiOpenState = true;
				Drawable drawableup = getResources().getDrawable(R.drawable.close_arrow);
				mZTHandleImage.setImageDrawable(drawableup);
			}else if(mZhuantiOpenState){
				new AsynMove().execute(-MOVE_HEIGHT);
				mZhuantiOpenState = false;
				Drawable drawabledown = getResources().getDrawable(R.drawable.open_arrow);
				mZTHandleImage.setImageDrawable(drawabledown);
			}
		}
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			int count;
			// The step count is the extra height over the step size, rounded up: 360 over 10 gives
			// 36 steps, each sleeping 10 ms.
			if(mContentHeight % Math.abs(params[0]) == 0){
				count = mContentHeight / Math.abs(params[0]);
			} else {
				count = mContentHeight / Math.abs(params[0]) + 1;
			}
			for (int i = 0; i < count; i++) {
				publishProgress(params);
				try {
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mZhuantiGrid.getLayoutParams();
			android.widget.LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
			// Grid and drawer both take the grid's new height, so they move together by one step
			// on each update.
			lp.height = lp.height + params[0];
			mZhuantiGrid.setLayoutParams(lp);
			p.height = lp.height;
			setLayoutParams(p);
		}
	}
}
