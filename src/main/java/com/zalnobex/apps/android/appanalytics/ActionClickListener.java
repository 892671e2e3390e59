/*
 * Click listener that starts APK extraction by passing its stored DetailsActivity to the static
 * DetailsActivity.extractApk; the clicked view is ignored.
 */
package com.zalnobex.apps.android.appanalytics;

import android.view.View;

final class ActionClickListener
implements View.OnClickListener {
    final DetailsActivity activity;

    ActionClickListener(DetailsActivity detailsActivity) {
        this.activity = detailsActivity;
    }

    @Override
    public final void onClick(View view) {
        DetailsActivity.extractApk(this.activity);
    }
}
