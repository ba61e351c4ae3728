// Stand-in for part of a charting library: one point of a data set.
package com.github.mikephil.charting.c;

/**
 * One chart point: an x and a y value.
 */
public class n {

    private final float x;
    private final float y;

    /**
     * Creates a point at (x, y).
     */
    public n(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Returns the x value. */
    public float getX() {
        return x;
    }

    /** Returns the y value. */
    public float getY() {
        return y;
    }
}
