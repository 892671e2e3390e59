/*
 * Loads the manifest for ManifestActivity. It posts ShowLoadingRunnable to the UI thread, then
 * runs the view model's readManifest on the calling thread. Only after that returns does it post
 * ShowContentRunnable.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class LoadManifestCoroutine(@JvmField val activity: ManifestActivity, completion: Continuation<Unit>?) :
    (CoroutineScope, Continuation<in Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? {
        // Load manifest
        activity.runOnUiThread(ShowLoadingRunnable(this))

        activity.manifestViewModel.readManifest()

        activity.runOnUiThread(ShowContentRunnable(this))
        return Unit
    }
}
