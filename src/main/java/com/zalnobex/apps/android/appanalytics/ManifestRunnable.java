/*
 * Shows the manifest text on the activity of an InitManifestCoroutine and wires the manifest
 * details icon to a ManifestDetailsClickListener that keeps this runnable; since it sets views it
 * must run on the UI thread.
 */
package com.zalnobex.apps.android.appanalytics;

import android.widget.ImageView;
import android.widget.TextView;

final class ManifestRunnable
implements Runnable {
    final String manifest;
    final InitManifestCoroutine coroutine;

    ManifestRunnable(InitManifestCoroutine initManifestCoroutine, String manifestText) {
        this.coroutine = initManifestCoroutine;
        this.manifest = manifestText;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.coroutine.activity.findViewById(R.id.manifest_textview);
        textView.setText(this.manifest);
        ((ImageView)this.coroutine.activity.findViewById(R.id.manifest_details_action)).setOnClickListener(new ManifestDetailsClickListener(this));
    }
}
