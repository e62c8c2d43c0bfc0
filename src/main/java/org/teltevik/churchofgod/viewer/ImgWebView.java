/*
 * A WebView for viewing content pages. setup() first fills GlobalInfo's device metrics, then
 * applies the resulting scale as the initial zoom and configures settings, clients and zoom
 * controls by Android version. ViewerClient hides the view while a navigation loads and shows it
 * again when the page finishes. setPageList stores the page and clears the NRect mask.
 */
package org.teltevik.churchofgod.viewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

import org.teltevik.churchofgod.Common.NRect;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.R;
import org.teltevik.churchofgod.bean.PageList;

public class ImgWebView extends WebView {
	private WebView mWebView;
	private NRect mMask;
	private FragmentActivity mParent;
	private Context mContext;

	private PageList mPageList;

	public ImgWebView(Context context) {
		super(context);
		this.mWebView = this;
		this.mMask = NRect.getInstance();

		mContext = context;
	}

	public ImgWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mWebView = this;
		this.mMask = NRect.getInstance();

		mContext = context;
	}

	public ImgWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mWebView = this;
		this.mMask = NRect.getInstance();

		mContext = context;
	}

	public ImgWebView(FragmentActivity fragmentActivity) {
		super(fragmentActivity);
		this.mWebView = this;
		this.mMask = NRect.getInstance();

		// This constructor stores the activity in mParent and leaves mContext unset.
		mParent = fragmentActivity;
	}

	public void setup() {
		// Must run before setInitialScale, which reads the scale computed for 768x1024 content.
		// For example, on a 1080x1920 device, min(1080/768, 1920/1024) = 1.40625 becomes 140.
		GlobalInfo.setGlobalInfo(getContext(), getResources());

		setInitialScale(GlobalInfo.DeviceInfo.getInitWebViewScale());

	    setBackgroundColor(Color.TRANSPARENT);

        getSettings().setLoadsImagesAutomatically(true);

        getSettings().setAllowFileAccess(true);

        getSettings().setJavaScriptEnabled(true);

        getSettings().setLoadWithOverviewMode(true);

        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        setWebViewClient(new ViewerClient());

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        getSettings().setUseWideViewPort(true);

        getSettings().setLightTouchEnabled(true);

        getSettings().setDomStorageEnabled(true);

        getSettings().setSupportMultipleWindows(true);

        setWebChromeClient(new WebChromeClientClass());

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setVerticalScrollbarOverlay(true);
        setScrollbarFadingEnabled(true);

		try {
			// Below Honeycomb the zoom buttons are hidden through reflection. Above Jelly Bean
			// built-in zoom is enabled with FAR density and single-column layout. SDK 15 and 16
			// fix text zoom at 100. Every later branch calls setDisplayZoomControls(false)
			// reflectively.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Method m = getClass().getMethod("getZoomButtonsController");
				ZoomButtonsController z = (ZoomButtonsController) m.invoke(this);
				z.getContainer().setVisibility(View.GONE);
			} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
				getSettings().setSupportZoom(true);
				getSettings().setBuiltInZoomControls(true);
				getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

				getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class)
					.invoke(getSettings(), false);
			} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				getSettings().setTextZoom(100);
				getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class)
					.invoke(getSettings(), false);
			} else {
				getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class)
					.invoke(getSettings(), false);
			}
		} catch (Exception e) {
			// A failed reflective call is only printed, so the settings after it in that branch
			// are skipped while earlier ones stay applied.
			e.printStackTrace();
		}
	}

	public void setPageList(PageList pl) throws Exception {
		mPageList = pl;
		// Runs on every page change, so anything the mask held for the previous page is dropped.
		mMask.clear();
	}

	private void animate(final WebView w) {
		w.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_fade));
	}

	public class ViewerClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.LOG("### shouldOverrideUrlLoading URL : ", url);
			// Returning false lets this WebView load the URL itself, and it stays hidden until
			// onPageFinished.
			view.setVisibility(View.GONE);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Util.LOG("### onPageFinished URL : ", url);
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
	}

	public class WebChromeClientClass extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// requestedOrientation is dropped; the two-argument super overload is called.
			super.onShowCustomView(view, callback);
		}
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
		}
	}

}
