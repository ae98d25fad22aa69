// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart.
 */
public class XYMultipleSeriesDataset {

    private List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries xySeries) {

        series.add(xySeries);
    }

    public int getSeriesCount() {

        return series.size();
    }

    public XYSeries getSeriesAt(int index) {

        return series.get(index);
    }
}
