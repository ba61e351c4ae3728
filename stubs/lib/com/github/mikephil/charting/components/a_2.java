// Stand-in for part of a charting library: the base of the chart axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.d.g;

/**
 * Base of the X and Y axes: the label formatter and the dash pattern of the grid lines.
 */
public class a_2 extends b {

    /** Formats the axis labels; null means plain numbers. */
    protected g valueFormatter;

    /** Whether grid lines are dashed, and the dash pattern when they are. */
    protected boolean gridDashed;
    protected float gridLineLength;
    protected float gridSpaceLength;
    protected float gridPhase;

    /**
     * Sets the formatter for the axis labels.
     */
    public void a(g formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * Draws the grid lines dashed: dashes of lineLength, gaps of spaceLength, starting at phase.
     */
    public void a(float lineLength, float spaceLength, float phase) {
        this.gridDashed = true;
        this.gridLineLength = lineLength;
        this.gridSpaceLength = spaceLength;
        this.gridPhase = phase;
    }
}
