/*
 * Tests GooglePlayLocationManager with Google's location classes replaced by Mockito mocks. A
 * static mock of LocationServices hands every caller the same fused client and settings client,
 * made fresh for each test. Each test drives the manager and captures what it gives the client,
 * whether a callback, a task or a PendingIntent. It feeds a fix back through that path and reads
 * the latitude the script callback received. The static mock must be closed after each test, or
 * mocking the same class again on this thread would fail.
 */
package com.solvavo.api.location;

import static app.ar.ScriptCallback.table;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import app.ar.ScriptCallback;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Google's fused provider, handed in through a static mock of LocationServices. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayLocationManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final FusedLocationProviderClient client = mock(FusedLocationProviderClient.class);
	private final SettingsClient settings = mock(SettingsClient.class);
	private final ScriptCallback ok = new ScriptCallback();
	/**
	 * Opened in setUp and closed in tearDown; as a Mockito static mock, it affects only calls on
	 * the thread that opened it.
	 */
	private MockedStatic<LocationServices> services;

	@Before
	public void setUp() {
		services = mockStatic(LocationServices.class);
		services.when(() -> LocationServices.getFusedLocationProviderClient(any(Context.class))).thenReturn(client);
		services.when(() -> LocationServices.getSettingsClient(any(Context.class))).thenReturn(settings);
		// The settings check succeeds at once with a null response.
		when(settings.checkLocationSettings(any())).thenReturn(Tasks.forResult((LocationSettingsResponse) null));
		// A completed task with no last known location.
		when(client.getLastLocation()).thenReturn(Tasks.forResult(null));
	}

	@After
	public void tearDown() {
		services.close();
	}

	/**
	 * Wraps one location at the given latitude in a LocationResult; longitude and the other fields
	 * keep their defaults.
	 */
	private static LocationResult fix(double lat) {
		Location location = new Location("fused");
		location.setLatitude(lat);
		return LocationResult.create(Collections.singletonList(location));
	}

	@Test
	public void fixReachesTheScriptAndTheSettingsRequestAlwaysShows() throws Exception {
		// Inside this block, every LocationSettingsRequest.Builder the manager creates is a mock,
		// so the order of calls on the first one can be verified. Outside the block, builders are
		// real again.
		try (MockedConstruction<LocationSettingsRequest.Builder> builders = mockConstruction(LocationSettingsRequest.Builder.class)) {
			new GooglePlayLocationManager().getCurrentPosition(ok, null, null);
			InOrder order = inOrder(builders.constructed().get(0));
			order.verify(builders.constructed().get(0)).setAlwaysShow(true);
			order.verify(builders.constructed().get(0)).build();
		}
		ArgumentCaptor<LocationCallback> callback = ArgumentCaptor.forClass(LocationCallback.class);
		// The null third argument is the looper parameter of requestLocationUpdates; the captured
		// callback is the one the manager registered.
		verify(client).requestLocationUpdates(any(LocationRequest.class), callback.capture(), isNull());
		callback.getValue().onLocationResult(fix(48.1));
		assertEquals(48.1, ((LuaTable) ok.result(1).getTable("coords")).getTable("latitude"));
	}

	@Test
	public void aNewActiveRequestEndsTheOldOneSilently() throws Exception {
		List<TaskCompletionSource<Location>> requests = new ArrayList<>();
		// Each getCurrentLocation call gets its own pending task tied to the cancellation token
		// the manager passed, so cancelling that token cancels that task. All tasks are kept in
		// call order.
		when(client.getCurrentLocation(anyInt(), any(CancellationToken.class))).thenAnswer(call -> {
			TaskCompletionSource<Location> request = new TaskCompletionSource<>(call.getArgument(1, CancellationToken.class));
			requests.add(request);
			return request.getTask();
		});
		ScriptCallback oldError = new ScriptCallback();
		GooglePlayLocationManager manager = new GooglePlayLocationManager();
		manager.getCurrentPosition(new ScriptCallback(), oldError, table("getActiveLocation", true));
		// The second active request is expected to end the first; the old error callback must not
		// hear of it, as the last assertion checks.
		manager.getCurrentPosition(ok, null, table("getActiveLocation", true));
		// Only the second request completes; getLastLocation takes the single location out of the
		// result.
		requests.get(1).setResult(fix(52.5).getLastLocation());
		assertEquals(52.5, ((LuaTable) ok.result(1).getTable("coords")).getTable("latitude"));
		assertEquals(0, oldError.calls.size());
	}

	@Test
	public void backgroundUpdatesFillTheMutablePendingIntent() throws Exception {
		GooglePlayLocationManager manager = new GooglePlayLocationManager();
		// With the background option, the manager is expected to request updates through a
		// PendingIntent rather than a callback, which is what the two-argument verify checks.
		manager.watchPosition(ok, null, table("improveBGLocationUpdateFrequency", true), 7);
		ArgumentCaptor<PendingIntent> intent = ArgumentCaptor.forClass(PendingIntent.class);
		verify(client).requestLocationUpdates(any(LocationRequest.class), intent.capture());
		// Sends the captured PendingIntent with a LocationResult under the extra key Google's
		// client uses. Filling in an extra only works because the PendingIntent is mutable.
		intent.getValue().send(app, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", fix(40.4)));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the resulting broadcast; the test hands it to processLocationUpdates
		// itself, together with its action.
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		manager.processLocationUpdates(update, update.getAction());
		assertEquals(40.4, ((LuaTable) ok.result(1).getTable("coords")).getTable("latitude"));
	}
}
