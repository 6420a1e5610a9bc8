package jk.cameradelaychecker;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest; every screen sends its analytics hits through the
 * one Tracker it holds.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Gets the Tracker for this application, creating it on first use.
     */
    synchronized public Tracker getTracker() {
        // Synchronized so that two threads asking at once still get the same Tracker, not one
        // each.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
