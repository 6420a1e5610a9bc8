/*
 * Exercises the rank list screen against the database branch device/<id>: each test seeds records
 * with upload, opens the activity with open, then reads rows, dialogs or started intents. setUp
 * sets this device's id, empties the database and zeroes the static rank before each test, so no
 * test sees another's records or rank. Rows are read through the ListView's laid-out children, and
 * sharing is read from the chooser intent that Phone.sharedText waits for.
 */
package jk.cameradelaychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.android.device.DeviceName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Kept so a test can drive the same activity through pause, stop and destroy after opening it.
     */
    private ActivityController<DeviceListActivity> screen;
    private DeviceListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * The manufacturer is derived from the model, so "Moto G" is stored with "Maker of Moto G",
     * which the compare text later checks.
     */
    private static void upload(String id, String model, long delay, String os) {
        DatabaseReference devices = FirebaseDatabase.getInstance().getReference().child("device");
        devices.child(id).setValue(new DeviceRecord(id, "Maker of " + model, model, delay, os));
    }

    private void open() {
        // setup runs the activity through create, start and resume; the idle then runs the work it
        // posted to the main looper, so rows exist before the list is looked up.
        screen = Robolectric.buildActivity(DeviceListActivity.class).setup();
        activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.list);
    }

    /**
     * getChildAt indexes the rows currently laid out, so position equals list position only while
     * every row fits on screen, as with the at most four rows used here.
     */
    private String rowText(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * A view with no typeface counts as not bold.
     */
    private boolean bold(int position, int id) {
        Typeface typeface = ((TextView) list.getChildAt(position).findViewById(id)).getTypeface();
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    @Test
    public void listShowsDevicesByDelayWithThisDeviceHighlightedAndRanked() {
        // Uploaded out of order; the list sorts by delay ascending: Pixel 45, this device 120,
        // Moto G 300, Galaxy S7 1500. This device is therefore row 1 and rank 2.
        upload("a1", "Galaxy S7", 1500, "M");
        upload(Phone.OWN_ID, "Robolectric", 120, "LOLLIPOP_MR1");
        upload("b2", "Pixel", 45, "N_MR1");
        upload("c3", "Moto G", 300, "VANILLA_ICE_CREAM");
        open();

        assertEquals(4, list.getChildCount());
        assertEquals("1", rowText(0, R.id.number));
        assertEquals("Pixel", rowText(0, R.id.device));
        // OS codes are shown as release names where known: N_MR1 reads Nougat, LOLLIPOP_MR1
        // Lollipop and M Marshmallow, while VANILLA_ICE_CREAM is shown unchanged.
        assertEquals("Nougat", rowText(0, R.id.os));
        // Delays under a second are padded to three digits, so 45 reads 045 ms; 1500 is shown in
        // whole seconds as 01 sec.
        assertEquals("045 ms", rowText(0, R.id.delay));
        assertEquals("Lollipop", rowText(1, R.id.os));
        assertEquals("120 ms", rowText(1, R.id.delay));
        assertEquals("Moto G", rowText(2, R.id.device));
        assertEquals("VANILLA_ICE_CREAM", rowText(2, R.id.os));
        assertEquals("Marshmallow", rowText(3, R.id.os));
        assertEquals("01 sec", rowText(3, R.id.delay));

        // Only this device's row is bold and drawn on the faded colour, and rank is the 1-based
        // row holding this device's id.
        assertTrue(bold(1, R.id.device) && bold(1, R.id.delay));
        assertFalse(bold(0, R.id.device));
        assertEquals(activity.getResources().getColor(R.color.faded_color), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(2, DeviceListActivity.rank);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void refreshLoadsTheListAgain() {
        upload("a1", "Galaxy S7", 1500, "M");
        upload("b2", "Pixel", 45, "N");
        open();
        // Written after the first load, so it appears only because the refresh button reloads; at
        // 30 ms Moto G sorts first and Galaxy S7 last.
        upload("c3", "Moto G", 30, "O");

        activity.findViewById(R.id.btnRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Moto G", rowText(0, R.id.device));
        assertEquals("Galaxy S7", rowText(2, R.id.device));
    }

    @Test
    public void writesWhileTheListIsOpenShowEachDeviceOnceUntilTheListCloses() {
        upload("a1", "Galaxy S7", 1500, "M");
        open();
        // No refresh or idle here: the open list takes in a record as soon as it is written.
        upload("b2", "Pixel", 45, "N");
        assertEquals(2, list.getAdapter().getCount());

        // After a refresh the next write still adds a single row, giving 3 and not 4, so a refresh
        // doesn't make later writes show twice.
        activity.findViewById(R.id.btnRefresh).performClick();
        upload("c3", "Moto G", 30, "O");
        assertEquals(3, list.getAdapter().getCount());

        // Once destroyed the activity stops following the database: d4 is written but the adapter
        // keeps three rows.
        screen.pause().stop().destroy();
        upload("d4", "Nexus", 60, "O");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void withoutNetworkTheNoInternetDialogOffersSettings() {
        // With no active network the activity shows the no-connection dialog on open.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();

        AlertDialog dialog = null;
        // Takes the last AlertDialog shown, skipping any other kind of dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                dialog = (AlertDialog) shown;
            }
        }
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No Internet Connection", title.getText().toString());
        assertEquals(activity.getString(android.R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The positive button starts the Wi-Fi settings screen, checked by its component class
        // name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.wifi.WifiSettings", settings.getComponent().getClassName());
    }

    @Test
    public void tappingADeviceComparesItWithThisOne() {
        upload(Phone.OWN_ID, "Robolectric", 120, "LOLLIPOP");
        upload("b2", "Pixel", 45, "N");
        upload("c3", "Moto G", 300, "O");
        open();

        // Position 2 is Moto G, third by delay (45, 120, 300), so the compare screen gets my rank
        // 2 and rank 3; its OS arrives as the raw code O, not a release name.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());

        // The started intent is replayed into a real CompareActivity, checking that the extras it
        // carries are the ones that screen reads.
        CompareActivity screen = Robolectric.buildActivity(CompareActivity.class, compare).setup().get();
        assertEquals("My rank: 2\nRank: 3\nDevice: Moto G\nManufacturer: Maker of Moto G\nOS: O\nDelay: 300 ms",
                ((TextView) screen.findViewById(R.id.compare_text)).getText().toString());
    }

    /** The text that a tap on the share button hands to the chooser. */
    private String share() throws InterruptedException {
        // DeviceName names the device on its own thread, so sharedText polls the main looper until
        // the chooser starts.
        activity.findViewById(R.id.btnShare).performClick();
        return Phone.sharedText(activity);
    }

    /**
     * Frames the message between two rows of equals signs and ends with the store page line that
     * each shared text here carries.
     */
    private static String sharedLine(String line) {
        return "======================\n" + line + "\n======================\n"
                + "Check yours through http://play.google.com/store/apps/details?id=jk.cameradelaychecker";
    }

    @Test
    public void shareNamesThisDevicesPositionInTheRankList() throws Exception {
        // The delay in the share text comes from the local history, so 120 is stored there as well
        // as uploaded.
        new CameraInfoDatabase(RuntimeEnvironment.getApplication()).insertDelay("120");
        upload(Phone.OWN_ID, "Robolectric", 120, "LOLLIPOP");
        upload("b2", "Pixel", 45, "N");
        open();

        String text = share();
        String device = DeviceName.getDeviceInfo(activity).getName();
        assertEquals(sharedLine("My #" + device + " #MobileCamera is reached at the *2nd* position in the world's Top 1000 device Rank List with the speed of 120 ms at Camera Delay Checker"),
                text);
    }

    @Test
    public void shareTextFollowsTheRank() throws Exception {
        // The history holds 1250, which the unranked text shows as 01 sec.
        new CameraInfoDatabase(RuntimeEnvironment.getApplication()).insertDelay("1250");
        String device = DeviceName.getDeviceInfo(RuntimeEnvironment.getApplication()).getName();

        // This device has no record, so rank stays at the 0 that Phone.setUp set and the share
        // text falls back to the plain speed line.
        upload("b2", "Pixel", 45, "N");
        open();
        assertEquals(sharedLine("Hi, My " + device + " Camera has the speed of *01 sec* at Camera Delay Checker"), share());

        // Each open builds a new activity that recomputes rank. At 10 ms this device leads, and
        // three faster records then push it to 4th, checking the th suffix past 3.
        upload(Phone.OWN_ID, "Robolectric", 10, "LOLLIPOP");
        open();
        assertTrue(share().contains(" at the *1st* position "));

        upload("c3", "Moto G", 5, "O");
        upload("d4", "Nexus", 6, "O");
        upload("e5", "One", 7, "O");
        open();
        assertTrue(share().contains(" at the *4th* position "));
    }
}
