/*
 * Draws one grey bar chart with AChartEngine from name and value pairs passed in through SetData.
 * SetData copies keys and values into two static lists, so every instance shares the data, and it
 * must be set before the fragment resumes. onResume draws only when those lists hold at least one
 * entry. DrawChart builds the renderer through buildBarRenderer and setChartSettings, labels the
 * bars with the names, builds the dataset with buildBarDataset, and swaps the chart view into the
 * chart1 container.
 */
package com.norvabex.halluxvalgus_free;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.ChartItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class Chart_BarChart extends SherlockFragment {

	View rootView;
	
	private GraphicalView mChartView;

	private CategorySeries mSeries ;
    private DefaultRenderer mRenderer ;
    private static int[] COLORS = {R.color.pink, R.color.cyan};
	/**
	 * NAME_LIST and VALUES are parallel: index i of each belongs to the same ChartItem.
	 */
	private static ArrayList<String> NAME_LIST;
	private static ArrayList<Integer> VALUES ;
	
	/**
	 * Both lists are replaced only for a non-null, non-empty list; null or empty input keeps the
	 * data from an earlier call.
	 */
	public void SetData( List<ChartItem> itemList ) {
		if ( itemList != null ) {
			if ( itemList.size() > 0 ) {
				NAME_LIST = new ArrayList<String>();
				VALUES = new ArrayList<Integer>();
				for (ChartItem item: itemList ) {
					NAME_LIST.add(item.getKey());
					VALUES.add(item.getValue());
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
    	
    	// This guard also keeps Collections.max in setChartSettings from running on an empty list,
    	// since VALUES is filled in the same loop as NAME_LIST.
    	if ( NAME_LIST != null ) {
			if ( NAME_LIST.size() > 0 )
				DrawChart( rootView );
		}
    	super.onResume();
    }
    
    public void DrawChart ( View view ) {
    	
    	// A single empty title makes buildBarDataset produce exactly one series holding every
    	// value.
    	String[] titles = new String[] {""};
	    String title = "";
		String X_title = "";
		String Y_title = "";
		String type = "";
		// One colour gives buildBarRenderer exactly one series renderer, matching the single
		// series.
		int[] colorCode = {Color.GRAY};
		
		
        XYMultipleSeriesRenderer renderer = buildBarRenderer(colorCode);
        setChartSettings(renderer, title, X_title, Y_title+type, Color.GRAY, Color.BLACK,VALUES);

        for(int i =0;i<NAME_LIST.size();i++) {
        	
        	// Converting a category series to XY places the j-th value at x = j+1, so the label
        	// for index i goes at i+1; with names A and B, A sits under the bar at x=1 and B under
        	// the bar at x=2.
        	renderer.addXTextLabel(i+1, NAME_LIST.get(i));
        }

        // This count equals the number of colours passed to buildBarRenderer, which is one here.
        int length = renderer.getSeriesRendererCount();
    	for (int i = 0; i < length; i++) {
    		SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
    		seriesRenderer.setDisplayChartValues(true);
        }

        final View chartContainer = view.findViewById(R.id.chart1);
        GraphicalView mChartView = ChartFactory.getBarChartView(getActivity().getApplicationContext(),
        		buildBarDataset(titles, VALUES), renderer, BarChart.Type.DEFAULT);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f));
        ((ViewGroup) chartContainer).removeAllViews();
        ((ViewGroup) chartContainer).addView(mChartView);

    }
    
    /**
     * Pan and zoom are switched off through both the global and the per-axis setters.
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setShowGrid(true);
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        renderer.setPanEnabled(false, false);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        renderer.setZoomEnabled(false, false);
        renderer.setBarSpacing(1);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setApplyBackgroundColor(true);
        
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            r.setChartValuesSpacing(10f);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }
    
    /**
     * For each title this adds one series containing every value in list order, so n titles would
     * repeat the same values n times.
     */
    protected XYMultipleSeriesDataset buildBarDataset(String[] titles, ArrayList<Integer> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            for (int j = 0; j < values.size(); j++) {
                series.add(values.get(j));
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }
    
    protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, int axesColor, int labelsColor, ArrayList<Integer> values) {
        renderer.setChartTitle(title);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(0.0d);
    	// The x range is fixed at 0 to 3, which frames bars placed at x=1 and x=2.
    	renderer.setXAxisMax(3.0d);
    	// Zero numeric x labels leaves only the text labels added in DrawChart.
    	renderer.setXLabels(0);
    	renderer.setXLabelsPadding(10f);
    	renderer.setYLabelsPadding(10f);
    	renderer.setYAxisMin(0.d);
		// The margins are given in the order top, left, bottom, right.
		renderer.setMargins(new int[] { 30, 65, 30, 15 });
		renderer.setShowLegend(false);
		
		// The y axis runs from 0 to the largest stored value plus 2; for values 5 and 8 it spans 0
		// to 10.
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(Collections.max(VALUES)+2); // +2 = make space between chart_bar and max value
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }
}
