// Stand-in for part of a charting library: the formatter of axis labels.
package com.github.mikephil.charting.d;

/**
 * Turns an axis value into the label shown for it.
 */
public interface g {

    /**
     * Returns the label for value on the given axis.
     */
    String a(float value, com.github.mikephil.charting.components.a_2 axis);
}
