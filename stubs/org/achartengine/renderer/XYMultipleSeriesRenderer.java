// Stand-in for AChartEngine (no package registry serves it): only the members this app uses.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of a chart on x and y axes. An axis bound left unset (NaN) comes from the data.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private final Map<Double, String> mXTextLabels = new LinkedHashMap<Double, String>();

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	/** Writes the text under the x axis at x in place of a number. */
	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setXLabels(int count) {
	}

	public void setXLabelsPadding(float padding) {
	}

	public void setYLabelsPadding(float padding) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setMarginsColor(int color) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

}
