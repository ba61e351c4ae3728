// Stand-in for part of a charting library: the data of a line chart.
package com.github.mikephil.charting.c;

import java.util.ArrayList;
import java.util.List;

/**
 * The line data sets a chart draws.
 */
public class o {

    private final List<p> dataSets = new ArrayList<>();

    /**
     * Creates empty line data.
     */
    public o() {
    }

    /**
     * Adds a data set.
     */
    public void a(p set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    /**
     * Sets on every data set added so far whether values are written next to the points.
     */
    public void a(boolean drawValues) {
        for (p set : dataSets) {
            set.b(drawValues);
        }
    }

    /** Returns the data sets in the order they were added. */
    public List<p> getDataSets() {
        return dataSets;
    }
}
