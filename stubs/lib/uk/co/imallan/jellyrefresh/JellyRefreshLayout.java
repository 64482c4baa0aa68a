// Stand-in for JellyRefreshLayout (uk.co.imallan:jellyrefresh, JCenter only). The jelly-shaped
// header drawing is left out; pulling and refreshing come from PullToRefreshLayout.
package uk.co.imallan.jellyrefresh;

import android.content.Context;
import android.util.AttributeSet;

public class JellyRefreshLayout extends PullToRefreshLayout {

    public JellyRefreshLayout(Context context) {
        super(context);
    }

    public JellyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JellyRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
