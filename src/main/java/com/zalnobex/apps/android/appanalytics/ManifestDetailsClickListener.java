/*
 * Opens ManifestActivity for the package shown on the details screen, passing its PackageInfo as
 * the "packageinfo" extra; the activity is reached through the ManifestRunnable and its
 * InitManifestCoroutine.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.Intent;
import android.view.View;

import com.zalnobex.apps.android.appanalytics.manifest.ManifestActivity;

final class ManifestDetailsClickListener
implements View.OnClickListener {
    final ManifestRunnable runnable;

    ManifestDetailsClickListener(ManifestRunnable manifestRunnable) {
        this.runnable = manifestRunnable;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.runnable.coroutine.activity, ManifestActivity.class);
        // PackageInfo is Parcelable, so it can travel in the intent; the receiving side must read
        // the same key.
        intent.putExtra("packageinfo", DetailsActivity.getPackageInfo(this.runnable.coroutine.activity));
        this.runnable.coroutine.activity.startActivity(intent);
    }
}
