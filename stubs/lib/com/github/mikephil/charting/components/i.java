// Stand-in for part of a charting library: a Y axis of a chart.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, left or right: label count, minimum, top space, label step and placement.
 */
public class i extends com.github.mikephil.charting.components.a_2 {

    /** Which Y axis a data set is drawn against. */
    public enum a_2 {
        LEFT,
        RIGHT
    }

    /** Where the labels sit relative to the chart area. */
    public enum b_2 {
        OUTSIDE_CHART,
        INSIDE_CHART
    }

    private int labelCount = 6;
    private boolean forceLabels;
    private boolean axisMinimumSet;
    private float axisMinimum;
    private float spaceTop = 10f;
    private float granularity = 1f;
    private b_2 labelPosition = b_2.OUTSIDE_CHART;
    private boolean drawZeroLine;
    private boolean drawGridLines = true;

    /**
     * Sets how many labels the axis shows.
     */
    public void a(int labelCount) {
        a(labelCount, false);
    }

    /**
     * Sets how many labels the axis shows; force keeps exactly that many.
     */
    public void a(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabels = force;
    }

    /**
     * Fixes the lowest value of the axis.
     */
    public void d(float axisMinimum) {
        this.axisMinimum = axisMinimum;
        this.axisMinimumSet = true;
    }

    /**
     * Sets the space above the highest value, in percent of the value range.
     */
    public void b(float spaceTop) {
        this.spaceTop = spaceTop;
    }

    /**
     * Sets the smallest step between two labels.
     */
    public void c(float granularity) {
        this.granularity = granularity;
    }

    /**
     * Sets where the labels sit.
     */
    public void a(i.b_2 labelPosition) {
        this.labelPosition = labelPosition;
    }

    /**
     * Sets whether a line is drawn at zero.
     */
    public void a(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }

    /**
     * Sets whether horizontal grid lines are drawn.
     */
    public void b(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /** Returns whether a fixed minimum was set. */
    public boolean isAxisMinimumSet() {
        return axisMinimumSet;
    }

    /** Returns the fixed minimum (meaningful when isAxisMinimumSet()). */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Returns the space above the highest value, in percent. */
    public float getSpaceTop() {
        return spaceTop;
    }
}
