/*
 * Shows the manifest section menu from fragment_manifest_menu. Once the view exists, it attaches a
 * click listener to each of the six section TextViews. Views are found through findCachedView,
 * which caches lookups against the fragment's current root view. onDestroyView clears that cache,
 * so a new view later created for the same fragment instance is searched afresh instead of
 * returning views from the destroyed hierarchy.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnobex.apps.android.appanalytics.R;
import com.zalnobex.apps.android.appanalytics.ViewIds;

import java.util.HashMap;

public final class ManifestMenuFragment extends Fragment {
    private HashMap viewCache;

    /**
     * Must run after the view is created: before that, getView() is null, findCachedView returns
     * null and the setOnClickListener calls would throw.
     */
    private final void setupClickListeners() {
        TextView manifest_complete_textview = (TextView)this.findCachedView(ViewIds.manifest_complete_textview);
        manifest_complete_textview.setOnClickListener(new CompleteClickListener(this));
        TextView manifest_receivers_textview = (TextView)this.findCachedView(ViewIds.manifest_receivers_textview);
        manifest_receivers_textview.setOnClickListener(new ReceiversClickListener(this));
        TextView manifest_services_textview = (TextView)this.findCachedView(ViewIds.manifest_services_textview);
        manifest_services_textview.setOnClickListener(new ServicesClickListener(this));
        TextView manifest_activities_textview = (TextView)this.findCachedView(ViewIds.manifest_activities_textview);
        manifest_activities_textview.setOnClickListener(new ActivitiesClickListener(this));
        TextView manifest_metadata_textview = (TextView)this.findCachedView(ViewIds.manifest_metadata_textview);
        manifest_metadata_textview.setOnClickListener(new MetadataClickListener(this));
        TextView manifest_installreceivers_textview = (TextView)this.findCachedView(ViewIds.manifest_installreceivers_textview);
        manifest_installreceivers_textview.setOnClickListener(new InstallReceiversClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_manifest_menu, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupClickListeners();
    }

    /**
     * Returns null without caching while there is no root view; otherwise fills the map lazily,
     * with one findViewById per id.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Keeps the map instance and only empties it; does nothing if no lookup has happened yet.
     */
    public void clearViewCache() {

        if(viewCache != null){
            viewCache.clear();
        }
    }
}
