/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

/** How a whole chart is drawn: its colours, margins, axes, titles and one renderer per series. */
public class XYMultipleSeriesRenderer {
  public enum Orientation { HORIZONTAL, VERTICAL }

  private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
  private final double[] xMin, xMax, yMin, yMax;
  private final String[] yTitle;
  private final int[] yLabelsColor;
  private final Align[] yAxisAlign, yLabelsAlign;
  private int[] margins = {20, 30, 10, 20};
  /**
   * Many of these settings are only stored. This stub's GraphicalView never reads label colours
   * and alignments, legend, text sizes other than the axis title, bars, orientation, pan or zoom,
   * all of which the library uses.
   */
  private int backgroundColor, marginsColor, axesColor, labelsColor, xLabelsColor, yLabels = 5;
  private boolean applyBackgroundColor, showLegend = true, fitLegend, antialiasing, zoomEnabled;
  private boolean[] panEnabled = new boolean[2];
  private float pointSize = 3, axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10;
  private float legendTextSize = 12;
  private int legendHeight;
  private String xTitle = "";
  private double barSpacing;
  private double[] panLimits, initialRange;
  private Orientation orientation = Orientation.HORIZONTAL;

  public XYMultipleSeriesRenderer(int scaleNumber) {
    xMin = new double[scaleNumber];
    xMax = new double[scaleNumber];
    yMin = new double[scaleNumber];
    yMax = new double[scaleNumber];
    yTitle = new String[scaleNumber];
    yLabelsColor = new int[scaleNumber];
    yAxisAlign = new Align[scaleNumber];
    yLabelsAlign = new Align[scaleNumber];
  }

  public void addSeriesRenderer(int index, XYSeriesRenderer renderer) { renderers.add(index, renderer); }
  public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

  public void setXAxisMin(double min, int scale) { xMin[scale] = min; }
  public double getXAxisMin(int scale) { return xMin[scale]; }
  public void setXAxisMax(double max, int scale) { xMax[scale] = max; }
  public double getXAxisMax(int scale) { return xMax[scale]; }
  public void setYAxisMin(double min, int scale) { yMin[scale] = min; }
  public double getYAxisMin(int scale) { return yMin[scale]; }
  public void setYAxisMax(double max, int scale) { yMax[scale] = max; }
  public double getYAxisMax(int scale) { return yMax[scale]; }

  /** range: x min, x max, y min, y max. */
  public void setRange(double[] range, int scale) {
    setXAxisMin(range[0], scale);
    setXAxisMax(range[1], scale);
    setYAxisMin(range[2], scale);
    setYAxisMax(range[3], scale);
  }
  /**
   * The scale is ignored and one array kept for all scales, whereas the library keeps an initial
   * range per scale.
   */
  public void setInitialRange(double[] range, int scale) { initialRange = range; }
  public void setPanLimits(double[] limits) { panLimits = limits; }

  public void setXTitle(String title) { xTitle = title; }
  public String getXTitle() { return xTitle; }
  public void setYTitle(String title, int scale) { yTitle[scale] = title; }
  public String getYTitle(int scale) { return yTitle[scale]; }

  public void setMargins(int[] margins) { this.margins = margins; }
  /** top, left, bottom, right */
  public int[] getMargins() { return margins; }
  public void setBackgroundColor(int color) { backgroundColor = color; }
  public int getBackgroundColor() { return backgroundColor; }
  public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
  public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
  public void setMarginsColor(int color) { marginsColor = color; }
  public int getMarginsColor() { return marginsColor; }
  public void setAxesColor(int color) { axesColor = color; }
  public int getAxesColor() { return axesColor; }
  public void setLabelsColor(int color) { labelsColor = color; }
  public int getLabelsColor() { return labelsColor; }
  public void setXLabelsColor(int color) { xLabelsColor = color; }
  public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
  public void setYLabels(int count) { yLabels = count; }
  public void setYAxisAlign(Align align, int scale) { yAxisAlign[scale] = align; }
  public void setYLabelsAlign(Align align, int scale) { yLabelsAlign[scale] = align; }
  public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
  public float getAxisTitleTextSize() { return axisTitleTextSize; }
  public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
  public void setLabelsTextSize(float size) { labelsTextSize = size; }
  public void setLegendTextSize(float size) { legendTextSize = size; }
  public void setLegendHeight(int height) { legendHeight = height; }
  public void setFitLegend(boolean fit) { fitLegend = fit; }
  public void setShowLegend(boolean show) { showLegend = show; }
  public void setPointSize(float size) { pointSize = size; }
  public float getPointSize() { return pointSize; }
  public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
  public boolean isAntialiasing() { return antialiasing; }
  public void setOrientation(Orientation orientation) { this.orientation = orientation; }
  public void setBarSpacing(double spacing) { barSpacing = spacing; }
  public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
  /**
   * Either flag turns zoom on for both axes here; the library keeps separate x and y zoom flags.
   */
  public void setZoomEnabled(boolean x, boolean y) { zoomEnabled = x || y; }
  public void setPanEnabled(boolean x, boolean y) { panEnabled = new boolean[] {x, y}; }
}
