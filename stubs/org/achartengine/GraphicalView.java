// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.Map;

/**
 * A view that draws a bar chart: one bar per value, the x text labels, the axis titles and,
 * where the series renderer asks for it, the values above the bars.
 */
public class GraphicalView extends View {

    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Takes the dataset and renderer directly, whereas in achartengine the constructor takes a
     * chart object that does the drawing.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {

        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Draws only bars, value texts, x text labels and axis titles, so unlike achartengine it draws
     * no grid, legend, chart title, axis lines or zoom buttons, whatever the renderer sets.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        float halfBar = renderer.getBarWidth() / 2;

        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                float x = toX(series.getX(k), left, right);
                float y = toY(series.getY(k), top, bottom);
                paint.setColor(seriesRenderer.getColor());
                canvas.drawRect(x - halfBar, y, x + halfBar, bottom, paint);
                if (seriesRenderer.isDisplayChartValues()) {
                    paint.setTextSize(seriesRenderer.getChartValuesTextSize());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(NumberFormat.getInstance().format(series.getY(k)), x,
                            y - seriesRenderer.getChartValuesSpacing(), paint);
                }
            }
        }

        paint.setColor(0xFF000000);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            float x = toX(label.getKey(), left, right);
            float y = bottom + renderer.getLabelsTextSize();
            canvas.save();
            canvas.rotate(renderer.getXLabelsAngle(), x, y);
            canvas.drawText(label.getValue(), x, y, paint);
            canvas.restore();
        }

        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        if (renderer.getXTitle() != null) {
            canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight(), paint);
        }
        canvas.save();
        canvas.rotate(-90, renderer.getAxisTitleTextSize(), (top + bottom) / 2);
        canvas.drawText(renderer.getYTitle(), renderer.getAxisTitleTextSize(), (top + bottom) / 2,
                paint);
        canvas.restore();
    }

    /**
     * Uses the renderer's axis range as set, whereas achartengine works out unset bounds from the
     * data.
     */
    private float toX(double x, float left, float right) {

        double xMin = renderer.getXAxisMin();
        return (float) (left + (x - xMin) / (renderer.getXAxisMax() - xMin) * (right - left));
    }

    private float toY(double y, float top, float bottom) {

        double yMin = renderer.getYAxisMin();
        return (float) (bottom - (y - yMin) / (renderer.getYAxisMax() - yMin) * (bottom - top));
    }
}
