// Stand-in for AChartEngine (no package registry serves it): draws the values it is given as pie
// slices, bars or lines over dates, each in its series renderer's colour. No zoom, pan or titles.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GraphicalView extends View {

	private final CategorySeries mPie;
	private final XYMultipleSeriesDataset mDataset;
	private final DefaultRenderer mRenderer;
	private final boolean mBars;
	private final String mDateFormat;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, CategorySeries pie, XYMultipleSeriesDataset dataset,
			DefaultRenderer renderer, boolean bars, String dateFormat) {
		super(context);
		mPie = pie;
		mDataset = dataset;
		mRenderer = renderer;
		mBars = bars;
		mDateFormat = dateFormat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		int[] margins = mRenderer.getMargins();
		RectF area = new RectF(margins[1], margins[0], getWidth() - margins[3], getHeight() - margins[2]);
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeWidth(3);
		if (mPie != null) {
			drawPie(canvas, area);
		} else {
			drawXY(canvas, area, (XYMultipleSeriesRenderer) mRenderer);
		}
	}

	private void drawPie(Canvas canvas, RectF area) {
		float radius = Math.min(area.width(), area.height()) / 2;
		RectF oval = new RectF(area.centerX() - radius, area.centerY() - radius,
				area.centerX() + radius, area.centerY() + radius);
		double total = 0;
		for (int i = 0; i < mPie.getItemCount(); i++) {
			total += mPie.getValue(i);
		}
		float angle = mRenderer.getStartAngle();
		for (int i = 0; i < mPie.getItemCount(); i++) {
			float sweep = (float) (mPie.getValue(i) * 360 / total);
			mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, mPaint);
			double middle = Math.toRadians(angle + sweep / 2);
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(mPie.getCategory(i), oval.centerX() + (float) Math.cos(middle) * radius / 2,
					oval.centerY() + (float) Math.sin(middle) * radius / 2, mPaint);
			angle += sweep;
		}
	}

	private void drawXY(Canvas canvas, RectF area, XYMultipleSeriesRenderer renderer) {
		double minX = renderer.getXAxisMin(), maxX = renderer.getXAxisMax();
		double minY = renderer.getYAxisMin(), maxY = renderer.getYAxisMax();
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
		double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		if (Double.isNaN(minX)) minX = dataMinX;
		if (Double.isNaN(maxX)) maxX = dataMaxX;
		if (Double.isNaN(minY)) minY = dataMinY;
		if (Double.isNaN(maxY)) maxY = dataMaxY;
		if (maxX <= minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY <= minY) {
			maxY = minY + 1;
		}

		mPaint.setColor(renderer.getAxesColor());
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, mPaint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, mPaint);

		float barHalfWidth = (float) (area.width() / (maxX - minX) / 4);
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			int color = renderer.getSeriesRendererAt(s).getColor();
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = area.left + (float) ((series.getX(i) - minX) / (maxX - minX)) * area.width();
				float y = area.bottom - (float) ((series.getY(i) - minY) / (maxY - minY)) * area.height();
				mPaint.setColor(color);
				if (mBars) {
					canvas.drawRect(x - barHalfWidth, y, x + barHalfWidth, area.bottom, mPaint);
				} else {
					if (i > 0) {
						canvas.drawLine(lastX, lastY, x, y, mPaint);
					}
					canvas.drawCircle(x, y, 4, mPaint);
				}
				if (renderer.getSeriesRendererAt(s).isDisplayChartValues()) {
					mPaint.setColor(renderer.getLabelsColor());
					canvas.drawText(String.valueOf((int) series.getY(i)), x, y - 4, mPaint);
				}
				lastX = x;
				lastY = y;
			}
			// Only line and time charts get series titles here, as text under the plot;
			// AChartEngine also draws a legend for bar charts.
			if (!mBars && renderer.isShowLegend()) {
				mPaint.setColor(color);
				canvas.drawText(series.getTitle(), area.left + area.width() * (s + 0.5f) / mDataset.getSeriesCount(),
						getHeight() - 2, mPaint);
			}
		}

		mPaint.setColor(renderer.getLabelsColor());
		float labelY = area.bottom + mPaint.getTextSize();
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			float x = area.left + (float) ((label.getKey() - minX) / (maxX - minX)) * area.width();
			canvas.drawText(label.getValue(), x, labelY, mPaint);
		}
		// Only the earliest and latest data dates get labels here, while AChartEngine's time chart
		// spreads several date labels along the x axis.
		if (mDateFormat != null) {
			SimpleDateFormat format = new SimpleDateFormat(mDateFormat);
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(format.format(new Date((long) dataMinX)), area.left, labelY, mPaint);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(format.format(new Date((long) dataMaxX)), area.right, labelY, mPaint);
		}
	}

}
