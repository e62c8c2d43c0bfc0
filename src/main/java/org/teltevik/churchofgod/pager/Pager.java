/*
 * ViewPager that lets the current page decide whether a drag belongs to it. On each touch-down it
 * asks the page through callScroll, which blocks for up to a second. While the answer is true,
 * move events are not intercepted so the WebView keeps them, and touch-up resets the lock.
 */
package org.teltevik.churchofgod.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.WebPager;

public class Pager extends ViewPager {
    private static final String TAG = "### Pager ###";
    private static final boolean DEBUG = false;
    
    /**
     * Starts true, so moves are left to the page until the first down has been checked.
     */
    private boolean mScrollLock = true;
    
    private Context mContext;
    private WebPager webPager;

    public Pager(Context context) {
	super(context);
	mContext = context;
	webPager = (WebPager)mContext;
    }
    
    public Pager(Context context, AttributeSet attrs) {
	super(context, attrs);
	mContext = context;
	webPager = (WebPager)mContext;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	
	if( DEBUG ) Log.i(TAG,"# onInterceptTouchEvent Action"+ev.getAction());
	int action = ev.getAction(); 
	
	switch(action){
	    case MotionEvent.ACTION_DOWN:
		Util.DeviceInfo.prepareDeviceInfomartion(mContext); 
		Util.DeviceInfo.caculatePortrait(768, 1024);
		float x = ev.getX()/Util.DeviceInfo.getWidthFloatScale();
		// Both coordinates are divided by the width scale, so with a scale of 2.0 a touch at (300,
		// 500) is sent as (150, 250).
		float y = ev.getY()/Util.DeviceInfo.getWidthFloatScale();
	
		// Ask the page whether it wants to handle the scroll itself
		mScrollLock = webPager.pageAdapter.getItem(getCurrentItem()).callScroll(Math.round(x), Math.round(y));
    		if( DEBUG ) Log.i(TAG,"# mScrollLock:"+mScrollLock);
    		break;
    		
	   case MotionEvent.ACTION_MOVE:
	       if( DEBUG ) Log.i(TAG,"# MoveEvent -> mScrollLock:"+mScrollLock);
		if( mScrollLock ){
		    return false;
		}
	       break;
	       
	   case MotionEvent.ACTION_UP:
	       mScrollLock = true;
	       break;
	}
	    
	return super.onInterceptTouchEvent(ev);
    }

   
}
