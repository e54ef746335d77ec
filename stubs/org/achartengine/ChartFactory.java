// Stand-in for AChartEngine's ChartFactory: only the pie chart view the app builds.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public final class ChartFactory {
    private ChartFactory() {
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries series,
                                                DefaultRenderer renderer) {
        return new GraphicalView(context, series, renderer);
    }
}
