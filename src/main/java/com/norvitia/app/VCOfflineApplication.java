package com.norvitia.app;

import android.app.Application;

/**
 * The application base that VCGameSplashActivity checks for before it starts the game's main
 * activity.
 */
public class VCOfflineApplication extends Application {

	public static boolean isPass = false;

	@Override
	public void onCreate() {
		super.onCreate();
		isPass = true;
	}
}
