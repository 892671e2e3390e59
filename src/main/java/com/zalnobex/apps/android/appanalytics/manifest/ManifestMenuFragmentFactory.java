/*
 * Zero-argument Kotlin function creating a new ManifestMenuFragment per invoke; the activity wraps
 * its INSTANCE in LazyKt.lazy, so one menu fragment serves that activity.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ManifestMenuFragmentFactory extends Lambda<ManifestMenuFragment> implements Function0<ManifestMenuFragment> {
    public static final ManifestMenuFragmentFactory INSTANCE = new ManifestMenuFragmentFactory();

    ManifestMenuFragmentFactory() {
        super(0);
    }

    @Override
    public final ManifestMenuFragment invoke() {
        return new ManifestMenuFragment();
    }
}
