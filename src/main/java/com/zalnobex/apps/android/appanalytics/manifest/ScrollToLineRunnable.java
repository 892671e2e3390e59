/*
 * Scrolls the manifest ScrollView so that a given line of the manifest TextView sits at the top,
 * then stores that line as the fragment's search start. The line's y offset comes from the
 * TextView's Layout. Any exception, such as a missing root view or a Layout not yet built, is
 * logged and skips both the scroll and the stored start.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnobex.apps.android.appanalytics.ViewIds;

final class ScrollToLineRunnable implements Runnable {
    ScrollToLineRunnable(ManifestFragment fragment, int lineIndex) {
        this.fragment = fragment;
        this.lineIndex = lineIndex;
    }

    @Override
    public final void run() {
        try {
            TextView manifestTextView = (TextView)this.fragment.getView().findViewById(ViewIds.manifest_textview);
            int lineTop = manifestTextView.getLayout().getLineTop(this.lineIndex);

            ScrollView manifestScrollView = (ScrollView)this.fragment.getView().findViewById(ViewIds.manifest_vertical_scrollview);
            manifestScrollView.scrollTo(0, lineTop);
            ManifestFragment.setSearchStart(this.fragment, this.lineIndex);
        } catch (Exception e) {
            Log.e("debug-log", "Exception while scrolling", e);
        }

    }

    final ManifestFragment fragment;
    final int lineIndex;
}
