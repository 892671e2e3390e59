/*
 * Volley error listener that drops every error; it holds no state, so the one shared INSTANCE
 * serves all requests.
 */
package com.zalnobex.apps.android.appanalytics;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IgnoreErrorListener
implements Response.ErrorListener {
    public static final IgnoreErrorListener INSTANCE;
    static {
        INSTANCE = new IgnoreErrorListener();
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // Errors are ignored.
    }
}
