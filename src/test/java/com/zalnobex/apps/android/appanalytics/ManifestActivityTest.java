/*
 * Tests the manifest viewer: reading and decoding the APK's manifest, the section menu fragment
 * switching to a section fragment and back, the numbered section texts built by ManifestViewModel,
 * and searching inside a section with next, previous, wrap-around and scrolling. open starts the
 * activity and polls until a fragment tag is set or the error text appears; section taps a menu
 * row and returns the text of the shown ManifestFragment; find clicks one of the search actions
 * and returns its counter of the form "current/total". The rich sample supplies every section,
 * while the plain one has empty sections.
 */
package com.zalnobex.apps.android.appanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnobex.apps.android.appanalytics.manifest.ManifestActivity;
import com.zalnobex.apps.android.appanalytics.manifest.ManifestViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import device.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class ManifestActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PackageInfo rich;
    private PackageInfo plain;

    @Before
    public void install() throws Exception {
        // installSamples returns the installed packages, the rich sample first.
        rich = StandInDevice.installSamples().get(0);
        // Flags 0 are enough here, since the manifest is read from the APK itself.
        plain = context.getPackageManager().getPackageInfo("com.example.sample.plain", 0);
    }

    /** Opens the manifest screen as the details screen's manifest action does, and lets it load. */
    private static ManifestActivity open(PackageInfo info) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManifestActivity.class).putExtra("packageinfo", info);
        ManifestActivity activity = Robolectric.buildActivity(ManifestActivity.class, intent).setup().get();
        TextView message = activity.findViewById(R.id.message_textview);
        // Loading has ended once currentTag is set (a fragment is shown) or the error text
        // appears; up to 200 rounds of 25 ms, with no assertion, so callers check the outcome
        // themselves.
        for (int i = 0; i < 200 && activity.currentTag == null && !message.getText().equals(activity.getString(R.string.error)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return activity;
    }

    /** Taps a row of the section menu and returns the shown section's text. */
    private static String section(ManifestActivity activity, int row) {
        // The row's listener asks the activity to show that section, as
        // InstallReceiversClickListener does for its row; idling runs the fragment transaction
        // before the text is read.
        activity.getManifestMenuFragment().getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity).getText().toString();
    }

    private static TextView shown(ManifestActivity activity) {
        return activity.getManifestFragment().getView().findViewById(R.id.manifest_textview);
    }

    @Test
    public void loadsTheManifestAndShowsTheSectionMenu() throws Exception {
        ManifestActivity activity = open(rich);
        assertEquals("Rich Sample Manifest", activity.getSupportActionBar().getTitle());
        TextView message = activity.findViewById(R.id.message_textview);
        // After loading, the message still holds the loading text but is hidden, and the menu
        // fragment fills the container.
        assertEquals(activity.getString(R.string.loading), message.getText().toString());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_layout).getVisibility());
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
        assertEquals(activity.getManifestMenuFragment(), menu);
    }

    @Test
    public void aManifestThatCantBeReadShowsTheErrorText() throws Exception {
        PackageInfo missing = context.getPackageManager().getPackageInfo("com.example.sample.plain", 0);
        // An APK path that doesn't exist yields the error text and hides the container.
        missing.applicationInfo.publicSourceDir = "/nonexistent.apk";
        ManifestActivity activity = open(missing);
        TextView message = activity.findViewById(R.id.message_textview);
        assertEquals(activity.getString(R.string.error), message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.container_layout).getVisibility());

        // An archive that holds no manifest to decode.
        missing.applicationInfo.publicSourceDir = Test.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // The JUnit archive, found through Test.class, is a jar with no Android manifest, so
        // decoding fails the same way.
        message = open(missing).findViewById(R.id.message_textview);
        assertEquals(activity.getString(R.string.error), message.getText().toString());
    }

    @Test
    public void withoutAPackageShowsTheMessage() {
        ManifestActivity activity = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        // Without a "packageinfo" extra nothing is loaded: the message stays shown and the
        // container hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_textview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_layout).getVisibility());
    }

    @Test
    public void eachMenuRowOpensItsSectionAndBackReturnsToTheMenu() throws Exception {
        ManifestActivity activity = open(rich);
        assertTrue(section(activity, R.id.manifest_complete_textview).contains("package=\"com.example.sample.rich\""));
        // Back pops the section and puts the menu fragment back in the container.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getManifestMenuFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.container_layout));

        String receivers = section(activity, R.id.manifest_receivers_textview);
        // Each entry is its number, the component name on its own line, then the element's XML.
        assertTrue(receivers, receivers.startsWith("1. com.example.sample.rich.BootReceiver\n<receiver "));
        assertTrue(receivers.contains("2. com.example.sample.rich.ReferrerReceiver\n"));
        // Navigate-up returns to the menu just like back.
        activity.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(activity, R.id.manifest_installreceivers_textview)
                .startsWith("1. com.example.sample.rich.ReferrerReceiver\n"));
        activity.onBackPressed();
        assertTrue(section(activity, R.id.manifest_services_textview).contains("2. com.example.sample.rich.UploadService"));
        activity.onBackPressed();
        assertTrue(section(activity, R.id.manifest_activities_textview).contains("3. com.example.sample.rich.LinkActivity"));
        activity.onBackPressed();
        assertTrue(section(activity, R.id.manifest_metadata_textview).contains("2. com.example.sample.CHANNEL"));

        ManifestActivity empty = open(plain);
        // An empty section shows a fixed "No data" text rather than an empty view.
        assertEquals("\n\n\tNo data\n\n", section(empty, R.id.manifest_receivers_textview));
    }

    @Test
    public void sectionsAreNumberedBlocksWithTheirChildren() throws Exception {
        ManifestViewModel model = new ManifestViewModel();
        model.setPackageInfo(rich);
        // setPackageInfo comes first so readManifest knows which APK to read; the model works
        // without any activity and reads synchronously.
        model.readManifest();
        // Children are indented one tab per level, every closing tag sits on its own line, and a
        // blank line follows each block.
        assertTrue(model.getReceiversText().contains("1. com.example.sample.rich.BootReceiver\n<receiver android:name=\"com.example.sample.rich.BootReceiver\""
                + " android:exported=\"false\">\n\t<intent-filter>\n\t\t<action android:name=\"android.intent.action.BOOT_COMPLETED\">\n\t\t</action>\n\t</intent-filter>\n</receiver>\n\n"));
        // The install-referrer receiver keeps its number among receivers and is renumbered alone.
        assertTrue(model.getReceiversText().contains("2. com.example.sample.rich.ReferrerReceiver"));
        assertTrue(model.getInstallReceiversText().startsWith("1. com.example.sample.rich.ReferrerReceiver"));
        // Splitting on a closing tag and subtracting one counts its occurrences: one "</receiver>"
        // gives two pieces, so 1; the count is exact because the text after the last tag is not
        // empty, so split drops no trailing piece.
        assertEquals(1, model.getInstallReceiversText().split("</receiver>").length - 1);
        assertEquals(2, model.getMetaDataText().split("</meta-data>").length - 1);
    }

    private static String find(ManifestActivity activity, int action) {
        // Idling first lets any pending work from the previous step finish before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getManifestFragment().getView().findViewById(action).performClick();
        return ((TextView) activity.getManifestFragment().getView().findViewById(R.id.count_textview)).getText().toString();
    }

    @Test
    public void findsInASectionForwardBackwardAndAround() throws Exception {
        ManifestActivity activity = open(rich);
        section(activity, R.id.manifest_complete_textview);
        View fragment = activity.getManifestFragment().getView();
        ((EditText) fragment.findViewById(R.id.search_edittext)).setText("ACTIVITY\"");
        assertEquals("1/3", find(activity, R.id.search_action));
        assertEquals("2/3", find(activity, R.id.next_action));
        assertEquals("3/3", find(activity, R.id.next_action));
        String shown = shown(activity).getText().toString();
        // The offset points inside the third match, so its line is the one the scroll should bring
        // to the top.
        int match = shown.indexOf("LinkActivity\"") + "Link".length();
        // The scroll to the match runs after a delay, so 500 ms of main-looper time pass before
        // scrollY is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shown(activity).getLayout().getLineTop(shown(activity).getLayout().getLineForOffset(match)),
                ((ScrollView) fragment.findViewById(R.id.manifest_vertical_scrollview)).getScrollY());

        // Next on the last match keeps 3/3 and shows a toast; the following next wraps to 1/3.
        assertEquals("3/3", find(activity, R.id.next_action));
        assertEquals("No more occurrences found", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", find(activity, R.id.next_action));
        assertEquals("2/3", find(activity, R.id.next_action));
        assertEquals("1/3", find(activity, R.id.prev_action));

        ((EditText) fragment.findViewById(R.id.search_edittext)).setText("absent-word");
        // A query with no match resets the counter to 0/0 and says so in a toast.
        assertEquals("0/0", find(activity, R.id.search_action));
        assertEquals("No occurrences found", ShadowToast.getTextOfLatestToast());
        ((EditText) fragment.findViewById(R.id.search_edittext)).setText(" ");
        // A blank query is refused with a toast, so the counter is not checked.
        find(activity, R.id.search_action);
        assertEquals("Please enter non-empty search query", ShadowToast.getTextOfLatestToast());
    }
}
