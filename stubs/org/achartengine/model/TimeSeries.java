// Stand-in for AChartEngine (no package registry serves it): only the members this app uses.
package org.achartengine.model;

import java.util.Date;

/**
 * An XYSeries whose x values are dates, kept as epoch milliseconds.
 */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}

}
