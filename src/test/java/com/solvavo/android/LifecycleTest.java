/*
 * Checks that pause, resume and activity results reach a listener registered with
 * ActivityLifeCycleDispatcher. It also checks that a per-request listener registered on KonyMain
 * for request code 7 gets the result before the general listener does.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void lifeCycleAndResultsReachTheListeners() {
		KonyMain main = AppHarness.start();
		final List<String> seen = new ArrayList<String>();
		KonyActivityLifeCycleListener listener = new KonyActivityLifeCycleListener() {
			@Override
			public void onPause() {
				seen.add("pause");
			}

			@Override
			public void onResume() {
				seen.add("resume");
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				seen.add("all " + requestCode);
			}
		};
		ActivityLifeCycleDispatcher.addActivityLifeCycleListener(listener);
		// Registered for the request code used below; RESULT_OK is -1, hence the expected "own
		// -1".
		main.registerActivityResultListener(7, (requestCode, resultCode, data) -> seen.add("own " + resultCode));
		AppHarness.controller.pause().resume();
		Intent intent = new Intent("pick");
		main.startActivityForResult(intent, 7);
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		// Removed before asserting, so later tests' lifecycle events do not land in this list.
		ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(listener);
		assertEquals(Arrays.asList("pause", "resume", "own -1", "all 7"), seen);
	}
}
