/*
 * One eagerly created instance holds two mutable string maps, and the getters hand out those live
 * maps, so an entry put by any caller is seen by every later reader.
 */
package com.wellato.logger.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters and headers that go with every log request; nothing in this library sets
 * any, so both are empty.
 */
public final class GeoTransitionHandler {

    /**
     * Built when the class loads, so getInstance needs no lock and always returns this same
     * object.
     */
    private static final GeoTransitionHandler instance = new GeoTransitionHandler();
    private final Map<String, String> queryParams = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public static GeoTransitionHandler getInstance() {
        return instance;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
