/*
 * Builds an AChartEngine intent that draws voter counts per group as horizontal bars. execute
 * fetches grouped counts from VoterDao for the chartby field and turns each group into one bar,
 * with the group's value as its axis label. It then sets scale and interaction on the renderer and
 * returns the intent for the caller to start.
 */
package com.valdenia.election.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import com.valdenia.election.model.CountByBean;
import com.valdenia.election.searchvoter.VoterDao;

import java.util.ArrayList;
import java.util.List;

import nashik.uddhav.nimse.R;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;

/**
 * Horizontal bar chart of voter counts.
 */
public class BarChart extends AbstractDemoChart {

  private String chartby;
  private String chartType;
  
  
  
  public BarChart(String chartby, String chartType) {
	super();
	this.chartby = chartby;
	this.chartType = chartType;
	}

  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
public String getName() {
    return "Sales horizontal bar chart";
  }

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  public String getDesc() {
    return "The monthly sales for the last 2 years (horizontal bar chart)";
  }

  /**
   * Executes the chart demo.
   * 
   * @param context
   *          the context
   * @return the built intent
   */
  public Intent execute(Context context) {
    String[] titles = new String[] { context.getResources().getString(R.string.label_chart_surname)} ;
    VoterDao dao = new VoterDao(context);
    ArrayList<CountByBean> data = dao.getCountBy(chartby, "", false,true);
    List<double[]> values = new ArrayList<double[]>();
    
    int[] colors = new int[] { Color.CYAN };
    XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
    renderer.setOrientation(Orientation.HORIZONTAL);
    // The value axis runs from 0 to the first group's count plus 10 percent, so 200 gives 220 and
    // leaves room for the printed value; an empty result uses 1000. The category axis shows 0.5 to
    // 12.5, so about twelve bars fit before panning.
    setChartSettings(renderer, "", "", "", 0.5, 12.5, 0, data.size()>0?(data.get(0).getVoterCount()+data.get(0).getVoterCount()*.10):1000, Color.WHITE,
        Color.WHITE);
    renderer.setXLabels(1);
    renderer.setBarSpacing(0.5);
    // Panning and zooming work only along the category axis, so the value scale stays fixed while
    // the user scrolls through groups.
    renderer.setPanEnabled(true, false);
	renderer.setZoomEnabled(true, false);
	renderer.setZoomButtonsVisible(true);
	renderer.setApplyBackgroundColor(true);
	renderer.setBackgroundColor(Color.BLACK);
	renderer.setYLabelsAlign(Paint.Align.LEFT);
	renderer.setYLabels(10);
    
	double[] d = new double[data.size()];
    for(int i = 0; i < data.size(); i++){
    	// Bars sit at x = 1, 2, 3 and so on, so the first one falls inside the 0.5 lower bound.
    	// The label and the count at index i share that position.
    	renderer.addXTextLabel(i+1, data.get(i).getValue());
    	d[i] = data.get(i).getVoterCount();
    }
    values.add(d);
    // Turns on printed values for every series renderer the renderer holds, so each bar shows its
    // count.
    int length = renderer.getSeriesRendererCount();
	for (int i = 0; i < length; i++) {
		SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
		seriesRenderer.setDisplayChartValues(true);
	}
	context.setTheme(R.style.Theme_AppCompat_Light_DarkActionBar  );
    return ChartFactory.getBarChartIntent(context, buildBarDataset(titles, values), renderer,
        Type.DEFAULT);
  }
}
