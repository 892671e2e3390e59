package com.zalnobex.apps.android.appanalytics;

import android.widget.TextView;

/**
 * The builder is read when this runs, so text appended after posting is shown too.
 */
final class FrameworksRunnable
implements Runnable {
    final StringBuilder builder;
    final LoadLibrariesTask screen;

    FrameworksRunnable(LoadLibrariesTask loadLibrariesTask, StringBuilder stringBuilder) {
        this.screen = loadLibrariesTask;
        this.builder = stringBuilder;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.screen.activity.findViewById(R.id.frameworks_textview);
        textView.setText(this.builder.toString());
    }
}
