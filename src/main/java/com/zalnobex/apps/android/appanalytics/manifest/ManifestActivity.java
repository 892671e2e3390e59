/*
 * Displays the decoded manifest of the app whose PackageInfo arrives in the "packageinfo" intent
 * extra. onCreate stores that PackageInfo in a ManifestViewModel. It then calls updateTitle, which
 * sets the action bar title from the app label and starts LoadManifestCoroutine; without the
 * extra, only the message view is shown. Sections are switched by showFragment, which maps the
 * menu tag to a lazily created menu fragment and every other tag to one shared, lazily created
 * ManifestFragment placed in container_layout. The runnables reach back into this activity through
 * findCachedView, getManifestViewModel and showFragment.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalnobex.apps.android.appanalytics.R;
import com.zalnobex.apps.android.appanalytics.ViewIds;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

public final class ManifestActivity extends AppCompatActivity {
    /**
     * Holder whose getters expose the tag strings; its private constructor makes this field the
     * only instance.
     */
    public static final Companion Companion = new Companion();
    public ManifestViewModel manifestViewModel;

    /**
     * Tag most recently passed to showFragment, written before the transaction is committed.
     */
    public String currentTag;
    /**
     * Each tag names the fragment in the fragment manager and, for non-menu tags, also its
     * back-stack entry.
     */
    private static String menuTag = "manifest_menu";
    private static String completeTag = "manifest_complete";
    private static String receiversTag = "manifest_receivers";
    private static String servicesTag = "manifest_services";
    private static String activitiesTag = "manifest_activities";
    private static String metadataTag = "manifest_metadata";
    private static String installReceiversTag = "manifest_installreceivers";
    /**
     * Each fragment is built on the first getValue call and reused afterwards, so every section
     * tag shows the same ManifestFragment instance.
     */
    private final Lazy<ManifestMenuFragment> menuFragment = LazyKt.lazy(ManifestMenuFragmentFactory.INSTANCE);
    private final Lazy<ManifestFragment> manifestFragment = LazyKt.lazy(ManifestFragmentFactory.INSTANCE);
    private HashMap viewCache;

    /**
     * Only the exact menu tag picks the menu; any other string, including one not declared here,
     * picks the manifest fragment.
     */
    private final Fragment selectFragment(String tag) {
        return menuTag.equals(tag) ? getManifestMenuFragment() : getManifestFragment();
    }

    private final void showMessage() {
        this.findCachedView(ViewIds.message_textview).setVisibility(View.VISIBLE);
        this.findCachedView(ViewIds.container_layout).setVisibility(View.GONE);
    }

    /**
     * Reads the package info from the view model, so setPackageInfo must run first; a missing
     * action bar skips the title but still starts the load.
     */
    private final void updateTitle() {
        Context appContext = this.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        PackageInfo packageInfo = manifestViewModel.getPackageInfo();
        CharSequence appName = pm.getApplicationLabel(packageInfo.applicationInfo);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(appName + " Manifest");
        }

        loadManifest();
    }

    /**
     * Starts LoadManifestCoroutine at once in GlobalScope with an empty context, handing it this
     * activity.
     */
    private final Job loadManifest() {
        return BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadManifestCoroutine(this, null));
    }

    public final void showFragment(String tag) {
        Fragment fragment = this.selectFragment(tag);
        if(fragment != null) {
            currentTag = tag;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The menu is the base screen, so it stays off the back stack; section screens are
            // pushed under their tag so Back returns to the menu.
            if(!tag.equals(menuTag)) {
                transaction.addToBackStack(tag);
            }

            transaction.replace(R.id.container_layout, fragment, tag);
            transaction.commit();
        }
    }

    /**
     * Looks a view up once per id and caches it; a null result is stored but reads back as a miss,
     * so later calls search again.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back: it pops a section fragment to return to the menu, or finishes the
        // activity when the back stack is empty.
        this.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_manifest);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The view model is scoped to this activity, so it outlives configuration changes.
        manifestViewModel = ViewModelProviders.of(this).get(ManifestViewModel.class);
        if(this.getIntent().hasExtra("packageinfo")) {
            manifestViewModel.setPackageInfo(this.getIntent().getParcelableExtra("packageinfo"));
            this.updateTitle();
        } else {
            this.showMessage();
        }
    }

    public final Fragment getManifestFragment() {
        return this.manifestFragment.getValue();
    }

    public final Fragment getManifestMenuFragment() {
        return this.menuFragment.getValue();
    }

    public final ManifestViewModel getManifestViewModel() {
        return this.manifestViewModel;
    }

    /**
     * The section tags for Kotlin callers, which read ManifestActivity.Companion as the nested
     * class rather than the field.
     */
    public static String completeTag() { return completeTag; }
    public static String receiversTag() { return receiversTag; }
    public static String servicesTag() { return servicesTag; }
    public static String activitiesTag() { return activitiesTag; }
    public static String metadataTag() { return metadataTag; }
    public static String installReceiversTag() { return installReceiversTag; }

    public static final class Companion {
        private Companion() {
        }

        public final String getActivitiesTag() {
            return ManifestActivity.activitiesTag;
        }

        public final String getCompleteTag() {
            return ManifestActivity.completeTag;
        }

        public final String getInstallReceiversTag() {
            return ManifestActivity.installReceiversTag;
        }

        public final String getMenuTag() {
            return ManifestActivity.menuTag;
        }

        public final String getMetadataTag() {
            return ManifestActivity.metadataTag;
        }

        public final String getReceiversTag() {
            return ManifestActivity.receiversTag;
        }

        public final String getServicesTag() {
            return ManifestActivity.servicesTag;
        }
    }
}
