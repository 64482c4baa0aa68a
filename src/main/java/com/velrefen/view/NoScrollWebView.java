/*
 * Makes a WebView measure to its full content height so that a scrolling parent can hold it
 * instead of the WebView scrolling itself.
 */
package com.velrefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoScrollWebView extends WebView {
    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        // An AT_MOST spec with a very large size lets the WebView report its whole content height.
        // Shifting right by 2 keeps the size within the bits MeasureSpec leaves for size, since
        // the top two bits hold the mode.
        int heightSpecCustom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,

                MeasureSpec.AT_MOST);

        super.onMeasure(widthSpec, heightSpecCustom);

    }
}
