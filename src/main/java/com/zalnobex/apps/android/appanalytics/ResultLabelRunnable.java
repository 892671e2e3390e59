/*
 * Shows the outcome of a CheckLibraryTask in the library check label and makes the label visible;
 * it reads the task's libraryName and sets views, so it must run on the UI thread.
 */
package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.TextView;

final class ResultLabelRunnable
implements Runnable {
    final boolean error;
    final boolean found;
    final CheckLibraryTask task;

    /**
     * Both flags are fixed here, so each result needs its own runnable.
     */
    ResultLabelRunnable(CheckLibraryTask checkLibraryTask, boolean found, boolean error) {
        this.task = checkLibraryTask;
        this.found = found;
        this.error = error;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.task.activity.findViewById(R.id.check_library_textview);
        textView.setVisibility(View.VISIBLE);
        // Found wins over error, and both false gives "Not Found".
        textView.setText(this.found ? "Found: " + this.task.libraryName : (this.error ? "Error while searching for " + this.task.libraryName : "Not Found: " + this.task.libraryName));
    }
}
