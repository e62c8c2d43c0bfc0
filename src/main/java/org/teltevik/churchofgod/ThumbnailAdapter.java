/*
 * Feeds a list view with thumbnails from an array of image file paths, one row per path, using
 * R.layout.thumbnail. getView inflates a row once and keeps its image and text views in a
 * ViewHolder stored as the row's tag, so recycled rows skip the lookups. setArrayList swaps the
 * array without notifying observers.
 */
package org.teltevik.churchofgod;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ThumbnailAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private String[] imgList = null;
	private LayoutInflater inflater = null;
	
	private ViewHolder viewHolder = null;
	
	public ThumbnailAdapter(Context context, String[] list){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		imgList = list;
	}
	
	class ViewHolder{
		public ImageView thumb_img 	= null;
		public TextView  page_num 	= null;
	}
	
	@Override
	public int getCount() {
		return imgList.length;
	}

	@Override
	public String getItem(int position) {
		return imgList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.thumbnail, null);
			
			viewHolder.thumb_img 		= (ImageView) convertView.findViewById(R.id.thumb_img);
			viewHolder.page_num 		= (TextView) convertView.findViewById(R.id.page_num);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.thumb_img.setImageBitmap(BitmapFactory.decodeFile(imgList[position]));
		// The label is the zero-based position, e.g. the first row shows "0".
		viewHolder.page_num.setText("" + position);
		
		return convertView;
	}
	
	public void setArrayList(final String[] list){
		this.imgList = list;
	}
	public String[] getArrayList(){
		
		return this.imgList;
	}
	
	/**
	 * On finalization every reference is cleared before the superclass finalizer runs.
	 */
	protected void finalize() throws Throwable{
		free();
		super.finalize();
	}
	
	private void free(){
		inflater 	= null;
		imgList 	= null;
		viewHolder 	= null;
		mContext 	= null;
	}

}
