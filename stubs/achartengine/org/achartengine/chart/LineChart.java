/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine.chart;

/** A series drawn as a line through its points. */
public class LineChart {
  public static final String TYPE = "Line";
}
