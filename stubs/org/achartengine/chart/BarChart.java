// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine.chart;

/**
 * Holds the bar chart types.
 */
public class BarChart {

    public enum Type {
        STACKED
    }
}
