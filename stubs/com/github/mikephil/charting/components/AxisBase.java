// Stand-in for MPAndroidChart 2.x, which no registry here serves (see charts/BarChart.java).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

    private boolean drawGridLines = true;
    private Typeface typeface;

    /**
     * Kept only; no grid lines are drawn, unlike MPAndroidChart.
     */
    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
