package jk.cameradelaychecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * The phone's part in the tests: this device's ANDROID_ID, media that the player can play, and
 * an empty rank list database (the in-memory stand-in lives as long as the test process).
 */
final class Phone {

    /**
     * Start sets the same ANDROID_ID by hand, so change both together.
     */
    static final String OWN_ID = "5f2c9e0a7b1d4e36";

    static void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, OWN_ID);
        // Every media source reports a 400 ms duration and no preparation delay, so the players
        // the activities create have media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // The database outlives each test, so clearing the root drops records written by earlier
        // tests.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // Static, so a rank from an earlier test would carry over.
        DeviceListActivity.rank = 0;
    }

    /** The text that the activity hands to the share chooser, once DeviceName has named the device. */
    static String sharedText(Activity activity) throws InterruptedException {
        Intent[] chooser = new Intent[1];
        // An array because a lambda can capture only effectively final locals.
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Runs the main looper until the condition holds, for work that DeviceName does on its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give about five seconds of real time before the timeout.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }
}
