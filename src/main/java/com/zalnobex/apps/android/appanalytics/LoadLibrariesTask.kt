/*
 * Runs the activity's library scan, then joins its libraries and its frameworks into two
 * newline-separated texts and posts each text to the UI thread through its own runnable.
 */
package com.zalnobex.apps.android.appanalytics

class LoadLibrariesTask(@JvmField val activity: DetailsActivity) {
    fun run() {
        activity.scanLibraries()
        val libraryResult = StringBuilder("")
        if (activity.libraries.isEmpty()) {
            libraryResult.append("No popular libraries found")
        } else {
            activity.libraries.forEach { lib ->
                if ((libraryResult.length) > 0)
                    libraryResult.append("\n")
                libraryResult.append(lib)
            }
        }
        activity.runOnUiThread(LibraryListRunnable(this, libraryResult))

        val frameworkResult = StringBuilder("")
        if (activity.frameworks.isEmpty()) {
            // An empty framework list is shown as Java.
            frameworkResult.append("Java")
        } else {
            activity.frameworks.forEach { framework ->
                if (frameworkResult.length > 0)
                    frameworkResult.append("\n")
                frameworkResult.append(framework)
            }
        }
        activity.runOnUiThread(FrameworksRunnable(this, frameworkResult))
    }
}
