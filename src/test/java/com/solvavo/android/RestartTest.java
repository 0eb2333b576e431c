/*
 * Checks that restartApp drops script state and rebuilds the first form. A function defined before
 * the restart is gone afterwards, and a new frmHome form replaces the old one as the content
 * layout's only child.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.solvavo.api.ui.UiStateNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

	@Test
	public void restartRunsTheScriptsAgainInANewContext() {
		KonyMain main = AppHarness.start();
		UiStateNotifier first = main.activeForm;
		AppHarness.run("function marked() { return 1; }");
		assertNotNull(KonyMain.getJavaScriptVM().findFunction("marked"));
		KonyMain.restartApp();
		AppHarness.idle();
		assertNull(KonyMain.getJavaScriptVM().findFunction("marked"));
		assertNotSame(first, main.activeForm);
		assertEquals("frmHome", main.activeForm.formId);
		// A single child shows the old form's view was removed rather than left beside the new
		// one.
		assertEquals(1, main.contentLayout.getChildCount());
	}
}
