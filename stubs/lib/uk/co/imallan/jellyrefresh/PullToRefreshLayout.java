// Stand-in for JellyRefreshLayout's PullToRefreshLayout (uk.co.imallan:jellyrefresh, JCenter
// only): wraps one content child; pulling it down from the top past a threshold starts a refresh
// and calls the listener. A header holding the loading view shows while refreshing.
package uk.co.imallan.jellyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int HEADER_HEIGHT_DP = 56;
    private static final int TRIGGER_HEIGHT_DP = 60;
    private static final int PULL_HEIGHT_DP = 100;

    private final FrameLayout header;
    private final int touchSlop;
    private PullToRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private float pulled;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new FrameLayout(context);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(HEADER_HEIGHT_DP), Gravity.TOP));
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    /** The view shown in the header while refreshing. */
    public void setLoadingView(View view) {
        header.removeAllViews();
        header.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** true shows the refreshing header without calling the listener; false hides it. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        offsetContent(refreshing ? dp(HEADER_HEIGHT_DP) : 0);
    }

    /** Starts a refresh as a pull past the threshold does. */
    public void refresh() {
        if (refreshing) {
            return;
        }
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return !refreshing && ev.getY() - downY > touchSlop && !contentCanScrollUp();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    pulled = Math.max(0, Math.min((ev.getY() - downY) / 2, dp(PULL_HEIGHT_DP)));
                    offsetContent(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= dp(TRIGGER_HEIGHT_DP)) {
                        refresh();
                    } else {
                        offsetContent(0);
                    }
                }
                pulled = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void offsetContent(float offset) {
        header.setVisibility(offset > 0 ? VISIBLE : GONE);
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private boolean contentCanScrollUp() {
        View content = getContent();
        return content != null && content.canScrollVertically(-1);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
