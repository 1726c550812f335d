/*
 * Launches the game's real main activity as soon as this screen is created, taking that activity's
 * class name from the application meta-data entry Game_Main_Activity_Name. It forwards the
 * caller's userId, monthly and lobby-bundle extras, then finishes itself. If the static
 * VCOfflineApplication.isPass flag is false, or the lookup or launch throws, it only shows a toast
 * and stays open.
 */
package com.norvitia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

public class VCGameSplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests no title bar before any content is set, which Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		switch2NextView();
		// 游戏启动页,用于填充游戏主Activity.
		// 启动游戏主Activity逻辑写在switch2NextView()中.
	}

	private void switch2NextView() {

		if (!VCOfflineApplication.isPass) {
			Toast.makeText(this, "Application未继承VCOfflineApplication",
					Toast.LENGTH_LONG).show();
		} else {
			// A failure anywhere below lands in the catch, for example an absent meta-data entry,
			// so no half-built launch happens.
			try {
				String mainActicity = getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA).metaData
						.getString("Game_Main_Activity_Name");

				Intent intent = new Intent();
				intent.setClassName(getPackageName(), mainActicity);
				String userId = getIntent().getStringExtra("userId");
				// A missing monthly extra becomes 0, and it is re-put as a byte, so the target
				// must read it with getByteExtra.
				byte monthly = getIntent().getByteExtra("monthly", (byte)0);
				Log.e("intent", "userId:" + userId + "   monthly:" + monthly);
				intent.putExtra("userId", userId);
				intent.putExtra("monthly", monthly);

				// The lobby bundle is passed on under a different key, bundleWoChengInterData,
				// which is the name the target has to read.
				intent.putExtra("bundleWoChengInterData",
						getIntent().getBundleExtra("bundleWoChengLobbyData"));

				startActivity(intent);
				finish();
			} catch (Exception e) {
				Toast.makeText(this, "未添加Game_Main_Activity_Name",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// lock the requested orientation to the current one
	private void setOrientationSensor() {
		int rotation = getResources().getConfiguration().orientation;
		if (rotation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(getRequestedOrientation());
		}
	}
}
