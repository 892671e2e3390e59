package com.zalnobex.apps.android.appanalytics;

import android.widget.TextView;

/**
 * Sets the in-progress label before a library search.
 */
final class CheckingLabelRunnable
implements Runnable {
    final CheckLibraryTask screen;

    CheckingLabelRunnable(CheckLibraryTask checkLibraryTask) {
        this.screen = checkLibraryTask;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.screen.activity.findViewById(R.id.check_library_textview);
        textView.setText("Checking...");
    }
}
