package com.zalnobex.apps.android.appanalytics;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.text.StringsKt;

final class LibraryCheckClickListener
implements View.OnClickListener {
    final LibraryListRunnable wrapper;

    LibraryCheckClickListener(LibraryListRunnable libraryListRunnable) {
        this.wrapper = libraryListRunnable;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText)this.wrapper.screen.activity.findViewById(R.id.library_edittext);
        String libraryPath = editText.getText().toString();
        // Blank includes whitespace-only text; such input gets a toast instead of a lookup.
        if (!StringsKt.isBlank(libraryPath)) {
            // The search reads the APK, so it runs off the main thread.
            new Thread(new CheckLibraryTask(this.wrapper.screen.activity, libraryPath)).start();
        } else {
            Toast.makeText(this.wrapper.screen.activity.getBaseContext(), "Invalid library path", Toast.LENGTH_LONG).show();
        }
    }
}
