/*
 * Copies Build's model and release string and the display's pixel width and height into final
 * fields when constructed, so later rotation or display changes are not reflected.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device's model, OS version and screen size, taken once at startup.
 */
public final class DeviceInfo {

	public final String model;
	public final String osVersion;
	public final int screenWidth;
	public final int screenHeight;

	public DeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
