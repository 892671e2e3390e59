/*
 * Click listener tied to one list row: it keeps the adapter and that row's PackageInfo and, on
 * click, hands the PackageInfo to the adapter's click function.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.pm.PackageInfo;
import android.view.View;

final class AppClickListener
implements View.OnClickListener {
    final PackageListAdapter adapter;
    final PackageInfo info;

    AppClickListener(PackageListAdapter packageListAdapter, PackageInfo packageInfo) {
        this.adapter = packageListAdapter;
        this.info = packageInfo;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.getClickListener().invoke(this.info);
    }
}
