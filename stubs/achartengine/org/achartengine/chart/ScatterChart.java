/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine.chart;

/** A series drawn as separate points. */
public class ScatterChart {
  public static final String TYPE = "Scatter";
}
