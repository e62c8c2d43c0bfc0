/*
 * Downloads one URL into a file on a background thread, then goes back to the calling screen with
 * an Intent that names the outcome and repeats the path and name it was given. The file is
 * filePath and fileName joined as they are, so filePath must end with a separator.
 */
package org.teltevik.churchofgod.Common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * downloadUrl 을 filePath + fileName 으로 받아서 결과(downloadResult, downloadFilePath,
 * downloadFileName)를 돌려주는 화면
 */
public class DownloadFile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String downloadUrl = getIntent().getStringExtra("downloadUrl");
		final String filePath = getIntent().getStringExtra("filePath");
		final String fileName = getIntent().getStringExtra("fileName");

		new Thread(new Runnable() {
			public void run() {
				final boolean success = download(downloadUrl, new File(filePath + fileName));
				runOnUiThread(new Runnable() {
					public void run() {
						Intent data = new Intent();
						data.putExtra("downloadResult", success ? "success" : "fail");
						data.putExtra("downloadFilePath", filePath);
						data.putExtra("downloadFileName", fileName);
						// The result code is RESULT_OK even when the download fails, so callers
						// must read downloadResult for "success" or "fail".
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		}).start();
	}

	private static boolean download(String downloadUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 returns false before the output file is opened, so no
			// empty file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Util.LOG("DownloadFile", "" + e);
			// Removes the partly written file so a failed download does not leave a truncated copy
			// in place.
			file.delete();
			return false;
		}
	}
}
