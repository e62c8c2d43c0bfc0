/*
 * Turns the e-book lists held by a MainList into grid cells. The sequence list sets the count, and
 * each cell shows the cover image loaded from Conf.FILES_PATH. A cell also shows a confirm button
 * for status "20", and a download button with a grey tint when the book file is missing. The
 * position is used as both the item and its ID.
 */
package org.teltevik.churchofgod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.Util;

public class BookListAdapter extends BaseAdapter {
	
	Context context = null;
	
	private int selectIndex;

	MainList mainList = null;
	
	// 생성자
	public BookListAdapter(Context c, MainList mainList ) {
		
		this.context = c;
		this.mainList = mainList;
	}
	
	@Override
	public int getCount() {
		
		// Without a MainList the grid is empty; otherwise the sequence list sets the count, so the
		// image and status lists must be at least as long.
		return mainList != null ? mainList.getEbookSeq().size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View gridView;
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();

		// A new cell is inflated on every call and convertView is not reused, so each call
		// rebuilds the view and reloads its bitmap.
		gridView = inflater.inflate(R.layout.book,null);

		final ImageButton bt_down = (ImageButton)gridView.findViewById(R.id.bt_down);
		final ImageButton bt_update = (ImageButton)gridView.findViewById(R.id.bt_update);
		final ImageButton bt_confirm = (ImageButton)gridView.findViewById(R.id.bt_confirm);

		final ImageView bg_book = (ImageView)gridView.findViewById(R.id.bg_book);

		String filename = Conf.FILES_PATH+mainList.getEbookImg().get( position );
		Bitmap bitmap = Util.loadBitmap(context,filename);
		bg_book.setImageBitmap(bitmap);
		bg_book.setBackgroundResource(R.drawable.bg_book);
		
		// Only the exact string "20" shows the confirm button; any other status leaves it as the
		// layout set it.
		if( mainList.getEbookSta().get( position ).equals( "20" ) ) bt_confirm.setVisibility(View.VISIBLE);
		
		File ebook = new File(Conf.FILES_PATH + mainList.getEbookPage());
		
		if(!ebook.isFile())					// 책을 다운로드 해야하는 경우
		{
			bt_down.setVisibility( View.VISIBLE );
			// A LightingColorFilter that multiplies by grey and adds 0 darkens the cover to mark a
			// book that is not yet on the device.
			bg_book.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
		}
		
		bt_down.setOnTouchListener( new View.OnTouchListener() {
			
			public boolean onTouch(View paramView, MotionEvent event) {
				
				// The touch is only logged on release; returning false leaves the event to the
				// button's own handling.
				if( event.getAction() == android.view.MotionEvent.ACTION_UP){
					Log.i("## Bookadapter ##", "event.getAction():"+event.getAction() );

				}
				
				return false;
			}
		} );

		return gridView;
	}
}
