// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of values, one per category.
 */
public class CategorySeries {

    private String title;
    private List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {

        this.title = title;
    }

    public void add(double value) {

        values.add(value);
    }

    /**
     * The k-th value is placed at x = k + 1.
     */
    public XYSeries toXYSeries() {

        XYSeries series = new XYSeries(title);
        for (int k = 0; k < values.size(); k++) {
            series.add(k + 1, values.get(k));
        }
        return series;
    }
}
