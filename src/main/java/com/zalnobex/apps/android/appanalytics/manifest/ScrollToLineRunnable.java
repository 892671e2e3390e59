package com.zalnobex.apps.android.appanalytics.manifest;

import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnobex.apps.android.appanalytics.ViewIds;

/**
 * Scrolls the manifest view so the given line is at the top, then records that line as where the
 * next search starts.
 */
final class ScrollToLineRunnable implements Runnable {
    ScrollToLineRunnable(ManifestFragment fragment, boolean atBottom, int lineIndex) {
        this.fragment = fragment;
        this.atBottom = atBottom;
        this.lineIndex = lineIndex;
    }

    @Override
    public final void run() {
        // getLayout() returns null before the text view is laid out. That failure is logged, and
        // the scroll is skipped.
        try {
            TextView manifest_textview;
            int lineTop;
            if(!this.atBottom) {
                manifest_textview = (TextView)this.fragment.getView().findViewById(ViewIds.manifest_textview);
                lineTop = manifest_textview.getLayout().getLineTop(this.lineIndex);
            } else {
                manifest_textview = (TextView)this.fragment.getView().findViewById(ViewIds.manifest_textview);
                lineTop = manifest_textview.getLayout().getLineTop(this.lineIndex);
            }

            ScrollView manifest_vertical_scrollview = (ScrollView)this.fragment.getView().findViewById(ViewIds.manifest_vertical_scrollview);
            manifest_vertical_scrollview.scrollTo(0, lineTop);
            // This is reached only when the scroll succeeded, so a failed scroll leaves the search
            // start unchanged.
            ManifestFragment.setSearchStart(this.fragment, this.lineIndex);
        } catch (Exception e) {
            Log.e("debug-log", "Exception while scrolling", e);
        }

    }

    final boolean atBottom;
    final ManifestFragment fragment;
    final int lineIndex;
}
