// Stand-in for AChartEngine's GraphicalView (pie charts only): draws one slice per series value,
// clockwise from angle 0, in the matching series renderer's colour, and reports the slice under the
// last touch. The pie is a circle centred in the view with radius 0.35 * min(width, height).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean touched;
    private float touchX;
    private float touchY;

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    private float radius() {
        return 0.35f * Math.min(getWidth(), getHeight());
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            total += series.getValue(i);
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        double total = total();
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float start = 0f;
        for (int i = 0; i < series.getItemCount(); i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            if (i < renderer.getSeriesRendererCount()) {
                paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            }
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            touched = true;
            touchX = event.getX();
            touchY = event.getY();
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        return true;
    }

    /** The slice under the last touch, or null when there was none or it fell outside the pie. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        double total = total();
        if (!touched || total <= 0) {
            return null;
        }
        double dx = touchX - getWidth() / 2.0;
        double dy = touchY - getHeight() / 2.0;
        if (Math.hypot(dx, dy) > radius()) {
            return null;
        }
        // atan2 with y growing downwards gives the clockwise angle that drawArc uses.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        double end = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            end += series.getValue(i) / total * 360;
            if (angle < end || i == series.getItemCount() - 1) {
                return new SeriesSelection(0, i, i, series.getValue(i));
            }
        }
        return null;
    }
}
