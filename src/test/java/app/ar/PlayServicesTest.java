/*
 * Tests GmsLibrary with two Robolectric shadows installed through @Config. One makes
 * GoogleApiAvailability report Play services as available. The other makes AppUpdateManagerFactory
 * hand out Play Core's FakeAppUpdateManager and keeps it in a static field. Tests call gms.execute
 * and then drive the fake store or the activity's result to trigger callbacks, reading status
 * codes from ScriptCallback recorders.
 */
package app.ar;

import static app.ar.ScriptCallback.list;
import static app.ar.ScriptCallback.table;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.List;

/** kony.gms where Play services answer and the Play Store is app-update's FakeAppUpdateManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesTest.PlayServices.class, PlayServicesTest.PlayStore.class})
public class PlayServicesTest {

	/** Play services installed and up to date, as on a phone that has them. */
	@Implements(GoogleApiAvailability.class)
	public static class PlayServices {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			// Both overloads return 0, so the answer does not depend on any minimum version asked
			// for.
			return 0;
		}

		@Implementation
		protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
			return 0;
		}
	}

	/** The Play Store's update service: the fake that app-update ships for tests. */
	@Implements(AppUpdateManagerFactory.class)
	public static class PlayStore {
		/**
		 * Static so a test can reach the manager the library obtained; it is replaced each time
		 * create runs and stays null until the library first calls create.
		 */
		static FakeAppUpdateManager store;

		@Implementation
		protected static AppUpdateManager create(Context context) {
			// Assigns and returns in one step, so the library and the test work on one fake.
			return store = new FakeAppUpdateManager(context);
		}
	}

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

	@Test
	public void makeGooglePlayServicesAvailable() throws Exception {
		call("makeGooglePlayServicesAvailable", cb);
		assertEquals(2004, cb.result(1).getTable("statusCode"));
	}

	@Test
	public void requestHintGivesThePickedHint() throws Exception {
		call("requestHint", table("hintTypes", list(7015.0, 7014.0), "callback", cb));
		// The same request code is used for both requests below, one with two hint types and one
		// with one, and the activity result must carry it to reach the callback.
		int requestCode = KonyMain.hintRequestCodeBase + 1;
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
		// getDeclaredConstructor and setAccessible reach a constructor not open to callers, to
		// build the hint the picker would return.
		Constructor<Credential> c = Credential.class.getDeclaredConstructor(String.class, String.class, Uri.class,
				List.class, String.class, String.class, String.class, String.class);
		c.setAccessible(true);
		Credential hint = c.newInstance("+15550100", "Ann Lee", null, null, null, null, "Ann", "Lee");
		shadowOf(main).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, hint));
		LuaTable r = cb.result(1);
		// The hint's id and last name come back inside selectedHint, with status 7011.
		assertEquals(7011, r.getTable("statusCode"));
		assertEquals("+15550100", ((LuaTable) r.getTable("selectedHint")).getTable("id"));
		assertEquals("Lee", ((LuaTable) r.getTable("selectedHint")).getTable("userLastName"));
		// a picker result with no status code of its own still reaches the callback
		call("requestHint", table("hintTypes", list(7015.0), "callback", cb));
		// The raw result code 5 becomes the statusCode.
		shadowOf(main).callOnActivityResult(requestCode, 5, null);
		assertEquals(5, cb.result(2).getTable("statusCode"));
	}

	@Test
	public void appUpdate() throws Exception {
		ScriptCallback state = new ScriptCallback();
		// Registered first so it receives install-state changes from the fake store for the rest
		// of the test.
		call("registerAppUpdateListener", table("statusCallback", state));
		FakeAppUpdateManager store = PlayStore.store;
		// Version code 7 is offered as FLEXIBLE and is 3 days stale; checkForAppUpdate reports
		// this as 5033, 5027 and stalenessDays 3.
		store.setUpdateAvailable(7, AppUpdateType.FLEXIBLE);
		store.setClientVersionStalenessDays(3);
		call("checkForAppUpdate", table("statusCallback", cb));
		LuaTable info = cb.result(1);
		assertEquals(5033, info.getTable("statusCode"));
		assertEquals(5027, info.getTable("updateAvailabilityStatus"));
		assertEquals(3, info.getTable("stalenessDays"));
		// updateType 5026 gives 5024; completing before any download gives 5031; a request without
		// updateType gives 5021.
		call("requestForAppUpdate", table("statusCallback", cb, "updateType", 5026.0));
		assertEquals(5024, cb.result(2).getTable("statusCode"));
		call("completeAppUpdate", table("statusCallback", cb));
		assertEquals(5031, cb.result(3).getTable("statusCode"));
		call("requestForAppUpdate", table("statusCallback", cb));
		assertEquals(5021, cb.result(4).getTable("statusCode"));
		store.userAcceptsUpdate();
		store.downloadStarts();
		// Only the listener's latest call is read each time, since a store step may add more than
		// one call.
		assertEquals(5016, state.result(state.calls.size()).getTable("statusCode"));
		store.downloadCompletes();
		assertEquals(5011, state.result(state.calls.size()).getTable("statusCode"));
		// After the download, completeAppUpdate reports 5015 through the listener, not through cb.
		call("completeAppUpdate", table("statusCallback", cb));
		assertEquals(5015, state.result(state.calls.size()).getTable("statusCode"));
		call("unRegisterAppUpdateListener");
		int seen = state.calls.size();
		store.installCompletes();
		// After unregistering, installCompletes adds no listener calls.
		assertEquals(seen, state.calls.size());
	}
}
