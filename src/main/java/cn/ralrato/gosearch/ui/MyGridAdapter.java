/*
 * Adapter that shows LoadedImage items in a grid, each cell an image and a title inflated from
 * grid_item.
 */
package cn.ralrato.gosearch.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.entities.LoadedImage;

import java.util.List;
import java.util.Vector;

public class MyGridAdapter extends BaseAdapter {
	private Context mContext;
	private Vector<LoadedImage> mVector;
	public MyGridAdapter(Context aContext, List<Drawable> aImageList){
		mContext = aContext;
		// Each drawable becomes an untitled item that shows it.
		mVector = new Vector<LoadedImage>();
		for (final Drawable drawable : aImageList) {
			// The anonymous subclass overrides getDrawable, so the null icon URL and context of
			// the three-argument constructor are never read.
			mVector.add(new LoadedImage(null, null, null) {
				@Override
				public Drawable getDrawable() {
					return drawable;
				}
			});
		}
	}
	
	public MyGridAdapter(Context aContext,Vector<LoadedImage> aVector){
		mContext = aContext;
		// The caller's vector itself is kept, so later changes to it show up in getCount and
		// getView.
		mVector = aVector; 
	}
	
	@Override
	public int getCount() {
		return mVector.size();
	}

	@Override
	public Object getItem(int position) {
		return mVector.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new cell on every call rather than reusing convertView, and reads the
		// drawable through getDrawable, which may load it on first use.
		View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item,null);
		ImageView image = (ImageView)view.findViewById(R.id.GridViewItemImage);
		image.setImageDrawable(mVector.get(position).getDrawable());
		TextView text = (TextView)view.findViewById(R.id.GridViewItem);
		text.setText(mVector.get(position).mTitle);
		return view;
	}

}
