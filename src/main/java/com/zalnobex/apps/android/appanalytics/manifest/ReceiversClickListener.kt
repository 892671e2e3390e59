/*
 * Opens the manifest receivers section on click by asking the host ManifestActivity to show the
 * fragment for receiversTag; a null or different host throws, which is caught and logged.
 */
package com.zalnobex.apps.android.appanalytics.manifest

import android.util.Log
import android.view.View

internal class ReceiversClickListener(private val fragment: ManifestMenuFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            (fragment.activity as ManifestActivity).showFragment(ManifestActivity.receiversTag())
        } catch (e: Exception) {
            Log.e("debug-log", "Exception while starting manifest receivers fragment", e)
        }
    }
}
