/*
 * Opens the complete manifest on click by asking the host ManifestActivity to show the fragment
 * for completeTag; a null or different host throws, which is caught and logged.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import android.util.Log
import android.view.View

internal class CompleteClickListener(private val fragment: ManifestMenuFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            (fragment.activity as ManifestActivity).showFragment(ManifestActivity.completeTag())
        } catch (e: Exception) {
            Log.e("debug-log", "Exception while starting manifest complete fragment", e)
        }
    }
}
