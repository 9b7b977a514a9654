/*
 * Draws an AChartEngine pie chart whose slices are labelled with their name and their share of the
 * total. SetData fills static name and value lists and sums the values into the static count.
 * onResume builds the chart only when names exist. setupPieChart turns each value into a labelled
 * slice with its own renderer, then places the chart view in the chart1 container.
 */
package com.norvabex.halluxvalgus_free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.ChartItem;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class Chart_Pie extends SherlockFragment {
	
	View rootView;
	
	private GraphicalView mChartView;

	private CategorySeries mSeries ;
    private DefaultRenderer mRenderer ;
    private static int[] COLORS = {R.color.pink, R.color.cyan};
	private static ArrayList<String> NAME_LIST;
	private static ArrayList<Integer> VALUES ;
	/**
	 * The sum of all values from the last SetData call; it is the denominator of every slice
	 * percentage.
	 */
	private static Integer count;
	
	public void SetData( List<ChartItem> itemList ) {
		// The total is reset on each call so it reflects only the list passed in now.
		count = 0;
		if ( itemList != null ) {
			if ( itemList.size() > 0 ) {
				NAME_LIST = new ArrayList<String>();
				VALUES = new ArrayList<Integer>();
				for (ChartItem item: itemList ) {
					NAME_LIST.add(item.getKey());
					VALUES.add(item.getValue());
					count += item.getValue();
	        	}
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
    	
    	if ( NAME_LIST != null ) {
			if ( NAME_LIST.size() > 0 )
				setupPieChart(rootView);
		}
    	super.onResume();
    }

    private void setupPieChart(View view) {
    	
    	mSeries = new CategorySeries("");
	    mRenderer = new DefaultRenderer();
	    
        // Resource ids are resolved to real colour values here, replacing the static array of ids
        // before any renderer uses it.
        COLORS = new int[]{getResources().getColor(R.color.pink), getResources().getColor(R.color.cyan)} ;
     
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor( getResources().getColor(R.color.white));
        mRenderer.setChartTitleTextSize(20);
        mRenderer.setLabelsTextSize(20);
        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setMargins(new int[] { 10, 10, 10, 10 });
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setStartAngle(30);
        mRenderer.setPanEnabled(false);
        mRenderer.setZoomRate(0.2f);
        mRenderer.setZoomEnabled(false);
        mRenderer.setShowLegend(false);
        mRenderer.setDisplayValues(true);
        for(int i=0;i< VALUES.size();i++) {
        
        	// Multiplying by 100f first makes this a float division; values 3 and 1 with count 4
        	// give 75.00% and 25.00%, and String.format uses the default locale for the decimal
        	// separator.
        	Float percentage = VALUES.get(i) * 100f / count;
        	mSeries.add( NAME_LIST.get(i) + " - "  + String.format("%.2f", percentage) + "%",  VALUES.get(i));
        	SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            // A slice named exactly "M" is drawn cyan; every other name is drawn pink.
            renderer.setColor( COLORS[NAME_LIST.get(i).equals("M") ? 1 : 0] );
            // Renderers are added in slice order, so renderer i colours slice i.
            mRenderer.addSeriesRenderer(renderer);
        }
        final View chartContainer = view.findViewById(R.id.chart1);
        mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));
        ((ViewGroup) chartContainer).removeAllViews();
        ((ViewGroup) chartContainer).addView(mChartView);
    }
    
}
