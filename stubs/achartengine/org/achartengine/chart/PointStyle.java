/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine.chart;

/** The shape of a plotted point. */
public enum PointStyle {
  CIRCLE
}
