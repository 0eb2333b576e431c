/*
 * Applies one show or hide request to the activity window's insets controller on API 30+.
 * SystemBarsController.setSystemBarsMode picks the insets types and the way hidden bars come back,
 * then posts this task to the UI thread.
 */
package com.solvavo.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsetsController;

@TargetApi(Build.VERSION_CODES.R)
final class InsetsControllerTask implements Runnable {

	private boolean hide;
	private int insetsType;
	private int systemBarsBehavior;

	InsetsControllerTask(boolean hide, int insetsType, int systemBarsBehavior) {
		this.hide = hide;
		this.insetsType = insetsType;
		this.systemBarsBehavior = systemBarsBehavior;
	}

	@Override
	public final void run() {
		// The runtime check backs up the @TargetApi annotation, so run does nothing on older
		// devices. A missing window or controller also makes it a no-op.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Window activityWindow;
			WindowInsetsController insetsController = ((activityWindow = SystemBarsController.getActivityWindow()) != null ?
					activityWindow.getInsetsController() : null);
			if (insetsController != null) {
				if (hide) {
					insetsController.hide(insetsType);
					insetsController.setSystemBarsBehavior(systemBarsBehavior);
				}
				else {
					insetsController.show(insetsType);
					insetsController.setSystemBarsBehavior(systemBarsBehavior);
				}
			}
		}
	}
}
