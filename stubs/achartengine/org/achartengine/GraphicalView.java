/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: only the members
 * that com.garvomex.adhd.chart.ScoreChart and HomeActivity call. Not the library itself.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** A view that draws an XY chart: margins, plot background, axes, axis titles and each series. */
public class GraphicalView extends View {
  private final XYMultipleSeriesDataset dataset;
  private final XYMultipleSeriesRenderer renderer;
  private final String[] types;
  private final Paint paint = new Paint();

  GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
      String[] types) {
    super(context);
    this.dataset = dataset;
    this.renderer = renderer;
    this.types = types;
  }

  /**
   * Draws only margins, background, axes, axis titles and each series' points and lines. The
   * library's view hands drawing to its chart, which also draws tick labels and a legend.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    int[] m = renderer.getMargins();
    float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
    paint.setAntiAlias(renderer.isAntialiasing());
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(renderer.getMarginsColor());
    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    if (renderer.isApplyBackgroundColor()) {
      paint.setColor(renderer.getBackgroundColor());
      canvas.drawRect(left, top, right, bottom, paint);
    }
    paint.setColor(renderer.getAxesColor());
    paint.setStrokeWidth(1);
    canvas.drawLine(left, bottom, right, bottom, paint);
    canvas.drawLine(left, top, left, bottom, paint);

    paint.setColor(renderer.getLabelsColor());
    paint.setTextSize(renderer.getAxisTitleTextSize());
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight() - 2, paint);
    if (renderer.getYTitle(0) != null) {
      canvas.save();
      canvas.rotate(-90, renderer.getAxisTitleTextSize(), (top + bottom) / 2);
      canvas.drawText(renderer.getYTitle(0), renderer.getAxisTitleTextSize(), (top + bottom) / 2, paint);
      canvas.restore();
    }

    for (int s = 0; s < dataset.getSeriesCount(); s++) {
      XYSeries series = dataset.getSeriesAt(s);
      XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
      int scale = series.getScaleNumber();
      double xMin = renderer.getXAxisMin(scale), xSpan = renderer.getXAxisMax(scale) - xMin;
      double yMin = renderer.getYAxisMin(scale), ySpan = renderer.getYAxisMax(scale) - yMin;
      paint.setColor(r.getColor());
      paint.setStrokeWidth(r.getLineWidth());
      paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
      float lastX = 0, lastY = 0;
      for (int i = 0; i < series.getItemCount(); i++) {
        float x = (float) (left + (xSpan == 0 ? 0 : (series.getX(i) - xMin) / xSpan) * (right - left));
        float y = (float) (bottom - (ySpan == 0 ? 0 : (series.getY(i) - yMin) / ySpan) * (bottom - top));
        if (LineChart.TYPE.equals(types[s]) && i > 0) {
          canvas.drawLine(lastX, lastY, x, y, paint);
        }
        canvas.drawCircle(x, y, renderer.getPointSize(), paint);
        lastX = x;
        lastY = y;
      }
    }
  }
}
