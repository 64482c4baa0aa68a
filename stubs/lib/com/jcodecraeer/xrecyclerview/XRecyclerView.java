// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, JCenter only): a RecyclerView with
// pull-to-refresh and load-more callbacks. The adapter is used as given (no header/footer rows).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Distance in dp a pull from the top must cover to start a refresh. */
    private static final int PULL_TRIGGER_DP = 60;

    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private float mDownY;
    private boolean mDownAtTop;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** Starts a refresh as a pull from the top would. */
    public void refresh() {
        if (pullRefreshEnabled && mLoadingListener != null) {
            isRefreshing = true;
            mLoadingListener.onRefresh();
        }
    }

    /**
     * In this stub this only clears the flag, as does loadMoreComplete; in the library they also
     * hide the refresh header and the load-more footer.
     */
    public void refreshComplete() {
        isRefreshing = false;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
    }

    /**
     * A pull is judged only from where the finger went down and where it was released, and nothing
     * is drawn meanwhile, whereas the library's refresh header follows the finger and shows how
     * far the pull has gone.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mDownAtTop = !canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_UP:
                float trigger = PULL_TRIGGER_DP * getResources().getDisplayMetrics().density;
                if (mDownAtTop && !isRefreshing && !canScrollVertically(-1)
                        && ev.getRawY() - mDownY >= trigger) {
                    refresh();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** When scrolling stops with the last item shown, asks the listener for the next page. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled
                || isLoadingData || isRefreshing || layoutManager == null) {
            return;
        }
        int childCount = layoutManager.getChildCount();
        int itemCount = layoutManager.getItemCount();
        if (childCount == 0) {
            return;
        }
        View last = layoutManager.getChildAt(childCount - 1);
        int lastVisible = last == null ? NO_POSITION : getChildAdapterPosition(last);
        if (lastVisible >= itemCount - 1 && itemCount > childCount) {
            isLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }
}
