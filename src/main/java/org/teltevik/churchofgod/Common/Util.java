/*
 * Static helpers for an Android app: screen measurement, file and directory handling, zip
 * extraction, downloads, network checks and dialogs. DeviceInfo keeps screen and content sizes in
 * static fields that are filled in two steps, prepareDeviceInfomartion then caculatePortrait.
 * replaceFile reads them later through getCorrectPortraitDpiString while unzip rewrites extracted
 * HTML. Most methods catch their own exceptions and report failure through a return value such as
 * false, null, an empty string or "-1/", so callers must check results rather than expect throws.
 */
package org.teltevik.churchofgod.Common;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.teltevik.churchofgod.R;

public class Util {
	/**
	 * Holds one shared set of screen and content measurements, so every caller sees whatever the
	 * last prepare or calculate call stored.
	 */
	static public class DeviceInfo {

	    public static int DEVICE_HEIGHT;
	    public static int DEVICE_WIDTH;
	    private static double DEVICE_WIDTH_INCH;
	    private static double DEVICE_HEIGHT_INCH;

	    private static int curContWidth, curContHeight; // content size, 768*1024 by default
	    private static int initWebViewScale, initWebViewScaleLand;
	    private static float widthScale, heightScale;
	    private static float widthScaleLand, heightScaleLand;
	    private static int WEBVIEW_WIDTH, WEBVIEW_HEIGHT;
	    private static int WEBVIEW_WIDTH_LAND, WEBVIEW_HEIGHT_LAND;
	    private static int contentDpi;

	    /**
	     * Must run before caculatePortrait, which divides by the pixel and inch values stored
	     * here; until then they are zero.
	     */
	    public static void prepareDeviceInfomartion(Context c) {
	        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        DisplayMetrics dm = new DisplayMetrics();
	        display.getMetrics(dm);
	        DEVICE_HEIGHT = display.getHeight();
	        DEVICE_WIDTH = display.getWidth();
	        // Physical width in inches is pixels over horizontal dpi, e.g. 720 px at 180 xdpi
	        // gives 4.0 inches.
	        DEVICE_WIDTH_INCH = (double) dm.widthPixels / dm.xdpi;
	        DEVICE_HEIGHT_INCH = (double) dm.heightPixels / dm.ydpi;
	    }

	    /**
	     * Passing -1 selects the 768 by 1024 default content size. Worked example on a 720x1280
	     * screen with the default: ratio 0.75, web view height 720/0.75-1 = 959. Width scale
	     * 0.9375 and height scale 1.25 give initial scale min*100 = 93. At 4.0 inches wide,
	     * contentDpi is 768/4.0 = 192.
	     */
	    public static void caculatePortrait(int width, int height) {
	        if (width == -1) width = 768;
	        if (height == -1) height = 1024;
	        curContWidth = width;
	        curContHeight = height;

	        Double contRatio = Double.valueOf(curContWidth) / Double.valueOf(curContHeight);
	        // The web view keeps the device width and takes a height that preserves the content's
	        // aspect ratio, minus one pixel.
	        WEBVIEW_HEIGHT = (int) (Double.valueOf(DEVICE_WIDTH) / contRatio) - 1;
	        WEBVIEW_WIDTH = DEVICE_WIDTH;

	        Double widthR = Double.valueOf(DEVICE_WIDTH) / Double.valueOf(curContWidth);
	        widthScale = widthR.floatValue();
	        Double heightR = Double.valueOf(DEVICE_HEIGHT) / Double.valueOf(curContHeight);
	        heightScale = heightR.floatValue();
	        // Using the smaller of the two ratios makes the whole content fit on both axes; the
	        // value is a percentage truncated to int.
	        initWebViewScale = (int) (Math.min(widthR, heightR) * 100);
	        contentDpi = (int) (curContWidth / DEVICE_WIDTH_INCH);
	    }

	    public static int getInitWebViewScale() { return initWebViewScale; }

	    public static int getInitWebViewScaleLand() { return initWebViewScaleLand; }

	    public static float getWidthFloatScale() { return widthScale; }

	    public static float getHeightFloatScale() { return heightScale; }

	    public static int getCorrectWebViewWidth() { return WEBVIEW_WIDTH; }

	    public static int getCorrectWebViewHeight() { return WEBVIEW_HEIGHT; }

	    public static float getWidthScaleLand() { return widthScaleLand; }

	    public static float getHeightScaleLand() { return heightScaleLand; }

	    public static int getCorrectWebViewWidthLand() { return WEBVIEW_WIDTH_LAND; }

	    public static int getCorrectWebViewHeightLand() { return WEBVIEW_HEIGHT_LAND; }

	    /**
	     * A numeric dpi is returned only when the screen is wider than the content. Before
	     * caculatePortrait runs, both widths are 0, so "device-dpi" is returned and replaceFile's
	     * substitution leaves the text unchanged.
	     */
	    public static String getCorrectPortraitDpiString() {
	        return DEVICE_WIDTH > curContWidth ? String.valueOf(contentDpi) : "device-dpi";
	    }

	}

	
	/**
	 * Creates the directory and any missing parents, then returns the path with "/" appended, e.g.
	 * "/a/b" gives "/a/b/". If creation fails, "-1/" is returned instead.
	 */
	public static String makeDir(String dirPath) {

		try
		{
			File dir = new File(dirPath);
			if ( !dir.exists() )
			{
				if ( !dir.mkdirs() )
				{
					throw new Exception("");
				}
			}
		}
		catch (Exception e)
		{
			dirPath="-1";
		}
		
		return dirPath+"/";
	}

	/**
	 * The path is concatenated directly with the name, so it must end with a separator. A name
	 * that is free comes back unchanged; otherwise a numeric prefix is added.
	 */
	public static String isFileExistsRename(String settingFilePath,String filename) {
		if(isFileExists(settingFilePath+filename)) {
			filename = Util.isFileExistsRename(settingFilePath, filename, 0);
		}
		
		return filename;
	}
	
		/**
		 * Counts up from num until the prefixed name is unused. For example, if "a.txt" and
		 * "0_a.txt" both exist, "1_a.txt" is returned.
		 */
		private static String isFileExistsRename(String settingFilePath, String filename, int num)
		{
			boolean isCheck = true;
			while(isCheck) {
				if(isFileExists(settingFilePath+num+"_"+filename))
				{
					num++;
				} else
					isCheck = false;
			}
			
			return num + "_" + filename;
		}
		
		/**
		 * Reports false both when the file is missing and when checking throws.
		 */
		public static boolean isFileExists(String strFilePath) {
			boolean isFileCheck = false;
			File f = new File(strFilePath);
			
			try 
			{
				isFileCheck = f.exists();
			}
			catch (Exception e){e.printStackTrace();} 
			finally {}
			return isFileCheck;
			
		}
		
		public static void makeToast(Context c, String strMessage)
		{
			Toast t = Toast.makeText(c, strMessage ,Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
		
		/**
		 * Entry names are appended straight to strPath, so strPath must end with a separator.
		 * Returns false on a missing archive or any I/O error; files already extracted are kept.
		 */
		public static boolean unzip(String zipFilePath, String strPath) {
			
			try {
				FileInputStream fis = new FileInputStream(zipFilePath);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
				ZipEntry ze = null;
				while ((ze = zis.getNextEntry()) != null) {
					String strFileName = ze.getName();
					
					File file  = new File(strPath+strFileName);
					// Entries whose canonical path falls outside strPath, such as names with
					// "../", are skipped and never written.
					if(!isInsideDirectory(new File(strPath), file)) {
						zis.closeEntry();
						continue;
					}
					if(ze.isDirectory()) {
						file.mkdirs();
					} else 
					{
						int size;
						byte[] buffer = new byte[1024];
						// Creates parent folders first, because archives may list a file before
						// its directory entry or omit directory entries.
						file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
						while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, size);
						}
						zis.closeEntry();
						
						bos.flush();
						bos.close();
					}
					
					String name = file.getName();
					// After extraction, every entry whose name contains ".html" has its "_PATH_/"
					// markers turned into relative "./" paths and its dpi setting adjusted by
					// replaceFile.
					if(name.contains(".html"))
					{
						replaceFile(file, "_PATH_/", "./");
					}
				}
				zis.close();	
			} catch ( FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}		
			return true;
		}
		
		/**
		 * Compares canonical paths, which resolves "..", ".", and symbolic links. The separator is
		 * appended to the base so that "/data/app2" is not accepted as inside "/data/app".
		 */
		private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
		}
		
		/**
		 * Loads the whole file into memory, rewriting every line ending as "\r\n", then overwrites
		 * the file in place. Both patterns go through String.replaceAll, so buscar is read as a
		 * regular expression. I/O errors are printed and the file may be left unchanged.
		 */
		public static void replaceFile(File inputFile, String buscar, String remplazar)
		{
			try {
				BufferedReader file = new BufferedReader(new FileReader(inputFile));
				String line;
				String input = "";
				
				while((line = file.readLine()) != null)
					input += line + "\r\n";
				
				file.close();
				
				input = input.replaceAll(buscar, remplazar);
				// Turns "target-densitydpi=device-dpi" into the computed content dpi, e.g.
				// "target-densitydpi=192", only when DeviceInfo found the screen wider than the
				// content.
				input = input.replaceAll("target-densitydpi=device-dpi", "target-densitydpi=" + DeviceInfo.getCorrectPortraitDpiString());
				
				FileWriter fw = new FileWriter(inputFile);
				fw.write(input);
				fw.close();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	
	/**
	 * Returns true if Wi-Fi or mobile data is both available and connected, or if WiMAX is
	 * connected.
	 */
	public static boolean getNetworkStat(Context c) {
		boolean bResult = false;
	
		ConnectivityManager manager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean isWifiAvailable = false;
		boolean isWifi = false;
		// Wi-Fi 체크
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null)
		{
			isWifiAvailable = wifi.isAvailable();
			isWifi = wifi.isConnected();
		}
	
		// 3G 체크
		boolean isMobileNetwork = false;
		boolean isMobileNetworkConnected = false;
		NetworkInfo mobileWork1 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (mobileWork1 != null)
		{
			isMobileNetwork = mobileWork1.isAvailable();
			isMobileNetworkConnected = mobileWork1.isConnected();
		}
		
		boolean isWIMAX = false;
		
		// WiMAX is queried only when neither Wi-Fi nor mobile is connected. A null WiMAX
		// NetworkInfo throws inside the try and is counted as not connected.
		if( !isWifi && !isMobileNetworkConnected )
		{
			if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIMAX) == true)
			{
				NetworkInfo mWimaxState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				try
				{
					isWIMAX = mWimaxState.isConnected();
				}
				catch (Exception e)
				{
					Log.e("### Util Connect ###", ""+e.getMessage());
					isWIMAX = false;
				}
			}
		}
		
		if ((isWifiAvailable == true && isWifi == true) || (isMobileNetwork == true && isMobileNetworkConnected == true ) || isWIMAX == true)
		{
			bResult = true;
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}
    
	public static void AlertShow(String text, Context c) {
		AlertDialog.Builder alert;
		alert = new AlertDialog.Builder(c);
		alert.setTitle("Warning");
		alert.setMessage(text);
		alert.setPositiveButton("close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
		
	/**
	 * Fetches the URL twice: first as UTF-8 text to reject HTML pages, then as raw bytes to save.
	 * Returns true only when the bytes were written to imageLoadPathName; I/O failures return
	 * false.
	 */
	public static boolean getDownloadFile(String imageURL, String imageLoadPathName) {
		boolean result = false;
		try {
			URL url = null;
			String strReturn = "test";
			// Appends "?" plus the string Common.getDateStr returns for the pattern yyyyMMddHHmmss
			// to the request URL.
			imageURL = imageURL + "?" + Common.getDateStr("yyyyMMddHHmmss");
			url = new URL(imageURL);
			File imgFile = new File(imageLoadPathName);
			
			InputStream connInput = url.openConnection().getInputStream();
			strReturn = convertStreamToString(connInput);
	        connInput.close();
			// A response with no "<?xml" and "html" found after its first character is treated as
			// a page rather than the file. For example, "<html>" has "html" at index 1, so the
			// method returns false and writes nothing.
			if(strReturn.indexOf("<?xml") < 0 && strReturn.indexOf("html") > 0)
			{
				result = false;
			} else
			{
				connInput = url.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(connInput);
				// The whole body is held in memory, one byte per read call on the buffered stream,
				// before the file is opened for writing.
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				
				bis.close();
				connInput.close();
				
				FileOutputStream fos;
				fos = new FileOutputStream(imgFile);
				fos.write(baf.toByteArray());
				fos.close();
				baf.clear();
				result = true;
			}			
			
		} catch (IOException e) {
			Util.LOG("getDownloadFile", "Error: " + e);
		}
		return result;
	}
	
	public static void LOG(String TAG, String msg){
	}

	/**
	 * Reads the stream fully as UTF-8 and closes it. A null stream yields an empty string.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			Reader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (Exception e) {
				Util.LOG("Util", "convertStreamToString Exception : " + e.getMessage());
			} finally {
				is.close();
				reader.close();
				writer.close();
			}
			return writer.toString();
		} else {        
			return "";
		}
	}
	
	@SuppressWarnings("deprecation")
	public static Display getDisplay(Context c)
	{
		WindowManager w = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		return w.getDefaultDisplay();
	}
	
	/**
	 * Sorts the given array in place, oldest lastModified first, and returns the same array. Each
	 * time is read once into a Pair, so the comparisons see stable values during the sort.
	 */
	public static File[] getFileTimeSort(File[] files)
	{
		class  Pair implements Comparable<Object>
		{
			public long t;
			public File f;

			public Pair(File file)
			{
				f = file;
				t = file.lastModified();
			}

			@Override
			public int compareTo(Object arg0) {
				long u = ((Pair) arg0).t;
				return t < u ? -1 : t == u ? 0 : 1;
			}
		}
		
		Pair[] pairs = new Pair[files.length];

		for (int i = 0; i < files.length; i++)
		{
			pairs[i] = new Pair(files[i]);
		}

		Arrays.sort(pairs);
		
		for (int i = 0; i < files.length; i++) 
			files[i] = pairs[i].f; 
		
		return files;
	}

	/**
	 * Sorts in place by file name, ignoring case, and returns the same array.
	 */
	public static File[] getFileNameSort(File[] files)
	{
		Arrays.sort(files, new Comparator<Object>(){
			public int compare(Object arg0, Object arg1) {
				File o1 = (File)arg0; File o2 = (File)arg1;
		        return o1.getName().compareToIgnoreCase(o2.getName());
			}	
		});
		
		return files;
	}
	
	/**
	 * Returns a new array with all directories first and then all other entries, each group
	 * keeping its input order.
	 */
	public static File[] getDirSort(File[] files)
	{
		File[] fileTemp = new File[files.length];
		
		int dirCount=0, fileCount=0;
		File[] dirTemp = new File[files.length];
		File[] onlyFileTemp = new File[files.length];
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].isDirectory())
			{
				dirTemp[dirCount] = files[i];
				dirCount++;
			} else
			{
				onlyFileTemp[fileCount] = files[i];
				fileCount++;
			}
		}
		
		int count = 0;
		for(int i = 0; i < dirCount; i++)
		{
			fileTemp[count] = dirTemp[i];
			count++;
		}

		for(int i = 0; i < fileCount; i++)
		{
			fileTemp[count] = onlyFileTemp[i];
			count++;
		}
		
		return fileTemp;
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete. Failed deletes are
	 * ignored. A path that does not exist lists null and is simply passed to delete.
	 */
	public static void DeleteDir(String injectFilepath) {
		File dir = new File(injectFilepath);
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					DeleteDir(child.getAbsolutePath());
				} else {
					child.delete();
				}
			}
		}
		dir.delete();
	}
	
	/**
	 * Removes the file only when it exists; the delete result is not reported.
	 */
	public static void DeleteFile(String injectFilepath) {
		File file = new File(injectFilepath);
		if(file.exists())
			file.delete();
	}
	
	/**
	 * Shows the dialog and returns true at once. Only the OK button ends the app, by killing this
	 * process; Cancel just closes the dialog.
	 */
	public static boolean shutdown(final Context context) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
		.setMessage(context.getString(R.string.shutdown_message))
		.setPositiveButton(context.getString(R.string.message_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNegativeButton(context.getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {}

		}).show();

		return true;
	}
	
	/**
	 * Returns null if the system service call throws.
	 */
	public static ActivityManager.MemoryInfo getMemoryInfo(Context c) {
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			return mi;
		} catch(Exception e){e.printStackTrace();}
		return null;
	}
	
	/**
	 * Deletes direct children whose names contain fileName as a substring; subfolders are not
	 * searched.
	 */
	public static void DeleteFileName(String strFolderPath, String fileName)
	{
		File[] files = new File(strFolderPath).listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				if(f.getName().contains(fileName))
					f.delete();
			}
		}
	}
	
	/**
	 * Recurses through the tree. mkdir creates only the last level, so the target's parent must
	 * already exist.
	 */
	public static void copyDirectory(File sourceLocation , File targetLocation) 
    		throws IOException {
        
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            
            copyFiles(sourceLocation, targetLocation);
        }
    }
    
    /**
     * Copies the file contents through a single channel transferTo call and closes both channels
     * even when it throws.
     */
    public static void copyFiles(File sourceLocation, File targetLocation)
    throws IOException {
        
        FileChannel source = null;
        FileChannel target = null;
        
        try {
            
            source = new FileInputStream(sourceLocation).getChannel();
            target = new FileOutputStream(targetLocation).getChannel();
            source.transferTo(0, source.size(), target);
        } finally{
            
            if(source != null) { source.close(); }
            if(target != null) { target.close(); }
        }
    }
		
	/**
	 * Returns the secondary storage path, or "" when none is found.
	 */
	public static String getMicroSDCardDirectory(Context c)
	{
        String strPath="";
        
        BufferedReader reader=null;
        InputStreamReader fstream=null;
        FileInputStream fis=null;
        String[] tokens;
        String line;
        
        String Internal ="";
        Internal = c.getFilesDir().getAbsolutePath();
        
        String microsdcard="";
        
        try{
        	
        	// Above API 18, entry 0 of getExternalFilesDirs is primary storage, so entry 1, if
        	// present, is taken as the removable card's app folder.
        	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
                File[] tempDirs = ContextCompat.getExternalFilesDirs(c, null);
                if(tempDirs.length > 1 && tempDirs[1] != null){
                	strPath = tempDirs[1].getAbsolutePath();
                	Log.e("Util","## tempDirs:" + tempDirs[1]);
                } else {
                	Log.e("Util","## tempDirs.length:" + tempDirs.length);
                }
        	} else {
        		fis= new FileInputStream("/proc/mounts");
	            fstream= new InputStreamReader(fis);
	            reader= new BufferedReader(fstream);
	            
	            // take the first writable vold mount that is not the internal storage
	            while ((line = reader.readLine()) != null) {
	                // Splitting on space or comma puts the device in field 0, the mount point in
	                // 1, the file system type in 2 and the first mount option in 3. For example,
	                // "/dev/block/vold/X /mnt/sdcard2 vfat rw,dirsync" gives "/mnt/sdcard2" with
	                // option "rw".
	                tokens= line.split(" |,");
	                
	                if (tokens[2].equals("tmpfs")) {
	                    continue;
	                }	
	                
	                if (!tokens[0].contains("/dev") && !tokens[0].contains("/mnt")) {
	                    continue;
	                }
	                
	                if (tokens[0].contains("/dev/block/vold")) {
	                    if (tokens[3].equals("rw")) {
	                    	
	                        // Mount points containing "asec" or "discard", or equal to the app's
	                        // internal files path, are passed over; the first other writable vold
	                        // mount wins.
	                        if (tokens[1].contains("asec")) {

	                        } else if (tokens[1].contains("discard")) {
	                        } else if (tokens[1].equals(Internal)) {
	                        } else {
	                            microsdcard =  tokens[1];
	                            strPath = microsdcard;
	                            break;
	                        }
	                    }
	                }
	            }
        	}
        } catch (FileNotFoundException e) {
            Log.e ("Util", "getAddtionalExternalStoragePath : " + e.toString());
        } catch (IOException e) {
            Log.e ("Util", "getAddtionalExternalStoragePath : " + e.toString());
        } finally {
            try {
                if(reader != null) reader.close();
                if(fstream != null) fstream.close();
                if(fis != null) fis.close();
            } catch(IOException e) {}
        }
        Log.e("Util","## strPath:" + strPath);
        return strPath;
	}

	/**
	 * The Context is not used. The result is null when the file cannot be decoded or decoding
	 * throws.
	 */
	public static Bitmap loadBitmap(Context c, String url) {
		Bitmap bitmapDrawable = null;
		try {
			bitmapDrawable = BitmapFactory.decodeFile(url);
		} catch (Exception e) {Log.e("### UTIL ###", "loadDrawable exception" + e.toString());}
		return bitmapDrawable;
	}

	/**
	 * Converts a dip value to pixels using the font-scaled density and truncates it, e.g. 100 at
	 * scaledDensity 2.0 gives 200.
	 */
	public static int getAdjustedDimension(Context context, int origWidthDip) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		return (int) (origWidthDip * metrics.scaledDensity);
	}

}
