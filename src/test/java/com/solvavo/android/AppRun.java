package com.solvavo.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (not a test: surefire runs it only by name):
 * mvn -q test -Dtest=AppRun [-Dapp.assets=DIR]. Prints the app's log and the text on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		KonyMain main = AppHarness.start();
		System.out.println("== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg);
		}
		System.out.println("== screen");
		System.out.print(AppHarness.screenText(main));
	}
}
