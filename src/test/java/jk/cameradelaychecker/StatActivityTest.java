/*
 * Checks the history chart screen: delays stored through CameraInfoDatabase become one bar each,
 * and with none stored the chart is shown without data. Phone.setUp gives both tests the same
 * device id and an empty rank list.
 */
package jk.cameradelaychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void chartHasABarForEachStoredDelayWithAxesInMilliseconds() {
        CameraInfoDatabase history = new CameraInfoDatabase(RuntimeEnvironment.getApplication());
        // Inserted as 450, 120, 1000; the bars keep that order at x indexes 0, 1 and 2 without
        // sorting, and each bar colour is fully opaque.
        for (String delay : new String[]{"450", "120", "1000"}) {
            history.insertDelay(delay);
        }
        StatActivity activity = Robolectric.buildActivity(StatActivity.class).setup().get();
        BarChart chart = (BarChart) activity.findViewById(R.id.chart1);

        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(3, bars.getEntryCount());
        float[] delays = {450, 120, 1000};
        for (int i = 0; i < 3; i++) {
            assertEquals(delays[i], bars.getEntryForIndex(i).getVal(), 0f);
            assertEquals(i, bars.getEntryForIndex(i).getXIndex());
            assertEquals(255, Color.alpha(bars.getColor(i)));
        }
        // Both y axes label values in milliseconds, so 250 reads 250 ms, and both start at 0.
        for (YAxis axis : new YAxis[]{chart.getAxisLeft(), chart.getAxisRight()}) {
            assertEquals("250 ms", axis.getValueFormatter().getFormattedValue(250f, axis));
            assertEquals(0f, axis.getAxisMinValue(), 0f);
        }
    }

    @Test
    public void screenOpensWithNoStoredDelay() {
        // With no stored delay the chart is still laid out and shown, and getData is null rather
        // than an empty data set.
        StatActivity activity = Robolectric.buildActivity(StatActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.chart1).isShown());
        assertNull(((BarChart) activity.findViewById(R.id.chart1)).getData());
    }
}
