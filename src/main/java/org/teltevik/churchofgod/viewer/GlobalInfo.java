package org.teltevik.churchofgod.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.bean.PageList;

/**
 * Static holder shared by the whole viewer: storage paths, the current book and page, and device
 * and content metrics. Every field is global, so a value set by one screen is seen by all others.
 */
public class GlobalInfo {
	public static final int BACK_FROM_MOVIE_ACTIVITY = 0;
	public static final int BACK_FROM_GOOGLE_MAP_ACTIVITY = 1;
	public static final int BACK_FROM_BOOKMARK_ACTIVITY = 2;
	public static final int BACK_FROM_PREVIEW_ACTIVITY = 3;

	public static final String IMAGE_THUMBNAIL_FOLDER = "thumbnail_image.cache";
	public static boolean TOGGLE_ALL_CONTENTS = false;

	static String TAG = "GlobalInfo";
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static String ROOT_NAME = "/.nh.babylon";
	public static String OLD_ROOT_NAME = "/selfebook";
	/**
	 * Built once when the class loads, so later changes to SDCARD_PATH or ROOT_NAME do not update
	 * ROOT_PATH.
	 */
	public static String ROOT_PATH = SDCARD_PATH + ROOT_NAME;
	public static String OLD_ROOT_PATH = SDCARD_PATH + OLD_ROOT_NAME;

	public static String CUR_BOOK_NAME = "";
	public static String BOOK_ROOT = "";
	public static String LANGUAGE_TYPE = "";
	public static String APP_ID = "";

	public static boolean IamEditor = true;

	public static PageList CUR_PAGE;

	public static int networkStateCode;

	/**
	 * 초기 GlobalInfo Setter<br>
	 * Application 시작시에만 적용하면됨.
	 * @param ctx
	 * @param res
	 */
	public static void setGlobalInfo(Context ctx, Resources res) {
		// Must run first: caculatePortrait divides by DEVICE_WIDTH and DEVICE_WIDTH_INCH, which
		// are set here.
		DeviceInfo.prepareDeviceInfomartion(ctx);
		// -1 selects the default 768x1024 content size.
		DeviceInfo.caculatePortrait(-1, -1);
	}

	/**
	 * 현재 컨텐츠의 페이지 목록을 보관한다.
	 */
	public static class CurContentInfo {
		public static ArrayList<PageList> pages;
		public static ArrayList<PageList> hiddenPages;

		/**
		 * Only non-empty lists are cleared and set to null; an empty list stays non-null.
		 */
		public static void recycle() {
			if (hiddenPages != null && hiddenPages.size() != 0) {
				hiddenPages.clear();
				hiddenPages = null;
			}
			if (pages != null && pages.size() != 0) {
				pages.clear();
				pages = null;
			}
		}
	}

	public static class NewPageUtil {
		private static String KIND_OF_FILE, FILE_NAME_URI;

		public static String getWebEventFileNameOrURL() {
			return FILE_NAME_URI;
		}

		public static String getKindOfWebEvent() {
			return KIND_OF_FILE;
		}

		/**
		 * PageList 객체에서 컨텐츠 이미지의 위치를 획득한다.
		 * @param page1
		 * @return
		 */
		public static String getFolderFullPath(PageList page1) {
			return page1.getImageUrls();
		}

		/**
		 * PageList 객체에서 컨텐츠 HTML의 위치를 획득한다.
		 * @param page1
		 * @return
		 */
		public static String getHtmlFilePath(PageList page1) {
			return page1.getHtmlUrls();
		}

		/**
		 * 파라미터로 전달받은 경로를 '|'로 분리하여, 파일 종류와 파일 이름(또는 주소)을 구한다.
		 * @param fileNameOrURI
		 */
		public static void extractGivenURI(String fileNameOrURI) {
			// split takes a regex, so the bar is escaped. Trailing empty parts are dropped, so
			// "a|b|" gives two parts. Input needs at least one '|', or the else branch indexes
			// past the array.
			String tempString[] = fileNameOrURI.split("\\|");
			// Example: "x|pdf" sets only the kind and keeps the previous FILE_NAME_URI.
			// "x|f.html|web" sets name "f.html" and kind "web".
			if(tempString.length == 2) {
				KIND_OF_FILE = tempString[1];
			} else {
				FILE_NAME_URI = tempString[1];
				KIND_OF_FILE = tempString[2];
				FILE_NAME_URI = FILE_NAME_URI.replaceFirst("|./\0", "");
			}
		}

		public static Bitmap loadBitmap(PageList mPageList) {
			String imageFilePath = getFolderFullPath(mPageList);
			Log.i(TAG, "imageFilePath : "+imageFilePath); // debug
			Bitmap b = null;
			// Returns null if the file cannot be opened or decoded.
			try {
				FileInputStream fs = new FileInputStream(imageFilePath);
				BitmapFactory.Options bo = new BitmapFactory.Options();
				bo.inPreferredConfig = Bitmap.Config.RGB_565;
				b = BitmapFactory.decodeFileDescriptor(fs.getFD());
				fs.close();
			} catch (IOException e) {e.printStackTrace();}
			return b;
		}

		/**
		 * 응용프로그램 베이스에 해당되는 xml의 경로를 리턴합니다.
		 * @return 리턴할 경로이름입니다.
		 */
		public static String getBaseXmlPath() {
			// An empty BOOK_ROOT gives ROOT_PATH + "//iPadPageInfo.xml".
			return ROOT_PATH + "/" + BOOK_ROOT + "/" + "iPadPageInfo.xml";
		}

		/**
		 * Preview 에 대한 xml의 경로를 리턴합니다.
		 * @return 리턴할 경로이름입니다.
		 */
		public static String getPreviewXmlPath() {
			return ROOT_PATH + "/" + BOOK_ROOT + "/" + "previewInfo.xml";
		}

		/**
		 * Title 에 대한 xml의 경로를 리턴합니다.
		 * @return 리턴할 경로이름입니다.
		 */
		public static String getTitleXmlPath() {
			return ROOT_PATH+"/"+BOOK_ROOT + "/" + "titleInfo.xml";
		}

		/**
		 * <b>Thumbnail</b> 이 저장될 경로를 리턴합니다.
		 * @return 저장된 경로
		 */
		public static String getThumbPath() {
			String base = GlobalInfo.ROOT_PATH+"/thumb";
			File file = new File(base);
			// mkdir creates only the last level, so ROOT_PATH must already exist; the result is
			// not checked.
			if (!file.exists()) file.mkdir();
			return base;
		}

		/**
		 * 히스토리에 대한 xml의 경로를 리턴합니다.
		 * @return 리턴할 경로이름입니다.
		 */
		public static String getBookHistoryXml() {
			// Calling getThumbPath also creates the thumb folder as a side effect.
			return getThumbPath()+"/selfBookHistory.xml";
		}
	}

	/**
	 * 현재 단말에 대한 정보를 처리하는 Static 클래스입니다.<br>
	 * 단말의 Density, Resolution 등의 특정을 설정하고, 이를 바탕으로 Scale 등을 처리합니다.
	 *
	 */
	public static class DeviceInfo {
		private static int DEVICE_WIDTH;	// 단말의 크기
		private static int DEVICE_HEIGHT;	// 단말의 Height
		private static int contentDpi;	// WebView Content 과의 Density 차이
		private static double DEVICE_WIDTH_INCH, DEVICE_HEIGHT_INCH;

		private static float widthScale, heightScale;	// 컨텐츠와 단말의 비율을 설정하기 위한 변수
		private static int initWebViewScale;			// 설정될 초기 WebView Scale

		private static int WEBVIEW_WIDTH, WEBVIEW_HEIGHT;	// WebView 객체에 지정될 Width / Height

		// Land Scape
		private static float widthScaleLand, heightScaleLand;
		private static int initWebViewScaleLand;

		private static int WEBVIEW_WIDTH_LAND, WEBVIEW_HEIGHT_LAND;

		private static int contentDpiLand;

		private static int curContWidth, curContHeight;	// Content 의 Portrait height / width
		private static int curContWidthLand, curContHeightLand;	// Content 의 Landscape height / width

		/**
		 * Device(단말)에 대한 초기 설정을 한다.
		 * @param ctx
		 */
		public static void prepareDeviceInfomartion(Context ctx) {
			Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// These follow the orientation at the time of the call, so the portrait and landscape
			// formulas assume a portrait call.
			DEVICE_WIDTH = display.getWidth();
			DEVICE_HEIGHT = display.getHeight();

			// Physical size in inches, e.g. 720 px / 320 xdpi = 2.25.
			DEVICE_WIDTH_INCH = (double) metrics.widthPixels / metrics.xdpi;
			DEVICE_HEIGHT_INCH = (double) metrics.heightPixels / metrics.ydpi;
		}

		/**
		 * 컨텐츠와 단말의 비율의 차이를 통해, 컨텐츠와 단말의 적합한 비율을 계산한다.<br>
		 * width / height 중 기준이 되는 쪽을 고려하여 width / height 를 계산한다.
		 *
		 * @param contentWidth	컨텐츠 넓이
		 * @param contentHeight	컨텐츠 높이
		 */
		public static void caculatePortrait(int contentWidth, int contentHeight) {
			// 세로일 경우
			contentWidth = (contentWidth == -1)? 768: contentWidth ;
			contentHeight = (contentHeight == -1)? 1024: contentHeight ;
			curContWidth = contentWidth;
			curContHeight = contentHeight;

			// Example: 768x1024 content on a 720x1280 device gives ratio 0.75, WebView 720x960,
			// scales 0.9375 and 1.25, and initWebViewScale 93 (percent, truncated).
			double webViewRatio = (double) contentWidth/contentHeight;
			WEBVIEW_HEIGHT = (int) (DEVICE_WIDTH/webViewRatio);
			WEBVIEW_WIDTH = DEVICE_WIDTH;

			double widthRatio = (double) DEVICE_WIDTH/contentWidth;
			double heightRatio = (double) DEVICE_HEIGHT/contentHeight;
			widthScale = (float) widthRatio;
			heightScale = (float) heightRatio;
			initWebViewScale = (int)(Math.min(widthRatio, heightRatio)*100);

			// Example: 768 / 2.25 inch gives contentDpi 341.
			contentDpi = Double.valueOf((contentWidth/DEVICE_WIDTH_INCH)).intValue();
			Util.LOG("DeviceInfo", "contentDpi:"+contentDpi);
		}

		/**
		 * 컨텐츠와 단말의 비율의 차이를 통해, 컨텐츠와 단말의 적합한 비율을 계산한다.<br>
		 * width / height 중 기준이 되는 쪽을 고려하여 width / height 를 계산한다.
		 * 가로일경우
		 *
		 * @param contentWidth	컨텐츠 넓이
		 * @param contentHeight	컨텐츠 높이
		 */
		public static void caculateLandscape(int contentWidth, int contentHeight) {
			// -1 is always below DEVICE_WIDTH, so the -1 defaults only ever apply in this branch.
			// DEVICE_WIDTH is the portrait short side, used here as the landscape height.
			if(contentHeight < DEVICE_WIDTH) {
				contentWidth = (contentWidth == -1)? 768: contentWidth;
				contentHeight = (contentHeight == -1)? 1024: contentHeight;
				curContWidthLand = contentWidth;
				curContHeightLand = contentHeight;

				Double contentRatio = Double.valueOf(contentWidth)
							/ Double.valueOf(contentHeight);
				// Example: 1024x768 content with a 720 device width gives ratio 1.333 and a
				// WebView of 960x720.
				WEBVIEW_WIDTH_LAND = Double.valueOf((DEVICE_WIDTH*contentRatio)).intValue();
				WEBVIEW_HEIGHT_LAND = DEVICE_WIDTH;

				Double widthTemp = Double.valueOf(DEVICE_HEIGHT)/Double.valueOf(curContWidthLand);
				widthScaleLand = widthTemp.floatValue();

				Double heightTemp = Double.valueOf(DEVICE_WIDTH)/Double.valueOf(curContHeightLand);
				heightScaleLand = heightTemp.floatValue();

				initWebViewScaleLand =
						Double.valueOf(Math.min(
								widthTemp.doubleValue(),
								heightTemp.doubleValue())
							*100.0).intValue();
			} else {
				// Equal width and height leave the landscape WebView size unchanged. This branch
				// also keeps the old curContWidthLand and curContHeightLand.
				if(contentHeight > contentWidth) {
					WEBVIEW_WIDTH_LAND = DEVICE_WIDTH;
					WEBVIEW_HEIGHT_LAND = DEVICE_WIDTH;
				} else if(contentHeight < contentWidth) {
					WEBVIEW_WIDTH_LAND = contentWidth;
					WEBVIEW_HEIGHT_LAND = DEVICE_WIDTH;
				}

				// Copies the portrait scale, so caculatePortrait must have run before this.
				initWebViewScaleLand = initWebViewScale;
			}

			// Portrait 컨텐츠 넓이를 단말 높이(inch)로 나누어 계산한다.
			Double dpiLand = Double.valueOf(curContWidth/DEVICE_HEIGHT_INCH);
			contentDpiLand = dpiLand.intValue();
		}

		/**
		 * Page 첫 화면에 보여질 WebView 의 Scale 를 가져온다.
		 * @return
		 */
		public static int getInitWebViewScale() {
			return initWebViewScale;
		}

		public static int getInitWebViewScaleLand() {
			return initWebViewScaleLand;
		}

		/**
		 * Page 첫 화면에 보여질 WebView 의 Width Scale 를 가져온다.
		 * @return
		 */
		public static float getWidthFloatScale() {
			return widthScale;
		}

		/**
		 * Page 첫 화면에 보여질 WebView 의 Height Scale 를 가져온다.
		 * @return
		 */
		public static float getHeightFloatScale() {
			return heightScale;
		}

		/**
		 * WebView 객체의 가로(Width) 길이
		 * @return
		 */
		public static int getCorrectWebViewWidth() {
			return WEBVIEW_WIDTH;
		}

		/**
		 * WebView 객체의 세로(Height) 길이
		 * @return
		 */
		public static int getCorrectWebViewHeight() {
			return WEBVIEW_HEIGHT;
		}

		public static float getWidthScaleLand() {
			return widthScaleLand;
		}

		public static float getHeightScaleLand() {
			return heightScaleLand;
		}

		public static int getCorrectWebViewWidthLand() {
			return WEBVIEW_WIDTH_LAND;
		}

		public static int getCorrectWebViewHeightLand() {
			return WEBVIEW_HEIGHT_LAND;
		}

		/**
		 * Get DPI in a Portrait Mode
		 *
		 * @return dpi	HTML Content 에 출력될 DPI를 가져옵니다.<br>
		 * 단말의 넓이가 컨텐츠의 넓이보다 크면 컨텐츠의 DPI를,
		 * 그게 아닐 경우 "device-dpi" 를 리턴한다.
		 */
		public static String getCorrectPortraitDpiString() {
			String dpiString = "device-dpi";
			// The numeric DPI is used only when the device is wider than the content. Otherwise
			// the page keeps "device-dpi".
			if(DEVICE_WIDTH > curContWidth)
				dpiString = String.valueOf(contentDpi);
			return dpiString;
		}

		public static String getCorrectLandscapeDpiString() {
			String dpiString = "device-dpi";
			// DEVICE_HEIGHT serves as the landscape width and is compared with the portrait
			// content width.
			if(DEVICE_HEIGHT > curContWidth)
				dpiString = String.valueOf(contentDpiLand);
			return dpiString;
		}

	}

}// :~
