/*
 * Runs startup as a protected build by replacing the application.properties that KonyApplication
 * reads. Before each test, a Mockito spy of the asset manager answers that file with fixed text.
 * The spy is installed through a ContextWrapper set into the private static appContext field. One
 * test lets the device check pass and expects the first form; the other marks the build with test
 * keys and expects the activity to finish with no VM thread and no form.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** BUILD=protected: NativeLibLoader loads the engine's libraries (stubs/native), then the device check decides. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedBuildTest {

	@Before
	public void protectedBuild() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A spy keeps every other asset real; only application.properties is answered.
		AssetManager assets = spy(app.getAssets());
		// doAnswer builds a fresh stream on each open, so every read starts at the beginning of
		// the text.
		doAnswer(call -> new ByteArrayInputStream("BUILD=protected\nAppMode=native\nEnableActionBar=true\n".getBytes()))
				.when(assets).open("application.properties");
		// Set by reflection because the field is private and static; the wrapper passes everything
		// except getAssets to the real application.
		Field appContext = KonyApplication.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		appContext.set(null, new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
	}

	@Test
	public void afterThePassedCheckTheStartupScriptRuns() {
		KonyMain main = AppHarness.start();
		assertFalse(KonyApplication.isRootDetectionPending);
		assertEquals("frmHome", main.activeForm.formId);
		assertEquals("Home", main.getSupportActionBar().getTitle());
	}

	@Test
	public void aCompromisedDeviceEndsTheActivityAndRunsNoScript() {
		// Robolectric's Build.TAGS becomes "test-keys", which this test expects the device check
		// to reject.
		ShadowBuild.setTags("test-keys");
		KonyMain main = AppHarness.start();
		assertTrue(main.isFinishing());
		// The flag stays set because the check never passed, so AppHarness.start's wait ends on
		// isFinishing instead.
		assertTrue(KonyApplication.isRootDetectionPending);
		assertNull(StartupInitializer.vmThread);
		assertNull(main.activeForm);
	}
}
