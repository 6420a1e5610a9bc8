/*
 * Labels chart axis values in whole milliseconds, with no digit grouping. For example, 42.6
 * becomes "43 ms".
 */
package jk.cameradelaychecker;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class DelayValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public DelayValueFormatter() {
        mFormat = new DecimalFormat("###########0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " ms";
    }
}
