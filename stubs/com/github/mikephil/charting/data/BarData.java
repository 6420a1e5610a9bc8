// Stand-in for MPAndroidChart 2.x, which no registry here serves (see charts/BarChart.java).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<IBarDataSet> dataSets;
    private float valueTextSize = 10f;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /**
     * The stub stores this size unread and draws no bar values, unlike the library.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
