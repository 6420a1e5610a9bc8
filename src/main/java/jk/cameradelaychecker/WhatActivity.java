/*
 * Shows the about screen: HTML text with clickable links, a button that opens the app's store
 * page, and shortcuts to the device list and stats screens. Each tap and each screen view is sent
 * to the analytics tracker set up in onCreate.
 */
package jk.cameradelaychecker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import io.fabric.sdk.android.Fabric;

public class WhatActivity extends Activity {

    /**
     * Taken from the application object in onCreate and used by every click handler and by
     * onResume.
     */
    private Tracker tracker;

    /**
     * Tries the store app's market: URI first, then the web store page if no app handles it. Any
     * other failure is ignored, so a tap may do nothing.
     */
    public void rateApp() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception e) {

            }
        } catch (Exception e) {

        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_what);
        Fabric.with(this, new Crashlytics());

        tracker = ((AnalyticsApplication) getApplication()).getTracker();

        TextView tvMessage = (TextView) findViewById(R.id.message);
        String text = " <p>First off all thank you for downloading this App.<br /><br />Camera opening lag checker application is the first utility application for camera benchmark by calculating camera opening lag time.\n" +
                "In application you can run tests and you will get the results in milliseconds. Shorter the lag time better the device is.\n" +
                "<br /><br />Performance of the camera is directly depend on the hardware configuration of the device as camera opening is one of the heaviest task performing by a mobile device.\n" +
                "<br /><br />So camera performance is considered to be the intelligent criteria for a best performing device. If you have numerous devices with different-different configuration then camera opening lag checker is the best app to find out which mobile phones has the high performing camera.\n" +
                "<br /><br />Camera opening lag checker run tests by opening your camera in memory and counts how much time is being taken by your device and display the exact time with high accuracy.</p>\n" +
                "<br />        <h3><u>About Developer</u></h3>\n" +
                "        <p>My name is Sam Example, An android app developer. For more about me please visit <a href=\"http://www.developer.example\">http://www.developer.example</a>.</p>" +
                "        <p>Thank You!</p>";

        // The string is HTML, so it is converted to styled text instead of showing the tags.
        tvMessage.setText(Html.fromHtml(text));
        // Without this movement method, the anchor in the converted text would display but could
        // not be tapped.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // Sends the analytics event before leaving for the store.
        findViewById(R.id.rate_this_app).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("Rate App").build());
                rateApp();
            }
        });

        // Opens the device list; a failure to start the activity is ignored.
        ImageView list_btn = (ImageView) findViewById(R.id.buttonList);
        list_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("Device List Screen").build());

                try {
                    Intent i = new Intent(getApplicationContext(), DeviceListActivity.class);
                    startActivity(i);
                } catch (Exception ex) {
                }
            }
        });

        // Opens the stats screen; the event is sent even if the activity fails to start.
        ImageView statBtn = (ImageView) findViewById(R.id.buttonStat);
        statBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("Stat Screen").build());

                try {
                    Intent i = new Intent(getApplicationContext(), StatActivity.class);
                    startActivity(i);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Reported on each resume, so returning to this screen counts as a new screen view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set screen name.
        Log.i("About Activity", "Setting screen name: " + "About Screen");
        tracker.setScreenName("About Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
