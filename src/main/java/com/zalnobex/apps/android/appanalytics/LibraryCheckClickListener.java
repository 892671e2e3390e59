/*
 * Handles the library check button: it reads the library path the user typed and, if it is not
 * blank, starts a CheckLibraryTask on a new thread for the activity of the LoadLibrariesTask whose
 * runnable installed this listener.
 */
package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.text.StringsKt;

final class LibraryCheckClickListener
implements View.OnClickListener {
    final LibraryListRunnable runnable;

    LibraryCheckClickListener(LibraryListRunnable libraryListRunnable) {
        this.runnable = libraryListRunnable;
    }

    @Override
    public final void onClick(View view) {
        // The activity is reached through the LibraryListRunnable and then its task.
        EditText editText = (EditText)this.runnable.task.activity.findViewById(R.id.library_edittext);
        String libraryPath = editText.getText().toString();
        if (!StringsKt.isBlank(libraryPath)) {
            // The search reads the APK, so it runs off the main thread.
            new Thread(new CheckLibraryTask(this.runnable.task.activity, libraryPath)).start();
        } else {
            Toast.makeText(this.runnable.task.activity.getBaseContext(), "Invalid library path", Toast.LENGTH_LONG).show();
        }
    }
}
