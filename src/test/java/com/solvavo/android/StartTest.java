/*
 * Checks the normal start: the startup script shows frmHome with the title Home in the action bar,
 * and back first returns to it and then finishes the activity. With metrics on, the first form's
 * layout reports exactly one AppLoad event.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import app.ar.MetricsReporter;

import org.json.JSONObject;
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

	@Test
	public void theBackKeyLeadsToTheFirstFormAndThenEndsTheApp() {
		KonyMain main = AppHarness.start();
		AppHarness.run("new kony.ui.Form({id: 'frmTwo', title: 'Two'}).show();");
		assertEquals("frmTwo", main.activeForm.formId);
		// From the second form, back returns to the first without finishing; idle lets the script
		// side run before the check.
		main.onBackPressed();
		AppHarness.idle();
		assertEquals("frmHome", main.activeForm.formId);
		assertFalse(main.isFinishing());
		// On the first form, back finishes the activity at once, with no idle needed.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void withMetricsOnTheFirstFormsLayoutReportsAppLoad() throws Exception {
		// The private static flag is set by reflection before start, so startup already sees
		// metrics on.
		Field active = MetricsReporter.class.getDeclaredField("active");
		active.setAccessible(true);
		active.set(null, Boolean.TRUE); // as EnableMetrics=true in application.properties
		// Cleared so that the count below holds only this start's events.
		MetricsReporter.events.clear();
		AppHarness.start();
		assertEquals(1, MetricsReporter.events.size());
		JSONObject event = MetricsReporter.events.get(0);
		assertEquals("AppLoad", event.getString("type"));
		assertEquals("frmHome", event.getString("id"));
		assertTrue(event.getJSONObject("extra").has("loaddur"));
		// Reset to null so later tests in the same JVM run without metrics.
		active.set(null, null);
	}
}
