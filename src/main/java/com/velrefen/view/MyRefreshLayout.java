/*
 * Extends XRecyclerView so that, on each touch-down, the first child's top offset decides whether
 * the parent may intercept the gesture.
 */
package com.velrefen.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MyRefreshLayout extends XRecyclerView {


    public MyRefreshLayout(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_DOWN){
            View view = this.getChildAt(0);
            // Interception is blocked when the first child's top is -5 or less, or above 0; a top
            // between -4 and 0, or no child, lets the parent intercept.
            if (view != null && (view.getTop()<=-5||view.getTop()>0)){
                getParent().requestDisallowInterceptTouchEvent(true);
            }else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(e);
    }
}
