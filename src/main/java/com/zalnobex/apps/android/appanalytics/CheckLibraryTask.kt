package com.zalnobex.apps.android.appanalytics

import net.dongliu.apk.parser.ApkFile
import net.dongliu.apk.parser.bean.DexClass

/**
 * UI changes go through runOnUiThread, so this can run on a background thread.
 */
fun checkLibraryTask(activity: DetailsActivity, libraryKey: String) {
    // enable checking
    activity.runOnUiThread(CheckingLabelRunnable(activity))

    // check library presence
    val input = libraryKey
    val apkParser = ApkFile(activity.packageInfo.applicationInfo.publicSourceDir)
    var dexClasses: Array<DexClass>? = null
    // Any parse failure leaves dexClasses null, which is reported as an error rather than as "not
    // found".
    try {
        dexClasses = apkParser.dexClasses
    } catch (ignored: Throwable) {
    }

    var result = false
    var error = false
    if (dexClasses != null) {
        for (classes in dexClasses) {
            val packageName = classes.packageName
            // Prefix match: key "com.example" also matches "com.examplefoo".
            if (packageName.startsWith(input)) {
                result = true
                break
            }
        }
    } else {
        error = true
    }

    // update result
    activity.runOnUiThread(ResultLabelRunnable(activity, result, error))

}
