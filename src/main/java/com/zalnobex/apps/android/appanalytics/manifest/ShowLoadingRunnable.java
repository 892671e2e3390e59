/*
 * Hides container_layout and shows the message view with the loading string, the reverse of the
 * content state set by ShowContentRunnable. Views are looked up with the activity's
 * findCachedView, reached through the owning coroutine's activity field.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.view.View;
import android.widget.TextView;

import com.zalnobex.apps.android.appanalytics.R;
import com.zalnobex.apps.android.appanalytics.ViewIds;

final class ShowLoadingRunnable implements Runnable {
    ShowLoadingRunnable(LoadManifestCoroutine coroutine) {
        this.owner = coroutine;
    }

    @Override
    public final void run() {
        this.owner.activity.findCachedView(ViewIds.container_layout).setVisibility(View.GONE);
        TextView messageTextView = (TextView)this.owner.activity.findCachedView(ViewIds.message_textview);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(this.owner.activity.getString(R.string.loading));
    }

    final LoadManifestCoroutine owner;
}
