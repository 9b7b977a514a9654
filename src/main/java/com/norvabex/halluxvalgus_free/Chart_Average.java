/*
 * Plots three lines against each item's creation date: the average M1M2, MF and DMAA values from a
 * list of ChartAvgTrendItem. SetData copies a non-empty list into a static field shared by every
 * instance. onCreateView inflates the chart layout, and onResume draws only when that static list
 * holds items, so SetData has to run before the fragment resumes for a chart to appear. DrawChart
 * builds the AChartEngine dataset and renderer, then swaps the resulting view into the layout's
 * chart container.
 */
package com.norvabex.halluxvalgus_free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.ChartAvgTrendItem;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The average M1M2, MF and DMAA corrections over the patients' creation dates, one line each.
 */
public class Chart_Average extends SherlockFragment {

	View rootView;
	
	/**
	 * One colour per series renderer, matched by position to the order the series are added: red
	 * for M1M2, blue for MF, green for DMAA.
	 */
	private static int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};
	/**
	 * Static, so data set through one instance is seen by every instance of this fragment and
	 * outlives the fragment being recreated.
	 */
	private static ArrayList<ChartAvgTrendItem> VALUES;
	
	/**
	 * A null or empty list is ignored and leaves the earlier data in place; otherwise the list is
	 * copied, so later changes to the caller's list don't reach the chart.
	 */
	public void SetData( List<ChartAvgTrendItem> itemList ) {
		if ( itemList != null ) {
			if ( itemList.size() > 0 ) {
				VALUES = new ArrayList<ChartAvgTrendItem>(itemList);
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
		rootView = inflater.inflate(R.layout.chart, container, false);

		return rootView;
    }
	
    @Override
    public void onResume() {
    	
    	// Runs on every resume, so returning to the fragment rebuilds the chart from whatever the
    	// static list holds at that moment.
    	if ( VALUES != null ) {
			if ( VALUES.size() > 0 )
				DrawChart( rootView );
		}
    	super.onResume();
    }
    
    public void DrawChart ( View view ) {
    	
    	TimeSeries seriesM1M2 = new TimeSeries(getString(R.string.angleM1M2));
    	TimeSeries seriesMF = new TimeSeries(getString(R.string.angleMF));
    	TimeSeries seriesDMAA = new TimeSeries(getString(R.string.angleDMMA));
    	// Each item adds one point to each of the three series at the same x value, its creation
    	// date.
    	for (ChartAvgTrendItem item : VALUES) {
    		seriesM1M2.add(item.getCreationDate(), item.getAvgM1M2());
    		seriesMF.add(item.getCreationDate(), item.getAvgMF());
    		seriesDMAA.add(item.getCreationDate(), item.getAvgDMAA());
    	}
    	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    	dataset.addSeries(seriesM1M2);
    	dataset.addSeries(seriesMF);
    	dataset.addSeries(seriesDMAA);
    	
    	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    	renderer.setApplyBackgroundColor(true);
    	renderer.setBackgroundColor(getResources().getColor(R.color.white));
    	renderer.setMarginsColor(Color.WHITE);
    	renderer.setLabelsColor(Color.BLACK);
    	renderer.setLabelsTextSize(15);
    	renderer.setLegendTextSize(15);
    	renderer.setShowLegend(true);
    	renderer.setYAxisMin(0);
    	for (int color : COLORS) {
    		XYSeriesRenderer r = new XYSeriesRenderer();
    		r.setColor(color);
    		renderer.addSeriesRenderer(r);
    	}
    	
        final View chartContainer = view.findViewById(R.id.chart1);
        // The pattern formats the time axis labels as day/month/year.
        GraphicalView mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, "dd/MM/yyyy");
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));
        ((ViewGroup) chartContainer).removeAllViews();
        ((ViewGroup) chartContainer).addView(mChartView);
    }
    
}
