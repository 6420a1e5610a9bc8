/*
 * Shows a world ranking of camera delays read from the Firebase "device" node, lets the user
 * compare against any listed device, and shares this device's latest result. onCreate loads the
 * locally stored delays from CameraInfoDatabase, registers the activity as a ValueEventListener on
 * a query sorted by delay and capped at rankLimit, and wires the refresh, share, list-click and
 * scroll handlers. Each onDataChange replaces devices, refreshes the adapter and recomputes the
 * static rank by matching this device's ANDROID_ID. shareResult and onItemClick then read that
 * rank. An interstitial ad is shown on the first idle scroll after it has loaded, and a banner
 * loads unless the ID matches one of three listed values.
 */
package jk.cameradelaychecker;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.android.device.DeviceName;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ValueEventListener {

    private AdView adView;
    InterstitialAd interstitialAd;
    private String androidId = "";
    /**
     * Passed to the adapter in onCreate and afterwards only cleared and refilled, never
     * reassigned; each change is followed by notifyDataSetChanged. onItemClick indexes it by list
     * position.
     */
    private ArrayList<DeviceRecord> devices = new ArrayList<>();
    DeviceListAdapter adapter;
    ListView listView;
    private TextView loadingText;
    CameraInfoDatabase store;
    /**
     * Delay strings from CameraInfoDatabase.getDelays, read once in onCreate. shareResult treats
     * the last element as the latest result, and when the list is empty nothing is shared.
     */
    private ArrayList<String> speeds = new ArrayList<>();
    /**
     * The 1-based position of this device in devices, or 0 when it is not in the list. It is
     * public and static, so its value outlives this activity instance, and findMyRank assigns it
     * only when it finds a match.
     */
    public static int rank = 0;
    ImageView shareButton;
    private View refreshButton;
    ProgressDialog progressDialog;
    private Tracker tracker;
    Query query;

    /**
     * Parses delay as milliseconds and throws NumberFormatException on non-numeric text. At one
     * second or more it returns the seconds field (0..59) as two digits plus " sec"; below that it
     * returns the millisecond part as three digits plus " ms". For example, "1250" gives sec 1 and
     * returns "01 sec", "250" returns "250 ms", and "45" returns "045 ms".
     */
    private String formatSpeed(String delay)
    {
        Long millis = Long.parseLong(delay);

        int sec = (int) (millis / 1000) % 60;
        int ms = (int) (millis % 1000);

        if(sec>0)
        {
            String text = String.format("%02d", sec);

            if(text.trim().equals("01"))
            {
                text +=" sec";
            }
            else
            {
                text +=" sec";
            }

            return text;
        }
        else
        {
            String text = String.format("%03d", ms);

            if(text.trim().equals("01"))
            {
                text +=" ms";
            }
            else
            {
                text +=" ms";
            }

            return text;
        }
    }
    /**
     * Set once the interstitial has been shown; onScrollStateChanged checks it so each activity
     * instance shows the ad at most once.
     */
    private boolean interstitialShown;
    /**
     * Called once from onCreate and again from onAdClosed, so a fresh ad starts loading after
     * every close.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("48D8D8A161196C9572F88E08277A3261")
                .addTestDevice("4E5F4EE922B3FE38D54ADB8ECAF4ACC1")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Logs the share event, then asks DeviceName for a readable device name. The message is built
     * in the callback, and the chooser opens only when at least one delay is stored.
     */
    private void shareResult() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Click")
                .setAction("Share Test Result")
                .build());
        try {
            DeviceName
                    .with(DeviceListActivity.this)
                    .request(new DeviceName.Callback() {
                        @Override
                        public void onFinished(DeviceName.DeviceInfo info, Exception error) {

                            if (speeds.size() > 0) {
                                String device = info.getName();

                                List<String> messages = new ArrayList<>();

                                messages.add("======================");

                                // rank stays 0 when this device was not found in the downloaded
                                // list, which selects the plain message without a position. 11, 12
                                // and 13 read "th", like every rank not ending in 1, 2 or 3.
                                if (rank > 0) {
                                    // Ordinal examples: rank 1 gives "*1st*", 22 gives "*22nd*",
                                    // 43 gives "*43rd*", and 113 gives "*113th*" because 113 % 100
                                    // is 13.
                                    String r = "*" + rank + "th*";

                                    if(rank % 10 == 1 && rank % 100 != 11)
                                    {
                                        r = "*" + rank + "st*";
                                    }else if(rank % 10 == 2 && rank % 100 != 12)
                                    {
                                        r = "*"+rank+"nd*";
                                    }else if(rank % 10 == 3 && rank % 100 != 13)
                                    {
                                        r = "*"+rank+"rd*";
                                    }
                                    // The speed shown is the last stored delay passed through
                                    // formatSpeed, the same value the unranked message uses.
                                    messages.add("My #" + device + " #MobileCamera is reached at the " + r + " position in the world's Top 1000 device Rank List with the speed of " + formatSpeed(speeds.get(speeds.size() - 1)) + " at " + getString(R.string.app_name));
                                } else {
                                    messages.add("Hi, My " + device + " Camera has the speed of *" + formatSpeed(speeds.get(speeds.size() - 1)) + "* at " + getString(R.string.app_name));
                                }

                                messages.add("======================");
                                messages.add("Check yours through http://play.google.com/store/apps/details?id="+getPackageName());

                                // The message lines are joined with newlines, so the separators,
                                // the result and the store link each sit on their own line.
                                String message = TextUtils.join("\n", messages);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                                share.putExtra(Intent.EXTRA_TEXT, message);
                                startActivity(Intent.createChooser(share, "Share My Camera Speed"));
                            }
                        }
                    });
        }
        catch(NullPointerException n)
        {
            n.printStackTrace();
        }
    }

    /**
     * Caps the query, so ranks run from 1 to rankLimit. A device whose delay falls outside the
     * first rankLimit entries is not found by findMyRank.
     */
    private int rankLimit = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        Fabric.with(this, new Crashlytics());

        tracker = ((AnalyticsApplication) getApplication()).getTracker();

        // The returned flag is not used. When offline, the method only shows a dialog, and the
        // rest of onCreate runs either way.
        checkInternet();

        store = new CameraInfoDatabase(getApplicationContext());
        // Read once here, so results stored after this point are not seen until the activity is
        // created again.
        speeds = store.getDelays();

        refreshButton = findViewById(R.id.btnRefresh);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while we loading Device Rank List. It may take few seconds.");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // Dismissed in onDataChange, or in onCancelled when the query is refused.
        progressDialog.show();

        loadingText = (TextView) findViewById(R.id.loadingText);
        // Must be set before the query below is built. The refresh listener builds its queries
        // from this same reference.
        database = FirebaseDatabase.getInstance().getReference();

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        adapter = new DeviceListAdapter(getApplicationContext(), devices);

        if (listView != null) {
            listView.setAdapter(adapter);
        }

        shareButton = (ImageView) findViewById(R.id.btnShare);

        // Ordered by "delay" and limited to rankLimit. findMyRank and onItemClick treat the list
        // position plus one as the rank, so results are taken to arrive in ranking order.
        query = database.child("device").orderByChild("delay").limitToFirst(rankLimit);
        // The activity itself is the listener, so every data change reloads devices in
        // onDataChange, until onDestroy removes it.
        query.addValueEventListener(this);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rotation keeps running until onDataChange or onCancelled calls
                // clearAnimation on the button.
                view.startAnimation(AnimationUtils.loadAnimation(DeviceListActivity.this, R.anim.rotation));

                    // Cleared first, so the list shows empty until the fresh query delivers.
                    devices.clear();
                    adapter.notifyDataSetChanged();

                    // A fresh query is built and this activity is added as a listener again, in
                    // place of the earlier registration.
                    query.removeEventListener(DeviceListActivity.this);
                    query = database.child("device").orderByChild("delay").limitToFirst(rankLimit);
                    query.addValueEventListener(DeviceListActivity.this);

            }
        });

        // onDataChange makes this button visible once at least one device has arrived.
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(DeviceListActivity.this, R.anim.click));
                    shareResult();
                }
            });
        }

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

                // Exceptions from the tracker are swallowed, so an analytics failure cannot break
                // the ad callback.
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("FullScreen Ad")
                            .setAction("Opened")
                            .build());
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdClosed() {
                // Starts loading the next ad straight away, so isLoaded can become true again.
                loadInterstitialAd();

                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("FullScreen Ad")
                            .setAction("Closed")
                            .build());
                } catch (Exception e) {

                }
            }
        });

        loadInterstitialAd();

        adView = (AdView) findViewById(R.id.ad_view);

        // Kept in a field because onScrollStateChanged repeats the same three-ID check before
        // showing the interstitial.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // no banner ad on these devices
        if (!(androidId.trim().equalsIgnoreCase("ff07448901ebb473")
                || androidId.trim().equalsIgnoreCase("e6be23fb1f2856c9")
                || androidId.trim().equalsIgnoreCase("6df822885d924d26"))) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4E5F4EE922B3FE38D54ADB8ECAF4ACC1")
                    .addTestDevice("D996CCD0FE9AF535B9EDA604255B3254")
                    .addTestDevice("48D8D8A161196C9572F88E08277A3261")
                    .build();

            adView.loadAd(adRequest);
        }

        // Registered last, after interstitialAd and androidId are set, because
        // onScrollStateChanged reads both.
        listView.setOnScrollListener(this);
    }


    private DatabaseReference database;

    /**
     * Converts each child of the snapshot to a DeviceRecord in iteration order. For this ordered
     * query, that is ascending delay, which the rank positions depend on.
     */
    private ArrayList<DeviceRecord> readDevices(DataSnapshot dataSnapshot) {

        ArrayList<DeviceRecord> devices = new ArrayList<>();
        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
            DeviceRecord record = postSnapshot.getValue(DeviceRecord.class);

            Log.d("xxx-xxxx", "="+record.delay);
            devices.add(record);
        }

        return devices;
    }

    /**
     * Clears the loading UI and stops the refresh animation. devices keeps whatever it held
     * before, so the list stays as it was.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        progressDialog.dismiss();
        loadingText.setVisibility(View.GONE);
        refreshButton.clearAnimation();
    }

    /**
     * Runs on the first load and again on every later change to the queried data. The dismiss call
     * is wrapped so that a failure there still lets the list update.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        loadingText.setVisibility(View.GONE);
        refreshButton.clearAnimation();

        ArrayList<DeviceRecord> received = readDevices(dataSnapshot);

        // Each snapshot holds the whole list, so it replaces what devices held before.
        devices.clear();
        // Notified right after clearing, so an empty snapshot still leaves the adapter in step
        // with an empty list. The second notify happens only when devices were added.
        adapter.notifyDataSetChanged();
        for (DeviceRecord d : received) {
            devices.add(d);
        }

        // On an empty result, the share button and rank are left untouched.
        if(devices.size()>0)
        {
            if(shareButton!=null) shareButton.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();

            findMyRank();
        }
    }

    /**
     * Scans the whole list and compares each record id with ANDROID_ID, ignoring case. Because the
     * loop never stops early, the last match wins. A match at index 4 sets rank to 5.
     */
    private void findMyRank()
    {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        for(int i=0; i< devices.size(); i++)
        {
            if(devices.get(i).id.equalsIgnoreCase(androidId))
            {
                rank=i+1;
            }
        }
    }



    /**
     * Sends CompareActivity this device's rank and the tapped device's rank, delay, model, OS
     * version and manufacturer, all as strings. my_rank is "0" when this device is not ranked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent compare = new Intent(this, CompareActivity.class);

        // The position indexes devices directly, so the adapter rows must stay in the same order
        // as devices.
        DeviceRecord record = devices.get(position);

        Bundle bundle = new Bundle();

        bundle.putString("my_rank", ""+rank);
        // List position 0 is sent as rank "1".
        bundle.putString("other_rank", ""+(position+1));
        bundle.putString("other_delay", ""+record.delay);

        bundle.putString("other_device", record.model);
        bundle.putString("other_os", record.osVersion);
        bundle.putString("other_manufacturer", record.manufacturer);

        compare.putExtras(bundle);

        startActivity(compare);
    }

    /**
     * Records a screen view on every resume, not only on the first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Device List Activity", "Setting screen name: " + "Device List Screen");
        tracker.setScreenName("Device List Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Removes the listener from the current query, which refresh may have replaced, so no later
     * data change reaches this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        query.removeEventListener(this);
        super.onDestroy();
    }

    /**
     * Acts only when scrolling comes to rest. If the ad is not loaded yet, nothing happens and the
     * next idle scroll tries again.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            if (!interstitialShown) {
                if (!(androidId.trim().equalsIgnoreCase("ff07448901ebb473")
                        || androidId.trim().equalsIgnoreCase("e6be23fb1f2856c9")
                        || androidId.trim().equalsIgnoreCase("6df822885d924d26"))) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialShown = true;
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Treats a missing active network as offline. The Settings button launches the Wi-Fi settings
     * component by explicit name, and any failure to start it is ignored. Returns the connected
     * flag.
     */
    private boolean checkInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet Connection")
                    .setMessage("Please turn on your internet connection to see Rank List. After enabling internet please refresh the page.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                intent.setComponent(cn);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception ex) {

                            }
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }

        return isConnected;
    }
}
