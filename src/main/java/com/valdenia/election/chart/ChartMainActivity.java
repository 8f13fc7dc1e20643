/*
 * Shows a three-item chart menu and opens the chosen chart. The surname item builds a bar-chart
 * intent in-process through BarChart. The color and sex items start PieChartBuilder with a chartBy
 * extra naming the field to group by.
 */
package com.valdenia.election.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valdenia.election.BaseActivity;

import nashik.uddhav.nimse.R;

public class ChartMainActivity extends BaseActivity {

	private GridView gridView;
	/**
	 * Static and rebuilt on every onCreate; the click listener reads it by position to pass the
	 * label on.
	 */
	static String[] OPERATIONS = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chart);
		setActionBarTitle(getResources().getString(R.string.menu_charts),
				R.layout.titleview);

		// The order of these labels must match the position checks in the click listener, because
		// the position alone picks the chart.
		OPERATIONS = new String[] {
				getResources().getString(R.string.label_chart_surname),
				getResources().getString(R.string.label_chart_color),
				getResources().getString(R.string.label_chart_malefemale) };

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new ImageAdapter(this, OPERATIONS));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (position == 0) {
					startChartByActivity("surname", OPERATIONS[position]);

				} else if (position == 1) {
					Intent i = new Intent();
					i.putExtra("chartBy", "color");
					i.setClass(getApplicationContext(), PieChartBuilder.class);
					startActivity(i);

				} else if (position == 2) {
					Intent i = new Intent();
					i.putExtra("chartBy", "sex");
					i.setClass(getApplicationContext(), PieChartBuilder.class);
					startActivity(i);

				}

			}
		});
	}

	/**
	 * Builds the chart intent with the application context rather than this activity, then starts
	 * it with a slide transition.
	 */
	protected void startChartByActivity(String chartby, String chartType) {

		Intent intent = (new BarChart(chartby, chartType))
				.execute(getApplicationContext());
		startActivity(intent);
		 overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}

}
