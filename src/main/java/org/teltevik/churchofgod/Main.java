/*
 * Main screen of an e-book library: it loads the book and banner catalogue from project.xml under
 * Conf.ROOT_PATH, shows rotating banners, and lays books out in a grid. Each grid cell decides
 * from the files on disk and a stored version whether its book can be opened, must be downloaded
 * or needs an update. Touching a book records selectIndex, which the download dialog, DownloadFile
 * result handling and the unzip thread all read later. The unzip and storage-move steps run on
 * worker threads that share the dialog field. When either finishes, the activity restarts itself
 * so the grid is rebuilt from fresh state.
 */
package org.teltevik.churchofgod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;

import org.teltevik.churchofgod.Common.Common;
import org.teltevik.churchofgod.Common.Conf;
import org.teltevik.churchofgod.Common.MarketVersionChecker;
import org.teltevik.churchofgod.Common.Util;
import org.teltevik.churchofgod.viewer.ViewPagerFragment;

public class Main extends Activity {
	private String LOG_TAG = "### Main ###";

	ProgressDialog dialog;

	/**
	 * Static, so it outlives this activity instance; setMainList replaces it with a filtered copy
	 * and the adapter, touch handlers and worker threads all read whatever list is current.
	 */
	private static MainList mainList;
	BookListAdapter bookListAdapter;
	private GridView bookList;

	private ImageButton bt_reload;
	private ImageButton bt_sd;
	private ImageButton bt_banner;
	private ImageButton bt_lang;
	private ImageButton bt_lang_kor;
	private ImageButton bt_lang_eng;
	private ViewFlipper viewFlipperBanner;

	private String ebookSeq;
	private boolean del_flag = false;
	private ImageButton bt_delete;

	/**
	 * One entry per listed book, set by getView and read by the cover touch handler to choose
	 * between the update path and the open/download path.
	 */
	private boolean[] update_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		bt_reload = (ImageButton) findViewById(R.id.bt_reload);
		bt_sd = (ImageButton) findViewById(R.id.bt_sd);
		bt_delete = (ImageButton) findViewById(R.id.bt_delete);
		bt_lang = (ImageButton) findViewById(R.id.bt_lang);
		bt_lang_kor = (ImageButton) findViewById(R.id.bt_lang_kor);
		bt_lang_eng = (ImageButton) findViewById(R.id.bt_lang_eng);
		bt_banner = (ImageButton) findViewById(R.id.bt_banner);
		viewFlipperBanner = (ViewFlipper) findViewById(R.id.viewFlipperBanner);

		bt_lang_kor.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
		bt_lang_eng.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
		bt_reload.setOnTouchListener(touchListener);
		bt_sd.setOnTouchListener(touchListener);
		bt_delete.setOnTouchListener(touchListener);
		bt_lang.setOnTouchListener(touchListener);
		bt_lang_kor.setOnTouchListener(touchListener);
		bt_lang_eng.setOnTouchListener(touchListener);
		bt_banner.setOnTouchListener(touchListener);

		// Runs before setMainList and the banner loop, which build their file paths from Conf
		// fields.
		Conf.setSdPath(getBaseContext());


		Display di = getWindowManager().getDefaultDisplay();
		int w = di.getWidth();
		// Default flipper height when there are no banners; for a 768-pixel-wide display this
		// gives 234. Any banner overwrites it in the loop below.
		int h = w * 234 / 768;

		bookList = (GridView) findViewById(R.id.bookList);
		int padding = w / 30;
		bookList.setPadding(padding, 0, padding, 0);
		// Created before setMainList fills mainList; getCount returns 0 while the static list is
		// still null.
		bookListAdapter = new BookListAdapter(this);

		setMainList(Conf.LANGUAGE);

		Util.DeviceInfo.prepareDeviceInfomartion(getApplicationContext());
		Util.DeviceInfo.caculatePortrait(768, 1024);


		// The SD-storage button is hidden when no microSD directory is reported.
		if (Util.getMicroSDCardDirectory(getBaseContext()).equals("")) {			
			bt_sd.setVisibility(View.GONE);
		}

		int idx=0;
		
		for (idx = 0; idx < mainList.getBannerSeq().size(); idx++) {

			ImageButton iBtnTmp = new ImageButton(getBaseContext());
			iBtnTmp.setBackgroundColor(Color.TRANSPARENT);

			// Captured as final so each banner's listener opens the URL of its own row rather than
			// the loop's last value.
			final int index = idx;


			Bitmap bmImg = BitmapFactory.decodeFile(Conf.FILES_PATH + "banner/" + mainList.getBannerImg().get(index));
			w = di.getWidth();
			// Keeps the image's aspect ratio at full display width: a 768x200 image on a 1080-wide
			// display gives h = 1080 * 200 / 768 = 281.
			h = w * bmImg.getHeight() / bmImg.getWidth();
			iBtnTmp.setImageBitmap(Bitmap.createScaledBitmap(bmImg, w, h, true));

			iBtnTmp.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:

						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainList.getBannerUrl().get(index)));
						startActivity(myIntent);

						break;
					}
					// Returning false leaves the rest of the touch handling to the button itself.
					return false;
				}
			});

			viewFlipperBanner.addView(iBtnTmp);
		}

		// Uses the w and h of the last banner, so the flipper is sized for that image (or for the
		// default when the list is empty).
		RelativeLayout.LayoutParams vfLP = new RelativeLayout.LayoutParams(w, h);
		viewFlipperBanner.setLayoutParams(vfLP);
		viewFlipperBanner.setMinimumHeight(h);

		viewFlipperBanner.startFlipping();	

		// Checks the market version on every launch; the prompt appears only when the versions
		// differ.
		apkUpdate(this);    
	}

	private void setMainList(String Language) {
		// Always re-reads the catalogue from disk, so the filter is applied to the full list and
		// not to a previously filtered one.
		mainList = Common.getXMLMainList(new File(Conf.ROOT_PATH + "project.xml"));

		MainList MainListTmp = new MainList();

		int row;
		// Banners are copied without filtering; all of them survive a language change.
		for(row = 0; row < mainList.getBannerSeq().size(); row++) {
			MainListTmp.setBannerSeq(mainList.getBannerSeq().get(row));
			MainListTmp.setBannerImg(mainList.getBannerImg().get(row));
			MainListTmp.setBannerUrl(mainList.getBannerUrl().get(row));
			MainListTmp.setBannerExp(mainList.getBannerExp().get(row));
		}

		for(row = 0; row < mainList.getEbookSeq().size(); row++) {
			Util.LOG(LOG_TAG, "" + mainList.getEbookSeq().get(row));

			// A book is kept when its language matches or the filter is "ALL", and only when its
			// status is "30"; every other row is dropped before the grid sees it.
			if(mainList.getEbookLan().get(row).equals(Language) || Language.equals("ALL")) {

				if(mainList.getEbookSta().get(row).equals("30")) {
					MainListTmp.setEbookSeq(mainList.getEbookSeq().get(row));
					MainListTmp.setEbookNam(mainList.getEbookNam().get(row));
					MainListTmp.setEbookImg(mainList.getEbookImg().get(row));
					MainListTmp.setEbookSta(mainList.getEbookSta().get(row));
					MainListTmp.setEbookLan(mainList.getEbookLan().get(row));
					MainListTmp.setEbookVer(mainList.getEbookVer().get(row));
					MainListTmp.setEbookPage(mainList.getEbookPage().get(row));					
					MainListTmp.setEbookZip(mainList.getEbookZip().get(row));
				}
			}
		}

		// The filtered copy replaces the static list, so positions in the grid match indexes into
		// this new list.
		mainList = MainListTmp;

		setList();
	}

	private void setList() {

		bookListAdapter.notifyDataSetChanged();
		bookList.setAdapter(bookListAdapter);

		bookList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ebookSeq = mainList.getEbookSeq().get(position);
			}
		});

		// Reallocated to the new book count after the adapter is set. The views are built in a
		// later layout pass, so the array exists before getView writes to it.
		update_flag = new boolean[mainList.getEbookSeq().size()];
	}

	/**
	 * Index of the last touched book cover; the dialogs, the download and the unzip thread use it
	 * to find the book.
	 */
	private int selectIndex;

	/**
	 * Positive choice of the download dialog; the screen is kept on while the download activity
	 * runs.
	 */
	private OnClickListener downloadData = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			downloadFile();
		}
	};

	private OnClickListener showEbook = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// A book counts as installed when its folder holds js/common.js; when this file is
			// absent, cancelling does nothing.
			File ebook = new File(Conf.ROOT_PATH + mainList.getEbookSeq().get(selectIndex) + "/js/common.js");
			if(ebook.exists() == true) {
				Intent intent = new Intent(getBaseContext(), ViewPagerFragment.class);
				intent.putExtra("pageFile", mainList.getEbookPage().get(selectIndex));
				startActivity(intent);
			}
		}
	};

	/**
	 * Resolves the name against the canonical root and accepts it only if the result is the root
	 * itself or lies below it. For example, "../x" resolves outside and is rejected. An
	 * IOException is treated as a rejection.
	 */
	private static boolean isInsideRoot(String name) {
		try {
			File base = new File(Conf.ROOT_PATH).getCanonicalFile();
			String target = new File(base, name).getCanonicalPath();
			return target.equals(base.getPath()) || target.startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void downZipfile() { 
		// The book sequence becomes a folder name, so it is checked before any directory is
		// created.
		if (!isInsideRoot(mainList.getEbookSeq().get(selectIndex))) {
			return;
		}
		String fname = Conf.ROOT_PATH + mainList.getEbookSeq().get(selectIndex) + "/";
		// Creates the book's folder before the dialog so the download has a target directory.
		new File(fname).mkdirs();

		AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
		ad2.setTitle( getApplicationContext().getString(R.string.downZipfile_title) );
		ad2.setMessage( getApplicationContext().getString(R.string.downZipfile_message) );

		ad2.setPositiveButton(getApplicationContext().getString(R.string.message_download), downloadData);
		// Cancelling falls back to opening whatever copy of the book is already installed.
		ad2.setNegativeButton(getApplicationContext().getString(R.string.message_cancel), showEbook);

		ad2.show();
	}

	public void downloadFile() {

		String tmpFileNm = mainList.getEbookZip().get(selectIndex);
		// The zip name is used both as a file name under the root and as part of the download URL.
		if (!isInsideRoot(tmpFileNm)) {
			return;
		}
		// The download URL is the APPDATA_PATH prefix plus the zip name; the target folder is the
		// root.
		String downFileNm =  Conf.APPDATA_PATH + tmpFileNm;

		String filePath = Conf.ROOT_PATH + "/";

		Intent intent = new Intent().setClass(this, org.teltevik.churchofgod.Common.DownloadFile.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("fileName", tmpFileNm);
		intent.putExtra("downloadUrl", downFileNm);

		// Request code 1 marks a book download; onActivityResult unzips on success.
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Filled from the DownloadFile result and then read by the unzip thread.
	 */
	String downloadResult = "";
	String downloadFilePath = "";
	String downloadFileName = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	

		Util.LOG(LOG_TAG, "resultCode:" + resultCode);

		// Only a "success" result from the book download leads to extraction; any other outcome
		// leaves the zip unprocessed.
		if (resultCode == RESULT_OK && requestCode == 1) {
			downloadResult = data.getStringExtra("downloadResult");

			downloadFilePath = data.getStringExtra("downloadFilePath");
			downloadFileName = data.getStringExtra("downloadFileName");

			if (downloadResult.equals("success")) {
				unzip();
			}
		}
		else if(resultCode==RESULT_OK && requestCode == 2) {
			downloadResult = data.getStringExtra("downloadResult");
			if (downloadResult.equals("success")) {
				File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/churchofgod.apk");

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");     
				startActivity(intent);
				finish();
			}
		}
	}

	private void unzip() {
		// The progress dialog stays up until the worker thread dismisses it.
		dialog = ProgressDialog.show(this, "", getBaseContext().getString(R.string.alert_unzip), true);
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				Util.LOG(LOG_TAG, "downloadFilePath:" + downloadFilePath);
				Util.LOG(LOG_TAG, "downloadFilePath+downloadFileName:" + downloadFilePath+downloadFileName);

				// Extracts the archive into its own folder.
				boolean unzipped = Util.unzip(downloadFilePath + downloadFileName, downloadFilePath);
				File f = new File(downloadFilePath + downloadFileName);
				// The archive is deleted whether or not extraction succeeded.
				f.delete();

				dialog.dismiss();

				// The installed version is recorded only after a successful extraction, so a
				// failed unzip leaves the book without a stored version.
				if (unzipped) Common.insertEbook(getBaseContext(), mainList.getEbookSeq().get(selectIndex), mainList.getEbookVer().get(selectIndex));

				// Relaunches Main and finishes this instance so the grid is rebuilt with the new
				// install state.
				Intent myIntent = new Intent(getBaseContext(), Main.class);
				startActivity(myIntent);    			
				finish();
			}
		});
		th.start();

	}

	private void DeleteEbook(String ebookSeq) {
		Common.deleteEbook(ebookSeq);
		// Deleting one book ends delete mode: the flag is cleared and the icon reset before the
		// list is rebuilt.
		del_flag = false;
		bt_delete.setImageResource(R.drawable.bt_delete);

		Toast.makeText(getApplicationContext(), getString(R.string.alert_deletefile), Toast.LENGTH_SHORT).show();    		

		setList();	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is fully handled by Util.shutdown, whose result decides whether the
			// event counts as consumed.
			return Util.shutdown(this);		
		}        
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the toolbar buttons. On press it greys the touched button and on release it clears
	 * the tint and runs that button's action. The three language buttons are greyed together.
	 */
	private OnTouchListener touchListener  = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.bt_reload:
					bt_reload.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				case R.id.bt_sd:
					bt_sd.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				case R.id.bt_delete:
					bt_delete.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				case R.id.bt_banner:
					bt_banner.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				case R.id.bt_lang:
				case R.id.bt_lang_kor:
				case R.id.bt_lang_eng:
					bt_lang.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					bt_lang_kor.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					bt_lang_eng.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				default:
					break;
				}
				break;

			case MotionEvent.ACTION_UP:
				switch (v.getId()) {
				case R.id.bt_reload:
					bt_reload.setColorFilter(null);

					// Without a network only the local catalogue is reloaded. With one, the
					// catalogue is downloaded first and the stored application version is updated
					// only if that download reports success.
					if (Util.getNetworkStat(Main.this)) {
						if(Common.getDownloadXML(Main.this))
						Common.setVersion("APPL", Conf.CURR_VER);

						apkUpdate(Main.this);
					}

					setMainList(Conf.LANGUAGE);

					Toast.makeText(getApplicationContext(), "New Data Checking ...", Toast.LENGTH_SHORT).show();       
					break;				

				case R.id.bt_sd:
					bt_sd.setColorFilter(null);

					saveData();

					break;
				case R.id.bt_delete:
					bt_delete.setColorFilter(null);

					// Toggles delete mode; rebuilding the list shows or hides the delete buttons
					// on installed books.
					del_flag = !del_flag;
					if(del_flag) {
						bt_delete.setImageResource(R.drawable.bt_delete_on);
					}
					else {
						bt_delete.setImageResource(R.drawable.bt_delete);
					}
					setList();
					break;		
				case R.id.bt_banner:
					bt_banner.setColorFilter(null);

					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mission.example"));
					startActivity(myIntent);

					break;						
				case R.id.bt_lang:
					bt_lang.setColorFilter(null);

					// Changing language stores the choice in Conf.LANGUAGE and re-filters the full
					// catalogue.
					Conf.LANGUAGE = "ALL";
					setMainList(Conf.LANGUAGE);
					break;
				case R.id.bt_lang_kor:
					bt_lang_kor.setColorFilter(null);

					Conf.LANGUAGE = "kor";
					setMainList(Conf.LANGUAGE);
					break;
				case R.id.bt_lang_eng:
					bt_lang_eng.setColorFilter(null);

					Conf.LANGUAGE = "eng";
					setMainList(Conf.LANGUAGE);
					break;
				default:
					break;
				}
				break;
			}
			// Returning false leaves the rest of the touch handling to the button itself.
			return false;
		}

	}; 

	/**
	 * Builds one grid cell per book in the current mainList, choosing buttons and cover tint from
	 * the files on disk and the stored version.
	 */
	public class BookListAdapter extends BaseAdapter { 

		Context context = null;


		public BookListAdapter(Context context) {
			this.context = context;		
		}

		public int getCount() {
			return mainList != null ? mainList.getEbookSeq().size() : 0;
		}

		public Object getItem(int position) {
			// Items are identified by position only; callers index mainList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int index, View convertView, ViewGroup parent) {
			View v = null;

			// the first inflation is discarded; every call builds a fresh view
			if(convertView == null) {
				((Activity)context).getLayoutInflater().inflate(R.layout.book, null);
			}

			v = ((Activity)context).getLayoutInflater().inflate(R.layout.book, null);

			ImageButton downBtn = (ImageButton)v.findViewById(R.id.bt_down);
			ImageButton updateBtn = (ImageButton)v.findViewById(R.id.bt_update);
			ImageButton confirmBtn = (ImageButton)v.findViewById(R.id.bt_confirm);
			ImageButton delBtn = (ImageButton)v.findViewById(R.id.bt_delete_book);

			RelativeLayout bookBgLayout = (RelativeLayout)v.findViewById(R.id.relativeLayoutBookBg);
			RelativeLayout bookMainLayout = (RelativeLayout)v.findViewById(R.id.relativeLayoutBookMain);

			ImageView bookBg = (ImageView)v.findViewById(R.id.bg_book);
			TextView bookName = (TextView)v.findViewById(R.id.bookName);

			Util.DeviceInfo.prepareDeviceInfomartion(context);

			// Cell width is a third of the device width less 60. For a 768-wide device this is
			// 196, and the background height is 196 * 260 / 202 = 252.
			float fWidth = Util.DeviceInfo.DEVICE_WIDTH/3 - 60;
			float defW = 202;
			Util.DeviceInfo.getWidthFloatScale();

			float fHeight = (fWidth * 260) / defW;

			bookBgLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)fWidth, (int)fHeight));

			// The cover is inset from the background. With a width of 196 this gives 196 - (10 *
			// 196 / 202) * 3 = 166.9, then a height of 166.9 * 234 / 176 = 221.9.
			fWidth = fWidth - (10 * fWidth / defW) * 3.0F;
			fHeight = (fWidth * 234) / 176;

			bookName.setText(mainList.getEbookNam().get(index));	
			bookName.setWidth((int)fWidth);
			bookBg.setImageBitmap(Bitmap.createScaledBitmap((BitmapFactory.decodeFile(Conf.FILES_PATH + mainList.getEbookImg().get(index))), (int)fWidth, (int)fHeight, true));

			if(mainList.getEbookSta().get(index).equals("20")) {
				confirmBtn.setVisibility(View.VISIBLE);
			}

			final String fileExist = Conf.ROOT_PATH 
					+ mainList.getEbookSeq().get(index) + "/js/common.js";

			// A missing js/common.js means the book is not installed: a download button appears,
			// the cover is greyed and deletion is not offered.
			if (new File(fileExist).isFile() == false) {
				downBtn.setVisibility(View.VISIBLE);

				bookBg.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
				delBtn.setVisibility(View.GONE);
			}
			else {

				Util.LOG(LOG_TAG, "BookListAdapter EbookSeq:" + mainList.getEbookSeq().get(index) + " getEbookVersion:" + Common.getEbookVersion(context, mainList.getEbookSeq().get(index)) + " | " + mainList.getEbookVer().get(index));
				// A book found on disk with no stored version gets the catalogue version recorded,
				// so it is treated as current rather than outdated.
				if (Common.getEbookVersion(context, mainList.getEbookSeq().get(index)).equals("")) {
					Common.insertEbook(context, mainList.getEbookSeq().get(index), mainList.getEbookVer().get(index));
				} 
				else if (!mainList.getEbookVer().get(index).equals(Common.getEbookVersion(context, mainList.getEbookSeq().get(index)))) {
					updateBtn.setVisibility(View.VISIBLE);
					update_flag[index] = true;
				}
				else {
					update_flag[index] = false;
				}

				// Installed books show their delete button only in delete mode.
				if(del_flag)
					delBtn.setVisibility(View.VISIBLE);
				else 
					delBtn.setVisibility(View.GONE);
			}

			// Consumes every event; only the release deletes the book, and the list is then
			// rebuilt.
			delBtn.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:							
						DeleteEbook(mainList.getEbookSeq().get(index));
						break;
					}
					return true;
				}
			});

			bookBg.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					// Set on every touch event, before the action is checked, so later dialogs and
					// threads act on the last touched cover.
					selectIndex = index;
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:							

						// outdated books fetch the page file again and offer the zip download
						if (update_flag[index]) {
							// The page path is used as a file name under the root, so it is
							// checked before the download writes there.
							if (!isInsideRoot(mainList.getEbookPage().get(index))) {
								return true;
							}

							// Fetches the page file again before offering the zip download for the
							// outdated book.
							Util.getDownloadFile(
									Conf.APPDATA_PATH + mainList.getEbookPage().get(index), 
									Conf.ROOT_PATH + '/' + mainList.getEbookPage().get(index));


							downZipfile();
							return true;
						}

						if(fileExist!= null ) {							
							File sdcard = new File(fileExist);
							// An installed book opens in the viewer with its page file; otherwise
							// the download dialog is offered.
							if( sdcard.isFile()) {
								Intent intent = new Intent(getBaseContext(), ViewPagerFragment.class);
								intent.putExtra("pageFile", mainList.getEbookPage().get(index));
								startActivity( intent );
								return true;
							}

							downZipfile();
						}
						break;
					default:
						break;
					}

					// The cover consumes all its touch events, so the grid's item click is not
					// relied on here.
					return true;
				}
			});
			return v;
		}
	}

	private void apkDownload() {    	
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing for this package by its package name.
		browserIntent.setData(Uri.parse("market://details?id=" + getPackageName()));

		startActivity(browserIntent);
	}

	private void apkUpdate(final Context context) {
		// The installed versionName is compared as a string with the version reported by
		// MarketVersionChecker.
		String appVersion = getVersionName();
		MarketVersionChecker mvc = new MarketVersionChecker();
		String newVersion = mvc.getMarketVersionFast(getPackageName());

		Util.LOG(LOG_TAG, " appVersion:" + appVersion);
		Util.LOG(LOG_TAG, " newVersion:" + newVersion);

		// A null or empty market version (via Common.nvl) means no prompt is shown.
		if (Common.nvl(newVersion).equals("")) { 
		}
		else {
			if(!appVersion.equals(Common.nvl(newVersion))) {
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(context.getString(R.string.message_apkupdate))		
				.setPositiveButton(context.getString(R.string.message_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						apkDownload();
					}
				})
				.setNegativeButton(context.getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		}
	}

	/**
	 * Reads versionName from the package manager for this package; it returns null if the package
	 * cannot be found.
	 */
	public String getVersionName() {
		PackageInfo appInfo = null;

		try {
			appInfo = getPackageManager().getPackageInfo (getPackageName(), 0);
		} catch ( PackageManager.NameNotFoundException e) {
			Util.LOG(LOG_TAG, "err NameNotFoundException -> " + e.toString());
			return null;
		}

		return appInfo.versionName;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		// Dispatches on the item's order, not its id; order 1 opens the storage dialog, and every
		// other item returns false so other handlers can process it.
		switch(item.getOrder())
		{
		case 1:
			saveData();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * True means data moves from internal storage to the microSD card. saveData sets it to false
	 * when the database is already on the card.
	 */
	Boolean bCheck=true;

	public void saveData() {

		// The location of the database file decides where the data currently lives.
		File f = new File(Util.getMicroSDCardDirectory(getBaseContext()) + "/.churchofgod/churchofgodDB.db");

		String strFlag = "";
		String strMenu = "";

		if(f.isFile()){
			bCheck=false;
			// The two labels give the current location and the location the data will move to.
			strFlag = "현재 저장위치 : 외장 메모리";
			strMenu = "저장될 위치 : 내장 메모리";
		}
		else{
			strFlag = "현재 저장위치 : 내장 메모리";
			strMenu = "저장될 위치 : 외장 메모리";
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(getBaseContext().getString(R.string.savedata_title));

		String msg = strFlag + "<br/>" + strMenu + "<br/><br/>" + getBaseContext().getString(R.string.savedata_message);
		// Newlines in the resource text are turned into <br/> because Html.fromHtml does not keep
		// plain line breaks.
		msg = msg.replaceAll("\n", "<br/>");

		dialog.setMessage(Html.fromHtml(msg));
		// Only the positive button starts the move; cancel just closes the dialog.
		dialog.setPositiveButton(getBaseContext().getString(R.string.message_ok), moveDirListner);
		dialog.setNegativeButton(getString(R.string.message_cancel), null);

		dialog.show();		
	}

	private OnClickListener moveDirListner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			moveDir();
		}
	};

	private void moveDir() {		
		// The screen is kept on while the directory copy runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dialog = ProgressDialog.show(this, "", getBaseContext().getString(R.string.savedata_move), true);
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				int result = 0;
				File selDir = null;
				File changedDir = null;

				// bCheck picks the direction: true copies from app files to the card, false copies
				// back.
				if(bCheck){
					selDir = new File(getFilesDir().getAbsolutePath()+"/.churchofgod/");
					changedDir = new File(Util.getMicroSDCardDirectory(getBaseContext()) + "/.churchofgod/");
				}
				else{
					selDir = new File(Util.getMicroSDCardDirectory(getBaseContext()) + "/.churchofgod/");
					changedDir = new File(getFilesDir().getAbsolutePath()+"/.churchofgod/");
				}

				try {
					// result turns to 1 only if the copy finishes without an IOException; a failed
					// copy leaves the source in place.
					Util.copyDirectory(selDir, changedDir);
					result = 1;					
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(result == 1) {
					// Paths are recomputed only after a successful copy, and only then is the
					// source directory removed.
					Conf.setSdPath(getBaseContext());
					
					Util.DeleteDir(selDir.getAbsolutePath());
				}

				// Asks the handler to close the progress dialog on the thread that created it.
				handler.sendEmptyMessage(0);

				dialog.dismiss();

				// Restarts Main so every path-dependent view is rebuilt against the new location.
				Intent myIntent = new Intent(getBaseContext(), Main.class);
				startActivity(myIntent);    			
				finish();
			}
		});
		th.start();		
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread and can close the dialog
	 * shown by moveDir.
	 */
	private Handler handler = new Handler(){			
		public void handleMessage(Message msg) {
			dialog.dismiss();
		}
	};
}
