// Stand-in for AChartEngine (no package registry serves it): only the members this app uses.
package org.achartengine.renderer;

/**
 * How one series (or one pie slice) is drawn: its colour, and whether its values are written.
 */
public class SimpleSeriesRenderer {

	private int mColor;
	private boolean mDisplayChartValues;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	/** Kept for the callers; the stand-in's drawing does not use it. */
	public void setChartValuesSpacing(float spacing) {
	}

}
