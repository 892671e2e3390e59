package com.zalnobex.apps.android.appanalytics

import net.dongliu.apk.parser.ApkFile
import net.dongliu.apk.parser.bean.DexClass

/**
 * UI changes go through runOnUiThread, so this can run on a background thread.
 */
class CheckLibraryTask(@JvmField val activity: DetailsActivity, @JvmField val libraryName: String) : Runnable {
    override fun run() {
        // enable checking
        activity.runOnUiThread(CheckingLabelRunnable(this))

        // check library presence
        val input = libraryName
        var dexClasses: Array<DexClass>? = null
        // Any failure to open or parse the APK leaves dexClasses null, which is reported as an error
        // rather than as "not found". The APK is closed once its classes are read.
        try {
            dexClasses = ApkFile(DetailsActivity.getPackageInfo(activity).applicationInfo.publicSourceDir).use { it.dexClasses }
        } catch (ignored: Throwable) {
        }

        var found = false
        var error = false
        if (dexClasses != null) {
            for (classes in dexClasses) {
                val packageName = classes.packageName
                // Prefix match: key "com.example" also matches "com.examplefoo".
                if (packageName.startsWith(input)) {
                    found = true
                    break
                }
            }
        } else {
            error = true
        }

        // update result
        activity.runOnUiThread(ResultLabelRunnable(this, found, error))

    }
}
