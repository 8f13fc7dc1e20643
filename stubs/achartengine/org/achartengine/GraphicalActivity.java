/*
 * Stand-in for the AChartEngine chart library (see ChartFactory): the screen that shows the chart
 * handed in the intent.
 */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.chart.AbstractChart;

public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbstractChart chart = (AbstractChart) getIntent().getSerializableExtra(ChartFactory.CHART);
		setTitle(chart.getTitle());
		setContentView(new GraphicalView(this, chart));
	}
}
