/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Builds chart views. */
public class ChartFactory {
  /** types: one chart type per series of the dataset, in the same order. */
  public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
      XYMultipleSeriesRenderer renderer, String[] types) {
    if (types.length != dataset.getSeriesCount()) {
      throw new IllegalArgumentException("One chart type is needed per series");
    }
    return new GraphicalView(context, dataset, renderer, types);
  }
}
