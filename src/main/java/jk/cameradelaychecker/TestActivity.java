/*
 * Runs and shows a camera opening-delay test. A tap on the test button checks the camera
 * permission, starts a main-thread timer and opens camera 0 on a worker thread through
 * SpeedTestTask. When the open returns, the timer is stopped and its last reading is the result.
 * That result is saved to local history, shown on the gauge with a counting animation and star
 * rating, and uploaded under the device's ANDROID_ID. The static timing fields are written by
 * timerTask and read by SpeedTestTask, so a test only makes sense while the button is disabled
 * between the two.
 */
package jk.cameradelaychecker;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jaredrummler.android.device.DeviceName;
import io.fabric.sdk.android.Fabric;
import jk.cameradelaychecker.font.FontManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One player is built with the activity and reused for every sound; playSound resets it before
     * each use.
     */
    final MediaPlayer player = new MediaPlayer();
    /**
     * Uptime in milliseconds when the current test started, set in onClick just before timerTask
     * is first posted.
     */
    private static long startTime = 0;
    private TextView counterView;
    private TextView counterMsView;
    private Button testButton;
    private static String timeText = "00";
    private static String unitText = "sec";
    /**
     * Raw milliseconds since startTime from the latest timer run; this unrounded value is what
     * gets uploaded.
     */
    private static long elapsedTime = 0;
    /**
     * Result used for history, gauge and rating: whole seconds times 1000 once a second has
     * passed, otherwise exact milliseconds.
     */
    private static int speedTime = 0;
    private Camera camera;
    private AdView adView;
    private CameraInfoDatabase history;
    private TextView shareButton;
    private TextView deviceListLink;

    /**
     * Created with the activity, so it posts to the main thread, the same thread that runs
     * onPostExecute.
     */
    private Handler handler = new Handler();
    /**
     * Stored delays as decimal millisecond strings from CameraInfoDatabase; shareResult uses the
     * last entry.
     */
    private ArrayList<String> speedList = new ArrayList<String>();
    private DatabaseReference database;
    private PointerSpeedometer speedView;
    private Tracker tracker;
    private View rootView;
    private FontManager fontHelper;
    private RatingBar ratingBar;


    /**
     * Passing false only stops any current playback. Passing true restarts the bundled sound from
     * the beginning.
     */
    private void playSound(Boolean play) {
        if (player.isPlaying()) {
            player.stop();
        }
        if (play) {
            try {
                // reset returns the player to idle, which setDataSource requires after an earlier
                // prepare or stop.
                player.reset();
                AssetFileDescriptor descriptor = getAssets().openFd("speed_sound.mp3");
                // An asset sits inside the package file, so the shared file descriptor needs the
                // asset's start offset and length to play only that slice.
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The player has already taken its own reference to the data, so the descriptor
                // can be closed before prepare.
                descriptor.close();
                player.prepare();
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes to device/<androidId>, so each device keeps a single record and a later test replaces
     * the earlier one.
     */
    private void uploadResult(String androidId, String manufacturer, String model, long speed, String versionName) {
        DeviceRecord record = new DeviceRecord(androidId, manufacturer, model, speed, versionName);
        database.child("device").child(androidId).setValue(record);
    }


    /**
     * Picks the unit for the counting animation: 1500 gives 1 second, so "sec"; 800 gives 0
     * seconds, so "ms".
     */
    private String unitFor(long speed) {
        int s = (int) (speed / 1000) % 60;
        if (s > 0) {
            return "sec";
        } else {
            return "ms";
        }
    }

    /**
     * Maps a delay in milliseconds to a star rating, with lower delays rating higher. For example
     * 25 gives 5, 200 gives 3, 450 gives 2, and anything above 700 gives 0, which leaves the bar
     * empty.
     */
    private float ratingFor(long speed) {
        float rating = 0.0f;
        if (speed < 40) {
            rating = 5.0f;
        } else if (speed < 120) {
            rating = 4.0f;
        } else if (speed < 310) {
            rating = 3.0f;
        } else if (speed < 500) {
            rating = 2.0f;
        } else if (speed <= 700) {
            rating = 1.0f;
        }
        return rating;
    }

    /**
     * Expects a decimal millisecond count such as a speedList entry, since Long.parseLong throws
     * NumberFormatException on other text.
     */
    private String formatTime(String timeTaken) {
        Long lTime = Long.parseLong(timeTaken);

        // Whole seconds are shown with two digits and milliseconds with three: "1500" becomes
        // "01sec" and "45" becomes "045ms".
        int s = (int) (lTime / 1000) % 60;
        int ms = (int) (lTime % 1000);
        if (s > 0) {
            String secs = String.format("%02d", s);
            if (secs.trim().equals("01")) {
                secs += "sec";
            } else {
                secs += "sec";
            }
            timeTaken = secs;
        } else {
            String secs = String.format("%03d", ms);
            if (secs.trim().equals("01")) {
                secs += "ms";
            } else {
                secs += "ms";
            }
            timeTaken = secs;
        }
        return timeTaken;
    }

    // Returns 'true' if opening was successful
    private boolean openCamera(int id) {
        boolean result = false;
        try {
            // Any earlier handle is released first, because a camera can only be held open once.
            // The timed part is the Camera.open call, run from doInBackground.
            releaseCamera();
            camera = Camera.open(id);

            if (camera != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A granted or refused request comes back through onRequestPermissionsResult under
     * PERMISSION_REQUEST_CAMERA.
     */
    private void requestCameraPermission() {
        Log.i("TestActivity", "CAMERA permission has NOT been granted. Requesting permission.");

        // Returns true only after an earlier refusal. In that case the request waits until the
        // user taps the snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(TestActivity.this, android.Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i("TestActivity", "Displaying camera permission rationale to provide additional context.");

            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(rootView, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(TestActivity.this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }

    /**
     * Returns the name of the Build.VERSION_CODES constant equal to the running SDK level, or ""
     * if none matches.
     */
    private String getAndroidVersionName() {
        String codeName = "";

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field f : fields) {
            String name = f.getName();
            int value = -1;
            try {
                // Every public field here is static, so the object argument is ignored and the
                // constant's value is read.
                value = f.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException error) {
                error.printStackTrace();
            }

            // The loop does not stop at a match, so when several constants share a value the last
            // one in field order wins.
            if (value == Build.VERSION.SDK_INT) {
                codeName = name;
            }
        }

        return codeName;
    }

    /**
     * Setting the field to null lets openCamera and later calls skip the release when nothing is
     * held.
     */
    private void releaseCamera() {
        // stop and release camera
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The device name lookup may finish later, so the chooser opens from the callback rather than
     * directly here.
     */
    private void shareResult() {

        tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("Share Test Result").build());

        try {
            DeviceName.with(this).request(new DeviceName.Callback() {
                @Override
                public void onFinished(DeviceName.DeviceInfo info, Exception exception) {
                    // With no stored result there is nothing to share, and the tap only sends the
                    // analytics event.
                    if (speedList.size() > 0) {
                        String model = info.getName();
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("======================");
                        // The share button's listener reloads speedList from history just before
                        // this runs, so the newest test is the last entry.
                        list.add("Hi, My " + model + " Camera has the speed of *" + formatTime(speedList.get(speedList.size() - 1)) + "* at " + getString(R.string.app_name));
                        list.add("======================");
                        list.add("Check yours through http://play.google.com/store/apps/details?id=" + getPackageName());
                        String result = TextUtils.join("\n", list);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        share.putExtra(Intent.EXTRA_TEXT, result);
                        startActivity(Intent.createChooser(share, "Share My Camera Speed"));
                    }
                }
            });
        } catch (NullPointerException np) {
            np.printStackTrace();
        }

    }

    /**
     * Request code that ties requestCameraPermission to onRequestPermissionsResult.
     */
    static final int PERMISSION_REQUEST_CAMERA = 0;

    /**
     * This only reports the outcome; the user has to tap the test button again to start a test.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        Log.i("TestActivity", "Received response for Camera permission request.");

        // Check if the only required permission has been granted
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Camera permission has been granted
            Log.i("TestActivity", "CAMERA permission has now been granted. Showing preview.");
            Snackbar.make(rootView, R.string.permision_available_camera, Snackbar.LENGTH_SHORT).show();
        } else {
            Log.i("TestActivity", "CAMERA permission was NOT granted.");
            Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();

        }

    }


    /**
     * Shown at most once per install.
     */
    public void showRatingDialog() {

        String shown = PreferenceStore.getPreference("rating_alert_shown", getApplicationContext());
        if (shown == null) shown = "";
        // A missing preference comes back as null and is treated as "not shown".
        boolean alertShown = shown.equalsIgnoreCase("yes");

        if (!alertShown) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Dialog Popup").setAction("Rate This App").build());
            // The flag is saved before the dialog appears, so dismissing or declining also counts
            // as shown.
            PreferenceStore.setPreference("rating_alert_shown", "yes", getApplicationContext());
            new AlertDialog.Builder(this).setTitle("Please Rate This App").setMessage("If you enjoy using " + getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!").setIcon(R.mipmap.ic_launcher).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Rate This App").setAction("OK").build());
                    openPlayStore();
                }
            }).setNegativeButton(android.R.string.no, null).show();

        }
    }

    /**
     * Tries the store app's market: URI first, then the web page if no app handles it. Any
     * remaining failure is ignored.
     */
    public void openPlayStore() {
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

    /**
     * Starts a test only when camera permission is held; otherwise it asks for permission and
     * returns.
     */
    @Override
    public void onClick(View v) {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Camera permission is already available
            Log.d("xxxx-permission", "granted");
            testButton.setBackgroundResource(R.drawable.buttonshape_dull);
            testButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dullButtonText));

            shareButton.setVisibility(View.INVISIBLE);
            speedView.speedTo(0);
            ratingBar.setRating(0.0f);
            // execute runs onPreExecute synchronously here, which disables the button, then opens
            // the camera on a worker thread.
            new SpeedTestTask().execute();
            // Set just after the task is queued. The open runs in parallel, so the measured span
            // covers the open plus main-thread scheduling until onPostExecute runs.
            startTime = SystemClock.uptimeMillis();
            // The timer and onPostExecute are both posted to the main looper. The timer keeps
            // updating until onPostExecute removes it.
            handler.postDelayed(timerTask, 0);
        } else {
            Log.d("xxxx-permission", "not granted");
            // Camera permission is missing and must be requested.
            requestCameraPermission();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("Permission Request").build());

        }

    }

    /**
     * Wires up the views, analytics, Firebase reference and local history. It then starts the
     * banner ad request for most devices.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_test);
        Fabric.with(this, new Crashlytics());

        rootView = findViewById(R.id.sample_main_layout);
        fontHelper = new FontManager(getApplicationContext());

        tracker = ((AnalyticsApplication) getApplication()).getTracker();
        database = FirebaseDatabase.getInstance().getReference();

        history = new CameraInfoDatabase(getApplicationContext());
        // Loaded once here and reloaded before each share, because tests add entries to history.
        speedList = history.getDelays();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);


        // The gauge scale is 0 to 2000, and onPostExecute sets the needle to 2000 minus the delay
        // so faster cameras read higher.
        speedView = (PointerSpeedometer) findViewById(R.id.speedView);

        // sets the background circle color.
        speedView.setBackgroundCircleColor(Color.parseColor("#00ffffff"));

        // sets the pointer color.
        speedView.setPointerColor(Color.parseColor("#8033B5D1"));

        //sets the color of central circle of speedometer
        speedView.setCenterCircleColor(Color.parseColor("#6ec1d3"));

        speedView.setWithPointer(true);

        //text color
        speedView.setTextColor(Color.WHITE);

        // sets the distance between speedometer from camera in eyes y axis.
        speedView.setCameraDistance(4.0f);

        // sets the unit and speed text to one text view under speedometer.
        // with this method speed text will be under speedometer in one text view
        // and unit will be after speed text.
        speedView.setUnitUnderSpeedText(true);

        // sets the unit
        speedView.setUnit("Speed");

        speedView.setMarkColor(Color.parseColor("#50bfb2"));

        // sets the max Speed.
        speedView.setMaxSpeed(2000);

        // sets the text typeface to speedometer.
        speedView.setTextTypeface(fontHelper.getRegularTypeface());
        speedView.setSpeedTextTypeface(fontHelper.getRegularTypeface());

        deviceListLink = (TextView) findViewById(R.id.link_to_device_list);

        ratingBar = (RatingBar) findViewById(R.id.ratingBarView);
        if (ratingBar != null) {
            ratingBar.setRating(0.0f);
        }

        // The device-list link appears only after at least one stored result; onPostExecute also
        // reveals it after a successful test.
        if (history.getDelays().size() > 0) {
            deviceListLink.setVisibility(View.VISIBLE);
        } else {
            deviceListLink.setVisibility(View.GONE);
        }

        deviceListLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Link Click").setAction("Device List Screen").build());

                try {
                    Intent i = new Intent(getApplicationContext(), DeviceListActivity.class);
                    startActivity(i);
                } catch (Exception ex) {
                }
            }
        });

        if (speedView != null)
            speedView.speedTo(0);

        counterView = (TextView) findViewById(R.id.counter);
        counterMsView = (TextView) findViewById(R.id.counter_ms);
        shareButton = (TextView) findViewById(R.id.btnShare);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedList = history.getDelays();
                    v.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, R.anim.click));
                    shareResult();
                }
            });
        }

        testButton = (Button) findViewById(R.id.button);
        testButton.setOnClickListener(this);
        ImageView stat_btn = (ImageView) findViewById(R.id.buttonStat);
        if (stat_btn != null) {
            stat_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("Stat Screen").build());
                        Intent i = new Intent(getApplicationContext(), StatActivity.class);
                        startActivity(i);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        ImageView help = (ImageView) findViewById(R.id.help);
        if (help != null) {
            help.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Button Click").setAction("About Screen").build());
                        Intent i = new Intent(getApplicationContext(), WhatActivity.class);
                        startActivity(i);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        ImageView list_btn = (ImageView) findViewById(R.id.buttonList);
        if (list_btn != null) {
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
        }

        adView = (AdView) findViewById(R.id.ad_view);

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // An ad is requested unless the device's ANDROID_ID equals one of these three values.
        if (!androidId.trim().equalsIgnoreCase("ff07448901ebb473") && !androidId.trim().equalsIgnoreCase("e6be23fb1f2856c9") && !androidId.trim().equalsIgnoreCase("6df822885d924d26")) {
            // Requests from the listed test devices are served as test ads.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("4E5F4EE922B3FE38D54ADB8ECAF4ACC1").addTestDevice("D996CCD0FE9AF535B9EDA604255B3254").addTestDevice("48D8D8A161196C9572F88E08277A3261").build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Each time the screen comes to the front, it is reported as a screen view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set screen name.
        Log.i("TestActivity", "Setting screen name: " + "Test Screen");
        tracker.setScreenName("Test Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Reposts itself with zero delay, so it runs on every pass of the main loop until
     * onPostExecute removes it.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {

            long milliSeconds = SystemClock.uptimeMillis() - startTime;
            elapsedTime = milliSeconds;

            // Only the seconds part below one minute is kept. For example 1234 ms gives s = 1, and
            // 345 ms gives s = 0.
            int s = (int) (milliSeconds / 1000) % 60;

            int ms = (int) (milliSeconds % 1000);
            if (s > 0) {
                // "%2d" pads with a space, so 1234 ms stores timeText " 1", unitText "sec" and
                // speedTime 1000. The sub-second part is dropped.
                String secs = String.format("%2d", s);
                timeText = secs;
                unitText = "sec";
                speedTime = s * 1000;
            } else {
                // For 345 ms this stores timeText "345", unitText "ms" and speedTime 345.
                String msecs = String.format("%3d", ms);
                timeText = msecs;
                unitText = "ms";
                speedTime = ms;
            }

            handler.postDelayed(this, 0);
        }
    };

    /**
     * Does the camera open off the main thread. The UI steps before and after it run on the main
     * thread.
     */
    private class SpeedTestTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {

            tracker.send(new HitBuilders.EventBuilder().setCategory("Testing").setAction("Started").build());

            try {
                counterView.setText("00");
                counterMsView.setText("sec");
                // Clearing both the clickable flag and the listener keeps a second tap from
                // starting another test while this one runs.
                testButton.setClickable(false);
                testButton.setOnClickListener(null);

                Log.d("time_taken", timeText);
            } catch (NullPointerException np) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // The result tells onPostExecute whether camera 0 could be opened; any exception
            // counts as failure.
            return openCamera(0);
        }


        @Override
        protected void onPostExecute(Boolean result) {


            try {

                // Removed first, so speedTime and timeText stay at the last reading taken before
                // the open finished.
                handler.removeCallbacks(timerTask);

                // On failure the listener is restored at once, so the user can retry.
                if (!result) {
                    counterView.setText("--");
                    testButton.setOnClickListener(TestActivity.this);
                } else {

                    // Saved as a decimal string, which is the form formatTime and shareResult read
                    // back.
                    history.insertDelay(String.valueOf(speedTime));
                    Log.d("xxxxxx", "=" + history.getDelays().size());

                    // Faster results push the needle higher. For example 345 ms gives 1655, while
                    // 2500 ms is above the gauge's range and gives 0.
                    int gaugeSpeed = 2000;
                    if (speedTime > 0) {
                        if (gaugeSpeed >= speedTime) {
                            gaugeSpeed = gaugeSpeed - speedTime;
                        } else {
                            // slower than the gauge range: show no speed
                            gaugeSpeed = 0;
                        }

                    } else {
                        gaugeSpeed = 0;
                    }
                    speedView.speedTo(gaugeSpeed);
                    ratingBar.setRating(0.0f);

                    // Runs for five seconds with ticks about every 100 ms, so about 50 ticks in
                    // all.
                    new CountDownTimer(5000, 100) {
                        int ticks = 0;
                        long elapsed = 0;
                        float rating = ratingFor(speedTime);

                        public void onTick(long millisUntilFinished) {
                            // Integer division makes the counter climb toward speedTime. For 345
                            // each tick adds 6, giving about 300 by the end, before onFinish shows
                            // the exact text.
                            elapsed += (speedTime / 50);
                            ticks++;

                            // Stars are added at ticks 10, 20, 30 and 40, but only up to the final
                            // rating. For example a 3.0 result fills three stars by tick 30.
                            if (ticks == 10 && rating > 0.0f) {
                                ratingBar.setRating(1.0f);
                            }

                            if (ticks == 20 && rating > 1.0f) {
                                ratingBar.setRating(2.0f);
                            }

                            if (ticks == 30 && rating > 2.0f) {
                                ratingBar.setRating(3.0f);
                            }
                            if (ticks == 40 && rating > 3.0f) {
                                ratingBar.setRating(4.0f);
                            }

                            Log.d("xxxx--", "=" + elapsed);
                            counterView.setText(Long.toString(elapsed));
                            counterMsView.setText(unitFor(elapsed));
                        }

                        // Replaces the approximate count with the measured text and unit, and sets
                        // the full rating, including a fifth star that the ticks never add.
                        public void onFinish() {
                            counterView.setText(timeText);
                            counterMsView.setText(unitText);
                            ratingBar.setRating(rating);
                        }
                    }.start();

                    // Five seconds after the result, the sound stops, the share button appears and
                    // the needle returns to zero.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            playSound(false);

                            shareButton.setVisibility(View.VISIBLE);

                            // Another five seconds later, ten in all, the button is restored and
                            // the listener removed in onPreExecute is set again.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    testButton.setBackgroundResource(R.drawable.buttonshape);
                                    testButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorInverse));
                                    testButton.setText("TEST AGAIN");
                                    testButton.setClickable(true);
                                    testButton.setOnClickListener(TestActivity.this);
                                    deviceListLink.setVisibility(View.VISIBLE);

                                    // Below 310 ms the rating is at least 3 stars, and only then
                                    // is the one-time rating dialog offered.
                                    if (speedTime < 310) {
                                        showRatingDialog();
                                    }

                                }
                            }, 5000);

                            speedView.speedTo(0);
                        }
                    }, 5000);
                    Log.d("time_taken", timeText);

                    // Upload Result
                    DeviceName.with(TestActivity.this).request(new DeviceName.Callback() {
                        @Override
                        public void onFinished(DeviceName.DeviceInfo info, Exception exception) {
                            // The lookup result comes back in this callback; the upload uses the
                            // raw elapsedTime rather than the rounded speedTime.
                            String manufacturer = info.manufacturer;
                            String model = info.getName();
                            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            uploadResult(androidId, manufacturer, model, elapsedTime, getAndroidVersionName());
                        }
                    });
                }
                // Runs on both paths, so the camera opened by doInBackground is released once the
                // result has been read.
                releaseCamera();
                // Starts the sound after both success and failure. On success the delayed runnable
                // above stops it five seconds later.
                playSound(true);
                // This makes the button clickable again; after a successful test the listener
                // cleared in onPreExecute is restored only in the delayed runnable above.
                testButton.setClickable(true);
            } catch (NullPointerException np) {
            }

            // Sent after the try block, so it is reported even if a view was missing and the block
            // stopped early.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Testing").setAction("Finished").build());
        }
    }
}
