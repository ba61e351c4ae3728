// Stand-in for part of a charting library: a line chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.n;
import com.github.mikephil.charting.c.o;
import com.github.mikephil.charting.c.p;
import com.github.mikephil.charting.components.b;
import com.github.mikephil.charting.components.h;
import com.github.mikephil.charting.components.i;

import java.util.List;

/**
 * Draws line data sets against a left and a right Y axis, with a movable and zoomable X window.
 */
public class LineChart extends View {

    private final b legend = new b();
    private final h xAxis = new h();
    private final i axisLeft = new i();
    private final i axisRight = new i();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private o data;
    private String description;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean drawBorders;
    private boolean doubleTapToZoom = true;
    private int maxVisibleValueCount = 100;
    private float visibleXRangeMinimum;
    /** Requested left edge of the view in x units; NaN means the start of the data. */
    private float viewLeftX = Float.NaN;
    private float zoomX = 1f;
    private float zoomY = 1f;

    /**
     * Creates a chart from code.
     */
    public LineChart(Context context) {
        super(context);
        init();
    }

    /**
     * Creates a chart from a layout.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        circlePaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.GRAY);
    }

    /**
     * Animates the chart in; here the chart is simply redrawn.
     */
    public void a(int durationMillis) {
        invalidate();
    }

    /** Sets whether the chart may be zoomed vertically. */
    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    /** Sets whether the chart may be zoomed horizontally. */
    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    /** Sets whether pinching zooms both directions at once. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Sets above how many visible points values are no longer written. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    /** Sets whether a border is drawn around the chart. */
    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
        invalidate();
    }

    /** Sets whether a double tap zooms. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    /** Sets the description text; null for none. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Returns the legend. */
    public b getLegend() {
        return legend;
    }

    /** Returns the X axis. */
    public h getXAxis() {
        return xAxis;
    }

    /** Returns the left Y axis. */
    public i getAxisLeft() {
        return axisLeft;
    }

    /** Returns the right Y axis. */
    public i getAxisRight() {
        return axisRight;
    }

    /** Sets the smallest x range shown at once. */
    public void setVisibleXRangeMinimum(float minimum) {
        this.visibleXRangeMinimum = minimum;
    }

    /** Sets the data and redraws. */
    public void setData(o data) {
        this.data = data;
        invalidate();
    }

    /** Returns the data, or null when none was set. */
    public o getData() {
        return data;
    }

    /**
     * Moves the view so that xValue is its left edge (kept within the data when drawn).
     */
    public void a(float xValue) {
        this.viewLeftX = xValue;
        invalidate();
    }

    /**
     * Zooms by multiplying the current scale; the centre point is not used here.
     */
    public void a(float scaleX, float scaleY, float x, float y) {
        if (scaleX > 0) {
            zoomX *= scaleX;
        }
        if (scaleY > 0) {
            zoomY *= scaleY;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (drawBorders) {
            canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, borderPaint);
        }
        if (data == null || data.getDataSets().isEmpty() || width <= 0 || height <= 0) {
            return;
        }

        // X extent of all sets and the largest y on each axis side.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxLeft = -Float.MAX_VALUE;
        float maxRight = -Float.MAX_VALUE;
        for (p set : data.getDataSets()) {
            boolean right = set.getAxisDependency() == i.a_2.RIGHT;
            for (n entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                if (right) {
                    maxRight = Math.max(maxRight, entry.getY());
                } else {
                    maxLeft = Math.max(maxLeft, entry.getY());
                }
            }
        }
        if (minX > maxX) {
            return;
        }

        float range = Math.max((maxX - minX) / zoomX, visibleXRangeMinimum);
        if (range <= 0) {
            range = 1f;
        }
        float left = Float.isNaN(viewLeftX) ? minX : viewLeftX;
        left = Math.max(minX, Math.min(left, maxX - range));

        for (p set : data.getDataSets()) {
            List<n> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            boolean right = set.getAxisDependency() == i.a_2.RIGHT;
            i axis = right ? axisRight : axisLeft;
            float yMin = axis.isAxisMinimumSet() ? axis.getAxisMinimum() : 0f;
            float yMax = Math.max(right ? maxRight : maxLeft, yMin);
            float yRange = (yMax - yMin) * (1f + axis.getSpaceTop() / 100f) / zoomY;
            if (yRange <= 0) {
                yRange = 1f;
            }

            int count = entries.size();
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int k = 0; k < count; k++) {
                n entry = entries.get(k);
                xs[k] = (entry.getX() - left) / range * width;
                ys[k] = height - (entry.getY() - yMin) / yRange * height;
            }

            path.reset();
            path.moveTo(xs[0], ys[0]);
            boolean cubic = set.getMode() == p.a_2.CUBIC_BEZIER;
            float intensity = set.getCubicIntensity();
            for (int k = 1; k < count; k++) {
                if (cubic) {
                    int before = Math.max(k - 2, 0);
                    int after = Math.min(k + 1, count - 1);
                    path.cubicTo(
                            xs[k - 1] + (xs[k] - xs[before]) * intensity,
                            ys[k - 1] + (ys[k] - ys[before]) * intensity,
                            xs[k] - (xs[after] - xs[k - 1]) * intensity,
                            ys[k] - (ys[after] - ys[k - 1]) * intensity,
                            xs[k], ys[k]);
                } else {
                    path.lineTo(xs[k], ys[k]);
                }
            }
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);

            if (set.isDrawCirclesEnabled()) {
                circlePaint.setColor(set.getCircleColor());
                float radius = linePaint.getStrokeWidth() * 2f;
                for (int k = 0; k < count; k++) {
                    canvas.drawCircle(xs[k], ys[k], radius, circlePaint);
                }
            }
        }
    }
}
