/*
 * Lists language choices. Each row shows the language name, with a check icon visible only on the
 * item marked selected.
 */
package com.lorvono.bluetooth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvono.bluetooth.R;
import com.lorvono.bluetooth.language.LanguageItem;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, because getCount and getItem call it without a check.
     */
    private List<LanguageItem> languages;


    public LanguageAdapter(Context context, List<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageViewHolder viewHolder;
        View view = convertView;
        // A new row inflates the layout and stores a holder in its tag. A reused row takes the
        // holder back from its tag and skips the lookups.
        if (view == null) {
            viewHolder = new LanguageViewHolder();
            view = View.inflate(context, R.layout.adapter_switch_language, null);
            viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.selected_img);
            viewHolder.fullName = (TextView) view.findViewById(R.id.language_full_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LanguageViewHolder) view.getTag();
        }
        LanguageItem item = languages.get(position);
        viewHolder.fullName.setText(item.getName());
        // The icon visibility is set in both branches. This way a reused row never keeps the
        // selection state of the item it showed before.
        if (item.isSelected()) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }
        return view;
    }

    private class LanguageViewHolder {
        ImageView selectedIcon;
        TextView fullName;
    }
}
