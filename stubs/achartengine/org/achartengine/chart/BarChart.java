/*
 * Stand-in for the AChartEngine chart library (see org.achartengine.ChartFactory): bars of the
 * first series, one row each: the x text label and the value, then the bar.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends AbstractChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(renderer);
		this.dataset = dataset;
		this.type = type;
	}

	private XYSeries series() {
		return dataset.getSeriesAt(0);
	}

	@Override
	protected int count() {
		return series().getItemCount();
	}

	@Override
	protected String label(int i) {
		String label = ((XYMultipleSeriesRenderer) renderer).getXTextLabel(series().getX(i));
		return label == null ? format(series().getX(i)) : label;
	}

	@Override
	protected double value(int i) {
		return series().getY(i);
	}

	@Override
	protected void drawItems(Canvas canvas, int width, int height, Paint paint) {
		double max = ((XYMultipleSeriesRenderer) renderer).getYAxisMax();
		int row = 60;
		for (int i = 0; i < count(); i++) {
			int top = 50 + i * row;
			paint.setColor(renderer.getLabelsColor());
			String text = label(i);
			if (renderer.getSeriesRendererAt(0).isDisplayChartValues())
				text += " : " + format(value(i));
			canvas.drawText(text, 10, top + 24, paint);
			paint.setColor(renderer.getSeriesRendererAt(0).getColor());
			float length = (float) (max > 0 ? value(i) / max : 0) * (width - 20);
			canvas.drawRect(10, top + 32, 10 + length, top + row - 6, paint);
		}
	}
}
