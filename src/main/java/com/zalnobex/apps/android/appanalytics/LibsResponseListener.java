/*
 * Volley success listener that takes the "libs", "lngs" and "fwks" objects from the JSON response
 * and stores each in its own file through JsonFileCache, using the activity's base context.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

final class LibsResponseListener
implements Response.Listener<JSONObject> {
    final AppsActivity activity;

    LibsResponseListener(AppsActivity appsActivity) {
        this.activity = appsActivity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // All three lookups run before any write, so a response missing any of the keys throws
            // JSONException and no file is written.
            JSONObject libs = response.getJSONObject("libs");
            JSONObject lngs = response.getJSONObject("lngs");
            JSONObject fwks = response.getJSONObject("fwks");
            Context context = this.activity.getBaseContext();
            JsonFileCache.INSTANCE.writeJson(context, "libs.json", libs);
            JsonFileCache.INSTANCE.writeJson(context, "lngs.json", lngs);
            JsonFileCache.INSTANCE.writeJson(context, "fwks.json", fwks);
        }
        catch (Throwable throwable) {
            // The checked exception leaves onResponse unwrapped, even though the listener method
            // declares no checked exceptions.
            throw LibsResponseListener.<RuntimeException>sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
