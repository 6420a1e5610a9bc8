// Stand-in for Fabric, which starts the Crashlytics kit (a crash-reporting service, not rebuilt
// here): it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns void here; Fabric's own with returns the initialized Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
