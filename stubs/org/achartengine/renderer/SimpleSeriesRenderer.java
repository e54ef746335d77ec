// Stand-in for AChartEngine's SimpleSeriesRenderer: the colour of one pie slice. Value labels are
// not drawn, so their settings are only kept.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int color = Color.BLUE;
    private boolean displayChartValues;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Ignores the size, while AChartEngine stores it for getChartValuesTextSize.
     */
    public void setChartValuesTextSize(float textSize) {
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }
}
