/*
 * Handles a back action. It first sends a back key-up to a playing video player, then lets the top
 * widget consume the key. Otherwise, unless back navigation is locked, it finishes the app or
 * relaunches the back form, marking it as a pending popup when its config has a popup entry.
 */
package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.UiStateNotifier;
import com.solvavo.vm.LuaNil;

final class AppLaunchTask implements Runnable {
	AppLaunchTask(KonyMain.AppLauncher launcher) {
		this.host = launcher;
	}

	@Override
	public final void run() {
		if (host.main.videoPlayer != null && host.main.videoPlayer.isPlaying()) {
			KonyMain.dispatchVideoKeyUp(host.main, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		// Outside app mode 1, a top widget of type 9 gets handleBackKey(true) and any other top
		// widget gets handleBackKey(false); a true result ends the task.
		if (KonyMain.appMode != 1 && host.main.topWidget != null && host.main.topWidget.widgetType == 9) {
			if (host.main.topWidget != null && host.main.topWidget.handleBackKey(true)) {
				return;
			}
		} else if (host.main.topWidget != null && host.main.topWidget.handleBackKey(false)) {
			return;
		}
		if (!host.main.backNavigationLocked) {
			String launchFormId = KonyMain.getLaunchFormForBack(host.main);
			if (launchFormId == null) {
				KonyMain.finishApp(host.main);
			} else {
				if (UiStateNotifier.getFormConfig(launchFormId).getTable(UiStateNotifier.POPUP_KEY) != LuaNil.nil) {
					host.main.pendingPopupForm = launchFormId;
					KonyMain.setPopupLaunchPending(host.main, true);
				}
				host.main.prepareFormLaunch();
				host.main.formLaunched = true;
				UiStateNotifier.launchForm(launchFormId);
			}
		}
	}

	private KonyMain.AppLauncher host;
}
