/*
 * Zero-argument Kotlin function that builds a new ManifestFragment on each invoke; the activity
 * wraps its INSTANCE in LazyKt.lazy, so it runs once per activity.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ManifestFragmentFactory extends Lambda<ManifestFragment> implements Function0<ManifestFragment> {
    public static final ManifestFragmentFactory INSTANCE = new ManifestFragmentFactory();

    ManifestFragmentFactory() {
        super(0);
    }

    @Override
    public final ManifestFragment invoke() {
        return new ManifestFragment();
    }
}
