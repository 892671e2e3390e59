package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

/**
 * Shows the outcome of a library search.
 */
final class ResultLabelRunnable
implements Runnable {
    final Ref.BooleanRef error;
    final Ref.BooleanRef found;
    final CheckLibraryTask task;

    ResultLabelRunnable(CheckLibraryTask checkLibraryTask, Ref.BooleanRef foundRef, Ref.BooleanRef errorRef) {
        this.task = checkLibraryTask;
        this.found = foundRef;
        this.error = errorRef;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.task.activity.findViewById(R.id.check_library_textview);
        textView.setVisibility(View.VISIBLE);
        textView = (TextView)this.task.activity.findViewById(R.id.check_library_textview);
        // Found wins over error, and both false gives "Not Found". The refs are read when this
        // runs, so values set after posting still count.
        textView.setText(this.found.element ? new StringBuilder().append("Found: ").append(this.task.libraryName).toString() : (this.error.element ? new StringBuilder().append("Error while searching for ").append(this.task.libraryName).toString() : new StringBuilder().append("Not Found: ").append(this.task.libraryName).toString()));
    }
}
