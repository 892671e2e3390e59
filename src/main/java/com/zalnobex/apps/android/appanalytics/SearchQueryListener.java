/*
 * Passes SearchView text to the filter of the AppsActivity adapter. A submitted query is filtered
 * as it is, while text changes are filtered only at some lengths. A null adapter or filter makes
 * both methods do nothing.
 */
package com.zalnobex.apps.android.appanalytics;

import android.support.v7.widget.SearchView;
import android.widget.Filter;

public final class SearchQueryListener
implements SearchView.OnQueryTextListener {
    final AppsActivity activity;

    SearchQueryListener(AppsActivity appsActivity) {
        this.activity = appsActivity;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // While typing, the list is only filtered at every third character.
        if (query.length() % 3 == 0) {
            PackageListAdapter packageListAdapter = AppsActivity.getAdapter(this.activity);
            if (packageListAdapter != null) {
                Filter filter = packageListAdapter.getFilter();
                if (filter != null) {
                    filter.filter(query);
                }
            }
        }
        // Returning false leaves the SearchView free to run its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        PackageListAdapter packageListAdapter = AppsActivity.getAdapter(this.activity);
        if (packageListAdapter != null) {
            Filter filter = packageListAdapter.getFilter();
            if (filter != null) {
                filter.filter(query);
            }
        }
        return false;
    }
}
