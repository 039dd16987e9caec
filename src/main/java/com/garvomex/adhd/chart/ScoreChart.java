/*
 * Builds achartengine chart views from lists of TFScore or TFCumulativeScore records. Each builder
 * configures an XYMultipleSeriesRenderer with the shared size and colour constants and fills one
 * or two XYSeries from the list. It pairs each series with an XYSeriesRenderer at the same index
 * and passes the dataset, renderer and chart-type array to ChartFactory.getCombinedXYChartView.
 * The line charts walk the list from its last element to its first, while the scatter charts treat
 * the first qualifying element as the current session. Callers must invoke a builder directly with
 * a Context, because execute returns null.
 */
package com.garvomex.adhd.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;

import com.garvomex.adhd.Data.TFCumulativeScore;
import com.garvomex.adhd.Data.TFScore;

import java.util.LinkedList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Score chart
 */
public class ScoreChart extends AbstractDemoChart {
  /**
   * Of this table only COLORS[0] is read in this class; the scatter series set Color.RED and
   * Color.YELLOW directly.
   */
  private static final int COLORS[] = new int[] {
    Color.YELLOW, 
    0xFFFF8000, 
    Color.RED
  };
  private static final int LEGEND_SIZE   = 18;
  private static final int LABEL_SIZE    = 18;
  private static final int TITLE_SIZE    = 22;
  private static final float POINT_SIZE  = 5f;
  private static final float LINE_SIZE   = 3f;
  private static final int INITIAL_SESSIONS = 14;

  private static final int BACKGROUND_COLOR = 0x20FFFFFF;
  private static final int MARGIN_COLOR     = 0xFF404040;
  /**
   * The cap applies to the raw maximum in seconds before it is turned into minutes, so the minutes
   * chart's y axis never goes above 600 / 60 = 10.
   */
  private static final int MAX_SECONDS      = 600;       // Maximum on y axis, in seconds
  /**
   * With a minimum of 0, the test trials >= MIN_TRIALS passes for every score whose score + misses
   * is not negative.
   */
  private static final int MIN_TRIALS       = 0;         // Minimum trials for a session to be plotted

  /**
   * Returns the name of the chart.
   */
  @Override
  public String getName() {
    return "Score Chart";
  }

  /**
   * Returns a short description of the chart.
   */
  @Override
  public String getDesc() {
    return "Score Chart Description";
  }
  
  /**
   * This chart is not shown through an intent.
   * 
   * @param context
   *          the context
   * @return always null
   */
  @Override
  public Intent execute(Context context) {
    return null;
  }

  /**
   * Plots each record's score field as minutes in a single line series, one point per list
   * element. The y axis grows with the largest score but is capped, and the x axis spans exactly
   * the number of points.
   */
  public GraphicalView getMOChart(Context context, LinkedList<TFScore> scores) {
    XYMultipleSeriesRenderer reward_renderer = new XYMultipleSeriesRenderer(1);

    reward_renderer.setPointSize(POINT_SIZE);
    reward_renderer.setAxisTitleTextSize(LABEL_SIZE);
    reward_renderer.setChartTitleTextSize(TITLE_SIZE);
    reward_renderer.setLabelsTextSize(LABEL_SIZE);
    reward_renderer.setLegendTextSize(LEGEND_SIZE);
    reward_renderer.setLegendHeight(LEGEND_SIZE);
    reward_renderer.setMargins(new int[] { 22, 58, 22, 25 });
    reward_renderer.setFitLegend(true);
    reward_renderer.setAxesColor(Color.WHITE);
    reward_renderer.setLabelsColor(Color.WHITE);
    reward_renderer.setOrientation(Orientation.HORIZONTAL);
    reward_renderer.setAntialiasing(true);
    reward_renderer.setPanEnabled(false, false);
    reward_renderer.setZoomEnabled(false);
    reward_renderer.setBackgroundColor(BACKGROUND_COLOR);
    reward_renderer.setMarginsColor(MARGIN_COLOR);
    reward_renderer.setApplyBackgroundColor(true);

    // Set the range of xvalues to be displayed on screen
    // Set initial y range to maximum + some extra so that the data
    // is not floating around the top or bottom of the chart.
    double x_min = -0.5;
    // Points sit at x = 0 to size - 1, so a half-unit pad on each side keeps the end points off
    // the edges; for 3 scores the axis runs from -0.5 to 2.5.
    double x_max = scores.size() - 0.5;
    double y_min = 0;
    double y_max = 0;

    // Set the renderer parameters
    reward_renderer.setBarSpacing(0.5);

    String ytitle = "Minutes";
    String xtitle = "Test Date";
    reward_renderer.setXTitle(xtitle);
    // Colour value 0 is fully transparent, so the x axis draws no visible labels.
    reward_renderer.setXLabelsColor(0);
    reward_renderer.setXAxisMin(x_min, 0);
    reward_renderer.setXAxisMax(x_max, 0);
    reward_renderer.setYTitle(ytitle, 0);
    reward_renderer.setYLabelsColor(0, COLORS[0]);
    reward_renderer.setYAxisMin(y_min, 0);
    reward_renderer.setYAxisAlign(Align.LEFT, 0);
    reward_renderer.setYLabelsAlign(Align.RIGHT, 0);

    // Setup the renderer and data series

    // Score series, in minutes, oldest session first
    XYSeries accuracy_series = new XYSeries("Scores", 0);

    int i = 0;
    reward_renderer.setShowLegend(false);
    // Walking idx downward while i counts up puts the last list element at x = 0 and the first at
    // x = size - 1.
    for (int idx = scores.size() - 1; idx >= 0; idx--) {
      TFScore score = scores.get(idx);
      int mo = score.score;
      // Dividing by 60.0 keeps fractional minutes on the plot, while y_max keeps tracking the raw
      // value in seconds for the cap below.
      accuracy_series.add(i, mo / 60.0);
      if (mo > y_max) {
        y_max = mo;
      }
      i++;
    }

    // The padding and the cap are applied in seconds and the result is then rounded up to whole
    // minutes. A best of 125 s becomes 135, and ceil(2.25) gives 3. A best of 700 s becomes 710,
    // is capped at 600, and gives 10. An empty list gives ceil(10 / 60) = 1.
    y_max += 10;
    if (y_max > MAX_SECONDS) {
      y_max = MAX_SECONDS;
    }
    y_max = Math.ceil(y_max / 60.0);
    reward_renderer.setYAxisMax(y_max, 0);

    // Scores as points and line
    XYSeriesRenderer accuracy_renderer = new XYSeriesRenderer();
    accuracy_renderer.setColor(COLORS[0]);
    accuracy_renderer.setLineWidth(LINE_SIZE);
    accuracy_renderer.setPointStyle(PointStyle.CIRCLE);
    accuracy_renderer.setDisplayChartValues(false);
    accuracy_renderer.setChartValuesSpacing(3);
    accuracy_renderer.setChartValuesTextAlign(Align.CENTER);
    accuracy_renderer.setFillPoints(true);

    // Combine the dataset and renderers
    XYMultipleSeriesDataset mdataset = new XYMultipleSeriesDataset();

    // The series index must match the renderer index added below and the single entry in the types
    // array.
    mdataset.addSeries(0, accuracy_series); // There should only be one

    reward_renderer.addSeriesRenderer(0, accuracy_renderer); // There should only be one

    String[] types = new String[] { 
      LineChart.TYPE
    };

    reward_renderer.setZoomEnabled(false, false);
    reward_renderer.setPanEnabled(false, false);

    //setting the min/max of the panning range
    reward_renderer.setPanLimits(new double[] {x_min, x_max, y_min, y_max});
    reward_renderer.setInitialRange(new double[] {x_min, x_max, y_min, y_max}, 0);
    reward_renderer.setRange(new double[] {x_min, x_max, y_min, y_max}, 0);

    return ChartFactory.getCombinedXYChartView(context, mdataset,
        reward_renderer, types);
  }

  /**
   * Scatters each session's max_run against its score on fixed 0 to 50 axes. The current session
   * and the past sessions form two differently coloured series. Only horizontal panning is
   * allowed.
   */
  public GraphicalView getFocusChart(Context context, LinkedList<TFScore> scores) {
    int i;
	XYMultipleSeriesRenderer reward_renderer = new XYMultipleSeriesRenderer(1);

    reward_renderer.setPointSize(POINT_SIZE);
    reward_renderer.setAxisTitleTextSize(LABEL_SIZE);
    reward_renderer.setChartTitleTextSize(TITLE_SIZE);
    reward_renderer.setLabelsTextSize(LABEL_SIZE);
    reward_renderer.setLegendTextSize(LEGEND_SIZE);
    reward_renderer.setLegendHeight(LEGEND_SIZE);
    reward_renderer.setMargins(new int[] {TITLE_SIZE, 40, 36, 18});
    reward_renderer.setFitLegend(true);
    reward_renderer.setAxesColor(Color.WHITE);
    reward_renderer.setLabelsColor(Color.WHITE);
    reward_renderer.setOrientation(Orientation.HORIZONTAL);
    reward_renderer.setAntialiasing(true);
    reward_renderer.setBackgroundColor(BACKGROUND_COLOR);
    reward_renderer.setMarginsColor(MARGIN_COLOR);
    reward_renderer.setApplyBackgroundColor(true);

    // Fixed range of values to be displayed on screen
    double x_min = 0;
    double x_max = 50;
    double y_min = 0;
    double y_max = 50;

    // Set the renderer parameters
    reward_renderer.setBarSpacing(0.5);

    String ytitle = "Total Catches";
    String xtitle = "Longest Run of Catches";
    reward_renderer.setXTitle(xtitle);
    reward_renderer.setXLabelsColor(COLORS[0]);
    reward_renderer.setXAxisMin(x_min, 0);
    reward_renderer.setXAxisMax(x_max, 0);
    reward_renderer.setYTitle(ytitle, 0);
    reward_renderer.setYLabelsColor(0, COLORS[0]);
    reward_renderer.setYAxisMin(y_min, 0);
    reward_renderer.setYAxisMax(y_max, 0);
    reward_renderer.setYAxisAlign(Align.LEFT, 0);
    reward_renderer.setYLabelsAlign(Align.RIGHT, 0);

    // Setup the renderer and data series

    // The first qualifying score is this session, the rest are past sessions
    XYSeries accuracy_series = new XYSeries(" This Session", 0);
    XYSeries reward_series = new XYSeries(" Past Sessions", 0);

    // This loop stops at the first element that passes the trial test and leaves i at its index.
    // If none passes, i ends equal to scores.size().
    for (i = 0; i < scores.size(); i++) {
    	TFScore score = scores.get(i);
    	int trials = score.score + score.misses;
    	if (trials >= MIN_TRIALS) {
            accuracy_series.add(score.max_run, score.score);
            break;
    	}
    }
    // The guard skips the past-session loop when the current session was the last element, when
    // nothing qualified, or when the list is empty. For an empty list, 0 + 1 < 0 is false.
    // Elements before the chosen one are never plotted.
    if ((i + 1) < scores.size()) {
    	for (i++; i < scores.size(); i++) {
    		TFScore score = scores.get(i);
        	int trials = score.score + score.misses;
        	if (trials >= MIN_TRIALS) {
        		reward_series.add(score.max_run, score.score);
        	}
    	}
    }

    // There is one chart type per dataset index, 0 for past sessions and 1 for this session.
    String[] types = new String[] {
      ScatterChart.TYPE,
      ScatterChart.TYPE
    };

    XYMultipleSeriesDataset mdataset = new XYMultipleSeriesDataset();

    XYSeriesRenderer  reward_renderer1 = new XYSeriesRenderer();
    reward_renderer1.setColor(Color.RED);
    reward_renderer1.setLineWidth(LINE_SIZE);
    reward_renderer1.setPointStyle(PointStyle.CIRCLE);
    reward_renderer1.setFillPoints(true);
    // Past sessions use index 0 in both the renderer and the dataset, so the red renderer pairs
    // with reward_series.
    reward_renderer.addSeriesRenderer(0, reward_renderer1);
    mdataset.addSeries(0, reward_series);
    
    XYSeriesRenderer  accuracy_renderer = new XYSeriesRenderer();
    accuracy_renderer.setColor(Color.YELLOW);
    accuracy_renderer.setLineWidth(LINE_SIZE);
    accuracy_renderer.setPointStyle(PointStyle.CIRCLE);
    accuracy_renderer.setFillPoints(true);
    mdataset.addSeries(1, accuracy_series);
    // This session takes index 1, matching the second ScatterChart type and the yellow renderer.
    reward_renderer.addSeriesRenderer(1, accuracy_renderer);

    reward_renderer.setZoomEnabled(false, false);
    // Only the x direction can pan, and it stays within the pan limits, which equal the fixed 0 to
    // 50 window.
    reward_renderer.setPanEnabled(true, false);

    // setting the min/max of the panning range
    reward_renderer.setPanLimits(new double[] {x_min, x_max, y_min, y_max});
    reward_renderer.setInitialRange(new double[] {x_min, x_max, y_min, y_max}, 0);
    reward_renderer.setRange(new double[] {x_min, x_max, y_min, y_max}, 0);

    return ChartFactory.getCombinedXYChartView(context, mdataset,
        reward_renderer, types);
  }

  /**
   * This has the same structure as the focus chart. Each point is non_switch_rate on x and
   * switch_rate on y, both scaled by 100, on fixed axes running to 110.
   */
  public GraphicalView getFlexChart(Context context, LinkedList<TFScore> scores) {
    int i;
	XYMultipleSeriesRenderer reward_renderer = new XYMultipleSeriesRenderer(1);

    reward_renderer.setPointSize(POINT_SIZE);
    reward_renderer.setAxisTitleTextSize(LABEL_SIZE);
    reward_renderer.setChartTitleTextSize(TITLE_SIZE);
    reward_renderer.setLabelsTextSize(LABEL_SIZE);
    reward_renderer.setLegendTextSize(LEGEND_SIZE);
    reward_renderer.setLegendHeight(LEGEND_SIZE);
    reward_renderer.setMargins(new int[] {TITLE_SIZE, 40, 36, 18});
    reward_renderer.setFitLegend(true);
    reward_renderer.setAxesColor(Color.WHITE);
    reward_renderer.setLabelsColor(Color.WHITE);
    reward_renderer.setOrientation(Orientation.HORIZONTAL);
    reward_renderer.setAntialiasing(true);
    reward_renderer.setBackgroundColor(BACKGROUND_COLOR);
    reward_renderer.setMarginsColor(MARGIN_COLOR);
    reward_renderer.setApplyBackgroundColor(true);

    // Fixed range of values to be displayed on screen
    double x_min = 0;
    double x_max = 110;
    double y_min = 0;
    double y_max = 110;

    // Set the renderer parameters
    reward_renderer.setBarSpacing(0.5);

    String ytitle = "Flexibility";
    String xtitle = "Stability";
    reward_renderer.setXTitle(xtitle);
    reward_renderer.setXLabelsColor(COLORS[0]);
    reward_renderer.setXAxisMin(x_min, 0);
    reward_renderer.setXAxisMax(x_max, 0);
    reward_renderer.setYTitle(ytitle, 0);
    reward_renderer.setYLabelsColor(0, COLORS[0]);
    reward_renderer.setYAxisMin(y_min, 0);
    reward_renderer.setYAxisMax(y_max, 0);
    reward_renderer.setYAxisAlign(Align.LEFT, 0);
    reward_renderer.setYLabelsAlign(Align.RIGHT, 0);

    // Setup the renderer and data series

    // Rates are plotted as percentages; the first qualifying score is this session
    XYSeries accuracy_series = new XYSeries(" This Session", 0);
    XYSeries reward_series = new XYSeries(" Past Sessions", 0);

    for (i = 0; i < scores.size(); i++) {
    	TFScore score = scores.get(i);
    	int trials = score.score + score.misses;
    	if (trials >= MIN_TRIALS) {
            // A rate of 0.85 is plotted at 85. The 110 axis maximum leaves room above the 100
            // mark.
            accuracy_series.add(100.0 * score.non_switch_rate, 100.0 * score.switch_rate);
            break;
    	}
    }
    // The same guard as in the focus chart applies: the past-session loop starts just after the
    // chosen element and runs only if one remains.
    if ((i + 1) < scores.size()) {
    	for (i++; i < scores.size(); i++) {
    		TFScore score = scores.get(i);
        	int trials = score.score + score.misses;
        	if (trials >= MIN_TRIALS) {
        		reward_series.add(100.0 * score.non_switch_rate, 100.0 * score.switch_rate);
        	}
    	}
    }

    String[] types = new String[] {
      ScatterChart.TYPE,
      ScatterChart.TYPE
    };

    XYMultipleSeriesDataset mdataset = new XYMultipleSeriesDataset();

    XYSeriesRenderer  reward_renderer1 = new XYSeriesRenderer();
    reward_renderer1.setColor(Color.RED);
    reward_renderer1.setLineWidth(LINE_SIZE);
    reward_renderer1.setPointStyle(PointStyle.CIRCLE);
    reward_renderer1.setFillPoints(true);
    reward_renderer.addSeriesRenderer(0, reward_renderer1);
    mdataset.addSeries(0, reward_series);
    
    XYSeriesRenderer  accuracy_renderer = new XYSeriesRenderer();
    accuracy_renderer.setColor(Color.YELLOW);
    accuracy_renderer.setLineWidth(LINE_SIZE);
    accuracy_renderer.setPointStyle(PointStyle.CIRCLE);
    accuracy_renderer.setFillPoints(true);
    mdataset.addSeries(1, accuracy_series);
    reward_renderer.addSeriesRenderer(1, accuracy_renderer);

    reward_renderer.setZoomEnabled(false, false);
    reward_renderer.setPanEnabled(true, false);

    // setting the min/max of the panning range
    reward_renderer.setPanLimits(new double[] {x_min, x_max, y_min, y_max});
    reward_renderer.setInitialRange(new double[] {x_min, x_max, y_min, y_max}, 0);
    reward_renderer.setRange(new double[] {x_min, x_max, y_min, y_max}, 0);

    return ChartFactory.getCombinedXYChartView(context, mdataset,
        reward_renderer, types);
  }

  /**
   * Draws each TFCumulativeScore score as a line against its reversed position. The x maximum is
   * set to the last index and the y maximum to 10 percent above the largest score. Axis labels are
   * hidden on both axes.
   */
  public GraphicalView getCumulativeChart(Context context, LinkedList<TFCumulativeScore> scores) {
    XYMultipleSeriesRenderer reward_renderer = new XYMultipleSeriesRenderer(1);

    reward_renderer.setPointSize(POINT_SIZE);
    reward_renderer.setAxisTitleTextSize(LABEL_SIZE);
    reward_renderer.setChartTitleTextSize(TITLE_SIZE);
    reward_renderer.setLabelsTextSize(LABEL_SIZE);
    reward_renderer.setLegendTextSize(LEGEND_SIZE);
    reward_renderer.setLegendHeight(LEGEND_SIZE);
    // These margins are smaller than in the other charts, and no y title is set here.
    reward_renderer.setMargins(new int[] {7, 7, 22, 7});
    reward_renderer.setFitLegend(true);
    reward_renderer.setAxesColor(Color.WHITE);
    reward_renderer.setLabelsColor(Color.WHITE);
    reward_renderer.setOrientation(Orientation.HORIZONTAL);
    reward_renderer.setAntialiasing(true);
    reward_renderer.setPanEnabled(false, false);
    reward_renderer.setZoomEnabled(false);
    reward_renderer.setBackgroundColor(BACKGROUND_COLOR);
    reward_renderer.setMarginsColor(MARGIN_COLOR);
    reward_renderer.setApplyBackgroundColor(true);

    // Set the range of xvalues to be displayed on screen
    // Set initial y range to maximum + some extra so that the data
    // is not floating around the top or bottom of the chart.
    double x_min = 0;
    // The axis calls below run while x_max and y_max are still 0. The bounds that take effect come
    // from the range calls at the end, after the loop has set the real values.
    double x_max = 0;
    double y_min = 0;
    double y_max = 0;

    // Set the renderer parameters
    reward_renderer.setBarSpacing(0.5);

    String xtitle = "Time";
    reward_renderer.setXTitle(xtitle);
    reward_renderer.setXLabelsColor(0);
    reward_renderer.setXAxisMin(x_min, 0);
    reward_renderer.setXAxisMax(x_max, 0);
    reward_renderer.setYLabelsColor(0, COLORS[0]);
    reward_renderer.setYAxisMin(y_min, 0);
    reward_renderer.setYAxisAlign(Align.LEFT, 0);
    reward_renderer.setYLabelsAlign(Align.RIGHT, 0);
    // Asking for zero y labels leaves the y axis without tick values.
    reward_renderer.setYLabels(0);

    // Setup the renderer and data series

    // Cumulative score series, oldest entry first
    XYSeries accuracy_series = new XYSeries("Scores", 0);

    int i = 0;
    reward_renderer.setShowLegend(false);
    for (int idx = scores.size() - 1; idx >= 0; idx--) {
    	TFCumulativeScore score = scores.get(idx);
    	int catches = score.score;

        accuracy_series.add(i, catches);
        if (catches > y_max) {
        	y_max = catches;
        }
        // Because i only increases, x_max ends at scores.size() - 1. An empty list leaves it at 0.
        if (i > x_max) {
        	x_max = i;
        }
        i++;
    }

    // The y axis gets 10 percent headroom, so a best score of 200 gives a top of 220. When every
    // score is 0 or the list is empty, y_max stays 0 and the y range collapses to 0..0.
    y_max *= 1.1;
    reward_renderer.setYAxisMax(y_max, 0);

    // Scores as points and line
    XYSeriesRenderer accuracy_renderer = new XYSeriesRenderer();
    accuracy_renderer.setColor(COLORS[0]);
    accuracy_renderer.setLineWidth(LINE_SIZE);
    accuracy_renderer.setPointStyle(PointStyle.CIRCLE);
    accuracy_renderer.setDisplayChartValues(false);
    accuracy_renderer.setFillPoints(true);

    // Combine the dataset and renderers
    XYMultipleSeriesDataset mdataset = new XYMultipleSeriesDataset();

    mdataset.addSeries(0, accuracy_series); // There should only be one

    reward_renderer.addSeriesRenderer(0, accuracy_renderer); // There should only be one

    String[] types = new String[] {
      LineChart.TYPE
    };

    reward_renderer.setZoomEnabled(false, false);
    reward_renderer.setPanEnabled(false, false);

    //setting the min/max of the panning range
    reward_renderer.setPanLimits(new double[] {x_min, x_max, y_min, y_max});
    // These calls pass the computed x_max and y_max to the renderer, so the view runs from 0 to
    // the last index.
    reward_renderer.setInitialRange(new double[] {x_min, x_max, y_min, y_max}, 0);
    reward_renderer.setRange(new double[] {x_min, x_max, y_min, y_max}, 0);

    return ChartFactory.getCombinedXYChartView(context, mdataset,
        reward_renderer, types);
  }

}
