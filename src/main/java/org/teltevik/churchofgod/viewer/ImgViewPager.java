/*
 * A ViewPager that can have paging switched off and that lets the current page's fragment claim a
 * gesture. On touch down it scales the touch point and asks that fragment's callScroll whether to
 * lock. While locked, move events are not intercepted, so the touch stays with the child until the
 * finger lifts.
 */
package org.teltevik.churchofgod.viewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.teltevik.churchofgod.Common.Util;

public class ImgViewPager extends ViewPager  {
	Context mContext;
	private String TAG = "ImgViewPager";
	private boolean mScrollLock = false;
	public ImgViewPager(Context context) {
		super(context);
		mContext = context;
	}
	
	public ImgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	private boolean enabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.enabled) { 
			return super.onTouchEvent(ev);
		}
		return false;
	}

	/**
	 * 터치 이벤트를 가로채어 현재 페이지의 스크롤 잠금 여부를 제어한다.
	 *
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			
			Util.DeviceInfo.prepareDeviceInfomartion(mContext);
			Util.DeviceInfo.caculatePortrait(768, 1024);
			
			// Both coordinates are divided by the width scale that Util.DeviceInfo has just
			// computed for 768x1024 content.
			float x = ev.getX() / Util.DeviceInfo.getWidthFloatScale();
			float y = ev.getY() / Util.DeviceInfo.getWidthFloatScale();
			
			// Assumes the adapter is a ViewPagerAdapter; the fragment's answer sets the lock for
			// the whole gesture.
			mScrollLock = ((ViewPagerAdapter)getAdapter()).getFragment(getCurrentItem()).callScroll(Math.round(x), Math.round(y));
			
			break;
		case MotionEvent.ACTION_MOVE: 
			// Returning false before reaching super keeps the pager from starting a swipe.
			if(mScrollLock)
				return false;
			break;
		case MotionEvent.ACTION_UP: 
			// CANCEL leaves the flag set, but the next DOWN recomputes it.
			mScrollLock = false;
			break;
		case MotionEvent.ACTION_CANCEL: 
			break;
		}
		
		if (this.enabled) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Enables or disables paging for this ViewPager.
	 * @param enabled
	 */
	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
