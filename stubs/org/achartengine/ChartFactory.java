// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views.
 */
public class ChartFactory {

    /**
     * Only BarChart.Type.STACKED exists; every series is drawn from the base at the same x.
     */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {

        return new GraphicalView(context, dataset, renderer);
    }
}
