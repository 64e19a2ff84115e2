/*
 * Gallery that groups its items in blocks of four, centred on each block's third item. Flings use
 * a fixed speed scaled by percent and hold at the first and last block centres, and drags move
 * only vertically. A touch resolves to its block centre when that child is on screen, and the raw
 * touched position is kept apart.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.HashMap;
import java.util.Map;

public class MyGallery extends Gallery {
	/**
	 * Block index to centre position for the first forty items: 0 to 2, 1 to 6, up to 9 to 38.
	 */
	public Map<Integer, Integer> selection2PositionMap = new HashMap<Integer, Integer>();
	private double percent;
	private int realClickPosition;


	public MyGallery(Context context) {
		super(context);
		init();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag = true;
		int selection = this.getSelectedItemPosition();
		int count = this.getAdapter().getCount();
		// The block's third item, as initMap lists it for the first ten blocks.
		int nowSeclection = (selection) / 4 * 4 + 2;
		// Ignores the user's velocity; percent is 0 until setPercent is called, which gives zero
		// speed.
		int flingVelocityX = (int)(-760.0 * percent);
		if (e1.getX() - e2.getX() > 0) {
			 if(nowSeclection == (count - 2)){
				this.setSelection(count - 2);
			} else {
				flag = super.onFling(e1, e2,
					flingVelocityX, velocityY);
			}
		} else if (e1.getX() - e2.getX() < 0) {
			if(nowSeclection == 2){
				this.setSelection(2);
			} else {
				flag = super.onFling(e1, e2,
					-flingVelocityX, velocityY);
			}
		}
		return flag;
	}

	public void init() {
		setSpacing(10);
		initMap();
	}

	public void initMap(){
		for(int i = 0; i < 40; i++){
			selection2PositionMap.put(i/4, i/4*4 + 2);
		}
	}
	
	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, 0, distanceY);
	}
	
	public int pointToPosition(int x,int y){
		int pointToPos = super.pointToPosition(x, y);
		int position = 0;
		if (pointToPos >= 0) {
			this.setRealClickPosition(pointToPos);
			// Touching item 9 gives 10, its block centre, when that child is laid out; otherwise 9
			// is returned.
			int realPosition = pointToPos / 4 * 4 + 2;
			if (this.getChildAt(realPosition - this.getFirstVisiblePosition()) != null) {
				position = realPosition;
			}else{
				position = pointToPos;
			}
		}else{
			position = pointToPos;
		}
		return position;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return  super.onTouchEvent(event);
	}

	public int getRealClickPosition() {
		return realClickPosition;
	}

	public void setRealClickPosition(int realClickPosition) {
		this.realClickPosition = realClickPosition;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	
}
