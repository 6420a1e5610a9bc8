// Stand-in for MPAndroidChart 2.x, which no registry here serves (see charts/BarChart.java).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    float getBarSpacePercent();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);
}
