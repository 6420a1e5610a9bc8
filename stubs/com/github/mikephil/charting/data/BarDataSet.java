// Stand-in for MPAndroidChart 2.x, which no registry here serves (see charts/BarChart.java).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        // The label is kept but never shown because this stub draws no legend, while the library
        // shows the label there.
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public float getBarSpacePercent() {
        return barSpacePercent;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** The colours repeat when there are fewer colours than entries. */
    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
