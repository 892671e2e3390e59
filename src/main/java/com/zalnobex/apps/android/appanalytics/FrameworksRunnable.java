/*
 * Shows the frameworks text built by a LoadLibrariesTask in the frameworks label; the builder is
 * read only when run is called, and since it sets a view it must run on the UI thread.
 */
package com.zalnobex.apps.android.appanalytics;

import android.widget.TextView;

final class FrameworksRunnable
implements Runnable {
    final StringBuilder builder;
    final LoadLibrariesTask task;

    FrameworksRunnable(LoadLibrariesTask loadLibrariesTask, StringBuilder stringBuilder) {
        this.task = loadLibrariesTask;
        this.builder = stringBuilder;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.task.activity.findViewById(R.id.frameworks_textview);
        textView.setText(this.builder.toString());
    }
}
