/*
 * Stand-in for the AChartEngine chart library (see org.achartengine.ChartFactory).
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.DefaultRenderer;

import java.io.Serializable;

public abstract class AbstractChart implements Serializable {

	protected final DefaultRenderer renderer;

	protected AbstractChart(DefaultRenderer renderer) {
		this.renderer = renderer;
	}

	public String getTitle() {
		return renderer.getChartTitle();
	}

	/** Number of items, and the label and value of each. */
	protected abstract int count();

	protected abstract String label(int i);

	protected abstract double value(int i);

	/** The labels and their values, "label : value" a line. */
	public String describe() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count(); i++) {
			text.append(label(i)).append(" : ").append(format(value(i))).append('\n');
		}
		return text.toString();
	}

	protected static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	public void draw(Canvas canvas, int width, int height, Paint paint) {
		if (renderer.isApplyBackgroundColor())
			canvas.drawColor(renderer.getBackgroundColor());
		paint.setTextSize(28);
		paint.setColor(renderer.getLabelsColor());
		canvas.drawText(getTitle() == null ? "" : getTitle(), 10, 30, paint);
		drawItems(canvas, width, height, paint);
	}

	protected abstract void drawItems(Canvas canvas, int width, int height, Paint paint);
}
