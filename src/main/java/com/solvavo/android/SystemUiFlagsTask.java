/*
 * Turns a system bars mode number into View system UI visibility flags and sets them on the decor
 * view from the UI thread; SystemBarsController uses it below API 30. The API level is captured
 * when the task is created. Mode 0, an unknown mode, or a mode whose flags need a higher level
 * than the captured one leaves the flags at 0, which clears every flag and shows all bars.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Sets the system bars visibility through system UI visibility flags
 * Only works on Android 4.0+
 */
final class SystemUiFlagsTask implements Runnable {

	private int mode;
	private int apiLevel;

	SystemUiFlagsTask(int mode, int apiLevel) {
		this.mode = mode;
		this.apiLevel = apiLevel;
	}

	@Override public final void run() {
		int uiFlags = 0;
		// LOW_PROFILE dims the bars instead of hiding them. LAYOUT_STABLE keeps layout insets the
		// same as bars come and go. IMMERSIVE keeps bars hidden through interaction, and
		// IMMERSIVE_STICKY lets a swipe show them only briefly.
		switch (mode) {
			// LOW_PROFILE exists from API 14, the lowest level this task gets, so mode 1 needs no
			// check.
			case 1:
				uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
				break;
			case 2:
				// FULLSCREEN needs API 16, so on API 14-15 mode 2 leaves the flags at 0.
				if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
					uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 3:
				// HIDE_NAVIGATION exists from API 14, so mode 3 needs no check.
				uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				break;
			case 4:
				uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
				break;
			case 5:
				// Modes 5-7 add LAYOUT_STABLE, which also needs API 16.
				if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
					uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 6:
				if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
					uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				break;
			case 7:
				if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
					uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			// Modes 8-13 use IMMERSIVE and modes 14-19 use IMMERSIVE_STICKY. Both need API 19, so
			// on API 14-18 these modes show all bars.
			case 8:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 9:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 10:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				break;
			case 11:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				break;
			case 12:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 13:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 14:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 15:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 16:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				break;
			case 17:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				break;
			case 18:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			case 19:
				if (apiLevel >= Build.VERSION_CODES.KITKAT) {
					uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				break;
			default:
				break;
		}
		// A task that runs after the activity, window or decor view is gone does nothing.
		KonyMain activity = KonyMain.getActivityContext();
		if (activity != null) {
			Window activityWindow = activity.getWindow();
			if (activityWindow != null) {
				View decorView = activityWindow.getDecorView();
				if (decorView != null) {
					decorView.setSystemUiVisibility(uiFlags);
				}
			}
		}
	}
}
