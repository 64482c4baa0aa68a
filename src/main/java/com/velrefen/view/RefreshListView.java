/*
 * Applies the same touch-down rule to a ListView: the first visible child's top offset decides
 * whether the parent may intercept the rest of the gesture, and that offset is logged on each
 * touch-down.
 */
package com.velrefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class RefreshListView extends ListView {
    private static final String TAG = "RefreshListView";

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // getAction is compared without masking, so only the first finger's down event matches,
        // not later pointer-downs.
        if (e.getAction() == MotionEvent.ACTION_DOWN){
            View view = this.getChildAt(0);
            if (view != null){
                Log.i(TAG,"onTouchEvent: "+view.getTop());
            }

            // Example: a top of -10 blocks the parent from intercepting, while a top of 0 or -3
            // lets it intercept, as does an empty list.
            if (view != null && (view.getTop()<=-5||view.getTop()>0)){
                getParent().requestDisallowInterceptTouchEvent(true);
            }else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // The parent's permission is set before the ListView handles the event, so it covers this
        // whole gesture.
        return super.onTouchEvent(e);
    }
}
