/*
 * Activity that titles the screen by chart kind, asks VoterDao for voter counts grouped by the
 * column named in the intent, and adds one slice and one colour per group before handing both to
 * ChartFactory's pie view.
 */
package com.valdenia.election.chart;

import android.graphics.Color;
import android.os.Bundle;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.model.CountByBean;
import com.valdenia.election.searchvoter.VoterDao;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Pie chart of the voter counts by the column in extra "chartBy" ("color" or "sex").
 */
public class PieChartBuilder extends BaseActivity {

	private static final int[] COLORS = { Color.BLUE, Color.MAGENTA, Color.GREEN, Color.CYAN,
			Color.RED, Color.YELLOW, Color.GRAY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String chartBy = getIntent().getStringExtra("chartBy");
		// Any chartBy other than "sex", null included, gets the colour title.
		setActionBarTitle(getResources().getString(
				"sex".equals(chartBy) ? R.string.label_chart_malefemale : R.string.label_chart_color),
				R.layout.titleview);

		ArrayList<CountByBean> data = new VoterDao(getApplicationContext()).getCountBy(chartBy, "",
				true, true);
		CategorySeries series = new CategorySeries(chartBy);
		DefaultRenderer renderer = new DefaultRenderer();
		for (int i = 0; i < data.size(); i++) {
			// The group's value labels its slice and its voter count sets the slice's size.
			series.add(data.get(i).getValue(), data.get(i).getVoterCount());
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			// Colours repeat after seven groups: the eighth group, i = 7, takes 7 % 7 = 0 and is
			// blue again.
			r.setColor(COLORS[i % COLORS.length]);
			renderer.addSeriesRenderer(r);
		}
		setContentView(ChartFactory.getPieChartView(this, series, renderer));
	}
}
