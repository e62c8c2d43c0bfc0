/*
 * Entry screen that makes sure the storage and network-state permissions are granted before moving
 * on to Intro. On Android M and later, onCreate either goes straight to Intro or asks for the
 * permissions. onRequestPermissionsResult then goes on once both storage permissions are granted,
 * or shows a dialog that asks again or quits. Older releases skip the check and start Intro from a
 * background thread in init.
 */
package org.teltevik.churchofgod;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;

public class Init extends Activity 
{
	static final int PERMISSIONS_REQUEST_CODE = 1000;
	String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
							 Manifest.permission.WRITE_EXTERNAL_STORAGE,
							 Manifest.permission.ACCESS_NETWORK_STATE
	};

	private String LOG_TAG = "### Init ###";
	
	protected void onCreate(Bundle savedInstanceState) 
	{

        // Relaxes StrictMode for this thread so that disk or network access made on the main
        // thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasPermissions(PERMISSIONS))
				requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_CODE);
			else {
				Intent intent = new Intent(Init.this, Intro.class);
				startActivity(intent);
				finish();
			}
		} else {
			init();
		}
	}
	
	private void init()
	{
		try{
			
			Runnable runnable = new Runnable() {				
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(), Intro.class);
						
						startActivity(intent);
						finish();
					}
				};
				
				// startActivity and finish are called from this new thread rather than the UI
				// thread; any exception thrown while creating or starting it is swallowed.
				Thread thread = new Thread(runnable);
				thread.start();
		}catch(Exception e){
			
		}
	}

	//여기서부터는 퍼미션 관련 메소드
	private boolean hasPermissions(String[] permissions) {
		int result;

		//스트링 배열에 있는 퍼미션들의 허가 상태 여부 확인
		for (String perms : permissions){
			// Stops at the first denied permission; an empty array counts as all granted.
			result = ContextCompat.checkSelfPermission(this, perms);

			if (result == PackageManager.PERMISSION_DENIED){
				//허가 안된 퍼미션 발견
				return false;
			}
		}

		//모든 퍼미션이 허가되었음
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode){
			case PERMISSIONS_REQUEST_CODE:
				// An empty result array, as when the request is interrupted, leaves the screen as
				// it is. Only the first two results, the storage permissions, decide; the
				// network-state result is not checked.
				if (grantResults.length > 0) {
					boolean readStoragePermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
					boolean writeStoragePermission = (grantResults[1] == PackageManager.PERMISSION_GRANTED);

					if (readStoragePermission && writeStoragePermission){
						//모든 퍼미션을 허용했음
						Intent intent = new Intent(Init.this, Intro.class);
						startActivity(intent);
						finish();
					} else{
						//퍼미션을 허가하지 않은 항목이 있음
						showDialogForPermission("앱을 사용하기 전에 먼저 권한을 허용해야 합니다.");
					}
				}
				break;
		}
	}

	private void showDialogForPermission(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("알림");
		builder.setMessage(msg);
		// The dialog cannot be cancelled, so the user must choose: yes asks again with the same
		// request code, and no closes the activity.
		builder.setCancelable(false);

		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_CODE);
			}
		});

		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		builder.create().show();
	}
}
