/*
 * Feeds a ViewPager from a list of already-built page views that is held by reference and not
 * copied. instantiateItem adds the view at a position to the container and returns that same view
 * as the page key. isViewFromObject then matches keys by identity, and destroyItem removes the
 * view again. Views are never created or cached here, so a view that already has another parent
 * cannot be added.
 */
package com.velrefen.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of ready-made views, one page each.
 */
public class PageAdapter extends PagerAdapter {

    private List<View> viewList;

    public PageAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than a crash.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
