// Stand-in for MPAndroidChart 2.x's BarChart, which no registry here serves: a small working
// chart that draws one bar per entry at its value in its data set's colour, beside the left
// axis labels that the axis value formatter gives. The other settings are kept as set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private BarData data;
    private OnChartValueSelectedListener listener;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar;
    private String description;
    private int maxVisibleValueCount;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is stored but never called, because this view handles no touch, unlike the
     * library, which reports a tapped bar through onValueSelected.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** The label of a value on the left axis, through its value formatter when one is set. */
    private String label(float value) {
        IAxisValueFormatter formatter = axisLeft.getValueFormatter();
        return formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value, axisLeft);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        // Only the first data set is drawn in this stub, while the library draws every set in the
        // data.
        IBarDataSet set = data.getDataSetByIndex(0);
        float max = axisLeft.getAxisMinValue();
        for (int i = 0; i < set.getEntryCount(); i++) {
            max = Math.max(max, set.getEntryForIndex(i).getVal());
        }
        float min = axisLeft.getAxisMinValue();
        float top = max + (max - min) * axisLeft.getSpaceTop() / 100f;
        if (top <= min) {
            top = min + 1;
        }

        float textSize = getHeight() / 30f;
        paint.setTextSize(textSize);
        paint.setTypeface(axisLeft.getTypeface());
        paint.setColor(Color.DKGRAY);
        float labelWidth = paint.measureText(label(top)) + textSize;
        // The plot leaves half a line above and below for the labels at its ends.
        float chartTop = textSize;
        float chartBottom = getHeight() - textSize;
        int labels = Math.max(axisLeft.getLabelCount(), 2);
        for (int i = 0; i < labels; i++) {
            float value = min + (top - min) * i / (labels - 1);
            canvas.drawText(label(value), 0, chartBottom - (chartBottom - chartTop) * i / (labels - 1) + textSize / 2, paint);
        }

        float slot = (getWidth() - labelWidth) / set.getEntryCount();
        float barWidth = slot * (1 - set.getBarSpacePercent() / 100f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float left = labelWidth + slot * i + (slot - barWidth) / 2;
            float barTop = chartBottom - (chartBottom - chartTop) * (set.getEntryForIndex(i).getVal() - min) / (top - min);
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, barTop, left + barWidth, chartBottom, paint);
        }
    }
}
