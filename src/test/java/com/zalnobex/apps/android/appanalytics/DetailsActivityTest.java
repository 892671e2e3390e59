/*
 * Checks the app details screen against the sample packages installed before each test: header
 * fields, the signing certificate, granted and denied permissions, the library and framework scan,
 * the library and deeplink checks, the manifest preview, APK extraction behind the storage
 * permission, and the menu intents. open passes a PackageInfo in the "packageinfo" extra, as a tap
 * in the app list does, then settle polls the main looper until the background results have been
 * posted. settle and text are package-private statics so AppsActivityTest can reuse them. screen
 * keeps the controller of the most recently opened activity so a test can pause and resume it.
 */
package com.zalnobex.apps.android.appanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import device.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * These flags fill the PackageInfo parts the screen reads: metadata, requested permissions,
     * and signingInfo, which the package manager leaves null without GET_SIGNING_CERTIFICATES.
     */
    private static final int FLAGS = PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS
            | PackageManager.GET_SIGNING_CERTIFICATES;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each call to open replaces this, so in tests that open two apps it holds the later one.
     */
    private ActivityController<DetailsActivity> screen;

    @Before
    public void install() throws Exception {
        StandInDevice.installSamples();
    }

    /** Opens the details of a package as a tap in the app list does. */
    private DetailsActivity open(String packageName) throws Exception {
        // Fetching with FLAGS matters; a PackageInfo fetched with fewer flags would lack the
        // permissions and certificate these tests assert on.
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, FLAGS);
        return open(info);
    }

    private DetailsActivity open(PackageInfo info) {
        Intent intent = new Intent(context, DetailsActivity.class).putExtra("packageinfo", info);
        screen = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsActivity activity = screen.get();
        // Frameworks and deeplinks are filled in the background and are never empty once done
        // ("Java" or "No deeplinks handled" when nothing is found), so non-empty text on both
        // marks the end of loading.
        settle(() -> text(activity, R.id.frameworks_textview).length() > 0 && text(activity, R.id.deeplinks_textview).length() > 0);
        return activity;
    }

    /** Lets the background work post its results until the condition holds. */
    static void settle(BooleanSupplier done) {
        // At most 200 rounds of 25 ms, about five seconds; each round runs whatever the background
        // work posted to the main looper before checking again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of silently cutting the wait short.
                throw new AssertionError(e);
            }
        }
        // If the condition never held, the test fails here with "timed out" rather than on a
        // later, less clear assertion.
        assertTrue("timed out", done.getAsBoolean());
    }

    static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fills the field directly, without key events, which is enough for the screen to read
     * it on the next click.
     */
    private static void type(DetailsActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void showsTheAppInfo() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        assertEquals("Rich Sample", rich.getSupportActionBar().getTitle());
        assertEquals("Rich Sample", text(rich, R.id.name_textview));
        assertEquals("com.example.sample.rich", text(rich, R.id.id_textview));
        assertEquals("Release", text(rich, R.id.buildtype_textview));
        assertEquals("4.2.0", text(rich, R.id.versionname_textview));
        assertEquals("42", text(rich, R.id.versioncode_textview));
        assertEquals("23", text(rich, R.id.minsdk_textview));
        assertEquals("33", text(rich, R.id.targetsdk_textview));
        assertFalse(text(rich, R.id.firstinstall_textview).isEmpty());
        assertFalse(text(rich, R.id.lastupdate_textview).isEmpty());

        assertEquals("Debug", text(open("com.example.sample.plain"), R.id.buildtype_textview));
    }

    @Test
    public void showsTheSigningCertificateOrHidesItsCard() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        String signatures = text(rich, R.id.signatures_textview);
        // The certificate text lists Subject, Issuer and Serial, each label followed by a colon
        // and two spaces.
        assertTrue(signatures, signatures.startsWith("Subject:  CN=Sample Developer, O=Samples, C=US"));
        assertTrue(signatures.contains("Issuer:  CN=Sample Developer"));
        assertTrue(signatures.contains("Serial:  "));

        PackageInfo unsigned = context.getPackageManager().getPackageInfo("com.example.sample.plain", FLAGS);
        // The PackageInfo is a fresh copy from the package manager, so clearing its signingInfo
        // here only affects this screen; without a certificate the whole card is hidden.
        unsigned.signingInfo = null;
        assertEquals(View.GONE, open(unsigned).findViewById(R.id.signatures_cardview).getVisibility());
    }

    @Test
    public void listsGrantedAndDeniedPermissions() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        // Each permission ends with a newline; rich grants INTERNET and leaves CAMERA denied, and
        // an app requesting none shows "none" in both views.
        assertEquals("android.permission.INTERNET\n", text(rich, R.id.granted_permissions_textview));
        assertEquals("android.permission.CAMERA\n", text(rich, R.id.denied_permissions_textview));

        DetailsActivity plain = open("com.example.sample.plain");
        assertEquals("none", text(plain, R.id.granted_permissions_textview));
        assertEquals("none", text(plain, R.id.denied_permissions_textview));
    }

    @Test
    public void findsLibrariesAndFrameworksInTheClasses() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        assertEquals("Volley", text(rich, R.id.libraries_textview));
        // The plain sample has no known framework, so Java is shown as the fallback.
        assertEquals("Cordova", text(rich, R.id.frameworks_textview));

        DetailsActivity plain = open("com.example.sample.plain");
        assertEquals("No popular libraries found", text(plain, R.id.libraries_textview));
        assertEquals("Java", text(plain, R.id.frameworks_textview));
    }

    private static String check(DetailsActivity activity, String library) {
        type(activity, R.id.library_edittext, library);
        activity.findViewById(R.id.check_library_button).performClick();
        // Every result text ends with the queried name ("Found: x", "Not Found: x", "Error while
        // searching for x"), so waiting for that suffix waits for the search to finish whatever
        // its outcome.
        settle(() -> text(activity, R.id.check_library_textview).endsWith(library));
        return text(activity, R.id.check_library_textview);
    }

    @Test
    public void checksALibraryByPackagePrefix() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        // Matching is by package prefix: "com.example.tra" is found although it stops mid-segment.
        assertEquals("Found: com.example.tra", check(rich, "com.example.tra"));
        assertEquals("Not Found: com.squareup", check(rich, "com.squareup"));

        // A blank name is rejected with a toast at once, before any search, so no settle is
        // needed.
        type(rich, R.id.library_edittext, " ");
        rich.findViewById(R.id.check_library_button).performClick();
        assertEquals("Invalid library path", ShadowToast.getTextOfLatestToast());

        // An APK without classes: the search can't read them.
        PackageInfo noClasses = context.getPackageManager().getPackageInfo("com.example.sample.plain", FLAGS);
        noClasses.applicationInfo.publicSourceDir = System.getProperty("framework.res");
        DetailsActivity broken = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(context, DetailsActivity.class).putExtra("packageinfo", noClasses)).setup().get();
        // The scan still completes on this APK, so its frameworks text is awaited before the
        // check.
        settle(() -> text(broken, R.id.frameworks_textview).length() > 0);
        assertEquals("Error while searching for com", check(broken, "com"));
    }

    @Test
    public void previewsTheManifestAndOpensItsScreen() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        assertTrue(text(rich, R.id.manifest_textview).contains("package=\"com.example.sample.rich\""));
        rich.findViewById(R.id.manifest_details_action).performClick();
        Intent opened = shadowOf(rich).getNextStartedActivity();
        // The manifest action opens ManifestActivity with the same PackageInfo extra.
        assertEquals("com.zalnobex.apps.android.appanalytics.manifest.ManifestActivity", opened.getComponent().getClassName());
        assertEquals("com.example.sample.rich", ((PackageInfo) opened.getParcelableExtra("packageinfo")).packageName);

        // An APK that is gone, as when the app was removed meanwhile: nothing in the background
        // crashes, the scan and the check find nothing and the preview stays empty.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads that throw would reach the default handler, so it is swapped for one
        // that records the failures; finally restores it for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            PackageInfo gone = context.getPackageManager().getPackageInfo("com.example.sample.plain", FLAGS);
            // Points at a file that does not exist under the build directory.
            gone.applicationInfo.publicSourceDir = new File("target/gone.apk").getAbsolutePath();
            DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                    new Intent(context, DetailsActivity.class).putExtra("packageinfo", gone)).setup().get();
            settle(() -> text(activity, R.id.frameworks_textview).length() > 0);
            // The scan finds nothing and falls back to Java, the check reports an error, and the
            // preview is left empty.
            assertEquals("Java", text(activity, R.id.frameworks_textview));
            assertEquals("Error while searching for com", check(activity, "com"));
            assertEquals("", text(activity, R.id.manifest_textview));
            // An empty list prints as "[]", so this proves no background thread threw.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void listsAndChecksDeeplinks() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        String deeplinks = text(rich, R.id.deeplinks_textview);
        for (String link : new String[] {"https://shop.example.com/items", "https://shop.example.com/sale", "richsample://"}) {
            assertTrue(deeplinks, deeplinks.contains(link));
        }
        // Exactly three lines, one per handled link, so no link is listed twice.
        assertEquals(3, deeplinks.split("\n").length);

        // A URL under a declared host and path prefix matches; one on another host does not, and
        // an empty field is refused with a toast.
        type(rich, R.id.deeplink_edittext, "https://shop.example.com/items/42");
        rich.findViewById(R.id.check_button).performClick();
        assertEquals("Success: https://shop.example.com/items/42 is handled by this app.", text(rich, R.id.check_result_textview));
        type(rich, R.id.deeplink_edittext, "https://other.example.com/items");
        rich.findViewById(R.id.check_button).performClick();
        assertEquals("Failed: https://other.example.com/items is not handled by this app.", text(rich, R.id.check_result_textview));
        type(rich, R.id.deeplink_edittext, "");
        rich.findViewById(R.id.check_button).performClick();
        assertEquals("Invalid Deeplink URL", ShadowToast.getTextOfLatestToast());

        assertEquals("No deeplinks handled", text(open("com.example.sample.plain"), R.id.deeplinks_textview));
    }

    @Test
    public void extractsTheApkOnceStorageIsGranted() throws Exception {
        // Robolectric's external storage directory may not exist, and the extracted file is
        // written directly into it.
        Environment.getExternalStorageDirectory().mkdirs();
        DetailsActivity rich = open("com.example.sample.rich");
        rich.findViewById(R.id.extract_button).performClick();
        // With no permission yet the first click only asks for storage access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(rich).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(rich.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result carries on into an extraction, and the still-empty filename field is
        // refused.
        rich.onRequestPermissionsResult(DetailsActivity.PERMISSION_REQUEST_STORAGE,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Invalid filename", ShadowToast.getTextOfLatestToast());
        // Back from the permission dialog, the button extracts.
        screen.pause().resume();

        type(rich, R.id.filename_edittext, "rich");
        rich.findViewById(R.id.extract_button).performClick();
        // The copy is named after the typed filename plus ".apk", in the external storage root.
        File copy = new File(Environment.getExternalStorageDirectory(), "rich.apk");
        assertEquals("APK extracted successfully", ShadowToast.getTextOfLatestToast());
        // Equal length to the installed sample APK shows the whole file was copied.
        assertEquals(StandInDevice.RICH.length(), copy.length());

        // An empty file of the same name stands in the way; without the override box checked the
        // screen refuses and leaves its 0 bytes untouched, and once checked it overwrites.
        copy.delete();
        copy.createNewFile();
        rich.findViewById(R.id.extract_button).performClick();
        assertEquals("APK file already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(0, copy.length());
        ((CheckBox) rich.findViewById(R.id.override_checkbox)).setChecked(true);
        rich.findViewById(R.id.extract_button).performClick();
        assertEquals("APK extracted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(StandInDevice.RICH.length(), copy.length());
    }

    @Test
    public void aDenialWithoutRationaleLeadsToTheSettingsPage() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        // A denial here is treated as one without rationale, so never_ask_again is set in the
        // screen's preferences.
        rich.onRequestPermissionsResult(DetailsActivity.PERMISSION_REQUEST_STORAGE,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot export APK without storage permission", ShadowToast.getTextOfLatestToast());
        assertTrue(DetailsActivity.getPrefs(rich).getBoolean("never_ask_again", false));

        // With never_ask_again set, the extract button opens this app's system settings page
        // instead of asking again.
        rich.findViewById(R.id.extract_button).performClick();
        Intent settings = shadowOf(rich).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.apps.android.appanalytics", settings.getDataString());
    }

    @Test
    public void menuOpensTheSystemSettingsAndTheStorePage() throws Exception {
        DetailsActivity rich = open("com.example.sample.rich");
        shadowOf(rich).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(rich).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings item targets the shown app's package, not this app's.
        assertEquals("package:com.example.sample.rich", settings.getDataString());

        // The store item uses the same fallback as rate us: web page while only https resolves,
        // store link once market does.
        shadowOf(rich.getApplication()).checkActivities(true);
        AppsActivityTest.handle("https");
        shadowOf(rich).clickMenuItem(R.id.playstore);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sample.rich",
                shadowOf(rich).getNextStartedActivity().getDataString());
        AppsActivityTest.handle("market");
        shadowOf(rich).clickMenuItem(R.id.playstore);
        assertEquals("market://details?id=com.example.sample.rich", shadowOf(rich).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAPackageShowsTheBlankCard() {
        DetailsActivity blank = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        // Without a "packageinfo" extra the blank card replaces the details layout.
        assertEquals(View.VISIBLE, blank.findViewById(R.id.blank_cardview).getVisibility());
        assertEquals(View.GONE, blank.findViewById(R.id.details_layout).getVisibility());
        // No app, no menu to open its settings or store page.
        assertFalse(blank.onCreateOptionsMenu(new RoboMenu(blank)));
    }
}
