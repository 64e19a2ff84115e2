/*
 * Shows a topic result list. onCreate sets the layout and the topic page type, reads the query,
 * builds and wires the views, and then runs doSearch. getQueryString marks the topic as free when
 * the title matches an entry in the free_apps array. initViews then hides the price filter and
 * widens the sort spinner.
 */
package cn.ralrato.gosearch;

import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralrato.gosearch.util.PublicDefine;

public class ZTListActivity extends BrowserListActivity {
	private boolean mIsFreeZhuanti = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultlist_activity);
        super.setPageType(PublicDefine.PAGETYPE_ZT);
        // This must run before initViews, which reads mIsFreeZhuanti.
        getQueryString();
        initViews();
        listenViews();
        doSearch(mSearchQuery, mPageType);
    }
	
	@Override
	public String getQueryString() {
		super.getQueryString();
		String[] freeData = getResources().getStringArray(R.array.free_apps);
		for(int i=0; i<freeData.length; i++) {
			// Matching ignores case and stops at the first hit. It compares the raw title before
			// underscores are replaced with spaces.
			if(mTitle.equalsIgnoreCase(freeData[i])) {
				mIsFreeZhuanti = true;
				break;
			} else {
				mIsFreeZhuanti = false;
			}
		}
		mTitle = mTitle.replace("_", " ");
		return mSearchQuery;
	}
 
	/* (non-Javadoc)
	 * @see ViewInterface#initViews()
	 */
	@Override
	public void initViews() {
		super.initViews();

		// 免费专题隐藏价格筛选
		if(mIsFreeZhuanti) {
			mPriceSpinner.setVisibility(View.GONE);
			// 获取屏幕尺寸
			Display dm = getWindowManager().getDefaultDisplay();
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The sort spinner takes half the screen width; a 720-pixel-wide display gives 360.
			sp_params.width = 1 * dm.getWidth() / 2;
			mSortSpinner.setLayoutParams(sp_params);
		}
	}

	/* (non-Javadoc)
	 * @see ViewInterface#listenViews()
	 */
	@Override
	public void listenViews() {
		super.listenViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always returns RESULT_OK and finishes, and the key counts as handled.
			setResult(RESULT_OK);
			this.finish();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
}
