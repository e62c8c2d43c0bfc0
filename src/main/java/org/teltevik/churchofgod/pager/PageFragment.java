/*
 * Shows one pager page as a transparent WebView layered over a background image, both loaded from
 * paths in the fragment arguments. Page scripts answer through the callJS bridge: callAndroid
 * requests are posted to the UI thread to open links, jump pages, load hidden pages or play video,
 * and checkScrollResult answers a scroll query. callScroll sends that query with a fresh index and
 * blocks until the answer is filed or a second passes, so the pager can decide who handles a drag.
 */
package org.teltevik.churchofgod.pager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.R;
import org.teltevik.churchofgod.WebPager;

public class PageFragment extends Fragment {

	private static String LOG_TAG = "PageFragment";

	private int pageNum;
	private String bgUrl;
	private String pageUrl;
	
	/**
	 * Shared by every instance and set by PageFragmentAdapter.addItem, it is used for page jumps
	 * and as the context for the video intent.
	 */
	public static WebPager webPager;
	
	private WebView webView;
	private ImageView bgView;
	
	FrameLayout layout;
	
	/**
	 * Index of the most recent callScroll request, and checkScrollResult files every answer under
	 * this value.
	 */
	int scrollIndex;
	
	/**
	 * Answers keyed by request index and guarded by jsReturnValueLock, which is also the monitor
	 * the waiting thread sleeps on.
	 */
	private final Map<Integer, String> jsReturnValues = new HashMap<Integer, String>();
	private final Object jsReturnValueLock = new Object();
	/**
	 * Last scroll answer, which is what callScroll returns, even after a timeout, when it still
	 * holds the previous answer.
	 */
	public boolean mScrollLockValue;
	
	private final AtomicInteger evalJsIndex = new AtomicInteger(0);
	
	@SuppressWarnings({
			"unchecked", "rawtypes"
		})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_view, container, false);
		
		Bundle args = getArguments();
		// The bundle must be the one built by PageFragmentAdapter.addItem, which sets all three
		// keys.
		pageNum = args.getInt("pageNum");		
		pageUrl = args.getString("url");
		bgUrl = args.getString("bgurl");
		
		webView = (WebView) view.findViewById(R.id.webView);		
		webView.loadUrl(pageUrl);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);//啟用多重視窗
		
		// Hide the zoom buttons via reflection; failures are ignored
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Method getZoomButtonsControllerMethod = webView.getClass()
						.getMethod("getZoomButtonsController");
				ZoomButtonsController zoomButtonsController = (ZoomButtonsController) getZoomButtonsControllerMethod
						.invoke(webView);
				zoomButtonsController.getContainer().setVisibility(View.GONE);
			} else {
				Class[] args1 = new Class[] {boolean.class};
				Method displayZoomControls = webView.getSettings()
						.getClass().getMethod("setDisplayZoomControls", args1);
				displayZoomControls.invoke(webView.getSettings(), false);
				
				Method getZoomButtonsControllerMethod = webView.getClass()
						.getMethod("getZoomButtonsController",	args1);
				getZoomButtonsControllerMethod.invoke(webView, false);

				Method setDisplayZoomControls = webView.getSettings().getClass()
						.getMethod("setDisplayZoomControls", args1);
				setDisplayZoomControls.invoke(webView.getSettings(), false);
			}
		} catch (Exception e) {
		}
		
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "callJS");
		webView.setWebViewClient(new MyBrowser());
	    

		// decodeFile returns null for a missing or unreadable file, which leaves the image view
		// showing only its black background.
		Bitmap bitmap = BitmapFactory.decodeFile(bgUrl);
		bgView = new ImageView(getActivity());
		bgView.setImageBitmap(bitmap);
		bgView.setBackgroundColor(Color.BLACK);
		bgView.setLayoutParams(new FrameLayout.LayoutParams(Util.DeviceInfo.getCorrectWebViewWidth(), Util.DeviceInfo.getCorrectWebViewHeight()));

		layout = new FrameLayout(getActivity());
		layout.setLayoutParams(new FrameLayout.LayoutParams(Util.DeviceInfo.getCorrectWebViewWidth(), Util.DeviceInfo.getCorrectWebViewHeight()));
    	layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    	// Children draw in insertion order, so the transparent WebView sits above the background
    	// image, and both take their sizes from Util.DeviceInfo.
    	layout.addView(bgView);
		layout.addView(webView);
		
	    Util.LOG(LOG_TAG, "### bgurl:"+bgUrl);
	    
		return layout;
		
	}

    @Override
    public void onDestroy() {
	
	super.onDestroy();
	
	Util.LOG(LOG_TAG, "## onDestroy pageNum:" + pageNum);
	
    }
	
	public void callUnLoadPage(final int pageNum) {
		Util.LOG(LOG_TAG, "## callUnLoadPage pageNum:" + pageNum);
		// webView is set only in onCreateView, so calls made before the view exists are skipped,
		// and pageNum is only logged.
		if (webView != null) {
			webView.loadUrl("javascript:call_unload_page()");
		}
	}
	
	public void firstCallLoadPage(final int pageNum) {
		Util.LOG(LOG_TAG, "## firstCallLoadPage pageNum:" + pageNum);
		if (webView != null) {
			// Only this call passes the page number to the script, e.g. first_call_load_page(3).
			webView.loadUrl("javascript:first_call_load_page(" + pageNum + ")");
		}
	}

	public void callLoadPage(final int pageNum) {
		Util.LOG(LOG_TAG, "## callLoadPage pageNum:" + pageNum);
		if (webView != null) {
			webView.loadUrl("javascript:call_load_page()");
		}
	}
    
	public boolean callScroll(int x, int y) {
		// For the fifth request this sends checkScroll(5, x, y) and then waits up to 1000 ms for
		// the answer filed under 5.
		scrollIndex = evalJsIndex.incrementAndGet();
	    webView.loadUrl("javascript:checkScroll(" + scrollIndex +", " + x + "," + y + ")");
	    Util.LOG(LOG_TAG, "# callScroll scrollIndex:" + scrollIndex);
	    return waitForJsReturnValue(scrollIndex, 1000);
	}

	// Blocks until the page reports the scroll check result or the timeout passes
	private boolean waitForJsReturnValue(int jsReturnValueIndex, int nMillis) {
		long startTime = System.currentTimeMillis();
		long waited = 0;
		while (waited <= nMillis) {
			synchronized (jsReturnValueLock) {
				// remove() reads and consumes the answer, so each index is answered once, and the
				// string is discarded in favour of the boolean set by checkScrollResult.
				String result = jsReturnValues.remove(jsReturnValueIndex);
				if (result != null) {
					return mScrollLockValue;
				}
				// After an early wakeup the remaining time is recomputed, so a thread woken at 300
				// ms waits 700 ms more.
				long toWaitFor = nMillis - (System.currentTimeMillis() - startTime);
				if (toWaitFor > 0) {
					try {
						jsReturnValueLock.wait(toWaitFor);
					} catch (InterruptedException e) {
						// An interrupt ends the wait early and falls through to return the last
						// known value.
						break;
					}
				} else {
					break;
				}
			}
			waited = System.currentTimeMillis() - startTime;
		}

		Util.LOG("MyActivity", "## Giving up; waited " + (nMillis / 1000) + "sec for return value " + jsReturnValueIndex);
		return mScrollLockValue;
	}

	private void processJsReturnValue(int jsReturnValueIndex, String value) {
		synchronized (jsReturnValueLock) {
			jsReturnValues.put(jsReturnValueIndex, value);
			// notifyAll wakes the thread blocked in waitForJsReturnValue so it can look up its
			// index again.
			jsReturnValueLock.notifyAll();
		}
	}
	
	private class MyBrowser extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, 
		    String failingUrl) {
		      
		    // Errors for sub-resources are ignored, and only a failure of the page's own URL
		    // replaces the content with an empty document.
		    if(!pageUrl.equals(failingUrl)) {
		        return;
		    }
		    view.loadData("", "text/html", "UTF-8");
		}
		

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isPageContent(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Util.LOG(LOG_TAG, "## no activity for url:" + url);
				}
			}
			// Always true, so the WebView never follows a link by itself: same-origin URLs are
			// loaded explicitly, and anything else goes to an ACTION_VIEW intent, which is only
			// logged if no app handles it.
			return true;
		}

		// Links with the same scheme and host as the page stay in the view
		private boolean isPageContent(String url) {
			if (url == null || pageUrl == null) {
				return false;
			}
			Uri target = Uri.parse(url);
			Uri base = Uri.parse(pageUrl);
			String scheme = target.getScheme();
			if (scheme == null || !scheme.equalsIgnoreCase(base.getScheme())) {
				return false;
			}
			String host = target.getHost() == null ? "" : target.getHost();
			String baseHost = base.getHost() == null ? "" : base.getHost();
			return host.equalsIgnoreCase(baseHost);
		}
		
	}
	
	public class MyJavaScriptInterface {
		
		/**
		 * Built during onCreateView on the UI thread, so posted runnables run there and may touch
		 * views and start activities.
		 */
		private Handler mHandler = new Handler();
		
		public void callAndroid(final String mode, final String value) {

			mHandler.post(new Runnable() {
				@SuppressWarnings({
						"unchecked", "rawtypes"
					})
				@Override
				public void run() {
					Util.LOG(LOG_TAG, "## callAndroid mode" + mode + " value:" + value);
					if (mode.equals("ly_outer_link")) { // ly_outer_link
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Util.LOG(LOG_TAG, "## no activity for url:" + value);
						}
					} else if (mode.equals("ly_inner_link")) { // ly_inner_link
						webPager.PageMove(Integer.parseInt(value));				
					} else if (mode.equals("ly_hidden_link")) { //ly_hidden_link
						// The hidden page loads in this same WebView, with the background image
						// and colours swapped for it.
						String hiddenUrl = "file://"+Conf.ROOT_PATH+"/"+value;
					
						bgView.setImageResource(R.drawable.bg_intro);
						bgView.setBackgroundColor(0x99000000);
						webView.setBackgroundResource(R.drawable.bg);
						
						webView.loadUrl(hiddenUrl);
						
					} else if (mode.equals("ly_media")) { // ly_media
						String videoUrl = Conf.ROOT_PATH+"/"+value;

						Intent intent = new Intent(webPager.getBaseContext(), MoviePlayerActivity.class);
						intent.putExtra("url", videoUrl);
						startActivity(intent);												
					} else if(mode.equals("start_page")) {
					    Util.LOG(LOG_TAG, "## start_page pageNum:" + pageNum + " value:" + value);
					    // start_page means the page reports it is ready and is answered with
					    // call_load_page, while unknown modes are ignored.
					    callLoadPage(pageNum);
					}
				}
			});
		}

		
		public void checkScrollResult(final String mode, final String value) {
		    
		    // "0" means the page does not claim the gesture, and any other string sets the lock,
		    // while mode is ignored.
		    if (value.equals("0")) {
			    mScrollLockValue = false;
	        }
	        else {
			    mScrollLockValue = true;
	        }
	        Util.LOG(LOG_TAG, "# checkScrollResult mScrollLockValue:" + mScrollLockValue);
		    // Unlike callAndroid, this runs directly on the bridge's calling thread rather than
		    // through mHandler, and the answer is filed under the current scrollIndex, not an
		    // index sent by the page.
		    processJsReturnValue(scrollIndex, value);
	    }
	    
	}   

}
