/*
 * Shows each LoadedImage from a shared Vector as a grid cell with its drawable and title. getView
 * reuses recycled cells through an AppItem holder kept in the view's tag. Each icon gets a
 * pressed/focused highlight from createImageSrcSelector, and the image's own drawable stays as the
 * background.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.entities.LoadedImage;
import cn.ralrato.gosearch.util.Log;

import java.util.Vector;

//自定义适配器，管理item
public class MyZTGridAdapter extends BaseAdapter{

	private Context 	mContext;
	/**
	 * Held by reference, not copied, so getCount and getView always read the Vector's current
	 * contents.
	 */
	private Vector<LoadedImage> mVector;
	
	/**
	 * Caches a cell's two child views so findViewById runs only when a cell is first inflated.
	 */
	private class AppItem{
		ImageView mAppIcon;
		TextView  mAppName;
	}
	
	public MyZTGridAdapter(Context aContext, Vector<LoadedImage> aVector){
		
		mContext = aContext;
		mVector = aVector;
		
	}
	
	public int getCount() {
        return mVector.size();
	}
	
	public Object getItem(int position) {               
        return mVector.get(position);                
	}
	
	public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the item.
        return position;
	}
	
	//重写 Adapter的getView 函数，完全自定义item
	public View getView(int position, View convertView, ViewGroup parent) {
		View    v;
		AppItem appitem;
		
		//新建一个item view 对象  
		if (convertView == null)
        {
			v 	    = LayoutInflater.from(mContext).inflate(R.layout.zt_grid_item, null);	
            appitem = new AppItem();
            appitem.mAppIcon = (ImageView)v.findViewById(R.id.GridViewItem);
            appitem.mAppName = (TextView)v.findViewById(R.id.GridViewItemText);
        	v.setTag(appitem);        	
        }
        else{	//如果 item cache已使用，则直接取出cache
        	v 		= convertView;
        	// Recycled cells always carry the AppItem set at inflation, so the cast holds for
        	// views this adapter produced.
        	appitem = (AppItem) convertView.getTag();
        }
        
		LoadedImage aLoadedImage = mVector.get(position);		
		if ( aLoadedImage != null ){
	        Drawable aDrawable = aLoadedImage.getDrawable();
	    	String sTitle = aLoadedImage.mTitle;
	        // If either the drawable or the title is null nothing is set, and a recycled cell
	        // keeps the previous item's icon and text.
	        if ( aDrawable != null && sTitle != null ){
		        try{
		        	// The selector sits over the background and draws zt_pressed only while
		        	// pressed or focused.
		        	appitem.mAppIcon.setImageDrawable(createImageSrcSelector(aDrawable));
		        	appitem.mAppIcon.setBackgroundDrawable(aDrawable);
		        	appitem.mAppName.setText(sTitle);
		        }catch (Exception e) {
		        	Log.e( e.getMessage().toString() );
		        	e.printStackTrace();		        	
				}
	        }
		}    	
        return v;
	}
	
	public StateListDrawable createImageSrcSelector(Drawable aDrawable) {
		StateListDrawable bg = new StateListDrawable();
	
		Drawable pressed   = mContext.getResources().getDrawable(R.drawable.zt_pressed);
		// The first matching state set wins, so the empty set at the end must stay last; it
		// matches every state and draws nothing.
		bg.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled },pressed);
		bg.addState(new int[] { android.R.attr.state_focused,android.R.attr.state_enabled },pressed);
		bg.addState(new int[] {},null);
		return bg;
	}
}
