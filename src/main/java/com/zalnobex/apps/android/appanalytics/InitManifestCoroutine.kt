package com.zalnobex.apps.android.appanalytics

import java.io.File

import net.dongliu.apk.parser.ApkParsers

/**
 * Runs on the calling thread and touches the UI only through runOnUiThread, so it is meant to be
 * called off the main thread.
 */
class InitManifestCoroutine(@JvmField val activity: DetailsActivity) {
    fun run() {
        val applicationInfo = DetailsActivity.getPackageInfo(activity).applicationInfo
        // Reads the binary manifest straight from the installed APK file at publicSourceDir and
        // returns it as XML text. A manifest that can't be read leaves the preview as it is.
        val manifestText = try {
            ApkParsers.getManifestXml(File(applicationInfo.publicSourceDir))
        } catch (e: Exception) {
            return
        }
        // The text is handed to the UI before parsing starts, so display is not delayed by
        // parseManifest.
        activity.runOnUiThread(ManifestRunnable(this, manifestText))
        DetailsActivity.parseManifest(activity, manifestText)
    }
}
