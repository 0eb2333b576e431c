/*
 * Handler on the looper chosen by StartupInitializer that reacts to two message codes. Code 99990
 * sets libraryLoadStatus to 1. Code 99991 reports error 611, clears the splash image and schedules
 * ExitTask after 3000 ms. Other messages go to the base Handler.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class StartupHandler extends Handler {
	StartupHandler(StartupInitializer startupInitializer, Looper looper) {
		super(looper);
		this.initializer = startupInitializer;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 99990) {
			KonyMain.libraryLoadStatus = 1;
		} else if (message.what == 99991) {
			initializer.onError(611, "Failed to load bytecode", null);
			KonyMain.splashImage.setAnimation(null);
			KonyMain.splashImage.setImageDrawable(null);
			StartupInitializer.uiHandler.postDelayed(new ExitTask(this), 3000L);
		} else {
			super.handleMessage(message);
		}
	}

	private StartupInitializer initializer;
}
