// Stand-in for the Crashlytics kit (a crash-reporting service, not rebuilt here): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
