/*
 * Shows a locally stored e-book page by page in a swipeable pager, with a thumbnail gallery and
 * bookmarks. onCreate parses the book's XML descriptor named by the "pageFile" intent extra,
 * builds file paths for each page, background and thumbnail, hands them to the page adapter and
 * gallery, and restores the last saved page. Swipes, thumbnail taps and the bookmark buttons lead
 * into PageMove, which unloads the old page and its neighbours, loads the new one, refreshes the
 * bookmark marker and saves the position. The toolbar buttons act on touch release and share
 * currPage, BookmarkCheck and BookmarkListOn with the gallery code.
 */
package org.teltevik.churchofgod;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.pager.PageFragmentAdapter;
import org.teltevik.churchofgod.pager.Pager;

public class WebPager extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private static final boolean DEBUG = false;
	private String TAG = "### WebPager ###";

	private LinearLayout 	bg_top;
	private RelativeLayout 	page_middle;
	private RelativeLayout 	page_bottom;

	private ImageButton 	bt_top_view;
	private ImageButton 	bt_top_main;
	private ImageButton 	bt_top_home;
	private ImageButton 	bt_top_thum;
	private ImageButton 	bt_top_bookmarklist;
	private ImageButton 	bt_top_bookmark;
	private ImageButton 	bt_bookmark;
	private Pager 			mPager;	

	/**
	 * Rebound to the layout's gallery on every setTumbnail call; top-bar handlers call
	 * setSelection on it, so setTumbnail must have run first (onCreate does this).
	 */
	public Gallery gallery;
	private Bundle extras;
	private String pageFile;
	public Conf.Ebook ebook;
	private String path;
	/**
	 * PageUrls, BgUrls and ThumbUrls are parallel arrays indexed by page position, filled once in
	 * onCreate.
	 */
	private String[] PageUrls;
	private String[] BgUrls;
	private String[] ThumbUrls;

	/**
	 * Zero-based index of the shown page; also the value persisted through Common.updatePage and
	 * read back by getSavePage.
	 */
	private int currPage;

	public PageFragmentAdapter pageAdapter = null;
	
	/**
	 * Backing list for the gallery; replaced wholesale when switching between all pages and
	 * bookmarked pages, and read live by ThumbImageAdapter.
	 */
	ArrayList <ImageList> thumbnailList; 

	/**
	 * Tracks whether currPage is bookmarked and mirrors the visibility of bt_bookmark; the
	 * bookmark button uses it to choose insert or delete.
	 */
	private boolean BookmarkCheck = false;
	
	/**
	 * True while the gallery lists only bookmarked pages, where a gallery position no longer
	 * equals a page index.
	 */
	public boolean BookmarkListOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);  // 화면 세로고정 
		setContentView(R.layout.page); 
		thumbnailList = new ArrayList<ImageList>();

		page_middle  = (RelativeLayout) findViewById(R.id.page_middle);
		page_bottom  = (RelativeLayout) findViewById(R.id.page_bottom);

		bg_top  = (LinearLayout) findViewById(R.id.bg_top);
		bg_top.setVisibility(View.GONE); // 처음에는 안보이게 한다.
		page_bottom.setVisibility(View.GONE);	// 처음에는 안보이게 한다.

		bt_top_view  		= (ImageButton) findViewById(R.id.bt_top_view);
		bt_top_main  		= (ImageButton) findViewById(R.id.bt_top_main);
		bt_top_home  		= (ImageButton) findViewById(R.id.bt_top_home);
		bt_top_thum  		= (ImageButton) findViewById(R.id.bt_top_thum);
		bt_top_bookmarklist = (ImageButton) findViewById(R.id.bt_top_bookmarklist);
		bt_top_bookmark  	= (ImageButton) findViewById(R.id.bt_top_bookmark);

		bt_bookmark  = (ImageButton) findViewById(R.id.bt_bookmark);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps a 768:1024 page aspect; for example a 480-pixel-wide screen gives a 640-pixel-high
		// page area.
		int height = width * 1024 / 768;

		ViewGroup.LayoutParams LP = page_middle.getLayoutParams();
		LP.width = width;
		LP.height = height;
		page_middle.requestLayout();
		
		bt_bookmark.setVisibility(View.GONE);

		bt_top_view.setOnTouchListener(topTouchListener);
		bt_top_main.setOnTouchListener(topTouchListener);
		bt_top_home.setOnTouchListener(topTouchListener);
		bt_top_thum.setOnTouchListener(topTouchListener);
		bt_top_bookmarklist.setOnTouchListener(topTouchListener);
		bt_top_bookmark.setOnTouchListener(topTouchListener);
		
		Conf.setSdPath(getBaseContext()); // SD 루트 경로를 잡는다.

		extras = getIntent().getExtras();
		
		pageFile = extras.getString("pageFile");
		if(Common.nvl(pageFile).equals("")){
			finish();
		}
		ebook = Common.getEbookXMLFile(new File(Conf.ROOT_PATH+pageFile));  // xml 파싱
		
		mPager = (Pager) findViewById(R.id.pager);
		pageAdapter = new PageFragmentAdapter(getSupportFragmentManager(), this);
		
		// Page files live under ROOT_PATH/<ebookSeq>/, backgrounds in its images/ folder and
		// thumbnails in images/thumb/.
		path = Conf.ROOT_PATH+ebook.getEbookSeq()+"/";
		PageUrls = new String[ebook.getPage().size()];
		BgUrls = new String[ebook.getPage().size()];
		ThumbUrls = new String[ebook.getPage().size()];
		
		for (int i = 0; i < ebook.getPage().size(); i++) {
			PageUrls[i] = path+ebook.getPage().get(i);
			BgUrls[i]   = path+"images/"+ebook.getPageBg().get(i);
			
			pageAdapter.addItem(i, "file://"+PageUrls[i], BgUrls[i]);
			
			// The thumbnail name is the page name with "html" replaced by "jpg", so "3.html" maps
			// to images/thumb/3.jpg.
			ThumbUrls[i] = path+"images/thumb/"+ebook.getPage().get(i).replace("html", "jpg");
			
			ImageList data = new ImageList();
			data.ImageUrls = ThumbUrls[i];
			data.pageNum = i;
			thumbnailList.add(data);
		}
		currPage = Common.getSavePage(getApplicationContext(), ebook.getEbookSeq());

		mPager.setAdapter(pageAdapter);

		// Keeps up to three pages on each side of the current one alive in the pager.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(currPage);
		mPager.setOnPageChangeListener(pageChangeListener);
				
		if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), currPage)){
			bt_bookmark.bringToFront();
			bt_bookmark.setVisibility(View.VISIBLE);
			BookmarkCheck = true;
		}else bt_bookmark.setVisibility(View.GONE);
		setTumbnail();
	}
	/**
	 * Rebuilds the gallery from the stored bookmarks; each stored value is parsed as a page index
	 * and used to pick its thumbnail, so it must be numeric and within ThumbUrls.
	 */
	public void setBookmarkList( ){
		ArrayList<String> bookmarkArray = new ArrayList<String>();
		thumbnailList = new ArrayList<ImageList>();
		bookmarkArray = Common.getBookmarkALL(getBaseContext(), ebook.getEbookSeq());
		for(int i=0;i<bookmarkArray.size();i++){
			ImageList data = new ImageList();
			data.ImageUrls = ThumbUrls[Integer.parseInt(bookmarkArray.get(i))];
			data.pageNum = Integer.parseInt(bookmarkArray.get(i));
			thumbnailList.add(data);
		}
		setTumbnail();
	}
	/**
	 * Creates a fresh adapter over the current thumbnailList; a tap maps the gallery position to
	 * that entry's pageNum, not to the position itself, so it also works in bookmark-list mode.
	 */
	private void setTumbnail(){
		gallery = (Gallery) findViewById (R.id.gallery);
		ThumbImageAdapter adapter = new ThumbImageAdapter();
		adapter.notifyDataSetChanged();
		gallery.setAdapter(adapter);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, // The AdapterView where the click happened
					View arg1, // The view within the AdapterView that was clicked
					int arg2, // The position of the view in the adapter
					long arg3 // The row id of the item that was clicked
			){
				PageMove(thumbnailList.get(arg2).pageNum);
			}
		});
	}
	/**
	 * The argument is matched against page file names by getPageNum, so with pages named "0.html",
	 * "1.html" and so on it equals the target index.
	 */
	public void PageMove(int _currPage){
		int pageIndex = getPageNum(_currPage);
		
		// Unloads the page being left before currPage is overwritten.
		pageAdapter.getItem(currPage).callUnLoadPage(currPage);
		currPage = pageIndex;
		BookmarkCheck = false;
		if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), currPage)){
			bt_bookmark.bringToFront();
			bt_bookmark.setVisibility(View.VISIBLE);
			BookmarkCheck = true;
		}else bt_bookmark.setVisibility(View.GONE);

		// In bookmark-list mode gallery positions are not page indices, so the selection is left
		// alone.
		if(!BookmarkListOn){
			gallery.setSelection(currPage);
		}
		mPager.setCurrentItem(currPage);
		Common.updatePage(getBaseContext(), ebook.getEbookSeq(), currPage+"");

		// Neighbours are clamped to the valid range and skipped when they equal the current page;
		// on page 0 of five, prev clamps to 0 and is skipped while page 1 is unloaded.
		int prevPage = currPage - 1;
		if(prevPage< 0)prevPage = 0;
		
		int nextPage = currPage + 1;
		if(nextPage == pageAdapter.getCount())nextPage = pageAdapter.getCount()-1;
		
		if(currPage != prevPage && prevPage>= 0){
			pageAdapter.getItem(prevPage).callUnLoadPage(prevPage);
		}
		if(currPage != nextPage && nextPage<= pageAdapter.getCount()){
			pageAdapter.getItem(nextPage).callUnLoadPage(nextPage);
		}
		
		// Loading happens last, after the neighbours have been unloaded.
		pageAdapter.getItem(currPage).callLoadPage(currPage);
	}
	/**
	 * Returns the index of the page whose file is named "<number>.html"; if none matches it falls
	 * back to 0.
	 */
	private int getPageNum(int _currPage){
		for(int i = 0 ; i < ebook.getPage().size(); i ++){
			Util.LOG(TAG, "ebook.getPage().get(i):"+ebook.getPage().get(i)+" _currPage:"+_currPage+" i:"+i);
			if(ebook.getPage().get(i).equals((_currPage)+".html"))return i;
		}
		return 0;
	}
	/**
	 * Flips both the marker and BookmarkCheck, so it must run after the insert or delete that used
	 * the old flag value.
	 */
	protected void viewBookmark() {
		if(BookmarkCheck) {
			bt_bookmark.setVisibility(View.GONE);
		} else {
			bt_bookmark.setVisibility(View.VISIBLE);
		}
		bt_bookmark.bringToFront();
		BookmarkCheck = !BookmarkCheck;
	}
	/**
	 * One gallery entry: a thumbnail file path and the zero-based page index it opens.
	 */
	private class ImageList
	{	
		String ImageUrls;
		int pageNum;
	}
	
	public class ThumbImageAdapter extends BaseAdapter {
		public int getCount() {
			return thumbnailList.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses a recycled row when given one and decodes the thumbnail from disk on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.thumbnail, null);
			}
			ImageView imageView= (ImageView)convertView.findViewById(R.id.thumb_img);
			
			TextView page_num_Text= (TextView)convertView.findViewById(R.id.page_num);
			ImageButton bt_thum_bookmark = (ImageButton)convertView.findViewById(R.id.bt_bookmark);

			// A sixth of the screen width at 3:4; a 720-pixel screen gives 120 by 160 thumbnails.
			int width = getWindowManager().getDefaultDisplay().getWidth()/6;
			int height = width * 1024 / 768;

			Bitmap bMap = BitmapFactory.decodeFile(thumbnailList.get(position).ImageUrls);
	        
	        Bitmap resizebMap = Bitmap.createScaledBitmap(bMap, width, height, true);
			imageView.setImageBitmap(resizebMap);
			
			if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), thumbnailList.get(position).pageNum)){
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bt_bookmark);
				// The bookmark badge is drawn at a quarter of the drawable's size.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);

				bt_thum_bookmark.setImageBitmap(scaledBitmap);
				bt_thum_bookmark.bringToFront();
				bt_thum_bookmark.setVisibility(View.VISIBLE);
			}else bt_thum_bookmark.setVisibility(View.GONE);
			
			// Shows the zero-based page index as the label.
			page_num_Text.setText(thumbnailList.get(position).pageNum+"");
			return convertView;
		}
	}
	private View.OnTouchListener topTouchListener = new View.OnTouchListener(){
	    // Press greys the touched button by multiplying its colours with gray; release clears the
	    // tint and runs the action. Returning true consumes every event for these buttons.
	    public boolean onTouch(View v, MotionEvent event){
	    	switch(event.getAction()){
	    	case MotionEvent.ACTION_DOWN : 
				switch(v.getId()){
				case R.id.bt_top_view :
					bt_top_view.setColorFilter(new LightingColorFilter(Color.GRAY,0x000000)); 
					break;
				case R.id.bt_top_main :
					bt_top_main.setColorFilter(new LightingColorFilter(Color.GRAY,0x000000)); 
					break;	
				case R.id.bt_top_home :
					bt_top_home.setColorFilter(new LightingColorFilter(Color.GRAY,0x000000)); 
					break; 
				case R.id.bt_top_thum :
					bt_top_thum.setColorFilter(new LightingColorFilter(Color.GRAY,0x000000)); 
					break;	
				case R.id.bt_top_bookmarklist :
					bt_top_bookmarklist.setColorFilter(new LightingColorFilter(Color.GRAY,0x000000)); 
					break; 
				case R.id.bt_top_bookmark :
					bt_top_bookmark.setColorFilter(new LightingColorFilter(Color.GRAY,0x000000)); 
					break;	
				}
				break;
	    	case MotionEvent.ACTION_UP : 
	    		
				switch(v.getId()){
				case R.id.bt_top_view :
					// Toggles both toolbars together, using the top bar's visibility as the
					// current state, and swaps the toggle icon to match.
					bt_top_view.setColorFilter(null); 
					BookmarkListOn = false;
					if(bg_top.getVisibility() == View.GONE){
						setLayoutAnim_showTop(bg_top);
						bt_top_view.setImageResource(R.drawable.bt_top_view2);
						setLayoutAnim_showBottom(page_bottom);
						gallery.setSelection(currPage);
					}else{
						setLayoutAnim_hideTop(bg_top);
						bt_top_view.setImageResource(R.drawable.bt_top_view);
						setLayoutAnim_hideBottom(page_bottom);
					}
					break;
				case R.id.bt_top_main :
					bt_top_main.setColorFilter(null); 
					pageAdapter.getItem(currPage).callUnLoadPage(currPage);
					finish();
					break;	
				case R.id.bt_top_home :
					bt_top_home.setColorFilter(null); 
					mPager.setCurrentItem(0);
					break; 
				case R.id.bt_top_thum :
					bt_top_thum.setColorFilter(null); 
					BookmarkListOn = false;
					// Rebuilds the full thumbnail list, one entry per page in order, leaving
					// bookmark-list mode.
					thumbnailList = new ArrayList<ImageList>();
					for (int i = 0; i < ThumbUrls.length; i++) {
						ImageList data = new ImageList();
						data.ImageUrls = path+"images/thumb/"+ebook.getPage().get(i).replace("html", "jpg");
						data.pageNum = i;
						thumbnailList.add(data);
					}
					setTumbnail();
					gallery.setSelection(currPage);
					break;
				case R.id.bt_top_bookmarklist :
					bt_top_bookmarklist.setColorFilter(null); 
					BookmarkListOn = true;
					setBookmarkList();
					break; 
				case R.id.bt_top_bookmark :
					bt_top_bookmark.setColorFilter(null); 
					// Chooses insert or delete from BookmarkCheck before viewBookmark flips it,
					// then refreshes whichever gallery list is showing so the badges update.
					if(!BookmarkCheck)Common.insertBookmark(getBaseContext(), ebook.getEbookSeq(), currPage);
					else Common.deleteBookmark(getBaseContext(), ebook.getEbookSeq(), currPage);
					viewBookmark();
					if(BookmarkListOn){
						setBookmarkList();
					}else{
						setTumbnail();
						gallery.setSelection(currPage);
					}
					break;	
				}
	    		break;
	    	}
	    	 return true;
	    }
	};		
	/**
	 * Makes the panel visible first so the animation shows, then fades it in over 500 ms while
	 * sliding down from one panel height above.
	 */
	public static void setLayoutAnim_showTop(ViewGroup panel) {
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);   
		animation.setDuration(500);
		set.addAnimation(animation);
		animation = new TranslateAnimation (
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f         
        );
		animation.setDuration(500);
		set.addAnimation(animation);
		panel.startAnimation(set);
	}
	/**
	 * Fades out and slides up by the panel's height, setting it GONE right after starting.
	 */
	public static void setLayoutAnim_hideTop(ViewGroup panel) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);      
		animation.setDuration(500);
		set.addAnimation(animation);
		animation = new TranslateAnimation (
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f       
        );
		animation.setDuration(500);
		set.addAnimation(animation);
		panel.startAnimation(set);
		panel.setVisibility(View.GONE);
	}
	/**
	 * Mirrors setLayoutAnim_showTop but slides in from one panel height below.
	 */
	public static void setLayoutAnim_showBottom(ViewGroup panel) {
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);   
		animation.setDuration(500);
		set.addAnimation(animation);
		animation = new TranslateAnimation (
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF,  1.0f,Animation.RELATIVE_TO_SELF, 0.0f         
        );
		animation.setDuration(500);
		set.addAnimation(animation);
		panel.startAnimation(set);
	}
	/**
	 * Mirrors setLayoutAnim_hideTop, sliding down instead of up.
	 */
	public static void setLayoutAnim_hideBottom(ViewGroup panel) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);      
		animation.setDuration(500);
		set.addAnimation(animation);
		animation = new TranslateAnimation (
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f       
        );
		animation.setDuration(500);
		set.addAnimation(animation);
		panel.startAnimation(set);
		panel.setVisibility(View.GONE);
	}
	/**
	 * Back closes the toolbars when open; otherwise it unloads the current page and finishes. The
	 * back key is handled here without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(bg_top.getVisibility() == View.GONE){
				pageAdapter.getItem(currPage).callUnLoadPage(currPage);
				finish();
			}else{
				setLayoutAnim_hideTop(bg_top);
				bt_top_view.setImageResource(R.drawable.bt_top_view);
				setLayoutAnim_hideBottom(page_bottom);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onPageScrollStateChanged(int state) {
		
	}
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	public void onPageSelected(int position) {
		
	}
	/**
	 * This listener, not the activity's own empty callbacks, is registered on the pager in
	 * onCreate.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			Log.i(TAG,"## onPageSelected arg0:"+arg0+" currPage:"+currPage);
			// currPage still holds the page being left here, so it is unloaded before the switch
			// is finished.
			pageAdapter.getItem(currPage).callUnLoadPage(currPage);
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		public void onPageScrollStateChanged(int state) {
			Log.i(TAG,"## onPageScrollStateChanged state:"+state+" currPage:"+currPage+" mPager.getCurrentItem():"+mPager.getCurrentItem());
			// When scrolling settles, PageMove completes the switch: updating currPage, bookmark
			// marker, saved position and neighbour pages.
			if(state == ViewPager.SCROLL_STATE_IDLE ){
				PageMove(mPager.getCurrentItem());
			}
		}
	};
}
