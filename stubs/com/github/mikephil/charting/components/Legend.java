// Stand-in for MPAndroidChart 2.x, which no registry here serves (see charts/BarChart.java).
package com.github.mikephil.charting.components;

/**
 * The stub never reads these settings and draws no legend, which the library draws.
 */
public class Legend {

    public enum LegendPosition { BELOW_CHART_LEFT, BELOW_CHART_RIGHT }

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float textSize = 10f;
    private float xEntrySpace = 6f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }
}
