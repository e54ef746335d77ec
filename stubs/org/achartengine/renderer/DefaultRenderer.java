// Stand-in for AChartEngine's DefaultRenderer: the pie chart's settings and its per-slice renderers.
// GraphicalView uses the background and the slice renderers; labels, legend, title and zoom/pan
// are not drawn, so those settings are accepted and ignored.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    private float labelsTextSize = 10f;
    private float legendTextSize = 12f;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        this.labelsTextSize = textSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float textSize) {
        this.legendTextSize = textSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    /**
     * These setters have empty bodies, while AChartEngine's DefaultRenderer stores the values and
     * reports them through getters such as isShowLegend and isClickEnabled, which this stub lacks.
     */
    public void setShowLegend(boolean showLegend) {
    }

    public void setLabelsColor(int color) {
    }

    public void setChartTitle(String title) {
    }

    public void setChartTitleTextSize(float textSize) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
