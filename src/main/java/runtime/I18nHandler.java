/*
 * Every call reads its state from the PreferenceStore and writes changes straight back, so the
 * handler holds no state of its own and values persist across restarts. Bundles are one map from
 * locale name to a key/value map, and lookups fall back from the current locale to the default
 * one. A locale change is checked against the device's available locales before it is stored. The
 * async variants report through script functions found in the params array, called via
 * FunctionExecutor. Parameters arrive as an Object array in script order, and each is cast to the
 * type the method expects.
 */
package runtime;

import android.content.Context;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.FunctionExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * kony.i18n state: resource bundles per locale, the current and default locale and the layout
 * config, all kept across runs in the PreferenceStore. Locale names are "language" or "language_COUNTRY".
 */
public class I18nHandler {

	/**
	 * Keys under which the PreferenceStore keeps each piece of state. All bundles sit under one
	 * key as a single map of locale name to entries, so every bundle change rewrites them all.
	 */
	private static final String BUNDLES = "i18n.bundles";
	private static final String CURRENT = "i18n.currentLocale";
	private static final String DEFAULT = "i18n.defaultLocale";
	private static final String LAYOUT = "i18n.layoutConfig";

	private final PreferenceStore store;

	private I18nHandler(Context context) {
		store = new PreferenceStore(context);
	}

	/**
	 * Each call builds a new handler with its own PreferenceStore, but all of them read the same
	 * preferences file, so handlers share state only through storage.
	 */
	public static I18nHandler forContext(Context context) {
		return new I18nHandler(context);
	}

	public static Locale getCurrentDeviceLocale() {
		return Locale.getDefault();
	}

	public static ArrayList<Locale> getSupportedLocales() {
		return new ArrayList<Locale>(Arrays.asList(Locale.getAvailableLocales()));
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, HashMap<Object, Object>> bundles() {
		Object value = store.getValue(BUNDLES);
		// Anything but a HashMap, including nothing stored or an unreadable value, becomes a fresh
		// empty map, and the next write then replaces what was there.
		return value instanceof HashMap ? (HashMap<String, HashMap<Object, Object>>) value
				: new HashMap<String, HashMap<Object, Object>>();
	}

	private static Locale toLocale(String name) {
		// Splits at the first underscore only: "en_US" gives language en and country US, "en"
		// gives a language alone, and "zh_Hant_TW" keeps "Hant_TW" whole as the country.
		String[] parts = name.split("_", 2);
		return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public Object getLocalizedString(Object[] params) {
		// The key must be a String, or the cast throws ClassCastException.
		String key = (String) params[0];
		HashMap<String, HashMap<Object, Object>> bundles = bundles();
		// Tries the current locale's bundle, then the default's; a null default name or a missing
		// bundle is skipped. Example: if the current locale is fr and lacks "hi", and the default
		// en has hi=Hello, the result is Hello; a key found in neither gives null.
		for (String locale : new String[]{getCurrentLocale(), (String) store.getValue(DEFAULT)}) {
			HashMap<Object, Object> bundle = locale == null ? null : bundles.get(locale);
			if (bundle != null && bundle.get(key) != null) {
				return bundle.get(key);
			}
		}
		return null;
	}

	/** The locale the app set, else the device's. */
	public String getCurrentLocale() {
		String current = (String) store.getValue(CURRENT);
		// Locale.toString gives names such as en_US, the same form the bundles are stored under.
		return current != null ? current : getCurrentDeviceLocale().toString();
	}

	public boolean isLocaleSupportedByDevice(Object[] params) {
		// Compares whole Locale objects, so "en_US" passes only if the device lists exactly that
		// language and country. Locale lowercases the language and uppercases the country, so
		// "EN_us" matches too.
		return Arrays.asList(Locale.getAvailableLocales()).contains(toLocale((String) params[0]));
	}

	/** 1 when the locale is taken, 0 when the device does not support it. */
	public int setCurrentLocale(Object[] params) {
		if (!isLocaleSupportedByDevice(params)) {
			return 0;
		}
		// Stored as given, so getCurrentLocale later returns this exact text.
		store.setValue(CURRENT, params[0]);
		return 1;
	}

	/** params: locale, onSuccess(oldLocale, newLocale), onFailure(errorCode, message). */
	public void setCurrentLocaleAsync(Object[] params) {
		// Read before the change, so onSuccess receives the locale that was in force before this
		// call, which is the device's locale if none was set.
		String old = getCurrentLocale();
		answer(params, setCurrentLocale(params) == 1, old);
	}

	public void setDefaultLocale(Object[] params) {
		store.setValue(DEFAULT, params[0]);
	}

	/** params: locale, onSuccess(oldLocale, newLocale), onFailure(errorCode, message). */
	public void setDefaultLocaleAsync(Object[] params) {
		// Null when no default was ever stored; onSuccess then receives null as the old locale.
		String old = (String) store.getValue(DEFAULT);
		boolean ok = isLocaleSupportedByDevice(params);
		if (ok) {
			setDefaultLocale(params);
		}
		answer(params, ok, old);
	}

	private static void answer(Object[] params, boolean ok, String old) {
		// onSuccess is at index 1 and onFailure at index 2; a missing or non-Function entry means
		// the outcome is silently not reported.
		int index = ok ? 1 : 2;
		if (params.length <= index || !(params[index] instanceof Function)) {
			return;
		}
		LuaTable args = new LuaTable(2, 0);
		if (ok) {
			args.add(old);
			args.add(params[0]);
		} else {
			// The failure code is always 0, passed as a Double.
			args.add(Double.valueOf(0));
			args.add("Locale not supported: " + params[0]);
		}
		FunctionExecutor.callFunction((Function) params[index], args);
	}

	/** params: bundle table, locale. Replaces that locale's bundle. */
	public void setResourceBundle(Object[] params) {
		HashMap<String, HashMap<Object, Object>> bundles = bundles();
		// Copies the table's map, so later edits to the script table do not change the saved
		// bundle.
		bundles.put((String) params[1], new HashMap<Object, Object>(((LuaTable) params[0]).map));
		// Every value must be Serializable; otherwise setValue throws IllegalArgumentException and
		// nothing is saved.
		store.setValue(BUNDLES, bundles);
	}

	/** params: bundle table, locale. Adds the entries to that locale's bundle. */
	public void updateResourceBundle(Object[] params) {
		HashMap<String, HashMap<Object, Object>> bundles = bundles();
		// A locale without a bundle gets an empty one first; existing keys are then overwritten
		// and all other keys are kept.
		HashMap<Object, Object> bundle = bundles.get((String) params[1]);
		if (bundle == null) {
			bundle = new HashMap<Object, Object>();
			bundles.put((String) params[1], bundle);
		}
		bundle.putAll(((LuaTable) params[0]).map);
		store.setValue(BUNDLES, bundles);
	}

	public void deleteResourceBundle(Object[] params) {
		HashMap<String, HashMap<Object, Object>> bundles = bundles();
		// An unknown locale leaves the map unchanged, but the map is still written back.
		bundles.remove((String) params[0]);
		store.setValue(BUNDLES, bundles);
	}

	public boolean isResourceBundlePresent(Object[] params) {
		return bundles().containsKey((String) params[0]);
	}

	public void setLocaleLayoutConfig(Object[] params) {
		// Stored as passed; the store serializes it, so it must be Serializable.
		store.setValue(LAYOUT, params[0]);
	}
}
