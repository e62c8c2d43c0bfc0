/*
 * Shows an ebook as a swipeable pager of local HTML pages. A top bar and a bottom thumbnail
 * gallery, hidden at start, handle navigation and bookmarks. onCreate reads the book description
 * named by the "pageFile" extra. It then builds one PageFragment per page and a parallel list of
 * thumbnail paths, restores the saved page and wires the listeners. The page-change listener, the
 * button touch listener and the gallery adapter share the current page index, the bookmark flag
 * and the thumbnail list, and they reread the stored bookmarks instead of caching them. The
 * gallery shows either every page or only bookmarked pages; each entry carries its own page
 * number, so a tap maps back to the right page.
 */
package org.teltevik.churchofgod;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import java.util.List;

import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.pager.PageFragment;

public class PagerActivity extends FragmentActivity
{
	private String LOG_TAG   = "### Pager ###";

	WebView webView;

    private RelativeLayout page_middle, page_bottom;
	private LinearLayout bg_top;

	private ImageButton bt_encrypt,
						bt_top_view		/*문서 + 사진 보기 버튼*/,
						bt_top_main		/*홈으로 버튼*/,
						bt_top_home		/*문서첫장으로 버튼*/,
						bt_top_thum		/*사진보기 버튼*/,
						bt_top_bookmarklist,
						bt_top_bookmark,
						bt_bookmark 	/*책갈피 표시 버튼*/;

	/**
	 * Zero-based index of the page on screen. onPageSelected keeps it equal to the pager position
	 * and saves it through Common.updatePage on every change.
	 */
	private int currPage;

	private Gallery gallery;
	/**
	 * Backing list for ThumbImageAdapter. It is replaced wholesale, not edited in place, when
	 * switching between all pages and bookmarks, and setTumbnail is called afterwards to rebind
	 * the gallery.
	 */
	ArrayList<ThumbnailList> thumbnailList ;

	private String path;
	/**
	 * Parallel arrays indexed by page: ImageUrls holds the page HTML paths and ThumbUrls the
	 * thumbnail JPEG paths. setBookmarkList indexes ThumbUrls by stored page number.
	 */
	private String[] ImageUrls,	ThumbUrls;

	private String pageFile;
	private Bundle extras;

	private Conf.Ebook ebook;

	private ViewPager mPager;

	private MyPageAdapter pageAdapter = null;
	
	/**
	 * True when the page on screen is bookmarked. It decides whether bt_top_bookmark inserts or
	 * deletes, and viewBookmark flips it after each change so it matches the store again.
	 */
	private boolean BookmarkCheck = false;
	/**
	 * True while the gallery lists only bookmarks. Gallery positions then no longer equal page
	 * numbers, so syncing the selection by page index is skipped.
	 */
	private boolean BookmarkListOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setContentView(R.layout.page);

		thumbnailList = new ArrayList<ThumbnailList>();

        /* 전체 컨테이너를 설정 */
        page_middle 		= (RelativeLayout) findViewById(R.id.page_middle);   /*중앙*/
        page_bottom 		= (RelativeLayout) findViewById(R.id.page_bottom);   /*하단*/
    	bg_top 				= (LinearLayout)   findViewById(R.id.bg_top);		 /*상단*/
    	/*초기화*/
        bg_top.setVisibility(View.GONE);
        page_bottom.setVisibility(View.GONE);

        bt_bookmark         = (ImageButton) findViewById(R.id.bt_bookmark);

        bt_encrypt          = (ImageButton) findViewById(R.id.bt_encrypt);

        bt_top_view			= (ImageButton) findViewById(R.id.bt_top_view);		/*컨트롤 열기 버튼*/
        bt_top_main			= (ImageButton) findViewById(R.id.bt_top_main);   	/*홈으로 버튼*/
        bt_top_home			= (ImageButton) findViewById(R.id.bt_top_home);   	/*첫페이지로 버튼*/
        bt_top_thum			= (ImageButton) findViewById(R.id.bt_top_thum);      /*썸네일리스트 버튼*/
        bt_top_bookmarklist	= (ImageButton) findViewById(R.id.bt_top_bookmarklist);   	/*책갈피리스트 버튼*/
        bt_top_bookmark		= (ImageButton) findViewById(R.id.bt_top_bookmark);    /*책갈피 설정/해지 버튼*/

		Display dpy = this.getWindowManager().getDefaultDisplay();

		int disp_width = dpy.getWidth();
		// The page area keeps a 768:1024 portrait ratio based on the screen width, e.g. a
		// 720-pixel-wide display gives 720 * 1024 / 768 = 960 pixels of height.
		int disp_height = disp_width * 1024 / 768;

		ViewGroup.LayoutParams pm_layout 	= page_middle.getLayoutParams();

		pm_layout.width	 = disp_width;
		pm_layout.height = disp_height;

		page_middle.requestLayout();

    	bt_bookmark.setVisibility(View.GONE);

		bt_encrypt.setOnTouchListener(topTouchListener);
        bt_top_view.setOnTouchListener(topTouchListener);
        bt_top_main.setOnTouchListener(topTouchListener);
        bt_top_home.setOnTouchListener(topTouchListener);
        bt_top_thum.setOnTouchListener(topTouchListener);
        bt_top_bookmarklist.setOnTouchListener(topTouchListener);
        bt_top_bookmark.setOnTouchListener(topTouchListener);

		Conf.setSdPath(getBaseContext());
    	
    	extras 					= this.getIntent().getExtras();
    	pageFile 				= extras.getString("pageFile");
    	
    	if(Common.nvl(pageFile).equals("")) this.finish();
    	
    	File file = new File(Conf.ROOT_PATH + pageFile);
    	
    	ebook = Common.getEbookXMLFile(file);

		mPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new MyPageAdapter(getSupportFragmentManager());

        // Every page and thumbnail path lives under a folder named by the book's sequence value,
        // i.e. ROOT_PATH + seq + "/".
        path   = Conf.ROOT_PATH + ebook.getEbookSeq() + "/";

		ImageUrls = new String[ebook.getPage().size()];
		ThumbUrls = new String[ebook.getPage().size()];
		
		/*이미지 url 가져오기*/
		for(int i = 0; i < ebook.getPage().size(); i++)
		{
			ImageUrls[i] = path + ebook.getPage().get(i);

			pageAdapter.addItem("file://" + ImageUrls[i]);
			
			// The thumbnail name is the page name with "html" replaced by "jpg", e.g. "p3.html"
			// becomes images/thumb/p3.jpg. Every occurrence of "html" in the name is replaced.
			ThumbUrls[i] = path + "images/thumb/" + ebook.getPage().get(i).replace("html", "jpg");
			ThumbnailList lsThum = new ThumbnailList();
			lsThum.TumbUrls   = ThumbUrls[i];
			lsThum.pageNum    = i;
			thumbnailList.add(lsThum);
		}
		
		/*저장된 마지막 페이지로 화면전환*/
		mPager.setAdapter(pageAdapter);
		// The adapter must be fully filled before setAdapter, and the saved page is applied after
		// it. The change listener is attached later, so the bookmark overlay for the restored page
		// is set here by hand.
		currPage = Common.getSavePage(getApplicationContext(), ebook.getEbookSeq());
		mPager.setCurrentItem(currPage);
		if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), currPage))
		{
			bt_bookmark.bringToFront();
        	bt_bookmark.setVisibility(View.VISIBLE);
        	BookmarkCheck = true;
	    }
		else
		{
			bt_bookmark.setVisibility(View.GONE);
	    }
		
		/*현재 페이지 앞뒤 항목 조회*/
		if(currPage > 1)  pageAdapter.getItem(currPage-1);
		if(currPage < ImageUrls.length  -1) pageAdapter.getItem(currPage+1);

		/*스와이프해서 화면 전환시*/
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			/*페이지가 바뀌었을때*/
			public void onPageSelected(int arg0)
			{
				// Each swipe stores the new page so the book reopens there, then rechecks the
				// bookmark store to show or hide the overlay.
				currPage = arg0;

				Common.updatePage(getBaseContext(), ebook.getEbookSeq(), currPage + "");
				Log.i(LOG_TAG, ebook.getEbookSeq() + "########## reload ......." + currPage);
				
				BookmarkCheck = false;
				
				if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), currPage))
				{
					bt_bookmark.bringToFront();
		        	bt_bookmark.setVisibility(View.VISIBLE);
		        	BookmarkCheck = true;
			    }
				else
				{
					bt_bookmark.setVisibility(View.GONE);
			    }
				
				// The gallery only exists after setTumbnail runs at the end of onCreate, and this
				// listener fires only on later page changes. In bookmark mode gallery positions
				// index bookmarks, not pages, so no sync is done.
				if(!BookmarkListOn) gallery.setSelection(currPage);
			}
			public void onPageScrollStateChanged(int arg0){}
		});

		setTumbnail();
    }

	/**
	 * Rebuilds the gallery list from this book's stored bookmarks, in the order getBookmarkALL
	 * returns them. Each entry must be a decimal page index from 0 to pages-1: it is parsed with
	 * Integer.parseInt, so a non-number throws NumberFormatException, and then used to index
	 * ThumbUrls.
	 */
	private void setBookmarkList()
	{
		ArrayList<String> arrBookmark = new ArrayList<String>();

		thumbnailList = new ArrayList<ThumbnailList>();
		arrBookmark = Common.getBookmarkALL(getBaseContext(), ebook.getEbookSeq());

		for(int i = 0; i < arrBookmark.size(); i++)
		{
			ThumbnailList lsThum = new ThumbnailList();
			lsThum.TumbUrls   = ThumbUrls[Integer.parseInt(arrBookmark.get(i))];
			lsThum.pageNum    = Integer.parseInt(arrBookmark.get(i));
			thumbnailList.add(lsThum);
		}

		setTumbnail();
	}

	/**
	 * Binds a new ThumbImageAdapter, which reads the thumbnailList field, so the gallery redraws
	 * with whichever list is current. A tapped position maps to that entry's pageNum, e.g. in
	 * bookmark mode position 0 may open page 17.
	 */
	private void setTumbnail()
	{
		gallery = (Gallery) findViewById(R.id.gallery);
		ThumbImageAdapter galleryAdapter = new ThumbImageAdapter();
		galleryAdapter.notifyDataSetChanged();

		gallery.setAdapter(galleryAdapter);
		 
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				mPager.setCurrentItem(thumbnailList.get(position).pageNum);
			}
		});
	}

	/**
	 * Flips the overlay and the flag together. It is called right after the store insert or
	 * delete, so BookmarkCheck again matches the stored state for currPage.
	 */
	protected void viewBookmark()
	{
    	if(BookmarkCheck) 	bt_bookmark.setVisibility(View.GONE);
    	else  				bt_bookmark.setVisibility(View.VISIBLE);

    	bt_bookmark.bringToFront();
    	BookmarkCheck = !BookmarkCheck;
	}

	/**
	 * Fades the panel in over 500 ms while sliding it down from one of its own heights above its
	 * final spot (Y from -1.0 to 0.0 relative to itself). Visibility is set first so the animation
	 * has something to draw; AnimationSet(true) makes both parts share one interpolator.
	 */
	public static void setLayoutAnim_showTop(ViewGroup panel)
	{
		panel.setVisibility(View.VISIBLE);

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		panel.startAnimation(set);
	}

	/**
	 * Reverse of setLayoutAnim_showTop: fades out while sliding up by the panel's own height, and
	 * the panel is marked GONE right after the animation starts.
	 */
	public static void setLayoutAnim_hideTop(ViewGroup panel)
	{
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		
		panel.startAnimation(set);
		panel.setVisibility(View.GONE);
	}


	/**
	 * Same as setLayoutAnim_showTop, except the panel slides up from one of its own heights below
	 * (Y from 1.0 to 0.0).
	 */
	public static void setLayoutAnim_showBottom(ViewGroup panel)
	{
		panel.setVisibility(View.VISIBLE);

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		panel.startAnimation(set);
	}

	/**
	 * Reverse of setLayoutAnim_showBottom: fades out while sliding down by the panel's own height,
	 * then the panel is marked GONE.
	 */
	public static void setLayoutAnim_hideBottom(ViewGroup panel)
	{
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);

		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		
		panel.startAnimation(set);
		panel.setVisibility(View.GONE);
	}

	/*한장보기 - 전체보기 보이게*/
	private View.OnTouchListener topTouchListener = new View.OnTouchListener()
	{
	    // Button presses are drawn by hand. ACTION_DOWN darkens the touched button with a gray
	    // multiply filter: each channel is scaled by 0x88/0xFF and nothing is added. ACTION_UP
	    // removes the filter and runs the button's action. Returning true consumes every event, so
	    // these buttons act on the touch itself rather than on a click.
	    public boolean onTouch(View v, MotionEvent event)
	    {
	    	switch(event.getAction()){
            case MotionEvent.ACTION_UP:
            	switch(v.getId())
            	{
            	case R.id.bt_encrypt:   bt_encrypt.setColorFilter(null);   		break;

		        case R.id.bt_top_view:	bt_top_view.setColorFilter(null); //문서+썸네일 토글 보기

											BookmarkListOn = false;

		    	    			// The top bar's visibility stands for both panels, which this file
		    	    			// shows and hides together. On opening, the gallery jumps to the
		    	    			// current page.
		    	    			if(bg_top.getVisibility() == View.GONE)
		    	    			{
		    	    				setLayoutAnim_showTop(bg_top);
		            				bt_top_view.setImageResource(R.drawable.bt_top_view2);
		            				setLayoutAnim_showBottom(page_bottom);
		            				gallery.setSelection(currPage);
		    	    			}
		    	    			else
		    	    			{
			        				setLayoutAnim_hideTop(bg_top);
		            				bt_top_view.setImageResource(R.drawable.bt_top_view);
			        				setLayoutAnim_hideBottom(page_bottom);
		    	    			}			                    break;
		
		        case R.id.bt_top_main:	bt_top_main.setColorFilter(null);
		     	    				finish();												break;

		        case R.id.bt_top_home:	bt_top_home.setColorFilter(null);
		     	    				// Jumps to the first page; onPageSelected then saves it and
		     	    				// refreshes the bookmark overlay.
		     	    				mPager.setCurrentItem(0);                                   break;

		        case R.id.bt_top_thum:	bt_top_thum.setColorFilter(null);

										BookmarkListOn = false;
										// Rebuilds the all-pages list the same way onCreate does:
										// one entry per page, with pageNum equal to its index.
										thumbnailList = new ArrayList<ThumbnailList>();

										for(int i = 0; i < ImageUrls.length; i++)
										{
											ThumbnailList lsThum = new ThumbnailList();
											lsThum.TumbUrls = path + "images/thumb/" + ebook.getPage().get(i).replace("html", "jpg");
											lsThum.pageNum = i;
											thumbnailList.add(lsThum);
										}

										setTumbnail();
										gallery.setSelection(currPage);                       break;
		
		        case R.id.bt_top_bookmarklist:	bt_top_bookmarklist.setColorFilter(null);

			        							BookmarkListOn = true;
												setBookmarkList();
			        							break;
		        
			    case R.id.bt_top_bookmark:	bt_top_bookmark.setColorFilter(null);

											// Chooses insert or delete from the flag rather than
											// rereading the store, so BookmarkCheck must match the
											// stored state for currPage. The gallery is then
											// rebuilt so its bookmark icons, and in bookmark mode
											// its entries, follow the change.
											if(!BookmarkCheck)
											{
												Common.insertBookmark(getBaseContext(), ebook.getEbookSeq(), currPage);
											}
											else
											{
												Common.deleteBookmark(getBaseContext(), ebook.getEbookSeq(), currPage);
											}

								        	viewBookmark();

								        	if(BookmarkListOn)
											{
												setBookmarkList();
											}
											else
											{
												setTumbnail();
												gallery.setSelection(currPage);
											}
				            				break;
            	}
	            break;
            case MotionEvent.ACTION_DOWN:
            	switch(v.getId())
            	{
	            	case R.id.bt_encrypt:   	bt_encrypt.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));   		break;

		        	case R.id.bt_top_view:		bt_top_view.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));        break;
		        
		        	case R.id.bt_top_main:		bt_top_main.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));        break;

		        	case R.id.bt_top_home:		bt_top_home.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));     	break;
		
		        	case R.id.bt_top_thum:		bt_top_thum.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));        break;
		        
		        	case R.id.bt_top_bookmarklist:	bt_top_bookmarklist.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));		break;
		        
			        case R.id.bt_top_bookmark:	bt_top_bookmark.setColorFilter(new LightingColorFilter(Color.GRAY, 0x00000000));       break;
            	}
                break;
            }
	        return true;
	    }
	};

	/**
	 * After any page finishes loading, runs the page script call_load_page in the webView field.
	 * Returning false from shouldOverrideUrlLoading lets the WebView open links itself.
	 */
	private class WebViewClientClass extends WebViewClient{
		 
		@Override   
		public void onPageFinished(WebView view, String url) {
			webView.loadUrl("javascript:call_load_page();");
		 
			Util.LOG(LOG_TAG, "========== onPageFinished : " + url);
			super.onPageFinished(view, url);
		}
		 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}
    
    /**
     * Gallery adapter over the activity's current thumbnailList field. Positions are list indexes,
     * while each entry's pageNum is the book page it opens.
     */
    public class ThumbImageAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return thumbnailList.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
			View view;


			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.thumbnail, null);
			}
			else {
				view = convertView;
			}

			ImageView thumb_img = (ImageView) view.findViewById(R.id.thumb_img);
			TextView page_num_text = (TextView) view.findViewById(R.id.page_num);

			ImageButton bt_bookmark = (ImageButton) view.findViewById(R.id.bt_bookmark);

			Display dpy = getWindowManager().getDefaultDisplay();

			// Thumbnails are one sixth of the screen width at the same 768:1024 ratio, e.g. a
			// 720-pixel-wide screen gives 120 by 160 pixels.
			int disp_width = dpy.getWidth() / 6;
			int disp_height = disp_width * 1024 / 768;

			// The image file is decoded again on each call. It must exist and decode, since a null
			// bitmap from decodeFile would make createScaledBitmap fail.
			Bitmap b = BitmapFactory.decodeFile(thumbnailList.get(position).TumbUrls);
			Bitmap b_del = Bitmap.createScaledBitmap(b, disp_width, disp_height, true);

			thumb_img.setImageBitmap(b_del);

			/*북마크 아이콘 등록여부*/
			if(Common.getBookmark(getBaseContext(), ebook.getEbookSeq(), thumbnailList.get(position).pageNum))
			{
				// Bookmarked pages get the bookmark drawable scaled to a quarter of its width and
				// height.
				Bitmap b_bookmark = BitmapFactory.decodeResource(getResources(), R.drawable.bt_bookmark);
				bt_bookmark.setImageBitmap(Bitmap.createScaledBitmap(b_bookmark, b_bookmark.getWidth() / 4, b_bookmark.getHeight() / 4, true));
				bt_bookmark.bringToFront();
				bt_bookmark.setVisibility(View.VISIBLE);
			}
			else
			{
				bt_bookmark.setVisibility(View.GONE);
			}

			// Shows the zero-based page number, e.g. the first page reads "0".
			page_num_text.setText(thumbnailList.get(position).pageNum + "");

            return view;
        }
    }
    
    /*for pager*/
	class MyPageAdapter extends FragmentPagerAdapter {

		/**
		 * Holds one fragment per page, created up front by addItem, so getItem returns the stored
		 * instance and getCount equals the page count.
		 */
		private List<Fragment> fragments;

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
			this.fragments = new ArrayList<Fragment>();
		}

		/**
		 * Each fragment receives its page URL under the "url" argument key. Pages are added in
		 * order, so the list index is the pager position.
		 */
		public void addItem(String url) {
			Fragment fragment = new PageFragment();
			Bundle args = new Bundle();
			args.putString("url", url);
			fragment.setArguments(args);
			fragments.add(fragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	
    /**
     * Pairs a thumbnail path with the zero-based page it opens, so a filtered bookmark list still
     * knows which page each entry belongs to.
     */
    private class ThumbnailList
    {
		String TumbUrls;
        int pageNum;
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back closes the screen only when the panels are hidden; otherwise it just hides them.
        // Either way it returns false for the back key without calling super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	if(bg_top.getVisibility() == View.GONE)
        	{
        		finish();
        	} else {
        		setLayoutAnim_hideTop(bg_top);
				bt_top_view.setImageResource(R.drawable.bt_top_view);
        		setLayoutAnim_hideBottom(page_bottom);
        	}
        	return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
