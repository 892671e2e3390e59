/*
 * Handles the storage permission button: when the "never_ask_again" preference is true it opens
 * the system app details settings screen for the package named in the URI, otherwise it asks for
 * WRITE_EXTERNAL_STORAGE through DetailsActivity.
 */
package com.zalnobex.apps.android.appanalytics;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class PermissionButtonListener
implements View.OnClickListener {
    final DetailsActivity activity;

    PermissionButtonListener(DetailsActivity detailsActivity) {
        this.activity = detailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // A missing preference reads as false, so until it is stored as true a press requests the
        // permission.
        boolean neverAskAgain = DetailsActivity.getPrefs(this.activity).getBoolean("never_ask_again", false);
        if (neverAskAgain) {
            this.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.example.apps.android.appanalytics")));
        } else {
            DetailsActivity.requestPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
