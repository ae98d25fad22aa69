// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine.renderer;

/**
 * How one series is drawn: its colour and whether its values are written above the bars.
 */
public class XYSeriesRenderer {

    private int color;
    private boolean displayChartValues;
    private float chartValuesTextSize;
    private float chartValuesSpacing;

    public void setColor(int color) {

        this.color = color;
    }

    public int getColor() {

        return color;
    }

    public void setDisplayChartValues(boolean display) {

        this.displayChartValues = display;
    }

    public boolean isDisplayChartValues() {

        return displayChartValues;
    }

    public void setChartValuesTextSize(float textSize) {

        this.chartValuesTextSize = textSize;
    }

    public float getChartValuesTextSize() {

        return chartValuesTextSize;
    }

    public void setChartValuesSpacing(float spacing) {

        this.chartValuesSpacing = spacing;
    }

    public float getChartValuesSpacing() {

        return chartValuesSpacing;
    }
}
