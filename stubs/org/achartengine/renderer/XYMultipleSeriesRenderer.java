// Stand-in for the achartengine library, written for this project, with only what
// AverageFuelConsumptionBarGraph calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How a whole chart is drawn: axis ranges, margins, texts and the renderer of each series.
 */
public class XYMultipleSeriesRenderer {

    private float axisTitleTextSize;
    private float chartTitleTextSize;
    private float labelsTextSize;
    private boolean zoomButtonsVisible;
    /**
     * Null until setMargins is called, so drawing needs it here, while achartengine starts with
     * default margins.
     */
    private int[] margins;
    private float barWidth;
    private double barSpacing;
    private float xLabelsAngle;
    private Paint.Align xLabelsAlign;
    private boolean showLegend;
    private boolean panEnabled;
    private double[] panLimits;
    /**
     * The axis bounds start at 0 here, whereas achartengine treats unset bounds as unknown and
     * derives them from the data.
     */
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private String xTitle;
    private String yTitle;
    private boolean showGrid;
    private int gridColor;
    private int xLabels;
    private Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
    private List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    public void setAxisTitleTextSize(float textSize) {

        this.axisTitleTextSize = textSize;
    }

    public float getAxisTitleTextSize() {

        return axisTitleTextSize;
    }

    public void setChartTitleTextSize(float textSize) {

        this.chartTitleTextSize = textSize;
    }

    public void setLabelsTextSize(float textSize) {

        this.labelsTextSize = textSize;
    }

    public float getLabelsTextSize() {

        return labelsTextSize;
    }

    /**
     * This value is only stored and no drawing code here reads it, unlike achartengine, which
     * shows or hides zoom buttons with it; the same holds for chart title size, bar spacing,
     * legend, panning, grid and x label count.
     */
    public void setZoomButtonsVisible(boolean visible) {

        this.zoomButtonsVisible = visible;
    }

    /**
     * Margins in pixels: top, left, bottom, right.
     */
    public void setMargins(int[] margins) {

        this.margins = margins;
    }

    public int[] getMargins() {

        return margins;
    }

    public void setBarWidth(float width) {

        this.barWidth = width;
    }

    public float getBarWidth() {

        return barWidth;
    }

    public void setBarSpacing(double spacing) {

        this.barSpacing = spacing;
    }

    public void setXLabelsAngle(float angle) {

        this.xLabelsAngle = angle;
    }

    public float getXLabelsAngle() {

        return xLabelsAngle;
    }

    public void setXLabelsAlign(Paint.Align align) {

        this.xLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {

        return xLabelsAlign;
    }

    public void setShowLegend(boolean showLegend) {

        this.showLegend = showLegend;
    }

    public void setPanEnabled(boolean enabled) {

        this.panEnabled = enabled;
    }

    public void setPanLimits(double[] panLimits) {

        this.panLimits = panLimits;
    }

    public void setXAxisMin(double min) {

        this.xAxisMin = min;
    }

    public double getXAxisMin() {

        return xAxisMin;
    }

    public void setXAxisMax(double max) {

        this.xAxisMax = max;
    }

    public double getXAxisMax() {

        return xAxisMax;
    }

    public void setYAxisMin(double min) {

        this.yAxisMin = min;
    }

    public double getYAxisMin() {

        return yAxisMin;
    }

    public void setYAxisMax(double max) {

        this.yAxisMax = max;
    }

    public double getYAxisMax() {

        return yAxisMax;
    }

    public void setXTitle(String title) {

        this.xTitle = title;
    }

    public String getXTitle() {

        return xTitle;
    }

    public void setYTitle(String title) {

        this.yTitle = title;
    }

    public String getYTitle() {

        return yTitle;
    }

    public void setShowGrid(boolean showGrid) {

        this.showGrid = showGrid;
    }

    public void setGridColor(int color) {

        this.gridColor = color;
    }

    public void setXLabels(int xLabels) {

        this.xLabels = xLabels;
    }

    public void addXTextLabel(double x, String text) {

        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {

        return xTextLabels;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {

        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {

        return seriesRenderers.get(index);
    }
}
