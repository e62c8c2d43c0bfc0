/*
 * Shows an ebook as a swipeable pager of pages, with a thumbnail strip and bookmark controls.
 * onCreate reads "pageFile" from the intent extras and parses that ebook's XML under
 * Conf.ROOT_PATH. It then builds the page and thumbnail lists, sizes the middle panel to a
 * 768:1024 ratio, restores the saved page and wires up the pager and gallery. When a swipe
 * settles, setPage calls PageMove, which saves the page, refreshes the bookmark badge, syncs the
 * gallery, unloads the neighbouring fragments and loads the current one. ThumbnailList feeds the
 * gallery in either all-pages or bookmarks mode and is swapped for a new list when the mode
 * changes.
 */
package org.teltevik.churchofgod.viewer;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import org.teltevik.churchofgod.R;
import org.teltevik.churchofgod.bean.PageList;

public class ViewPagerFragment extends FragmentActivity  implements ViewPager.OnPageChangeListener {
	
	private String TAG = "### ViewPagerFragment ###";
	private ImgViewPager mPager;
	private ViewPagerAdapter mAdapter;
	private RelativeLayout page_middle, page_bottom;
	private LinearLayout bg_top;
	/**
	 * Both arrays are indexed by zero-based page position; setBookmarkList looks up bookmarked
	 * pages in ThumbPath by that index.
	 */
	private String ImagePath[],ThumbPath[];
	/**
	 * PageLists holds every page; ThumbnailList holds whatever the gallery currently shows, either
	 * all pages or only the bookmarked ones.
	 */
	ArrayList<PageList> PageLists,ThumbnailList;	
	private ImageButton bt_encrypt, bt_top_view, bt_top_main, bt_top_home, bt_top_thum, bt_top_bookmarklist, bt_top_bookmark, bt_bookmark;
	
	private Gallery gallery;
	
	private String path, pageFile;
	private Bundle extras;
	
	private boolean BookmarkCheck = false; //북마크 유무
	private boolean BookmarkListOn = false; //북마크 목록 표시 여부
	private boolean startFlag=true;
	private Conf.Ebook ebook;
	/**
	 * Zero-based index of the page on screen; viewBookmark and the bookmark toggle read it, so
	 * PageMove sets it before calling them.
	 */
	private int currPage;
	
	public ImgViewPager getPager(){
		return this.mPager;
	}
	@Override
	protected void onStop() {
		super.onStop();
		Util.LOG(TAG,"onStop");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(R.layout.page);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		GlobalInfo.setGlobalInfo(getApplicationContext(), getResources());
		Conf.setSdPath(getBaseContext());
		
		extras = getIntent().getExtras();
		pageFile = extras.getString("pageFile");
		if(Common.nvl(pageFile).equals("")){
			finish();
		}
		
		// The ebook descriptor supplies the sequence id, the page HTML file names and the page
		// background images used below.
		ebook = Common.getEbookXMLFile(new File(Conf.ROOT_PATH+pageFile));
		
		PageLists = new ArrayList<PageList>();
		ThumbnailList = new ArrayList<PageList>();
		path = Conf.ROOT_PATH+ebook.getEbookSeq()+"/";
		
		ImagePath = new String[ebook.getPage().size()];
		ThumbPath = new String[ebook.getPage().size()];
		for(int i=0;i<ebook.getPage().size();i++){
			ImagePath[i] = path+"images/"+ebook.getPageBg().get(i);
			PageList pl = new PageList();
			pl.HtmlUrls = "file://"+path+ebook.getPage().get(i);
			pl.ImageUrls = ImagePath[i];
			pl.pageNum = i;
			PageLists.add(pl);
			
			// The thumbnail name is the page file name with "html" replaced by "jpg", so "3.html"
			// becomes images/thumb/3.jpg under the ebook folder.
			ThumbPath[i] = path+"images/thumb/"+ebook.getPage().get(i).replace("html", "jpg");
			PageList pl2 = new PageList();
			pl2.ImageUrls = ThumbPath[i];
			pl2.pageNum = i;
			ThumbnailList.add(pl2);
			
		}//for
		
		// A copy of the list is published globally, so later reassignment of PageLists does not
		// change what GlobalInfo holds.
		GlobalInfo.CurContentInfo.pages = new ArrayList<PageList>(PageLists);
		
		page_middle = (RelativeLayout) findViewById(R.id.page_middle);
		page_bottom = (RelativeLayout) findViewById(R.id.page_bottom);
		bg_top = (LinearLayout) findViewById(R.id.bg_top);
		
		bg_top.setVisibility(View.GONE);
		page_bottom.setVisibility(View.GONE);
		
		bt_encrypt = (ImageButton)findViewById(R.id.bt_encrypt);
		bt_top_view = (ImageButton)findViewById(R.id.bt_top_view);
		bt_top_main = (ImageButton)findViewById(R.id.bt_top_main);
		bt_top_home = (ImageButton)findViewById(R.id.bt_top_home);
		bt_top_thum = (ImageButton)findViewById(R.id.bt_top_thum);
		bt_top_bookmarklist = (ImageButton)findViewById(R.id.bt_top_bookmarklist);
		bt_top_bookmark = (ImageButton)findViewById(R.id.bt_top_bookmark);
		bt_bookmark = (ImageButton)findViewById(R.id.bt_bookmark);
		
		
		// The page box keeps a 768:1024 aspect ratio with integer math. For example, width 720
		// gives height 960; if the usable height is 900, height becomes 900 and width 900*768/1024
		// = 675.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = width*1024/768;
		
		if(height>GlobalInfo.DeviceInfo.getCorrectWebViewHeight()){
			height = GlobalInfo.DeviceInfo.getCorrectWebViewHeight();
			width = height*768/1024;
		}
		
		ViewGroup.LayoutParams params = page_middle.getLayoutParams();
		params.width = width;
		params.height = height;
		page_middle.requestLayout();
		Util.LOG(TAG,"## 2 width:"+width+" height:"+height);
		
		bt_bookmark.setVisibility(View.GONE);
		
		bt_encrypt.setOnTouchListener(topTouchListener);
		bt_top_view.setOnTouchListener(topTouchListener);
		bt_top_main.setOnTouchListener(topTouchListener);
		bt_top_home.setOnTouchListener(topTouchListener);
		bt_top_thum.setOnTouchListener(topTouchListener);
		bt_top_bookmarklist.setOnTouchListener(topTouchListener);
		bt_top_bookmark.setOnTouchListener(topTouchListener);
		
		// Restores the last page saved for this ebook by PageMove via Common.updatePage.
		currPage = Common.getSavePage(getApplicationContext(), ebook.getEbookSeq());
		Util.LOG(TAG,"########## EbookSeq:"+ebook.getEbookSeq()+" currPage:"+currPage);
		
		// Pager
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getBaseContext());
  
		mPager = (ImgViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(currPage);
		
		mPager.setOnPageChangeListener(this);		

		// The pager keeps two pages on each side of the current one alive, so neighbours are ready
		// before the user swipes.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			mPager.setOffscreenPageLimit(2);
		}

		// Runs after mPager is assigned because the gallery click handler moves the pager, and
		// before any PageMove because PageMove uses gallery.
		setTumbnail();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Shared entry point after the pager settles: it loads whatever item the pager now shows.
	 */
	public void setPage(){
		startFlag=false;
		PageMove(mPager.getCurrentItem());
	}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixel) {
	}
		 
	/**
	 * Page loading waits for the idle state instead of onPageSelected, so pages load only once a
	 * swipe or jump has come to rest.
	 */
	public void onPageScrollStateChanged(int state) {		
		if(state==ViewPager.SCROLL_STATE_IDLE){
			setPage();
		}
	}
	
	@Override
	public void onPageSelected(int _currPage) {
		Log.i(TAG, "########## onPageSelected");
	}
	
	/**
	 * Loads the given page and unloads its direct neighbours. The neighbour indexes are clamped to
	 * the book's range. On page 0, prev_page is also 0 and equals the current page, so nothing is
	 * unloaded on that side. With 10 pages on page 9, next_page stays 9.
	 */
	public void PageMove(int _currPage){
		int prev_page = 0, next_page = 0;
		currPage = _currPage;
		mPager.setCurrentItem(_currPage);
		ImgWebViewFragment curr = mAdapter.getFragment(_currPage);
		
		// Stores the page as a string so onCreate can restore it on the next open.
		Common.updatePage(getBaseContext(),ebook.getEbookSeq(),""+_currPage);
		
		Util.LOG(TAG," BookmarkListOn : "+BookmarkListOn);
		Util.LOG(TAG," _currPage : "+_currPage);
		
		// Must follow the currPage assignment, because viewBookmark checks the bookmark for
		// currPage.
		viewBookmark();
		
		// In bookmark mode, gallery positions index the bookmark list, not pages, so selecting by
		// page number would highlight the wrong thumbnail.
		if(!BookmarkListOn){
			gallery.setSelection(_currPage);
		}
		
		prev_page = _currPage>0 ? _currPage-1 : 0;
		next_page = _currPage+1 == mAdapter.getCount() ? mAdapter.getCount()-1 : _currPage+1;
		
		ImgWebViewFragment prev = mAdapter.getFragment(prev_page);
		ImgWebViewFragment next = mAdapter.getFragment(next_page);

		if(_currPage != prev_page && prev!=null)
			prev.callUnLoadPage(prev_page);
	
		if(_currPage != next_page && next!=null)
			next.callUnLoadPage(next_page);
		
		curr.callLoadPage(_currPage);
	}
	
	/**
	 * Returns the position of the page file named "<n>.html". It returns 0 when no file matches,
	 * so a miss looks the same as the first page.
	 */
	public int getPageNum(int _pageNum){
		for(int i=0;i<ebook.getPage().size();i++){
			if(ebook.getPage().get(i).equals(_pageNum+".html")) return i;
		}
		return 0;
	}
	
	/**
	 * Creates a fresh adapter over the current ThumbnailList on every call. Callers therefore
	 * reassign ThumbnailList first and then call this to redraw the strip.
	 */
	private void setTumbnail(){
		gallery = (Gallery) findViewById(R.id.gallery);
		ThumbImageAdapter adapter = new ThumbImageAdapter() ;
		adapter.notifyDataSetChanged();
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the clicked position to its stored page number, so clicks work in both
				// all-pages and bookmarks mode; PageMove follows once the pager is idle.
				mPager.setCurrentItem(ThumbnailList.get(position).pageNum);
			}
		});
	}
	
	/**
	 * Bookmarks come back as strings of zero-based page indexes. For example, "4" becomes pageNum
	 * 4 with thumbnail ThumbPath[4].
	 */
	private void setBookmarkList(){
		ArrayList<String> bookmarks = new ArrayList<String>();
		ThumbnailList = new ArrayList<PageList>();
		
		bookmarks = Common.getBookmarkALL(getBaseContext(), ebook.getEbookSeq());
		for(int i=0;i<bookmarks.size();i++){
			PageList pl = new PageList();
			pl.ImageUrls = ThumbPath[Integer.parseInt(bookmarks.get(i))];
			pl.pageNum = Integer.parseInt(bookmarks.get(i));
			ThumbnailList.add(pl);
		}
		setTumbnail();
	}
	
	/**
	 * Besides showing or hiding the badge, this sets BookmarkCheck, which the bookmark button
	 * reads to decide between insert and delete.
	 */
	protected void viewBookmark(){
		BookmarkCheck = false;
		
		if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), currPage)){
			bt_bookmark.bringToFront();
			bt_bookmark.setVisibility(View.VISIBLE);
			BookmarkCheck=true;
		} else {
			bt_bookmark.setVisibility(View.GONE);
		}
		bt_bookmark.bringToFront();
	}
	
	/**
	 * Feeds the gallery from ThumbnailList; items and ids are just their positions.
	 */
	public class ThumbImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ThumbnailList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.thumbnail, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.thumb_img);
			TextView tv = (TextView) convertView.findViewById(R.id.page_num);
			ImageButton bt_bookmark = (ImageButton) convertView.findViewById(R.id.bt_bookmark);
	        // Decodes the thumbnail from disk on every getView call. It scales it to one sixth of
	        // the screen width at 768:1024; a 720-pixel-wide screen gives 120x160.
	        Bitmap bt = BitmapFactory.decodeFile(ThumbnailList.get(position).ImageUrls);
	        int resizeWidth   = getWindowManager().getDefaultDisplay().getWidth() / 6;
	        int resizeHeight  = resizeWidth*1024/768;
	        bt = Bitmap.createScaledBitmap(bt, resizeWidth, resizeHeight, true);
	        iv.setImageBitmap(bt);
	        
	        // Marks bookmarked pages with the bookmark icon scaled to a quarter of its size, and
	        // hides the marker otherwise so reused views lose stale marks.
	        if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), ThumbnailList.get(position).pageNum)){
	        	Bitmap bmark = BitmapFactory.decodeResource(getResources(), R.drawable.bt_bookmark);
	        	bmark = Bitmap.createScaledBitmap(bmark, bmark.getWidth()/4, bmark.getHeight()/4, true);
				bt_bookmark.setImageBitmap(bmark);
				bt_bookmark.bringToFront();
				bt_bookmark.setVisibility(View.VISIBLE);
			} else {
				bt_bookmark.setVisibility(View.GONE);
			}
			// The label shows the zero-based page index stored in pageNum.
			tv.setText(""+ThumbnailList.get(position).pageNum);
			return convertView;
		}

		}//Adapter

	/* 상단 이벤트 */
	private View.OnTouchListener topTouchListener = new View.OnTouchListener(){
		 @Override
		public boolean onTouch(View view, MotionEvent event) {
			 // Pressing a button tints it grey with a LightingColorFilter that multiplies by gray
			 // and adds nothing. Releasing clears the tint and performs the action. Returning true
			 // consumes every event, so the buttons never get ordinary click handling.
			 if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch(view.getId()){
      			case R.id.bt_encrypt:
					bt_encrypt.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					break;
				case R.id.bt_top_view:
					bt_top_view.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					break;
				case R.id.bt_top_main:
					bt_top_main.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					break;
				case R.id.bt_top_home:
					bt_top_home.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					break;
				case R.id.bt_top_thum:
					bt_top_thum.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					break;
				case R.id.bt_top_bookmarklist:
					bt_top_bookmarklist.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					break;
				case R.id.bt_top_bookmark:
					bt_top_bookmark.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));
					
					break;
      		}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
      		
     		switch(view.getId()){
     			case R.id.bt_encrypt:
     				bt_encrypt.setColorFilter(null);
     				break;
     			case R.id.bt_top_view:
 					bt_top_view.setColorFilter(null);
 					// 상단/하단 메뉴 보이기/숨기기 전환
 					if(bg_top.getVisibility()==View.GONE){
 						// The top and bottom panels switch together, and the button image changes
 						// to show the current state.
 						setLayoutAnim_showTop(bg_top);
 						bt_top_view.setImageResource(R.drawable.bt_top_view2);
 						setLayoutAnim_showBottom(page_bottom);
 					} else {
 						setLayoutAnim_hideTop(bg_top);
 						bt_top_view.setImageResource(R.drawable.bt_top_view);
 						setLayoutAnim_hideBottom(page_bottom);
 					}
 					break;
				case R.id.bt_top_main:
					bt_top_main.setColorFilter(null);
					finish();
					break;
				case R.id.bt_top_home:
					bt_top_home.setColorFilter(null);
					// Only moves the pager; PageMove runs later, when the scroll settles.
					mPager.setCurrentItem(0);
					break;
				case R.id.bt_top_thum:
					bt_top_thum.setColorFilter(null);
					BookmarkListOn = false;
					// Rebuilds the full page list, which leaves bookmark mode, and then reselects
					// the current page in the new strip.
					ThumbnailList = new ArrayList<PageList>();
  					for(int i=0;i<ThumbPath.length;i++){
  						PageList pl = new PageList();
  						pl.ImageUrls = path+"images/thumb/"+ebook.getPage().get(i).replace("html", "jpg");
  						pl.pageNum = i;
  						ThumbnailList.add(pl);
  					}
  					setTumbnail();
  					gallery.setSelection(currPage);
  					break;
				case R.id.bt_top_bookmarklist:
					bt_top_bookmarklist.setColorFilter(null);
					BookmarkListOn = true;
  					setBookmarkList();
  					break;
				case R.id.bt_top_bookmark:
					bt_top_bookmark.setColorFilter(null);
					Util.LOG(TAG, "ebook.getEbookSeq():"+ebook.getEbookSeq()+" currPage:"+currPage+" BookmarkCheck:"+BookmarkCheck);
					
					// BookmarkCheck reflects the last viewBookmark call for currPage, so the same
					// button adds a bookmark or removes the existing one.
					if(!BookmarkCheck){
						Common.insertBookmark(getBaseContext(),ebook.getEbookSeq(),currPage);
					}else{
						Common.deleteBookmark(getBaseContext(),ebook.getEbookSeq(),currPage);
					}
					// The badge is refreshed first, then the gallery is rebuilt so thumbnail
					// markers match the change; in bookmark mode this also adds or drops the
					// entry.
					viewBookmark();
					if(BookmarkListOn==true){
	  					setBookmarkList();
					} else {
						setTumbnail();
						gallery.setSelection(currPage);
					}
					break;
      		}
			}
			return true;
		}
	};
	
	/**
	 * Visibility is set before the animation starts so the panel is drawn while it fades in and
	 * slides down from one of its own heights above.
	 */
	public static void setLayoutAnim_showTop(ViewGroup panel) {
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		panel.startAnimation(set);
	}
	
	/**
	 * The panel fades and slides up by its own height; visibility switches to GONE right after the
	 * animation starts.
	 */
	public static void setLayoutAnim_hideTop(ViewGroup panel) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		panel.startAnimation(set);
		panel.setVisibility(View.GONE);
	}
	
	/**
	 * Mirrors the top version, but the panel slides up from one of its own heights below.
	 */
	public static void setLayoutAnim_showBottom(ViewGroup panel) {
		panel.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		panel.startAnimation(set);
	}
	
	/**
	 * Mirrors the top version, sliding the panel down out of view before setting it to GONE.
	 */
	public static void setLayoutAnim_hideBottom(ViewGroup panel) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		panel.startAnimation(set);
		panel.setVisibility(View.GONE);
	}
	
}
