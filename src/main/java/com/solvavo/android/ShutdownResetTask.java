package com.solvavo.android;

import com.solvavo.api.ui.ImageCacheReset;
import com.solvavo.api.ui.AnimationCacheReset;
import com.solvavo.api.ui.UiStateNotifier;
import com.solvavo.api.ui.ViewCacheReset;
import com.solvavo.api.ui.WidgetCacheReset;
import com.solvavo.js.api.TimerLib;
import com.solvavo.js.api.TimerPoolReset;

import app.ar.EventQueueReset;
import app.ar.MessageQueueReset;

/**
 * Resets app runtime states and then restarts the JavaScript context
 */
final class ShutdownResetTask implements Runnable {
	/**
	 * UI state and caches are reset before the runtime, then the timer library, queues and timers. The JS
	 * restart is posted, not run inline, so it runs as a later message on the UI handler.
	 */
	@Override public void run() {
		UiStateNotifier.reset();
		UiStateNotifier.resetCaches();
		AnimationCacheReset.reset();
		ImageCacheReset.reset();
		ViewCacheReset.reset();
		WidgetCacheReset.reset();

		KonyMain.resetRuntime();

		TimerLib.reset();

		EventQueueReset.reset();
		MessageQueueReset.reset();
		RuntimeCleaner.cleanup();
		AppRuntimeState.cachedEntries.clear();
		TimerPoolReset.reset();
		KonyMain.getMainHandler().post(new JsRestartTask(this));
	}

}
