/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in drawing order. */
public class XYMultipleSeriesDataset {
  private final List<XYSeries> series = new ArrayList<XYSeries>();

  public void addSeries(int index, XYSeries s) {
    series.add(index, s);
  }

  public int getSeriesCount() {
    return series.size();
  }

  public XYSeries getSeriesAt(int index) {
    return series.get(index);
  }
}
