// Stand-in for part of a progress-view library: a ring that fills with a percentage.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with a coloured arc over it, starting at 12 o'clock, for a percentage.
 */
public class ColorfulRingProgressView extends View {

    private static final int RING_COLOR = 0xFFE0E0E0;
    private static final int ARC_COLOR = 0xFF2BC0E4;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    /**
     * Creates the view from a layout.
     */
    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(RING_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ARC_COLOR);
    }

    /**
     * Sets the percentage shown and redraws.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    /**
     * Returns the percentage last set.
     */
    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size * 0.1f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float half = (size - stroke) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - half, cy - half, cx + half, cy + half);
        canvas.drawOval(oval, ringPaint);
        float clamped = Float.isNaN(percent) ? 0f : Math.max(0f, Math.min(100f, percent));
        if (clamped > 0f) {
            canvas.drawArc(oval, -90f, clamped * 3.6f, false, arcPaint);
        }
    }
}
