package com.zalnobex.apps.android.appanalytics.manifest

/**
 * Runs off the main thread. The loading and content runnables bracket the blocking readManifest
 * call.
 */
internal fun loadManifest(activity: ManifestActivity) {
    // Load manifest
    activity.runOnUiThread(ShowLoadingRunnable(activity))

    activity.manifestViewModel.readManifest()

    // Posted only after readManifest returns, so the content view never shows half-read data.
    activity.runOnUiThread(ShowContentRunnable(activity))
}
