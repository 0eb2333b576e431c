/*
 * Tests GmsLibrary on Robolectric, where every call backed by Play services fails with
 * SERVICE_INVALID. Each test calls gms.execute with script-style arguments built by table and
 * list. Results are read from the returned array or from the tables the shared ScriptCallback
 * received, counted from 1. Dialogs are answered through ShadowDialog and activity results through
 * the activity's shadow, which is what triggers the callbacks that follow a user's choice.
 */
package app.ar;

import static app.ar.ScriptCallback.list;
import static app.ar.ScriptCallback.table;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.android.gms.common.ConnectionResult;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.security.Security;

/** kony.gms on this machine, where Play services and the Play Store are absent (status 9). */
@RunWith(RobolectricTestRunner.class)
public class GmsLibraryTest {

	/**
	 * Script numbers are doubles, so status codes are passed as double constants.
	 */
	private static final double ABSENT = ConnectionResult.SERVICE_INVALID;
	/** A status that scripts may pass which has a resolution. */
	private static final double MISSING = ConnectionResult.SERVICE_MISSING;
	private final GmsLibrary gms = new GmsLibrary();
	private final ScriptCallback cb = new ScriptCallback();
	private KonyMain main;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(KonyMain.class).setup().get();
	}

	private Object[] call(String api, Object... args) {
		return gms.execute(api, args);
	}

	/**
	 * Both asserts compare boxed objects, so the library must store statusCode and an int value as
	 * Integer; a Double 1004.0 would not equal 1004.
	 */
	private void assertStatus(int n, int statusCode, String key, Object value) throws Exception {
		LuaTable r = cb.result(n);
		assertEquals(statusCode, r.getTable("statusCode"));
		assertEquals(value, r.getTable(key));
	}

	@Test
	public void playServicesStatus() {
		// The base library is present even though Play services are not; SERVICE_INVALID counts as
		// user-resolvable, while DEVELOPER_ERROR does not.
		assertEquals(true, call("isBaseLibraryAvailable")[0]);
		assertEquals(ConnectionResult.SERVICE_INVALID, call("isGooglePlayServicesAvailable")[0]);
		assertEquals(true, call("isUserResolvableError", ABSENT)[0]);
		assertEquals(false, call("isUserResolvableError", (double) ConnectionResult.DEVELOPER_ERROR)[0]);
		assertEquals("SERVICE_INVALID", call("getStatusString", ABSENT)[0]);
	}

	@Test
	public void installSecurityProvider() throws Exception {
		call("installSecurityProvider", table("statusCallback", cb));
		assertStatus(1, 1004, "GMSErrorCode", ConnectionResult.SERVICE_INVALID);
	}

	@Test
	public void installSecurityProviderAsyncOffersTheUpdateDialog() throws Exception {
		ScriptCallback dialog = new ScriptCallback();
		call("installSecurityProviderAsync", table("statusCallback", cb, "showUpdateDialog", true, "updateDialogListener", dialog));
		// The status callback gets 1003 with showUpdateDialog echoed back, and cancelling the
		// dialog then sends 1002 to the separate listener.
		assertStatus(1, 1003, "showUpdateDialog", true);
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(1002, dialog.result(1).getTable("statusCode"));
	}

	@Test
	public void securityProvidersList() {
		LuaTable names = (LuaTable) call("getSecurityProvidersList")[0];
		// Names come from java.security.Security in the same order, one script-list entry per
		// provider.
		assertEquals(Security.getProviders().length, names.size());
		assertEquals(Security.getProviders()[0].getName(), names.list.get(0));
	}

	@Test
	public void requestHintNeedsPlayServices() throws Exception {
		call("requestHint", table("hintTypes", list(7015.0), "callback", cb));
		assertStatus(1, 1008, "GMSErrorCode", ConnectionResult.SERVICE_INVALID);
	}

	@Test
	public void notifications() {
		assertEquals(true, call("showErrorNotification", MISSING)[0]);
		// Both notifications are posted; the custom one is found under id 77 with "Play services"
		// as its title.
		assertEquals(true, call("showCustomErrorNotification", MISSING, "gms", 77.0, 3.0, "Play services", "Install it")[0]);
		ShadowNotificationManager shown = shadowOf(main.getSystemService(NotificationManager.class));
		assertEquals(2, shown.size());
		assertEquals("Play services", shown.getNotification(77).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void resolutionDialog() throws Exception {
		// The same call on three paths: cancelling the dialog gives 2002 with the request code, an
		// activity result for 9000 gives 2001 with the result code, and status 0 is rejected with
		// 2003 and "Invalid status code".
		call("showResolutionDialog", MISSING, 9000.0, cb);
		ShadowDialog.getLatestDialog().cancel();
		assertStatus(1, 2002, "requestCode", 9000);
		call("showResolutionDialog", MISSING, 9000.0, cb);
		shadowOf(main).callOnActivityResult(9000, Activity.RESULT_OK, null);
		assertStatus(2, 2001, "resultCode", Activity.RESULT_OK);
		call("showResolutionDialog", 0.0, 9000.0, cb);
		assertStatus(3, 2003, "statusMessage", "Invalid status code");
	}

	@Test
	public void makeGooglePlayServicesAvailable() throws Exception {
		call("makeGooglePlayServicesAvailable", cb);
		// Without Play services the callback receives 2005; PlayServicesTest expects 2004 for the
		// same call when they answer.
		assertEquals(2005, cb.result(1).getTable("statusCode"));
	}

	@Test
	public void raiseGooglePlayErrorResolutionIntent() throws Exception {
		call("raiseGooglePlayErrorResolutionIntent", MISSING, 9001.0, cb);
		// The resolution intent is started for result, and only the activity result carrying
		// request code 9001 completes the callback.
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
		shadowOf(main).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertStatus(1, 2006, "resultCode", Activity.RESULT_CANCELED);
	}

	@Test
	public void appUpdateNeedsPlayServices() throws Exception {
		String[] apis = {"checkForAppUpdate", "requestForAppUpdate", "completeAppUpdate"};
		// All three calls share cb, so call i + 1 is checked, and each must get 1008 with
		// SERVICE_INVALID.
		for (int i = 0; i < apis.length; i++) {
			call(apis[i], table("statusCallback", cb));
			assertStatus(i + 1, 1008, "GMSErrorCode", ConnectionResult.SERVICE_INVALID);
		}
	}
}
