/*
 * Tests the speed test screen with a shadowed camera whose open either advances the system clock
 * by openMillis or throws, so the measured delay is a chosen number. AsyncTask work is queued in
 * background instead of run. runTest taps the button, runs that queue, then idles the main looper,
 * and later stages of the result appear only as a test advances the clock with idleFor. Results
 * are checked in the local history from CameraInfoDatabase, in the views, and in the record
 * uploaded under device/<id>, which uploaded reads. Permission answers are fed straight into
 * onRequestPermissionsResult.
 */
package jk.cameradelaychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.android.device.DeviceName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestActivityTest.TimedCamera.class)
public class TestActivityTest {

    /** A camera that takes a known time to open, or fails to open. */
    @Implements(Camera.class)
    public static class TimedCamera extends ShadowCamera {
        /**
         * Static so the shadow's static open can read them; runTest sets openMillis before each
         * tap, while setUp resets only fails.
         */
        static long openMillis;
        static boolean fails;

        @Implementation
        protected static Camera open(int cameraId) {
            if (fails) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Advancing the clock inside open makes the time the screen measures around the open
            // equal openMillis, for example 450 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(openMillis));
            return ShadowCamera.open(cameraId);
        }
    }

    /** The speed test's background work, run by the test once the tap has started the timer. */
    private final List<Runnable> background = new ArrayList<>();
    private TestActivity activity;

    @Before
    public void setUp() {
        Phone.setUp();
        TimedCamera.fails = false;
        // AsyncTask jobs are collected here instead of running, so no camera work happens until
        // runTest runs the list.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private void start(boolean cameraGranted) {
        // Without this grant a tap on the test button asks for the permission instead of testing.
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** Taps the test button on a camera that opens in the given time, until the camera is released. */
    private void runTest(long openMillis) {
        TimedCamera.openMillis = openMillis;
        activity.findViewById(R.id.button).performClick();
        // Runs queued work in order, then clears the list so a later runTest doesn't repeat it;
        // the idle delivers results posted back to the main thread.
        for (Runnable work : background) {
            work.run();
        }
        background.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DeviceRecord uploaded() {
        DeviceRecord[] record = new DeviceRecord[1];
        // Registers a listener and returns at once, so the result is whatever the listener set
        // during registration. Null means nothing has arrived for this id, and callers poll it
        // through Phone.waitFor.
        FirebaseDatabase.getInstance().getReference().child("device").child(Phone.OWN_ID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                record[0] = snapshot.getValue(DeviceRecord.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return record[0];
    }

    @Test
    public void launcherShowsTestButtonCounterAndSpeedometer() {
        start(false);

        assertEquals("TEST", text(R.id.button));
        // The counter starts as two zeros, and the device list link stays hidden until a test has
        // finished.
        assertEquals("00", text(R.id.counter));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speedView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.link_to_device_list).getVisibility());
    }

    @Test
    public void testTimesCameraOpenThenStoresShowsAndUploadsTheResult() throws Exception {
        start(true);
        runTest(450);

        // The history and speedometer are set by the time runTest returns, while the upload is
        // polled since it may arrive later.
        assertEquals(List.of("450"), new CameraInfoDatabase(activity).getDelays());
        // The speedometer reads 1550 for a 450 ms open, and 1000 for the 1500 ms run below.
        assertEquals(1550f, ((PointerSpeedometer) activity.findViewById(R.id.speedView)).getSpeed(), 0f);
        Phone.waitFor(() -> uploaded() != null);
        DeviceRecord record = uploaded();
        assertEquals(Phone.OWN_ID, record.id);
        assertEquals(450, record.delay);
        assertEquals("VANILLA_ICE_CREAM", record.osVersion);
        assertEquals(android.os.Build.MANUFACTURER, record.manufacturer);

        // Five seconds on, the counter shows the delay, trimmed as it may carry padding; 450 ms
        // rates two stars and the share button appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("450", text(R.id.counter).trim());
        assertEquals("ms", text(R.id.counter_ms));
        assertEquals(2f, ((RatingBar) activity.findViewById(R.id.ratingBarView)).getRating(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());

        // Another five seconds turns the button into TEST AGAIN and shows the device list link;
        // 450 ms is too slow for the rating prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("TEST AGAIN", text(R.id.button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.link_to_device_list).getVisibility());
        assertNull("no rating prompt at 450 ms", ShadowDialog.getLatestDialog());

        // A 1500 ms open is kept in the history as 1000 and the speedometer shows 1000, while the
        // upload keeps the measured 1500.
        runTest(1500);
        assertEquals(List.of("450", "1000"), new CameraInfoDatabase(activity).getDelays());
        assertEquals(1000f, ((PointerSpeedometer) activity.findViewById(R.id.speedView)).getSpeed(), 0f);
        Phone.waitFor(() -> uploaded().delay == 1500);
    }

    @Test
    public void fastResultAsksOnceToRateAndYesOpensTheStore() throws Exception {
        start(true);
        // A 250 ms result brings up the rating prompt within ten seconds.
        runTest(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer asks for the store app's page for this package.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jk.cameradelaychecker", store.getDataString());

        // A second fast result in the same activity adds no dialog, so only one has ever been
        // shown.
        runTest(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareHandsTheLastStoredDelayToAChooser() throws Exception {
        CameraInfoDatabase history = new CameraInfoDatabase(RuntimeEnvironment.getApplication());
        // One delay is stored before start and one after; the text uses 45, the last stored at tap
        // time, and writes it as 045ms with no space, unlike the rank list.
        history.insertDelay("1500");
        start(false);
        history.insertDelay("45");

        activity.findViewById(R.id.btnShare).performClick();
        String text = Phone.sharedText(activity);
        assertEquals("======================\nHi, My " + DeviceName.getDeviceInfo(activity).getName()
                + " Camera has the speed of *045ms* at Camera Delay Checker\n======================\n"
                + "Check yours through http://play.google.com/store/apps/details?id=jk.cameradelaychecker", text);
    }

    @Test
    public void withoutPermissionTapAsksAndTheAnswerIsShown() {
        start(false);
        // Without the grant the tap only requests CAMERA, and no test work is queued.
        activity.findViewById(R.id.button).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(background.isEmpty());

        // Denied before: the rationale comes first, and its OK asks again.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // With the rationale flag on, a tap shows the rationale in a snackbar and makes no new
        // request. The last request object stays the same until the snackbar's action asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permission_camera_rationale), snackbarText());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        find(android.support.design.R.id.snackbar_action).performClick();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        String[] camera = {Manifest.permission.CAMERA};
        // Granted and denied answers each show their own snackbar text.
        activity.onRequestPermissionsResult(TestActivity.PERMISSION_REQUEST_CAMERA, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permision_available_camera), snackbarText());

        activity.onRequestPermissionsResult(TestActivity.PERMISSION_REQUEST_CAMERA, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.permissions_not_granted), snackbarText());
    }

    private String snackbarText() {
        return ((TextView) find(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** The last view with the id in the window, as a new snackbar is added after the earlier ones. */
    private View find(int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        // Throws if no view in the window has the id.
        return found.get(found.size() - 1);
    }

    /**
     * Depth-first, each parent before its children in layout order, so views added later to a
     * container come later in the list.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void cameraThatFailsToOpenShowsDashesStoresNothingAndCanBeTestedAgain() {
        start(true);
        // A throwing open shows -- on the counter and leaves both history and database empty. The
        // second run shows the screen can test again afterwards.
        TimedCamera.fails = true;
        runTest(0);

        assertEquals("--", text(R.id.counter));
        assertTrue(new CameraInfoDatabase(activity).getDelays().isEmpty());
        assertNull(uploaded());

        TimedCamera.fails = false;
        runTest(300);
        assertEquals(List.of("300"), new CameraInfoDatabase(activity).getDelays());
    }

    @Test
    public void historyKeepsTheNewestElevenDelays() {
        // Thirteen inserts of 1 to 13 keep the newest eleven in insertion order, so 1 and 2 are
        // dropped and the list runs from 3 to 13.
        CameraInfoDatabase history = new CameraInfoDatabase(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 13; i++) {
            history.insertDelay(String.valueOf(i));
        }

        List<String> delays = history.getDelays();
        assertEquals(11, delays.size());
        assertEquals("3", delays.get(0));
        assertEquals("13", delays.get(10));
        assertFalse(delays.contains("2"));
    }
}
