// Stand-in for part of a charting library: the base of chart components (axes, legend).
package com.github.mikephil.charting.components;

/**
 * Base of every chart component: holds the colour its text is drawn in.
 */
public class b {

    /** Colour of the component's text. */
    protected int textColor = 0xFF000000;

    /**
     * Sets the text colour.
     */
    public void c(int textColor) {
        this.textColor = textColor;
    }
}
