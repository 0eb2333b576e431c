/*
 * Shows or hides only the status bar and picks the API by device level. It uses the insets
 * controller on API 30+ and system UI visibility flags below that.
 */
package com.solvavo.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Toggles the status bar visibility
 * Only works on Android 4.4+
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class StatusBarVisibilityTask implements Runnable {
	private boolean hide;

	StatusBarVisibilityTask(boolean hide) {
		this.hide = hide;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override public final void run() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			final Window activityWindow =
					SystemBarsController.getActivityWindow();
			if (activityWindow != null) {
				final WindowInsetsController controller =
						activityWindow.getInsetsController();
				if (controller != null) {
					// When hidden, a swipe can bring the bar back; when shown, the behavior is set
					// to touch.
					if (hide) {
						controller.hide(WindowInsets.Type.statusBars());
						controller.setSystemBarsBehavior(
								WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
					}
					else {
						controller.show(WindowInsets.Type.statusBars());
						controller.setSystemBarsBehavior(
								WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH);
					}
				}
			}
		}
		else {
			// The flags start at 0, so showing clears every system UI visibility flag on the decor
			// view, not only the fullscreen one.
			int uiFlags = 0;
			if (hide) {
				// Sticky immersive lets a swipe show the status bar only briefly before it hides
				// again.
				uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			View decorView = SystemBarsController.getDecorView();
			if (decorView != null) {
				decorView.setSystemUiVisibility(uiFlags);
			}
		}
	}
}
