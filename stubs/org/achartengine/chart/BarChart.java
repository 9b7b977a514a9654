// Stand-in for AChartEngine (no package registry serves it): only the member this app uses.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}

}
