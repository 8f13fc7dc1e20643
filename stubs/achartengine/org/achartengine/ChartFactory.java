/*
 * Stand-in for the AChartEngine chart library, which no registry serves: only the members this
 * app calls, written for it. A chart is drawn plainly, as bars or slices with each label and its
 * value (see GraphicalView).
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static final String CHART = "chart";

	/**
	 * An intent for GraphicalActivity showing the bar chart.
	 */
	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(CHART, new BarChart(dataset, renderer, type));
		return intent;
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries series,
			DefaultRenderer renderer) {
		return new GraphicalView(context, new PieChart(series, renderer));
	}
}
