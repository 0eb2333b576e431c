/*
 * Converts script values to Boolean, Double or String by fixed type codes, and also turns a
 * Hashtable into a LuaTable, runs script callbacks, computes the screen diagonal and reads asset
 * properties. convert and toBoolean both go through convertToType, so they follow its rules;
 * loadProperties relies on closeQuietly to release its stream.
 */
package com.solvavo.api.util;

import android.util.DisplayMetrics;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Value conversions and small helpers shared by the libraries.
 */
public final class CommonUtil {

	/**
	 * Converts a script value to type 0 (Boolean), 1 (Double) or 2 (String); null when it can't.
	 */
	public static Object convertToType(Object value, int type) {
		// LuaNil.nil counts as absent, just like Java null.
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		switch (type) {
		case 0:
			if (value instanceof Boolean) {
				return value;
			}
			// Only the exact lowercase words convert, so "TRUE" or "yes" give null.
			if (value instanceof String && (value.equals("true") || value.equals("false"))) {
				return Boolean.valueOf((String) value);
			}
			return null;
		case 1:
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			if (value instanceof String) {
				try {
					// Surrounding spaces are trimmed, so " 2.5 " gives 2.5, while "abc" gives
					// null.
					return Double.valueOf(((String) value).trim());
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		case 2:
			if (value instanceof String) {
				return value;
			}
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				// Whole numbers lose the fraction, so 3.0 gives "3" and 2.5 gives "2.5". Infinity
				// and NaN fail this test and fall to String.valueOf, giving "Infinity" and "NaN".
				return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
			}
			if (value instanceof Boolean) {
				return value.toString();
			}
			return null;
		default:
			return null;
		}
	}

	/** convertToType, or dflt when the value does not convert. */
	public static Object convert(Object value, int type, Object dflt) {
		Object result = convertToType(value, type);
		// A converted false is not null, so dflt replaces only values that failed to convert.
		return result == null ? dflt : result;
	}

	/** A Boolean, or null when the value is none. */
	public static Object toBoolean(Object value) {
		return convertToType(value, 0);
	}

	/** Calls the script callback (on the VM thread) with the result table. */
	public static void executeCallback(LuaTable result, Function callback) {
		if (callback != null) {
			callback.executeAsync(new Object[] { result });
		}
	}

	public static LuaTable toLuaTable(Hashtable<String, Object> table) {
		LuaTable result = new LuaTable();
		// A null Hashtable gives an empty table.
		if (table != null) {
			for (Map.Entry<String, Object> entry : table.entrySet()) {
				result.setTable(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public static double getScreenDiagonalInches() {
		DisplayMetrics dm = KonyApplication.getAppContext().getResources().getDisplayMetrics();
		// Pixels divided by the physical dots per inch give the inches on each side. At 1080x1920
		// and 400 dpi that is 2.7 and 4.8, for a diagonal of about 5.51.
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(w * w + h * h);
	}

	/** Loads an assets properties file; empty when it can't be read. */
	public static Properties loadProperties(String fileName) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = KonyApplication.getAppContext().getAssets().open(fileName);
			properties.load(in);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "CommonUtil", "loadProperties " + fileName + ": " + e);
		} finally {
			// This runs even when open failed and left in null, and closeQuietly skips a null.
			closeQuietly(in);
		}
		return properties;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
