// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of (x, y) points.
 */
public class XYSeries {

    private String title;
    private List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {

        this.title = title;
    }

    public void add(double x, double y) {

        points.add(new double[]{x, y});
    }

    public int getItemCount() {

        return points.size();
    }

    public double getX(int index) {

        return points.get(index)[0];
    }

    public double getY(int index) {

        return points.get(index)[1];
    }
}
