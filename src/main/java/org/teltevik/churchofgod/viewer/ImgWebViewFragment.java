/*
 * Shows one content page as a fixed-aspect black frame holding an image, with a web view stacked
 * above it, and connects the page's JavaScript to the hosting activity. setPageList stores the
 * page and its HTML path, and it also saves the page number in the arguments so that a recreated
 * fragment can find the page again in onCreateView. onCreateView builds the views, and
 * onViewCreated starts a background bitmap load and then loads the HTML. The call*LoadPage,
 * autoplay and scroll methods drive the page by injecting JavaScript. Scroll checks block:
 * callScroll sends a numbered request and waits up to 100 ms for checkScrollResult to answer.
 */
package org.teltevik.churchofgod.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.R;
import org.teltevik.churchofgod.bean.PageList;
import org.teltevik.churchofgod.pager.MoviePlayerActivity;

@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled" })
public class ImgWebViewFragment extends Fragment {
	private final String TAG = "ImgWebViewFragment";
	
	private ImgWebView mWebView;
	private ImageView mImageView;
	private FrameLayout mContainer;
	private Bitmap mBitmap;
	private PageList mPageList;
	private boolean mIsWebViewAvailable;
    // Static, so each call to the one-argument constructor replaces the value every instance sees,
    // including in onAttach.
    private static Context mContext;
    private Activity activity;

	// javascript로 부터 param : mode, value 를 받아서 해석함.
	public class MyJavaScriptInterface {
		/**
		 * Created on the thread that builds the interface in onCreateView, which is the main
		 * thread, so posted work runs there even though bridge calls arrive on a WebView
		 * background thread.
		 */
		private Handler mHandler = new Handler();

		@JavascriptInterface
		public void callAndroid(final String mode, final String value) {
			mHandler.post(new Runnable() {
				public void run() {
					Log.e(TAG, "## callAndroid mode:" + mode + " value:" + value);
				    
					// The value goes to whatever app handles ACTION_VIEW for that URI; if none
					// exists, the call is only logged.
					if (mode.equals("ly_outer_link")) {
				    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
				    	try {
				    		startActivity(intent);
				    	} catch (ActivityNotFoundException e) {
				    		Util.LOG(TAG, "## no activity for url:" + value);
				    	}
				    	
				    } else if (mode.equals("ly_inner_link")) {
				    	// The value must be a decimal page id, because pageMove parses it with
				    	// Integer.parseInt.
				    	pageMove(value);
				    	
				    } else if (mode.equals("ly_hidden_link")) { 
				    	String path = "file://" + Conf.ROOT_PATH + "/" + value;
				    	Util.LOG(TAG   , "URL:"  +  path );
				    	// Hides the image and gives both views the intro background while the new
				    	// file loads.
				    	mImageView.setVisibility(View.INVISIBLE);
				    	//Background 설정하기
				    	mImageView.setBackgroundResource(R.drawable.bg_intro);
				    	mWebView.setBackgroundResource(R.drawable.bg_intro);
				    	mWebView.loadUrl(path);
				    	
				    } else if (mode.equals("ly_media")) {

					} else if (mode.equals("ly_media_popup")) {
						// No slash is inserted here, unlike the hidden-link case, so the value is
						// appended to the root path exactly as given.
						String path = Conf.ROOT_PATH + value;
						Intent intent = new Intent(getActivity(), MoviePlayerActivity.class);
						intent.putExtra("url", path);
						getActivity().startActivity(intent);
						} else if (mode.equals("start_page")) {
				    	
				    }
					
	
				}
			});
		}
		
		@JavascriptInterface
        public void checkScrollResult(final String mode, final String value) {
			// Runs directly on the bridge thread instead of through the handler, so it can wake a
			// caller blocked in waitForJsReturnValue. "0" unlocks and any other value locks. The
			// answer is filed under scrollIndex, the number of the latest request.
			if(value.equals("0"))
				mScrollLockValue = false;
			else
				mScrollLockValue = true;
			Log.e(TAG, "# checkScrollResult mScrollLockValue:" + mScrollLockValue);
			processJsReturnValue(scrollIndex, value);
        }
	}
	
	// startAutoPlay posts this 1200 ms after starting playback and removes any pending copy first.
	// onDestroyView also removes it.
	private final Runnable mMovieScript = new Runnable() {
        public void run() {
        	mWebView.loadUrl("javascript:if(fullMoviePopup)fullMoviePopup();");
        }
    };
    
	// Thread Class : File으로 부터 Bitmap 을 읽어서 화면에 출력.
	private class LocalImageLoader extends Thread {
		@Override
		public void run() {
			Log.d(TAG, "LocalImageLoder load image.");
			mBitmap = GlobalInfo.NewPageUtil.loadBitmap(mPageList);
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mImageView.setImageBitmap(mBitmap);
					}
				});
			}
			super.run();
		}
	}

	public ImgWebViewFragment(Context _mContext) {
		mContext = _mContext;
	}

	// Used when the system recreates the fragment; onCreateView takes the page back from its
	// arguments.
	public ImgWebViewFragment() {
	}

	//페이지가 처음 시작될때 호출됨.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page is set only through the arguments when setPageList was never called, which is
		// the case after the system recreates the fragment.
		if (mPageList == null && getArguments() != null) {
			setPageList(GlobalInfo.CurContentInfo.pages.get(getArguments().getInt("pageNum")));
		}
		
		//기기 해상도에 맞는 width height 정보를 가져옴(계산)
        int width = GlobalInfo.DeviceInfo.getCorrectWebViewWidth();
        // Keeps a 768:1024 portrait ratio. The integer division happens before ceil, so the result
        // is truncated: width 800 gives 819200/768 = 1066. If that exceeds the height limit, for
        // example 1000, height becomes 1000 and width becomes 1000*768/1024 = 750.
        int height = (int) Math.ceil(width * 1024 / 768);
        if (height > GlobalInfo.DeviceInfo.getCorrectWebViewHeight()) {
        	height = GlobalInfo.DeviceInfo.getCorrectWebViewHeight();
        	width = (int) Math.ceil(height * 768 / 1024);
        }
        
        Util.LOG(TAG, "width:" + width + " height:" + height);
        
        //Container 생성 : 부모노트
        mContainer = new FrameLayout(getActivity());
        mContainer.setBackgroundColor(Color.BLACK);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The container takes focus only when no child wants it.
        mContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        
        //ImageView 생성
        mImageView = new ImageView(getActivity());
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL));
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);
        // The image is added first so that the web view, added later, draws on top of it.
        mContainer.addView(mImageView);
        
        //WebView 생성
        mWebView = new ImgWebView(getContext());
        
        // Page scripts reach the interface as the global callJS, for example
        // callJS.callAndroid("ly_inner_link", "12").
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "callJS");
        try {
        	 if (mPageList == null) {
 	         	getActivity().finish();
 	         }
        	 mWebView.setPageList(mPageList);
        	 mWebView.setup();
        	 mIsWebViewAvailable = true;
             //Container에 WebView추가
             mContainer.addView(mWebView);
	       } catch (Exception e) {
				// After a failure the web view is destroyed and never added, and
				// mIsWebViewAvailable stays false, so getWebView returns null.
				onDestroy();
				e.printStackTrace();
	       }
        
        return mContainer;
	}
	
	//Fragment View가 생성되었을때 호출됨.
	// onCreate -> onCreateView -> onViewCreated -> onActivityCreated
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onDestroyView clears mBitmap, so a rebuilt view loads the bitmap again.
		if (mBitmap == null) {
			(new LocalImageLoader()).start();
		}
		if (mPageList == null) {
        	getActivity().finish();
        }
		try {
			// load goes through getWebView, so if setup failed, the resulting NullPointerException
			// is caught here and the activity is finished.
			load(); // 커스텀 로드 기능
		} catch (Exception e) {
			e.printStackTrace();
			getActivity().finish();
		}
		super.onViewCreated(view, savedInstanceState);
	}
	

	// Webview 정리	
	@Override
	public void onDestroyView() {
		mWebView.removeCallbacks(mMovieScript);
        mWebView.clearView();
        mWebView.stopLoading();
		
		// Recycling frees the pixel memory, and the image view is cleared so it does not draw a
		// recycled bitmap.
		if (mBitmap != null) {
				if (!mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
					mImageView.setImageDrawable(null);
				}
		}
	    // From here getWebView returns null, although the web view itself is destroyed only in
	    // onDestroy.
	    mIsWebViewAvailable = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			// Loading a blank page first unloads the current page and its scripts before destroy.
			mWebView.loadUrl("about:blank");
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Context context) {
	    // Attaches with the static mContext instead of the argument, and keeps it as activity when
	    // it is an Activity.
	    super.onAttach(mContext);
	    if (mContext instanceof Activity){
	        this.activity =(Activity) mContext;
	    }
    }

	/**
	* Returns the WebView, or null once the view has been destroyed.
	*/
	public ImgWebView getWebView() {
	    return mIsWebViewAvailable ? mWebView : null;
	}
	
	
	// 페이지가로딩될때 url지정
	public void load() {
		// url comes from setPageList. This throws NullPointerException whenever getWebView returns
		// null.
		Util.LOG(TAG  , " load() url : " + url);
		this.getWebView().destroyDrawingCache();
		this.getWebView().setInitialScale(GlobalInfo.DeviceInfo.getInitWebViewScale());
		this.getWebView().loadUrl(url);
		mWebView.requestLayout();
    }
	
	// 자동 재생 시작
	public void startAutoPlay() {
		if (mWebView != null) {
			// Matches release strings such as "4.4.2" but not "4.0.3" or "5.0". Those versions
			// call startAutoplay and the others call startAudioPlay, and both then schedule the
			// movie popup.
			if (Build.VERSION.RELEASE.matches("4\\.[1-9].*")) {// 4.1 ~ 4.9 일때는
				mWebView.removeCallbacks(mMovieScript);
				mWebView.loadUrl("javascript:if(startAutoplay)startAutoplay();");
				mWebView.postDelayed(mMovieScript, 1200);
			} else {
				mWebView.removeCallbacks(mMovieScript);
				mWebView.loadUrl("javascript:if(startAudioPlay)startAudioPlay();");
				mWebView.postDelayed(mMovieScript, 1200);
			}
			mWebView.requestFocusFromTouch();

			if (Build.VERSION.RELEASE.matches("4\\.[1-9].*")) {
				// 더 이상 줄일 수 없을 때까지 줌을 줄임
				do {
					mWebView.zoomOut();
					mWebView.zoomOut();
				} while (mWebView.zoomOut());
			}
		}	
	}
	
	
	// 새로고침
	public void reload() {
	if (!isDetached()){
		// The image is reloaded only if a bitmap was already held.
		if (mBitmap != null) {
			mImageView.setImageDrawable(null);
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			(new LocalImageLoader()).start();
		}	
			this.getWebView().destroyDrawingCache();
			this.getWebView().setInitialScale(GlobalInfo.DeviceInfo.getInitWebViewScale());
			this.getWebView().loadUrl(url);
		}
	}
	
	//재생 중지
	public void stopAutoPlay() {
		// Unlike startAutoPlay, this has no null guard and no existence check on the script
		// function.
		this.getWebView().loadUrl("javascript:stopAutoplay();");
	}

	private String url;

	// pageInfo 초기화
	public void setPageList(PageList pageInfo) {
		this.mPageList = pageInfo;
		// The saved pageNum is later used as an index into GlobalInfo.CurContentInfo.pages, so
		// restoring finds the same page only when pageNum equals that index.
		this.url = GlobalInfo.NewPageUtil.getHtmlFilePath(pageInfo);
		Bundle args = new Bundle();
		args.putInt("pageNum", pageInfo.pageNum);
		setArguments(args);
	}
	// 해당 클래스의 pageInfo를 리턴
	public PageList getPageList() {
		return this.mPageList;
	}

	public void callUnLoadPage(int pageNum) {
		Log.i(TAG, "## callUnLoadPage pageNum:" + pageNum);
		if(this.mWebView!=null){
			Log.i(TAG, "## javascript:call_unload_page()");
			// The flag tells the page whether the device runs API level 16 or higher.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.mWebView.loadUrl("javascript:call_unload_page(true)");
			} else {
				this.mWebView.loadUrl("javascript:call_unload_page(false)");
			}
		}
	}

	public void firstCallLoadPage(int pageNum) {
		Log.i(TAG, "## firstCallLoadPage pageNum:" + pageNum);
		if (this.mWebView != null) {
			this.mWebView.loadUrl("javascript:first_call_load_page(" + pageNum	+ ")");
		}
	}

	int currPage;
	public void callLoadPage(final int pageNum) {
		//메모리가 부족해서 죽지 않도록 gc해줌.
			System.gc();
		
		// Recorded even when there is no web view.
		currPage = pageNum;
		if (mWebView != null) {
			Log.i("ImgWebViewFragment", "########### callLoadPage mWebView is not null");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.mWebView.loadUrl("javascript:call_load_page(true)");
			} else {
				this.mWebView.loadUrl("javascript:call_load_page(false)");
			}
		} else {
			Log.i(TAG, "########### callLoadPage mWebView is null");
		}
	}
	
    int scrollIndex;
    public boolean callScroll(int deltaX, int deltaY) {
		// Each request gets a fresh number, starting at 1. The call returns the lock answer, or
		// false after 100 ms without one.
		scrollIndex = evalJsIndex.incrementAndGet();
		if (mWebView != null) {
			mWebView.loadUrl("javascript:checkScroll(" + scrollIndex + ", " + deltaX + "," + deltaY + ")");
		}
		return waitForJsReturnValue(scrollIndex, 100);
	}

	public boolean mScrollLockValue;
    private final Object jsReturnValueLock = new Object();
	private final Map<Integer, String> jsReturnValues = new HashMap<Integer, String>();
	private AtomicInteger evalJsIndex = new AtomicInteger(0);
	// Under the lock it removes any answer stored for index. If one is found, it returns
	// mScrollLockValue rather than the stored string. Otherwise it waits for the remaining time
	// until processJsReturnValue's notifyAll wakes it. For example, with maxWaitMs 100 and an
	// answer at 30 ms, it returns after about 30 ms.
	private boolean waitForJsReturnValue(final Integer index, final int maxWaitMs) {
		long currentTimeMillis = System.currentTimeMillis();
		long elapsed;
		while ((elapsed = (System.currentTimeMillis() - currentTimeMillis)) <= maxWaitMs) {
			synchronized (jsReturnValueLock) {
				String removeResult = jsReturnValues.remove(index);
				if (removeResult != null) {
					return mScrollLockValue;
				}
				long waitTime = maxWaitMs - (System.currentTimeMillis() - currentTimeMillis);
				if (waitTime <= 0) {
					break;
				}
				try {
					jsReturnValueLock.wait(waitTime);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		// Integer division, so a 100 ms limit logs "0sec".
		Log.e(TAG, "## Giving up; waited " + maxWaitMs/1000 + "sec for return value " + index);
		// A timeout or interrupt leaves scrolling unlocked.
		mScrollLockValue = false;
		return false;
	}
	

    private void processJsReturnValue(final Integer index, final String value) {
		synchronized (jsReturnValueLock) {
			// Answers are stored by request number, so a late answer to an older request cannot
			// satisfy a newer wait.
			jsReturnValues.put(index, value);
			jsReturnValueLock.notifyAll();
		}
	}
    
    private void moviePopup(String strUrl){
    	try{
    		Intent intent = new Intent(getActivity(), MoviePlayerActivity.class);
            // Both clear flags are set, and any exception is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
            intent.putExtra("url", strUrl);
            getActivity().startActivity(intent);
    	}catch(Exception e){
    		Log.e(TAG, e.getMessage());
    	}
    }
    
	public void pageMove(String pageId) {
		// Assumes the hosting activity is a ViewPagerFragment. The page id is mapped to a page
		// number, and the pager moves to that page.
		int tempPageNum = ((ViewPagerFragment)getActivity()).getPageNum(Integer.parseInt(pageId));
		((ViewPagerFragment)getActivity()).PageMove(tempPageNum);
	}
}
