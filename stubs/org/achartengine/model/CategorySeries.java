// Stand-in for AChartEngine (no package registry serves it): only the members this app uses.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Named values, one a category: the slices of a pie or the bars of a bar chart.
 */
public class CategorySeries {

	private final String mTitle;
	private final List<String> mCategories = new ArrayList<String>();
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public void add(double value) {
		add(String.valueOf(mValues.size() + 1), value);
	}

	public int getItemCount() {
		return mValues.size();
	}

	public String getCategory(int index) {
		return mCategories.get(index);
	}

	public double getValue(int index) {
		return mValues.get(index);
	}

	/** The values as points at x = 1, 2, 3 ... */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		for (int i = 0; i < mValues.size(); i++) {
			series.add(i + 1, mValues.get(i));
		}
		return series;
	}

}
