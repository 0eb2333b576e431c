/*
 * A Volley string request that passes its method, URL and both listeners unchanged to
 * StringRequest and adds nothing else.
 */
package com.wellato.logger.transport;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class LogRequest extends StringRequest {

    public LogRequest(int method, String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
