package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startupScriptShowsTheFirstFormWithItsTitle() {
		KonyMain main = AppHarness.start();
		assertEquals("frmHome", main.activeForm.formId);
		assertEquals("Home", main.getSupportActionBar().getTitle());
		assertTrue(KonyMain.startupSignal.isComplete());
		assertTrue(ActionBarHelper.isEnabled());
		assertEquals(1, KonyMain.appMode);
	}
}
