// Stand-in for part of a base library: a list row's view holder.
package com.vise.common_base.a.a;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's views by id once and keeps them.
 */
public class b_2 {
    private final View row;
    private final SparseArray<View> views = new SparseArray<>();

    public b_2(View row) {
        this.row = row;
    }

    public View a(int id) {
        View view = views.get(id);
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
