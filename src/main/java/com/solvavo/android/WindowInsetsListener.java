/*
 * Rewrites the insets passed to the decor view on API 30+ when the activity and its window metrics
 * are available. The system window insets become those of the bar types in
 * SystemBarsController.insetsTypeMask, counted whether or not the bars are visible.
 * SystemBarsController installs it for the modes that keep the listener.
 */
package com.solvavo.android;

import android.annotation.TargetApi;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
	@TargetApi(Build.VERSION_CODES.R)
	@Override public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
		WindowInsets newInsets = insets;
		// Below API 30, or when any lookup returns null, the insets pass through unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			KonyMain activity = KonyMain.getActivityContext();
			if (activity != null) {
				WindowManager windowManager = activity.getWindowManager();
				if (windowManager != null) {
					WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
					if (windowMetrics != null) {
						WindowInsets windowInsets = windowMetrics.getWindowInsets();
						Insets systemWindowInsets = windowInsets
								.getInsetsIgnoringVisibility(SystemBarsController.insetsTypeMask);
						WindowInsets.Builder builder = new WindowInsets.Builder(insets);
						newInsets = builder.setSystemWindowInsets(Insets.of(systemWindowInsets.left,
								systemWindowInsets.top, systemWindowInsets.right,
								systemWindowInsets.bottom)).build();
					}
				}
			}
		}
		return newInsets;
	}
}
