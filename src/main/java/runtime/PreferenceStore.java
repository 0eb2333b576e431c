/*
 * setValue turns a value into Base64 text under its key, and getValue decodes and deserializes
 * that text back into a new object. apply() updates the in-memory preferences at once and saves to
 * disk in the background, so a getValue right after a setValue already sees the new value.
 */
package runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Values kept across runs: each one Java-serialized, in Base64, in the app's shared preferences.
 */
public class PreferenceStore {

	private final SharedPreferences preferences;

	public PreferenceStore(Context context) {
		preferences = context.getSharedPreferences("app_store", Context.MODE_PRIVATE);
	}

	/** Null when the key holds nothing readable. */
	public Object getValue(String key) {
		String data = preferences.getString(key, null);
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public void setValue(String key, Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			// A value that cannot be serialized fails here, before any write, so the stored entry
			// stays as it was.
			throw new IllegalArgumentException(e);
		}
		preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
	}
}
