/*
 * Supplies one ImgWebViewFragment per entry in GlobalInfo.CurContentInfo.pages and keeps a
 * position-indexed cache of live fragments so callers can reach a page through getFragment.
 * instantiateItem fills the cache, including with fragments restored from state, and destroyItem
 * removes entries.
 */
package org.teltevik.churchofgod.viewer;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<ImgWebViewFragment> fragments = new SparseArray<>();
	Context mContext;

	public ViewPagerAdapter(FragmentManager fm, Context _mContext) {
		super(fm);
		this.mContext = _mContext;
	}

	// Also caches the fragments that the pager restores from saved state without calling getItem.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImgWebViewFragment fragment = (ImgWebViewFragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public ImgWebViewFragment getItem(int position) {
		// Reuses a cached fragment. Otherwise it creates one for the page at this index;
		// getFragment can therefore create a fragment that the pager has not added yet.
		ImgWebViewFragment fragment = fragments.get(position);
		if (fragment == null) {
			fragment = new ImgWebViewFragment(mContext);
			fragment.setPageList(GlobalInfo.CurContentInfo.pages.get(position));
			fragments.put(position, fragment);
		}
		return fragment;
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	fragments.remove(position);
        Log.d("delay auto play", " adapter destroy position "+ position);
        super.destroyItem(container, position, object);
    }
	
	@Override
	public int getItemPosition(Object object){
		// Every notifyDataSetChanged therefore destroys and recreates all pages instead of keeping
		// existing ones.
		return POSITION_NONE;
	} 

	@Override
	public int getCount() {
		return GlobalInfo.CurContentInfo.pages.size();
	}

	public ImgWebViewFragment getFragment(int position) {
		return getItem(position);
	}
	
}
