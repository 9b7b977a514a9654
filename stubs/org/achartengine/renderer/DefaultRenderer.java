// Stand-in for AChartEngine (no package registry serves it): only the members this app uses.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a whole chart and its series renderers. Settings that the stand-in's drawing
 * does not use (titles, zoom, pan) are accepted and left out.
 */
public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.WHITE;
	private int mLabelsColor = Color.BLACK;
	private int mAxesColor = Color.GRAY;
	private float mLabelsTextSize = 10;
	private float mStartAngle;
	private boolean mShowLegend = true;
	private int[] mMargins = { 20, 30, 50, 20 };

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float angle) {
		mStartAngle = angle;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	/** Top, left, bottom and right, in pixels. */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public void setChartTitle(String title) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	/**
	 * Ignored here, so no grid is drawn; in AChartEngine it adds grid lines to XY charts.
	 */
	public void setShowGrid(boolean show) {
	}

	/**
	 * Ignored here; in AChartEngine it prints each slice's value on a pie.
	 */
	public void setDisplayValues(boolean display) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setZoomRate(float rate) {
	}

	public void setPanEnabled(boolean enabled) {
	}

}
