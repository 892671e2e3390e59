/*
 * Switches the activity between content and error based on the view model's manifest text, reached
 * through the owning LoadManifestCoroutine's activity field. Text that is not blank hides the
 * message, shows container_layout and opens the menu fragment. Empty or whitespace-only text
 * leaves visibility unchanged and sets the message text to the error string.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.view.View;
import android.widget.TextView;

import com.zalnobex.apps.android.appanalytics.R;
import com.zalnobex.apps.android.appanalytics.ViewIds;

import kotlin.text.StringsKt;

final class ShowContentRunnable implements Runnable {
    ShowContentRunnable(LoadManifestCoroutine coroutine) {
        this.owner = coroutine;
    }

    @Override
    public final void run() {
        CharSequence manifestText = this.owner.activity.getManifestViewModel().getManifestText();
        if(!StringsKt.isBlank(manifestText)) {
            this.owner.activity.findCachedView(ViewIds.message_textview).setVisibility(View.GONE);
            this.owner.activity.findCachedView(ViewIds.container_layout).setVisibility(View.VISIBLE);
            this.owner.activity.showFragment(ManifestActivity.Companion.getMenuTag());
        } else {
            TextView messageTextView = (TextView)this.owner.activity.findCachedView(ViewIds.message_textview);
            messageTextView.setText(this.owner.activity.getString(R.string.error));
        }

    }

    final LoadManifestCoroutine owner;
}
