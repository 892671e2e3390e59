/*
 * Puts "Checking..." into the library check label of the task's activity; it changes no
 * visibility, and since it sets a view it must run on the UI thread.
 */
package com.zalnobex.apps.android.appanalytics;

import android.widget.TextView;

final class CheckingLabelRunnable
implements Runnable {
    final CheckLibraryTask task;

    CheckingLabelRunnable(CheckLibraryTask checkLibraryTask) {
        this.task = checkLibraryTask;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.task.activity.findViewById(R.id.check_library_textview);
        textView.setText("Checking...");
    }
}
