/*
 * Click listener that holds a ManifestFragment and, on click, calls its static triggerSearchNext
 * for that fragment, ignoring the clicked view.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.view.View;

final class ManifestFragmentNextClickListener implements View.OnClickListener {
    ManifestFragmentNextClickListener(ManifestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ManifestFragment.triggerSearchNext(this.fragment);
    }

    final ManifestFragment fragment;
}
