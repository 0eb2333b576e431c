/*
 * Tests LocalAuthenticationLib against Robolectric's biometric, prompt and keyguard shadows with a
 * running activity. setUp makes biometrics available and the device secure, and tests change one
 * of these to reach other statuses. Authentication is asynchronous: the prompt is driven through
 * ShadowBiometricPrompt, and results are awaited on the main looper with ScriptCallback.await. The
 * first argument of each result is its status.
 */
package app.ar;

import static app.ar.ScriptCallback.list;
import static app.ar.ScriptCallback.table;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocalAuthenticationLib;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** kony.localAuthentication on Robolectric's biometric and keyguard shadows. */
@RunWith(RobolectricTestRunner.class)
public class LocalAuthenticationTest {

	private final LocalAuthenticationLib lib = new LocalAuthenticationLib();
	private final ScriptCallback cb = new ScriptCallback();
	private ActivityController<KonyMain> main;
	private ShadowBiometricManager biometrics;
	private Context context;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(KonyMain.class).setup();
		context = RuntimeEnvironment.getApplication();
		// Kept as a field so tests can change what the BiometricManager reports after setUp.
		biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
		biometrics.setCanAuthenticate(true);
		biometrics.setAuthenticatorType(0);
		shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
	}

	private Object[] call(String api, Object... args) {
		return lib.execute(api, args);
	}

	private void authenticate() {
		call("authenticate", 0.0, cb, table("promptMessage", "Sign in", "negativeButtonText", "Not now"));
		// Idles the main looper so the prompt is showing before the test drives it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statusForAuthenticationMode() {
		// Mode 0 gives 5000 while biometrics can authenticate; with them off and authenticators 4
		// and 6 passed, it gives 5008; mode 1 on an insecure device gives 5005.
		assertEquals(5000, call("getStatusForAuthenticationMode", 0.0)[0]);
		biometrics.setCanAuthenticate(false);
		assertEquals(5008, call("getStatusForAuthenticationMode", 0.0, table("authenticators", list(4.0, 6.0)))[0]);
		shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
		assertEquals(5005, call("getStatusForAuthenticationMode", 1.0)[0]);
	}

	@Test
	public void checkFeatureAvailability() {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		// Each requested name maps to a number or nil: fingerprint gives 1.0 once the system
		// feature is set, face gives 2.0, and voice gives nil.
		LuaTable r = (LuaTable) call("checkFeatureAvailability", list("fingerprint", "face", "voice"))[0];
		assertEquals(1.0, r.getTable("fingerprint"));
		assertEquals(2.0, r.getTable("face"));
		assertEquals(LuaNil.nil, r.getTable("voice"));
	}

	@Test
	public void authenticateReportsRejectionSuccessAndCancel() throws Exception {
		authenticate();
		// A rejected attempt gives 5001 and keeps the session open, so the same prompt then
		// succeeds as call 2 with 5000 and a message.
		ShadowBiometricPrompt.failCurrentSessionOnce();
		assertEquals(5001, cb.await(1)[0]);
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		Object[] ok = cb.await(2);
		assertEquals(5000, ok[0]);
		assertEquals("Authentication Success", ok[1]);
		authenticate();
		// An error with code 10 and the negative button's text gives 5002 as the third call.
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Not now");
		assertEquals(5002, cb.await(3)[0]);
	}

	@Test
	public void authenticateWhilePromptShowsOnlyAnswersBusy() throws Exception {
		for (boolean biometricAuth : new boolean[] {false, true}) {
			// Runs once per backend, chosen through a static setting on the library; both backends
			// must answer a second request the same way.
			LocalAuthenticationLib.setUseBiometricManager(biometricAuth);
			// the activity's prompts share one callback: the backend's, bound last, as on an activity's creation
			(biometricAuth ? BiometricAuth.instance : BiometricAuthManager.INSTANCE).onCreate(null);
			ScriptCallback first = new ScriptCallback();
			ScriptCallback busy = new ScriptCallback();
			call("authenticate", 0.0, first, table("promptMessage", "Sign in", "negativeButtonText", "Not now"));
			call("authenticate", 0.0, busy, table("promptMessage", "Again", "negativeButtonText", "Not now"));
			// A second authenticate while a prompt is open is answered at once with 5004, and the
			// first prompt keeps running.
			assertEquals(5004, busy.await(1)[0]);
			ShadowBiometricPrompt.failCurrentSessionOnce();
			assertEquals(5001, first.await(1)[0]);
			// a rejected attempt leaves the first prompt showing
			call("authenticate", 0.0, busy, table("promptMessage", "Again", "negativeButtonText", "Not now"));
			assertEquals(5004, busy.await(2)[0]);
			ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
			assertEquals(5000, first.await(2)[0]);
			// busy received exactly its two 5004 answers and nothing from the first prompt's
			// outcome.
			assertEquals(2, busy.calls.size());
		}
	}

	@Test
	public void authenticateWithoutActivityStopsAt5022() throws Exception {
		// Once the activity is destroyed, authenticate answers once with 5022 and no prompt is
		// shown.
		main.pause().stop().destroy();
		authenticate();
		assertEquals(5022, cb.result(1).getTable("statusCode"));
		assertEquals(1, cb.calls.size());
		assertNull(ShadowBiometricPrompt.getCurrentPrompt());
	}

	@Test
	public void cancelAuthentication() throws Exception {
		authenticate();
		assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
		call("cancelAuthentication");
		assertEquals(5004, cb.await(1)[0]);
	}

	@Test
	public void requestBiometricsEnroll() throws Exception {
		// With this authenticator type, the library launches the biometric enrollment settings
		// screen for result.
		biometrics.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
		call("requestBiometricsEnroll", table("authenticators", list(5.0), "callback", cb));
		Intent enroll = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enroll.getAction());
		assertEquals(255, enroll.getIntExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, 0));
		// Cancelling request 7111 yields 5021; with the type back to 0, the same call answers
		// 5018.
		shadowOf(main.get()).callOnActivityResult(7111, Activity.RESULT_CANCELED, null);
		assertEquals(5021, cb.result(1).getTable("statusCode"));
		biometrics.setAuthenticatorType(0);
		call("requestBiometricsEnroll", table("authenticators", list(5.0), "callback", cb));
		assertEquals(5018, cb.result(2).getTable("statusCode"));
	}
}
