// Stand-in for part of a charting library: the X axis of a chart.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis: where it sits, its label step, line width and grid lines.
 */
public class h extends com.github.mikephil.charting.components.a_2 {

    /** Where the X axis is drawn. */
    public enum a_2 {
        TOP,
        BOTTOM
    }

    private a_2 position = a_2.TOP;
    private float granularity = 1f;
    private float lineWidth = 1f;
    private boolean drawGridLines = true;

    /**
     * Sets where the axis is drawn.
     */
    public void a(h.a_2 position) {
        this.position = position;
    }

    /**
     * Sets the smallest step between two labels.
     */
    public void a(float granularity) {
        this.granularity = granularity;
    }

    /**
     * Sets the width of the axis line.
     */
    public void b(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Sets whether vertical grid lines are drawn.
     */
    public void c(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /** Returns where the axis is drawn. */
    public h.a_2 getPosition() {
        return position;
    }
}
