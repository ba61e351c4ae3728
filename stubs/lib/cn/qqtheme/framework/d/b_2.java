// Stand-in for part of a picker library: a single-choice list picker.
package cn.qqtheme.framework.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one item from a list in a dialog.
 *
 * @param <T> the item type; items are shown by their toString()
 */
public class b_2<T> {

    /** Told which item was picked. */
    public interface a_2<T> {

        /**
         * Called with the picked index and item.
         */
        void a(int index, T item);
    }

    private final Activity activity;
    private final List<T> items;
    private boolean cycle;
    private int selectedIndex;
    private boolean cancelOnTouchOutside = true;
    private int dividerColor;
    private int backgroundColor;
    private int textColor;
    private int topLineColor;
    private int cancelTextColor;
    private int submitTextColor;
    private a_2<T> listener;

    /**
     * Creates a picker over a copy of items.
     */
    public b_2(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    /** Sets whether the list wraps around when scrolled past its ends. */
    public void c(boolean cycle) {
        this.cycle = cycle;
    }

    /** Sets the index shown as selected. */
    public void a(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Sets whether touching outside the dialog cancels it. */
    public void a(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /** Sets the divider colour. */
    public void b(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    /** Sets the background colour. */
    public void g(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** Sets the item text colour. */
    public void f(int textColor) {
        this.textColor = textColor;
    }

    /** Sets the colour of the line above the list. */
    public void c(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    /** Sets the cancel button's text colour. */
    public void d(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    /** Sets the submit button's text colour. */
    public void e(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    /** Sets the listener told about the pick. */
    public void a(b_2.a_2<T> listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog; a pick closes it and tells the listener.
     */
    public void j() {
        String[] labels = new String[items.size()];
        for (int k = 0; k < labels.length; k++) {
            labels[k] = String.valueOf(items.get(k));
        }
        int checked = selectedIndex >= 0 && selectedIndex < labels.length ? selectedIndex : -1;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        selectedIndex = which;
                        if (listener != null) {
                            listener.a(which, items.get(which));
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
