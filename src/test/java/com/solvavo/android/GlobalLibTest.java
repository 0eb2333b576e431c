/*
 * Checks that alert opens a dialog whose text appears on screen and that importScripts runs a
 * script file, which defines libValue for a later call from Java.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalLibTest {

	@Test
	public void alertShowsDialogAndImportScriptsRunsTheScript() throws Exception {
		KonyMain main = AppHarness.start();
		// Both calls run in one script task, so the dialog and the imported function are both in
		// place after the single idle.
		AppHarness.run("alert('Hi there'); importScripts('./test/lib.js');");
		assertNotNull(main.activeAlert);
		assertTrue(AppHarness.screenText(main).contains("Hi there"));
		assertEquals("from lib", KonyMain.getJavaScriptVM().findFunction("libValue").execute(null)[0]);
	}
}
