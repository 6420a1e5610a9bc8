package jk.cameradelaychecker;

import static org.robolectric.Shadows.shadowOf;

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

    static final String OWN_ID = "5f2c9e0a7b1d4e36";

    static void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, OWN_ID);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DeviceListActivity.rank = 0;
    }

    /** Runs the main looper until the condition holds, for work that DeviceName does on its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
