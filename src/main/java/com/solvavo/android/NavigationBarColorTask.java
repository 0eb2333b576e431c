/*
 * Colors the navigation bar from the UI thread; SystemBarsController posts this task only at
 * Lollipop or later.
 */
package com.solvavo.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

/**
 * Sets the navigation bar color
 * Only works on Android 5.0+
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class NavigationBarColorTask implements Runnable {

	private int color;

	NavigationBarColorTask(int color) {
		this.color = color;
	}

	@Override public final void run() {
		KonyMain activity = KonyMain.getActivityContext();
		if (activity != null) {
			Window activityWindow = activity.getWindow();
			if (activityWindow != null) {
				// The window draws a bar color only with this flag set, so the color set next
				// would have no effect without it.
				activityWindow.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				activityWindow.setNavigationBarColor(color);
			}
		}
	}
}
