/*
 * Kotlin function object of arity one, used where a PackageInfo click function is expected; invoke
 * opens the details of the chosen package through AppsActivity.openDetailsOf and returns
 * Unit.INSTANCE as Function1 requires.
 */
package com.zalnobex.apps.android.appanalytics;

import android.content.pm.PackageInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PackageSelectHandler
extends Lambda<Unit>
implements Function1<PackageInfo, Unit> {
    final AppsActivity activity;

    PackageSelectHandler(AppsActivity appsActivity) {
        // 1 is the arity passed to Kotlin's Lambda.
        super(1);
        this.activity = appsActivity;
    }

    @Override
    public Unit invoke(PackageInfo packageInfo) {
        this.selectPackage(packageInfo);
        return Unit.INSTANCE;
    }

    public final void selectPackage(PackageInfo packageInfo) {
        AppsActivity.openDetailsOf(this.activity, packageInfo);
    }
}
