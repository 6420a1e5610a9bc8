/*
 * Draws a bar chart of the camera delays stored on this device, one bar per stored test, and
 * offers a help screen. onCreate loads the delays from CameraInfoDatabase and, only when at least
 * one exists, configures the chart's axes and legend and then calls populateChart to attach the
 * data. A screen view is logged on each resume, and the help button sends an event before opening
 * WhatActivity.
 */
package jk.cameradelaychecker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import jk.cameradelaychecker.font.FontManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StatActivity extends AppCompatActivity implements OnChartValueSelectedListener {
	
	/**
	 * Assigned only when delays exist, so it stays null on an empty store. populateChart relies on
	 * it being set.
	 */
	protected BarChart chart;
	private FontManager fontManager;
    private CameraInfoDatabase store;
    private ArrayList<String> speeds = new ArrayList<>();
	
	private Tracker tracker;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat);
		Fabric.with(this, new Crashlytics());
		
		fontManager = new FontManager(getApplicationContext());
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		
		store = new CameraInfoDatabase(getApplicationContext());
        speeds = store.getDelays();
		
		if(speeds.size()>0)
		{
			chart = (BarChart) findViewById(R.id.chart1);
			 
			chart.setOnChartValueSelectedListener(this);
	
			 chart.setDrawBarShadow(true);
			 chart.setDrawValueAboveBar(true);
	
			chart.setDescription("");
	
			// With MPAndroidChart, value labels above the bars are drawn only while no more than
			// 60 entries are visible.
			chart.setMaxVisibleValueCount(60);
			
			chart.setPinchZoom(true);
	
			chart.setDrawGridBackground(false);
	
			XAxis xAxis = chart.getXAxis();
		
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setDrawGridLines(false);
			xAxis.setSpaceBetweenLabels(2);
			
			// One formatter instance is shared by both Y axes, so their labels match.
			DelayValueFormatter delayFormat = new DelayValueFormatter();
			
			YAxis leftAxis = chart.getAxisLeft();
			leftAxis.setLabelCount(8, false);
			leftAxis.setValueFormatter(delayFormat);
			leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
			leftAxis.setSpaceTop(15f);
			// Both axes start at zero, so bar heights are measured from a common baseline.
			leftAxis.setAxisMinValue(0f);
			
			leftAxis.setTypeface(fontManager.getRegularTypeface());
	
			YAxis rightAxis = chart.getAxisRight();
			rightAxis.setDrawGridLines(false);
			rightAxis.setLabelCount(8, false);
			rightAxis.setValueFormatter(delayFormat);
			rightAxis.setSpaceTop(15f);
			rightAxis.setAxisMinValue(0f);
	
			Legend l = chart.getLegend();
			l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
			l.setForm(Legend.LegendForm.SQUARE);
			l.setFormSize(9f);
			l.setTextSize(11f);
			l.setXEntrySpace(4f);
			
			populateChart();
		}
		
		// The help button is wired whether or not the chart was built.
		ImageView btnHelp = (ImageView) findViewById(R.id.help);

		if(btnHelp!=null)
		{
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Button Click")
							.setAction("About Screen")
							.build());

					try
					{
						Intent in = new Intent(getApplicationContext(), WhatActivity.class);
						startActivity(in);
					}catch(Exception e){}
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Stat Activity", "Setting screen name: " + "Stat Screen");
		tracker.setScreenName("Stat Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
    /**
     * Builds one empty x label per delay, so no text sits under the bars, and one entry per delay:
     * the parsed delay as the value and its index in the stored order as x. Float.parseFloat
     * throws on non-numeric text. Each bar gets a random opaque color.
     */
    private void populateChart() {
        List<Integer> colors = new ArrayList<>();

		 ArrayList<String> xVals = new ArrayList<String>();
		 
    	for (int i = 0; i < speeds.size(); i++)
    	{
    		xVals.add("");
    	}
    	
    	ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
    		
    	for (int i = 0; i < speeds.size(); i++)
    	{
    			
    		yVals1.add(new BarEntry(Float.parseFloat(speeds.get(i)), i));
    			
    		// A new Random is created for each bar, and each color channel is drawn from 0 to 255.
    		Random rand = new Random();
    		
    			int red = rand.nextInt(256);
    			int green = rand.nextInt(256);
    			int blue = rand.nextInt(256);
    		
    			int color = Color.argb(255, red, green, blue);
    			colors.add(color);
    	}
		 
        BarDataSet set1 = new BarDataSet(yVals1, "Tests");
        // 35 percent of each slot is left as space between bars.
        set1.setBarSpacePercent(35f);
        set1.setColors(colors);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        // The label and entry lists have the same length, one position per stored delay.
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);

        chart.setData(data);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Selecting a bar has no effect; the method exists only to satisfy the listener interface.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }
}
