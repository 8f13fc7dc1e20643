/*
 * Stand-in for the AChartEngine chart library (see org.achartengine.ChartFactory): one slice per
 * category, with a line of label and value under the pie.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {

	private final CategorySeries series;

	public PieChart(CategorySeries series, DefaultRenderer renderer) {
		super(renderer);
		this.series = series;
	}

	@Override
	protected int count() {
		return series.getItemCount();
	}

	@Override
	protected String label(int i) {
		return series.getCategory(i);
	}

	@Override
	protected double value(int i) {
		return series.getValue(i);
	}

	@Override
	protected void drawItems(Canvas canvas, int width, int height, Paint paint) {
		double total = 0;
		for (int i = 0; i < count(); i++)
			total += value(i);
		float size = Math.min(width, height) / 2f;
		RectF oval = new RectF(10, 50, 10 + size, 50 + size);
		float start = 0;
		for (int i = 0; i < count(); i++) {
			float sweep = (float) (total > 0 ? value(i) * 360 / total : 0);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			canvas.drawRect(10, 70 + size + i * 36, 34, 94 + size + i * 36, paint);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(label(i) + " : " + format(value(i)), 44, 92 + size + i * 36, paint);
			start += sweep;
		}
	}
}
