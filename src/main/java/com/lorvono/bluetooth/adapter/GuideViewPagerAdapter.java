/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key. isViewFromObject matches it by reference,
 * and destroyItem removes it again.
 */
package com.lorvono.bluetooth.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {
    /**
     * May be null, which getCount reports as zero pages. The other methods index into it directly.
     */
    private List<View> pages;

    public GuideViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inserted at child index 0, and the view itself is returned as the key that
        // isViewFromObject compares.
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }
}
