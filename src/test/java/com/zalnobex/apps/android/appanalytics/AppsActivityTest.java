/*
 * Drives the app list screen under Robolectric: each test launches it through Start.launch, reads
 * the rows the RecyclerView lays out, and checks tapping a row, search filtering, back handling,
 * the rate-us and share menu actions, and how the fetched library index is stored. The index cache
 * in JsonFileCache is a static map, so freshProcess empties it by reflection before every test;
 * otherwise data read in one test would still be served in the next. The static handle helper
 * registers a viewer activity for a URI scheme in the shadow package manager, and
 * DetailsActivityTest reuses it for its store menu test.
 */
package com.zalnobex.apps.android.appanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import device.StandInDevice;
import device.Start;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The index cache lives as long as the process; each test starts as a fresh launch. */
    @Before
    public void freshProcess() throws Exception {
        // getDeclaredField on a private static field, read with get(null); if the field is renamed
        // this throws NoSuchFieldException and every test in the class fails before it starts.
        Field cache = JsonFileCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static List<String> shown(RecyclerView list) {
        // Passing 0 gives an UNSPECIFIED measure spec; laying out 1080 by 5000 pixels is tall
        // enough for the RecyclerView to bind a child for each of the few sample rows, since only
        // rows inside that height become children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> shown = new ArrayList<>();
        // Entries keep child order, so a test can use indexOf on the result as a child index to
        // click, and each entry reads "label package", e.g. "Rich Sample com.example.sample.rich".
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.name_textview)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.id_textview)).getText());
        }
        return shown;
    }

    @Test
    public void listsTheInstalledAppsAndOpensTheTappedOne() throws Exception {
        AppsActivity activity = (AppsActivity) Start.launch();
        RecyclerView list = activity.findViewById(R.id.apps_recyclerview);
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.contains("Rich Sample com.example.sample.rich"));
        // The plain sample shows its package name in the label column as well.
        assertTrue(shown.contains("com.example.sample.plain com.example.sample.plain"));
        assertTrue(shown.contains("App Analytics com.example.apps.android.appanalytics"));

        list.getChildAt(shown.indexOf("Rich Sample com.example.sample.rich")).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
        // DetailsActivity gets the whole PackageInfo as the "packageinfo" parcelable extra rather
        // than just a package name.
        PackageInfo info = opened.getParcelableExtra("packageinfo");
        assertEquals("com.example.sample.rich", info.packageName);
    }

    @Test
    public void searchFiltersByLabelOrPackageAtEveryThirdCharacter() throws Exception {
        AppsActivity activity = (AppsActivity) Start.launch();
        RecyclerView list = activity.findViewById(R.id.apps_recyclerview);
        Toolbar actionBar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = actionBar.getMenu().findItem(R.id.action_search);
        // Expanding the action view is what opens the SearchView, so it must no longer be
        // iconified.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        assertFalse(search.isIconified());

        // "RI" matches none of the labels or packages yet leaves all three rows, while "RIC"
        // narrows to one; the filter only runs once the query reaches a multiple of three
        // characters, and the lower-case "rich" matching shows it ignores case.
        search.setQuery("RI", false);
        // Filter results are posted to the main looper, so it is idled before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown(list).size());
        search.setQuery("RIC", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Rich Sample com.example.sample.rich"), shown(list));
        // A nine-character query, submitted this time, matches a package fragment rather than a
        // label.
        search.setQuery("sample.pl", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.sample.plain com.example.sample.plain"), shown(list));
        // Clearing the query restores the full list.
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown(list).size());

        // The first back press only collapses the open search; the second one finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Another app on the device that views links of this scheme. */
    static void handle(String scheme) throws Exception {
        // ACTION_VIEW with CATEGORY_DEFAULT and the given scheme is what an implicit view intent
        // resolves against, so after this call resolveActivity finds the viewer; each scheme gets
        // its own component package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer.View");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(viewer);
        shadowOf(pm).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void rateUsOpensTheStoreListingElseTheWebPage() throws Exception {
        Activity activity = Start.launch();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; registering only https first makes the market link fail so
        // the web page is opened, and once market is registered the store link wins.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle("https");
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.apps.android.appanalytics",
                shadowOf(activity).getNextStartedActivity().getDataString());

        handle("market");
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals("market://details?id=com.example.apps.android.appanalytics",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOpensAChooserAndAFailureShowsAToast() throws Exception {
        Activity activity = Start.launch();
        // Without checkActivities the chooser is just recorded; the share text names this app.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("App Analytics"));

        // Now the chooser resolves to no activity, the start throws, and the failure is reported
        // as a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Error while sharing app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFetchedIndexIsStoredAndOutranksTheBuiltInLists() throws Exception {
        AppsActivity activity = (AppsActivity) Start.launch();
        // Launching fetches the index and writes each of its three sections to its own file in the
        // files directory.
        for (String section : new String[] {"libs", "lngs", "fwks"}) {
            assertTrue(section, new File(context.getFilesDir(), section + ".json").exists());
        }
        RecyclerView list = activity.findViewById(R.id.apps_recyclerview);
        list.getChildAt(shown(list).indexOf("Rich Sample com.example.sample.rich")).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The library scan runs in the background, so the test waits until the libraries text is
        // filled.
        DetailsActivityTest.settle(() -> DetailsActivityTest.text(details, R.id.libraries_textview).length() > 0);
        String libraries = DetailsActivityTest.text(details, R.id.libraries_textview);
        // Without the fetched index this app lists only Volley (see DetailsActivityTest), so
        // Example Tracker can only come from the stored index.
        assertTrue(libraries, libraries.contains("Example Tracker") && libraries.contains("Volley"));
    }

    @Test
    public void aResponseWithoutASectionStoresNone() throws Exception {
        JSONObject response = new JSONObject("{\"libs\": {\"a.b\": \"AB\"}, \"lngs\": {}}");
        try {
            // The activity is only constructed, never set up, because the listener just needs it
            // as a context.
            new LibsResponseListener(Robolectric.buildActivity(AppsActivity.class).get()).onResponse(response);
        } catch (Exception expected) {
            // getJSONObject("fwks") throws before any write
        }
        // libs is present and valid in the response yet not stored, so a response missing any
        // section writes nothing at all.
        assertNull(JsonFileCache.INSTANCE.readStringMap(context, "libs.json"));
    }

    @Test
    public void anUnreachableIndexLeavesTheBuiltInListsInUse() throws Exception {
        // Samples are installed directly instead of through Start.launch so the index address can
        // be set before the activity first reads it.
        StandInDevice.installSamples();
        // commit writes synchronously, so the unreachable address is in place before setup starts
        // the fetch.
        context.getSharedPreferences("app_analytics_prefs", Context.MODE_PRIVATE).edit()
                .putString("library_index_url", "http://127.0.0.1:9/raw/androidlibs.json").commit();
        Robolectric.buildActivity(AppsActivity.class).setup();
        // The failed request completes on a background thread; the sleep gives it time and idling
        // delivers its error callback.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(context.getFilesDir(), "libs.json").exists());
        assertNull(JsonFileCache.INSTANCE.readStringMap(context, "fwks.json"));
    }
}
