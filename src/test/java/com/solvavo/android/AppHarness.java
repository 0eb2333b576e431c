/*
 * Drives KonyMain under Robolectric. start quits any VM thread left by an earlier start, builds
 * the activity, waits out the device check and the VM handler's activation, then idles. idle
 * alternates between draining the main looper and posting a marker to the VM thread. It stops once
 * both queues are empty or the VM thread dies; run posts a compiled script and then idles the same
 * way. Every wait is bounded polling in 5 ms steps, so a stuck app ends the wait instead of
 * hanging the test.
 */
package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.vmintf.KonyJSVM;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts KonyMain under Robolectric and runs the VM thread and the UI looper until both are idle. */
public final class AppHarness {

	/**
	 * Kept so tests can drive later lifecycle steps such as pause, resume or destroy on the
	 * activity that start built; every start overwrites it.
	 */
	public static ActivityController<KonyMain> controller;

	public static KonyMain start() {
		// Robolectric's MediaPlayer plays only media it has been told of: any file is a minute long
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A VM thread from an earlier start in this JVM may still be looping; quitting its looper
		// lets it end rather than go on taking work.
		StartupInitializer.LooperThread old = StartupInitializer.vmThread;
		if (old != null && old.mHandler != null) {
			old.mHandler.getLooper().quit();
		}
		// a start in this JVM before: startup runs again from the beginning
		StartupInitializer.vmThread = null;
		StartupInitializer.uiHandler = null;
		KonyMain.getVmHandler().setHandler(null);
		controller = Robolectric.buildActivity(KonyMain.class).setup();
		KonyMain main = controller.get();
		// a protected build: the device check runs on NativeLibLoader's thread, then RootCheckCallback on the UI looper
		idleUntil(() -> !KonyApplication.isRootDetectionPending || main.isFinishing());
		// Polls up to 500 times at 5 ms, about 2.5 s, for the VM handler to become active. A null
		// vmThread means startup ended without a VM, as after a failed device check, so the loop
		// stops at once.
		for (int i = 0; i < 500 && !KonyMain.getVmHandler().isActive() && StartupInitializer.vmThread != null; i++) {
			sleep();
		}
		idle();
		return main;
	}

	/** Runs the UI looper and the VM thread until neither has work left. */
	public static void idle() {
		// At most 200 rounds; each runs the UI looper, then waits until the VM thread has run a
		// marker queued behind all its earlier work.
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch done = new CountDownLatch(1);
			Thread vm = StartupInitializer.vmThread;
			if (vm == null || !vm.isAlive() || !postToVm(done::countDown)) {
				// a refused post: the thread is dying, and its uncaught handler posts the error report before it ends
				idleUntil(() -> vm == null || !vm.isAlive());
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			// The UI looper keeps running during the wait so that tasks the VM thread posts to it
			// meanwhile are processed; the wait also ends if the VM thread dies before reaching
			// the marker.
			while (done.getCount() > 0 && vm.isAlive()) {
				shadowOf(Looper.getMainLooper()).idle();
				sleep();
			}
			// Returns only when both queues are empty after the marker ran; otherwise one side
			// queued more work for the other, and another round follows.
			if (shadowOf(Looper.getMainLooper()).isIdle() && (!vm.isAlive()
					|| StartupInitializer.vmThread.mHandler.getLooper().getQueue().isIdle())) {
				return;
			}
		}
	}

	/** False where the VM thread is dying of an uncaught error: Robolectric refuses a post to its looper then, before the thread's uncaught handler runs. */
	private static boolean postToVm(Runnable task) {
		try {
			return KonyMain.getVmHandler().post(task);
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Runs the UI looper until done holds, 10 s at most. */
	public static void idleUntil(BooleanSupplier done) {
		// 2000 rounds of 5 ms give the 10 s limit; on timeout it returns without failing and
		// leaves the verdict to the caller's assertions.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	/** Runs a piece of script on the VM thread. */
	public static void run(final String script) {
		// The script is compiled under the name "test" and runs on the VM thread; idle then waits
		// for it and for whatever it posts.
		KonyMain.postTask(() -> KonyJSVM.runScript(KonyJSVM.compileScript(script, "test")));
		idle();
	}

	/** The texts on the activity's screen and in the dialogs shown, one a line. */
	public static String screenText(KonyMain main) {
		StringBuilder out = new StringBuilder();
		collect(main.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	/**
	 * Depth-first, so texts come out in layout order; a view that is not VISIBLE hides its whole
	 * subtree, and empty texts add no line.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void sleep() {
		try {
			TimeUnit.MILLISECONDS.sleep(5);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}
}
