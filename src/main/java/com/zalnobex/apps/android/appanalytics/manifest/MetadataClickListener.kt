/*
 * Opens the manifest metadata section on click by asking the host ManifestActivity to show the
 * fragment for metadataTag; a null or different host throws, which is caught and logged.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import android.util.Log
import android.view.View

internal class MetadataClickListener(private val fragment: ManifestMenuFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            (fragment.activity as ManifestActivity).showFragment(ManifestActivity.metadataTag())
        } catch (e: Exception) {
            Log.e("debug-log", "Exception while starting manifest metadata fragment", e)
        }
    }
}
