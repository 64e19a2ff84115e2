/*
 * Item with an icon URL, link and title whose drawable is loaded from local storage on first use,
 * with a placeholder image when none is found locally.
 */
package cn.ralrato.gosearch.entities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.util.Common;
import cn.ralrato.gosearch.util.ImageUtils;
import cn.ralrato.gosearch.util.Log;

public class LoadedImage {
	public String mIconUrl;
	public String mUrl;
	public String mTitle;
	Drawable mDrawable;
	private Context mContext;
	
	/**
	 * Leaves the context unset and loads nothing; the four-argument form loads the drawable at
	 * once.
	 */
	public LoadedImage(String aIurl, String aUrl, String aTitle) {
		mIconUrl = aIurl;
		this.mUrl = aUrl;
		mTitle = aTitle;
	}

	public LoadedImage(Context aContext, String aIurl, String aUrl, String aTitle) {
		mContext = aContext;
		mIconUrl = aIurl;
		this.mUrl = aUrl;
		mTitle = aTitle;
		mDrawable = getDrawable();
	}


	public Drawable getDrawable() {
		try {
			if (this.mDrawable == null) {
				String imgName="";
				// The local name is the URL's base name under zt/ or firstcls/; any other URL gets
				// an empty name.
				if(mIconUrl.contains("zt/")){
					imgName = "zt/"+Common.getPathBaseName(mIconUrl);
				} else if(mIconUrl.contains("firstcls/")){
					imgName = "firstcls/"+Common.getPathBaseName(mIconUrl);
				} 
				mDrawable = ImageUtils.getImageFromLocal(mContext, imgName.trim(),mIconUrl);
				if(mDrawable==null){
					// 本地没有图片时使用默认占位图
					mDrawable = mContext.getResources().getDrawable(R.drawable.img_unload_bg);
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the current drawable, possibly still null, is returned.
			Log.e(String.valueOf(e.getMessage()));
		}
		return this.mDrawable;
	}
}
