/*
 * Filters the adapter's package list by a search text, matching it case-insensitively against each
 * app's label or package name. The result is stored as the adapter's search list before the
 * adapter is refreshed.
 */
package com.zalnobex.apps.android.appanalytics

import android.content.pm.PackageInfo
import android.widget.Filter

class PackageFilter(val adapter: PackageListAdapter) : Filter() {

    override fun performFiltering(filter: CharSequence): FilterResults {
        // Each query starts from the full items list, not from the previous result, so shortening
        // the text widens the match again.
        var filteredList = adapter.items
        // An empty text keeps every item.
        if (filter.isEmpty()) {
            filteredList = adapter.items
        } else {
            filteredList = ArrayList<PackageInfo>()
            for (packageInfo in adapter.items) {
                // Match either label or package name
                val appName = PackageListAdapter.getPackageManager(adapter).getApplicationLabel(packageInfo.applicationInfo).toString()
                val packName = packageInfo.applicationInfo.packageName
                if (appName.toLowerCase().contains(filter.toString().toLowerCase())
                        || packName.toLowerCase().contains(filter.toString().toLowerCase())) {
                    filteredList.add(packageInfo)
                }
            }
        }
        PackageListAdapter.setSearchList(adapter, filteredList)
        val filterResults = FilterResults()
        filterResults.values = PackageListAdapter.getSearchList(adapter)
        return filterResults
    }

    override fun publishResults(filter: CharSequence, filterResults: FilterResults) {
        PackageListAdapter.setSearchList(adapter, filterResults.values as ArrayList<PackageInfo>)
        // Android's Filter calls this on the UI thread after performFiltering, so the view refresh
        // happens on that thread.
        adapter.notifyDataSetChanged()
    }
}
