/*
 * Static helpers shared by the sync code: blank-string tests, info logging through the SyncLogger
 * singleton, error-detail maps for an object or an object service, and a recursive conversion of
 * org.json trees into plain Java maps and lists. toMap and toValue call each other, so the depth
 * of recursion follows the nesting of the JSON.
 */
package sync.kony.com.syncv2library.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.GenericObjectStatements;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;

public final class SyncUtils {

    private SyncUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        // A string of only spaces gives true, since trim removes every one of them.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static void logMessage(String tag, String message) {
        SyncLogger.getInstance().logInfo(tag, message);
    }

    /**
     * Logs at info level exactly as logMessage does; CallbackDispatcher sends its missing-callback
     * messages here.
     */
    public static void reportMissingCallback(String tag, String message) {
        SyncLogger.getInstance().logInfo(tag, message);
    }

    /**
     * What an error of an object's operation carries about the object.
     */
    public static HashMap<String, Object> getUserInfo(SDKObject sdkObject, OfflineObjectsException error) {
        // sdkObject, its sync object and error are dereferenced without checks, so each must be
        // present or a NullPointerException is thrown.
        HashMap<String, Object> userInfo = new HashMap<>(4);
        userInfo.put("objectName", sdkObject.getName());
        userInfo.put("objectServiceName", sdkObject.getSyncObject().getNamespace());
        userInfo.put("errorCode", error.getCode());
        return userInfo;
    }

    /**
     * Unlike the SDKObject overload, no objectName key is set: only the service name and the error
     * code.
     */
    public static HashMap<String, Object> getUserInfo(GenericObjectStatements objectService, OfflineObjectsException error) {
        HashMap<String, Object> userInfo = new HashMap<>(4);
        userInfo.put("objectServiceName", objectService.getObjectServiceName());
        userInfo.put("errorCode", error.getCode());
        return userInfo;
    }

    /**
     * JSON object to map, nested objects and arrays included; JSON null becomes null.
     */
    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt is used instead of get so that no checked JSONException has to be handled; each
            // value then passes through toValue.
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            // Elements keep their array order, so a nested [1,[2]] becomes a list holding 1 and
            // then a list holding 2.
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as the library stored them; only the
        // JSONObject.NULL sentinel is replaced.
        return value == JSONObject.NULL ? null : value;
    }
}
