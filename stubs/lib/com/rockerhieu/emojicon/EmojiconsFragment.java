// Stand-in for part of an emoji library: a fragment showing a grid of emoji. The served library
// (com.rockerhieu.emojicon:library 1.3.1) has this class and factory, but its fragment refuses an
// activity that does not take its backspace callback, and neither screen does.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * A grid of common smiley emoji, seven to a row.
 */
public class EmojiconsFragment extends Fragment {

    private static final String ARG_USE_SYSTEM_DEFAULT = "useSystemDefaults";

    /** Unicode code points of the smileys shown. */
    private static final int[] EMOJI_CODE_POINTS = {
        0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
        0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F610,
        0x1F612, 0x1F614, 0x1F618, 0x1F61C, 0x1F622, 0x1F62D, 0x1F631
    };

    /**
     * Returns a new fragment; useSystemDefault says whether the system emoji font is used.
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_USE_SYSTEM_DEFAULT, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] emoji = new String[EMOJI_CODE_POINTS.length];
        for (int k = 0; k < emoji.length; k++) {
            emoji[k] = new String(Character.toChars(EMOJI_CODE_POINTS[k]));
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_1, emoji));
        return grid;
    }
}
