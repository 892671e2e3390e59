/*
 * Opens the manifest activities section on click by asking the host ManifestActivity to show the
 * fragment for activitiesTag; a null or different host throws, which is caught and logged.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import android.util.Log
import android.view.View

internal class ActivitiesClickListener(private val fragment: ManifestMenuFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            (fragment.activity as ManifestActivity).showFragment(ManifestActivity.activitiesTag())
        } catch (e: Exception) {
            Log.e("debug-log", "Exception while starting manifest activities fragment", e)
        }
    }
}
