/*
 * Displays a text comparison of this device's rank against another device's rank, model, maker, OS
 * and delay. All of these are read as strings from the launching intent's extras and joined into
 * one TextView.
 */
package jk.cameradelaychecker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the device tapped in the rank list beside this device's rank, from the extras that
 * DeviceListActivity.onItemClick puts.
 */
public class CompareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);

        // Expects every value as a String extra; a missing key gives null, which the concatenation
        // prints as the word null, and the delay gets " ms" appended unchanged.
        Bundle extras = getIntent().getExtras();
        TextView text = (TextView) findViewById(R.id.compare_text);
        text.setText("My rank: " + extras.getString("my_rank")
                + "\nRank: " + extras.getString("other_rank")
                + "\nDevice: " + extras.getString("other_device")
                + "\nManufacturer: " + extras.getString("other_manufacturer")
                + "\nOS: " + extras.getString("other_os")
                + "\nDelay: " + extras.getString("other_delay") + " ms");
    }
}
