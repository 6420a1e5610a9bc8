/*
 * Tests the about screen and the buttons that move between screens. Each check clicks a view and
 * reads the next started intent from the activity's shadow, so only the start request is checked,
 * not the screen it opens. The store fallback is tested by making the package manager resolve only
 * the web store page and turning on activity checks.
 */
package jk.cameradelaychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void aboutShowsItsTextWithTheLinkAndRateOpensTheStore() {
        WhatActivity activity = Robolectric.buildActivity(WhatActivity.class).setup().get();
        TextView message = (TextView) activity.findViewById(R.id.message);

        assertTrue(message.getText().toString().contains("About Developer"));
        // The first URL span in the message is the developer link, and LinkMovementMethod makes it
        // respond to taps.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("http://www.developer.example", links[0].getURL());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

        activity.findViewById(R.id.rate_this_app).performClick();
        // By default the rate button asks for the store app's market page.
        assertEquals("market://details?id=jk.cameradelaychecker", shadowOf(activity).getNextStartedActivity().getDataString());

        // Where no store app handles market: links, the store's web page opens instead.
        String web = "http://play.google.com/store/apps/details?id=jk.cameradelaychecker";
        // A browser is registered for the web store page only. With checkActivities on, starting
        // an intent that nothing resolves fails, so the market link has no handler and the tap
        // must open the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate_this_app).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Compares class names, since the started intent carries a component rather than a Class.
     */
    private static void assertOpens(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navigationButtonsOpenTheirScreens() {
        // The test screen has four navigation targets, two of them the device list; the about and
        // stats screens use the same ids for their buttons.
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertOpens(test, R.id.buttonStat, StatActivity.class);
        assertOpens(test, R.id.help, WhatActivity.class);
        assertOpens(test, R.id.buttonList, DeviceListActivity.class);
        assertOpens(test, R.id.link_to_device_list, DeviceListActivity.class);

        Activity about = Robolectric.buildActivity(WhatActivity.class).setup().get();
        assertOpens(about, R.id.buttonList, DeviceListActivity.class);
        assertOpens(about, R.id.buttonStat, StatActivity.class);

        Activity stats = Robolectric.buildActivity(StatActivity.class).setup().get();
        assertOpens(stats, R.id.help, WhatActivity.class);
    }
}
