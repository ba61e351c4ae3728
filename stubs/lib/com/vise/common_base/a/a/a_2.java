// Stand-in for part of a base library: a list adapter with one layout per view type.
package com.vise.common_base.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of type n use the n-th layout given to the constructor; a(int, T) gives the type.
 */
public abstract class a_2<T> extends BaseAdapter {
    protected Context b;
    private final int[] layoutIds;
    private List<T> items = new ArrayList<>();

    public a_2(Context context, int... layoutIds) {
        this.b = context;
        this.layoutIds = layoutIds;
    }

    /**
     * Replaces the list and redraws.
     */
    public void setMessages(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        return a(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        b_2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(b).inflate(layoutIds[getItemViewType(position)], parent, false);
            holder = new b_2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (b_2) convertView.getTag();
        }
        a(holder, position, getItem(position));
        return convertView;
    }

    public int a(int position, T item) {
        return 0;
    }

    public abstract void a(b_2 holder, int position, T item);
}
