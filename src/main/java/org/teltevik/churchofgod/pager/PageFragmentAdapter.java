/*
 * Pager adapter over a fixed list of PageFragment instances filled by the caller. addItem builds
 * each fragment with its pageNum, url and bgurl arguments and appends it, and getItem and getCount
 * read straight from that list, so positions match insertion order.
 */
package org.teltevik.churchofgod.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.teltevik.churchofgod.WebPager;

public class PageFragmentAdapter extends FragmentPagerAdapter {

	private final static String TAG = "PageFragmentAdapter";
	private Context mContext;
	
	private List<PageFragment> fragments = new ArrayList<PageFragment>(); 

	public PageFragmentAdapter(FragmentManager fm, Context context) {

	    super(fm);
	    
		mContext = context;
		
	}
	
	public void addItem(int pageNum, String url, String bgurl) {
		PageFragment fragment = new PageFragment();
		
		Bundle args = new Bundle();
		args.putInt("pageNum", pageNum);
		args.putString("url", url);	
		args.putString("bgurl", bgurl);	
		fragment.setArguments(args);
		
		// Sets the static field shared by all fragments, and the cast requires the adapter's
		// context to be a WebPager, otherwise it throws ClassCastException.
		PageFragment.webPager = (WebPager)mContext;
		
		fragments.add(fragment);

	}
	

	@Override
	public void startUpdate(View container) {}

	@Override
	public PageFragment getItem(int position) {
		// Returns the same stored instance each time, and an out-of-range position throws
		// IndexOutOfBoundsException.
		return fragments.get(position);
	}

	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		return null;
	}
		
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.i(TAG, "## destroyItem() ");
	}

	
	@Override
	public void finishUpdate(View container) {

	}
	
}
