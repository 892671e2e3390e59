/*
 * Opens the manifest services section on click by asking the host ManifestActivity to show the
 * fragment for servicesTag; a null or different host throws, which is caught and logged.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import android.util.Log
import android.view.View

internal class ServicesClickListener(private val fragment: ManifestMenuFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            (fragment.activity as ManifestActivity).showFragment(ManifestActivity.servicesTag())
        } catch (e: Exception) {
            Log.e("debug-log", "Exception while starting manifest services fragment", e)
        }
    }
}
