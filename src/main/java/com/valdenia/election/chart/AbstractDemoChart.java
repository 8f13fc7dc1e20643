/*
 * Helpers for subclasses that draw bar charts with AChartEngine. buildBarRenderer makes the
 * styling and setChartSettings writes titles, axis limits and colours onto that renderer.
 * buildBarDataset turns the value arrays into XY series. The chart pairs series renderers with
 * data series by their order, so the i-th colour styles the series of the i-th title.
 */
package com.valdenia.election.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Builds the renderer and data set of a bar chart.
 */
public abstract class AbstractDemoChart {

	/**
	 * One series renderer per colour.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Changes the given renderer in place and returns nothing, so call it on the same renderer
	 * that is handed to the chart.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax,
			int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * One series per title; the values of series i are values.get(i), at x = 1, 2, ...
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// values must hold at least titles.length arrays; a shorter list makes get(i) throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			for (double value : values.get(i)) {
				series.add(value);
			}
			// For example, values {5, 8} become the points (1, 5) and (2, 8) of this series.
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
}
