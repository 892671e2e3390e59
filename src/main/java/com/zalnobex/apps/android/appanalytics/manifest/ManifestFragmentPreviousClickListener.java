/*
 * Click listener that holds a ManifestFragment and, on click, calls its static
 * triggerSearchPrevious for that fragment, ignoring the clicked view.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.view.View;

final class ManifestFragmentPreviousClickListener implements View.OnClickListener {
    ManifestFragmentPreviousClickListener(ManifestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ManifestFragment.triggerSearchPrevious(this.fragment);
    }

    final ManifestFragment fragment;
}
