/*
 * Static helpers for reading request options and turning option strings into flags.
 */
package sync.kony.com.syncv2library.core.utils;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.FlagValue;

public final class OptionUtils {

    private OptionUtils() {
    }

    public static boolean hasGetSyncStats(Map<String, Object> options) {
        // This only tests presence, so a key mapped to Boolean false still counts; a null map or a
        // key mapped to null does not.
        return options != null && options.get("getSyncStats") != null;
    }

    /**
     * "true" in any case is TRUE; anything else is FALSE.
     */
    public static FlagValue parseFlag(String value) {
        // Calling equalsIgnoreCase on the literal keeps a null value from throwing, and null
        // yields FALSE.
        return "true".equalsIgnoreCase(value) ? FlagValue.TRUE : FlagValue.FALSE;
    }
}
