// Stand-in for part of a charting library: a line data set.
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.components.i;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line with its label, colours, drawing mode and Y axis.
 */
public class p {

    /** How the points are joined. */
    public enum a_2 {
        LINEAR,
        CUBIC_BEZIER
    }

    private final List<n> entries;
    private final String label;
    private a_2 mode = a_2.LINEAR;
    private float cubicIntensity = 0.2f;
    private int color = 0xFF8CEAFF;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private int circleColor = 0xFF8CEAFF;
    private i.a_2 axisDependency = i.a_2.LEFT;

    /**
     * Creates a data set from the points (copied) and a label.
     */
    public p(List<n> values, String label) {
        this.entries = values == null ? new ArrayList<n>() : new ArrayList<n>(values);
        this.label = label;
    }

    /**
     * Sets how the points are joined.
     */
    public void a(p.a_2 mode) {
        this.mode = mode;
    }

    /**
     * Sets how strongly cubic curves bend, clamped to 0.05..1.
     */
    public void b(float cubicIntensity) {
        this.cubicIntensity = Math.max(0.05f, Math.min(1f, cubicIntensity));
    }

    /**
     * Sets the line colour.
     */
    public void b(int color) {
        this.color = color;
    }

    /**
     * Sets whether a circle is drawn at each point.
     */
    public void c(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /**
     * Sets whether the values are written next to the points.
     */
    public void b(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /**
     * Sets the colour of the point circles.
     */
    public void c(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Sets which Y axis the line is drawn against.
     */
    public void a(i.a_2 dependency) {
        this.axisDependency = dependency;
    }

    /** Returns the points. */
    public List<n> getEntries() {
        return entries;
    }

    /** Returns how the points are joined. */
    public p.a_2 getMode() {
        return mode;
    }

    /** Returns how strongly cubic curves bend. */
    public float getCubicIntensity() {
        return cubicIntensity;
    }

    /** Returns the line colour. */
    public int getColor() {
        return color;
    }

    /** Returns whether circles are drawn at the points. */
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    /** Returns the colour of the point circles. */
    public int getCircleColor() {
        return circleColor;
    }

    /** Returns which Y axis the line is drawn against. */
    public i.a_2 getAxisDependency() {
        return axisDependency;
    }
}
