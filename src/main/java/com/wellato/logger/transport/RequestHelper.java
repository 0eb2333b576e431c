/*
 * Nothing is cached: each getter reads its system property on every call, so a property changed at
 * runtime applies to the next request. buildQuery turns a parameter map into a URL query string.
 */
package com.wellato.logger.transport;

import android.net.Uri;

import java.util.Map;

/**
 * Settings of the log server, read on each call from system properties: wellato.logger.url (the
 * server's URL), wellato.logger.token (the authorization header, empty by default) and
 * wellato.logger.capacity (how many unsent batches are kept, 100 by default).
 */
public final class RequestHelper {

    public static String getServerUrl() {
        return System.getProperty("wellato.logger.url");
    }

    public static String getAuthToken() {
        return System.getProperty("wellato.logger.token", "");
    }

    public static long getCapacity() {
        // Long.getLong also falls back to 100 when the property is set but is not a valid number.
        return Long.getLong("wellato.logger.capacity", 100);
    }

    /**
     * Entries are joined as key=value with '&', with both sides percent-encoded, in the map's
     * iteration order. A null value becomes the text "null" and an empty map gives "". Example:
     * {q: "a b", n: 2} gives q=a%20b&n=2.
     */
    public static String buildQuery(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(param.getKey())).append('=')
                    .append(Uri.encode(String.valueOf(param.getValue())));
        }
        return query.toString();
    }
}
