/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;

/** How one series is drawn. */
public class XYSeriesRenderer {
  private int color;
  private float lineWidth = 1;
  private PointStyle pointStyle;
  private boolean fillPoints;
  private boolean displayChartValues;
  private float chartValuesSpacing;
  private Align chartValuesTextAlign;

  public void setColor(int color) { this.color = color; }
  public int getColor() { return color; }
  public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
  public float getLineWidth() { return lineWidth; }
  public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
  public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
  public boolean isFillPoints() { return fillPoints; }
  public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }
  public void setChartValuesSpacing(float spacing) { this.chartValuesSpacing = spacing; }
  public void setChartValuesTextAlign(Align align) { this.chartValuesTextAlign = align; }
}
