/*
 * Sends log text as a POST to the server URL from RequestHelper through a shared Volley request
 * queue, adding query parameters and headers from GeoTransitionHandler and reporting the outcome
 * through ResultCallback. getInstance must succeed before send, because it is the only place that
 * builds the request queue. It does so only when ContextProvider has a context; otherwise it
 * returns null and tries again on the next call.
 */
package com.wellato.logger.transport;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.util.ContextProvider;
import com.wellato.logger.util.LogPrinter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NetworkLogger implements LogSender {

    private static NetworkLogger instance = null;
    public static RequestQueue requestQueue;

    private NetworkLogger() { }

    public static synchronized NetworkLogger getInstance() {

        if (instance == null) {
            Context mContext = ContextProvider.getContext();
            if (mContext != null) {
                requestQueue = Volley.newRequestQueue(ContextProvider.getContext());
                instance = new NetworkLogger();
            }
        }
        return instance;
    }

    private static String buildUrl(String baseUrl) {

        StringBuilder url = new StringBuilder("");
        StringBuilder query = new StringBuilder("");
        Map<String, Object> urlMap = new HashMap<>();
        Map<String, String> geoQueryMap = new HashMap<>();
        url.append(baseUrl);

        geoQueryMap.putAll(GeoTransitionHandler.getInstance().getQueryParams());
        if (!geoQueryMap.isEmpty()) {
            urlMap.putAll(geoQueryMap);
        }

        // append urlParams to url
        if (!urlMap.isEmpty()) {
            query.append(RequestHelper.buildQuery(urlMap));
            url.append(baseUrl.contains("?") ? "&" : "?");
            url.append(query);
        }
        return url.toString();
    }

    /**
     * The URL is rebuilt for every request, so changes to the server URL or geo parameters apply
     * from the next send.
     */
    private LogRequest createRequest( final String body, final ResultCallback callback) {

        String url = RequestHelper.getServerUrl();
        url = buildUrl(url);

        return new LogRequest(Request.Method.POST, url, // NOSONAR
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogPrinter.log(ContextProvider.getLogTag(), LogLevel.INFO,"Network Logger: Request sent Successfully");
                        callback.onResult(true, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogPrinter.log(ContextProvider.getLogTag(),LogLevel.ERROR, "Network Logger: Response failure : " + error);
                NetworkResponse networkResponse = error.networkResponse;
                if(error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // On any failure, server error or not, the callback gets false with the original
                // body; success gives true and null.
                callback.onResult(false, body);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body sends no content; otherwise the text is encoded as UTF-8.
                    return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "text/plain";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Kony-Authorization", RequestHelper.getAuthToken());

                Map<String, String> geoCustomHeaders = GeoTransitionHandler.getInstance().getHeaders();
                // Added after the auth header, so a geo header with the same name replaces it.
                headers.putAll(geoCustomHeaders);
                return headers;
            }

        };
    }

    @Override
    public void send(final String body, final ResultCallback callback) {
        LogRequest request = createRequest(body, callback);
        // requestQueue stays null until getInstance has succeeded.
        requestQueue.add(request);
    }

    /**
     * Receives whether the send succeeded and, on failure, the body that was not delivered.
     */
    public interface ResultCallback {
        void onResult(Boolean result, String data);
    }
}
