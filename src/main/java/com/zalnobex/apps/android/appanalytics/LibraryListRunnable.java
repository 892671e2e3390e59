/*
 * Runs on the UI thread once the libraries are loaded: it hides the library check label, wires the
 * check button to a LibraryCheckClickListener that keeps this runnable, and shows the text built
 * in the builder.
 */
package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class LibraryListRunnable
implements Runnable {
    final StringBuilder builder;
    final LoadLibrariesTask task;

    LibraryListRunnable(LoadLibrariesTask loadLibrariesTask, StringBuilder stringBuilder) {
        this.task = loadLibrariesTask;
        this.builder = stringBuilder;
    }

    @Override
    public final void run() {
        TextView textView = (TextView)this.task.activity.findViewById(R.id.check_library_textview);
        // Hides any earlier check result.
        textView.setVisibility(View.GONE);
        ((Button)this.task.activity.findViewById(R.id.check_library_button)).setOnClickListener(new LibraryCheckClickListener(this));
        // The builder is read only now, so it holds whatever the task had appended before this
        // ran.
        TextView textView2 = (TextView)this.task.activity.findViewById(R.id.libraries_textview);
        textView2.setText(this.builder.toString());
    }
}
