// Stand-in for AChartEngine (no package registry serves it): the renderer of one line series.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
