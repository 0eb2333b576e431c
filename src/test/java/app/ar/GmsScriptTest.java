/*
 * Starts the app through AppHarness, runs one script that writes notes into an array, and checks
 * the order in which those notes arrive. The synchronous results are noted first, and the gms
 * callbacks follow. The authentication note comes last because the prompt only succeeds after the
 * script has run and the looper is idled.
 */
package app.ar;

import static org.junit.Assert.assertEquals;

import android.hardware.biometrics.BiometricManager;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** kony.localAuthentication and kony.gms from the script of a started app. */
@RunWith(RobolectricTestRunner.class)
public class GmsScriptTest {

	@Test
	public void scriptChecksBiometricsAuthenticatesAndAsksPlayServices() throws Exception {
		// Biometrics are set up before the app starts, so the script's first status query already
		// sees an available authenticator.
		ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
		biometrics.setCanAuthenticate(true);
		biometrics.setAuthenticatorType(0);
		AppHarness.start();
		AppHarness.run("var seen = []; function note(s) { seen.push(s); } function result() { return seen.join(); }"
				+ "note(kony.localAuthentication.getStatusForAuthenticationMode(0));"
				+ "kony.localAuthentication.authenticate(0, function(s, m) { note(s + ' ' + m); }, {promptMessage: 'Sign in'});"
				+ "note(kony.gms.isGooglePlayServicesAvailable());"
				+ "kony.gms.requestHint({hintTypes: [7015], callback: function(r) { note(r.statusCode + ' ' + r.GMSErrorCode); }});"
				+ "kony.gms.checkForAppUpdate({statusCallback: function(r) { note('update ' + r.statusCode); }});");
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		AppHarness.idle();
		// Expected order: the authentication status, Play services status 9, the hint callback
		// with 1008 and 9, the update callback, and then the authentication success.
		assertEquals("5000,9,1008 9,update 1008,5000 Authentication Success",
				KonyMain.getJavaScriptVM().findFunction("result").execute(null)[0]);
	}
}
