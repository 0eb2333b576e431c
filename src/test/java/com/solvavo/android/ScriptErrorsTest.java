/*
 * Checks the error codes shown on screen for four failures: a library call with a bad argument, a
 * script runtime error, a compile error in an imported script, and message 99991 sent to
 * KonyMain's handler. The last one also exits the process.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScriptErrorsTest {

	@Test
	public void uncaughtLibraryErrorKeepsItsCode() {
		KonyMain main = AppHarness.start();
		AppHarness.run("kony.gms.installSecurityProvider('not a table');");
		assertTrue(AppHarness.screenText(main).contains("Error code 101"));
		// The uncaught library error ends the VM thread, whereas the compile error below leaves it
		// alive.
		assertFalse(StartupInitializer.vmThread.isAlive());
	}

	@Test
	public void scriptErrorIsUnknownError() {
		KonyMain main = AppHarness.start();
		AppHarness.run("var o = null; o.x = 1;");
		assertTrue(AppHarness.screenText(main).contains("Error code 100"));
	}

	@Test
	public void compileErrorOfImportedScriptShows605() {
		KonyMain main = AppHarness.start();
		AppHarness.run("importScripts('./test/bad.js');");
		assertTrue(AppHarness.screenText(main).contains("Error code 605"));
		assertTrue(StartupInitializer.vmThread.isAlive());
	}

	@Test
	public void bytecodeFailureShows611AndExits() {
		KonyMain main = AppHarness.start();
		// The message goes straight to KonyMain's handler; idle lets the resulting dialog appear.
		KonyMain.getHandler().sendEmptyMessage(99991);
		AppHarness.idle();
		assertTrue(AppHarness.screenText(main).contains("Error code 611"));
		// Turns System.exit into a SecurityException carrying the status, so the test JVM
		// survives. The empty checkPermission allows every other check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// Three seconds of main-looper time run the delayed exit; if no exit call comes, fail
			// is reached.
			ShadowLooper.shadowMainLooper().idleFor(3, TimeUnit.SECONDS);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
			assertTrue(main.isFinishing());
		} finally {
			// Cleared in finally so that later tests in the JVM run without this security manager.
			System.setSecurityManager(null);
		}
	}
}
