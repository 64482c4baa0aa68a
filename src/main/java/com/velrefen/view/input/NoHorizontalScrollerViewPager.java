/*
 * Adds no behavior of its own; both constructors pass straight to NoScrollViewPager, whose touch
 * overrides keep swipes from changing the page.
 */
package com.velrefen.view.input;

import android.content.Context;
import android.util.AttributeSet;

import com.velrefen.view.NoScrollViewPager;

/**
 * Emotion pager that changes page only through the tab row; the no-swipe logic is shared with
 * NoScrollViewPager.
 */
public class NoHorizontalScrollerViewPager extends NoScrollViewPager {

    public NoHorizontalScrollerViewPager(Context context) {
        super(context);
    }

    public NoHorizontalScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
