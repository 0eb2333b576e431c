/*
 * Passes loads and saves straight to a PreferenceStore, so values share the "app_store"
 * preferences with the i18n state and need keys that do not clash with its "i18n." keys.
 */
package storage;

import android.content.Context;

import runtime.PreferenceStore;

/**
 * The geofences' record ("geoFenceRequestIds"), kept in the store that PreferenceStore reads.
 */
public class GeofenceStorage {

	private final PreferenceStore store;

	public GeofenceStorage(Context context) {
		store = new PreferenceStore(context);
	}

	public Object load(String key) {
		return store.getValue(key);
	}

	public void save(String key, Object value) {
		store.setValue(key, value);
	}
}
