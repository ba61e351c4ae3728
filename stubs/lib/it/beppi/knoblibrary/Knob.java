// Stand-in for part of a knob library: a rotary knob with a fixed number of states.
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob whose states sit evenly around the centre, state 0 at 12 o'clock and
 * increasing clockwise; touching or dragging around it selects the state under the finger.
 */
public class Knob extends View {

    /** Told when the knob moves to another state. */
    public interface a_2 {

        /**
         * Called with the new state.
         */
        void a(int state);
    }

    private static final int KNOB_COLOR = 0xFF4A4F5A;
    private static final int MARKER_COLOR = 0xFFFFFFFF;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStates = 6;
    private int state;
    private int borderColor = 0xFF000000;
    private a_2 listener;

    /**
     * Creates the knob from a layout.
     */
    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(KNOB_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(MARKER_COLOR);
    }

    /**
     * Sets how many states the knob has (at least 1); the current state is kept if it still
     * exists, else it becomes 0.
     */
    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = Math.max(1, numberOfStates);
        if (state >= this.numberOfStates) {
            state = 0;
        }
        invalidate();
    }

    /**
     * Sets the colour of the knob's border.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * Sets the listener told about state changes.
     */
    public void setOnStateChanged(Knob.a_2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int touched = stateAt(event.getX(), event.getY());
            if (touched != state) {
                state = touched;
                invalidate();
                if (listener != null) {
                    listener.a(state);
                }
            }
        }
        return true;
    }

    /** Returns the state whose sector holds the point (x, y). */
    private int stateAt(float x, float y) {
        double dx = x - getWidth() / 2f;
        double dy = y - getHeight() / 2f;
        // Clockwise angle from 12 o'clock, in degrees 0..360.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        double step = 360.0 / numberOfStates;
        return (int) Math.floor((degrees + step / 2) / step) % numberOfStates;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float border = size * 0.04f;
        float radius = size / 2f - border;
        borderPaint.setStrokeWidth(border);
        borderPaint.setColor(borderColor);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);

        double angle = Math.toRadians(360.0 / numberOfStates * state);
        float markerDistance = radius * 0.7f;
        float mx = cx + (float) Math.sin(angle) * markerDistance;
        float my = cy - (float) Math.cos(angle) * markerDistance;
        canvas.drawCircle(mx, my, radius * 0.1f, markerPaint);
    }
}
