package com.zalnobex.apps.android.appanalytics;

import android.content.Intent;
import android.view.View;

import com.zalnobex.apps.android.appanalytics.manifest.ManifestActivity;

final class ManifestDetailsClickListener
implements View.OnClickListener {
    final ManifestRunnable holder;

    ManifestDetailsClickListener(ManifestRunnable manifestRunnable) {
        this.holder = manifestRunnable;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.holder.screen.activity, ManifestActivity.class);
        // PackageInfo is Parcelable, so it travels in the intent extras under the key
        // "packageinfo".
        intent.putExtra("packageinfo", DetailsActivity.getPackageInfo(this.holder.screen.activity));
        this.holder.screen.activity.startActivity(intent);
    }
}
