// Stand-in for the unserved library MaterialRefreshLayout (com.cjj): wraps one content view; pulling down past a
// threshold while the content is at its top calls onRefresh, pulling up at its bottom (load more on) calls
// onRefreshLoadMore; a spinner shows until finishRefresh / finishRefreshLoadMore.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final float trigger;
    private final ProgressBar progressBar;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downX;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 60 * getResources().getDisplayMetrics().density;
        // A plain ProgressBar, added on first use by showProgress, stands in for the library's
        // animated wave header and circle footer.
        progressBar = new ProgressBar(context);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        showProgress();
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        showProgress();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && direction(ev) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float distance = Math.abs(ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (content != null) {
                    content.setTranslationY(direction(ev) * Math.min(distance / 2, trigger));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                int direction = direction(ev);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction != 0 && distance >= trigger) {
                    if (direction > 0) {
                        refreshing = true;
                        showProgress();
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        loadingMore = true;
                        showProgress();
                        if (listener != null) {
                            listener.onRefreshLoadMore(this);
                        }
                    }
                }
                break;
        }
        return true;
    }

    // 1: a pull down that may refresh, -1: a pull up that may load more, 0: neither (scrolls the content instead)
    private int direction(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return 0;
        }
        View content = getChildAt(0);
        if (dy > 0 && !refreshing && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < 0 && loadMore && !loadingMore && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    private void showProgress() {
        if (progressBar.getParent() == null) {
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        ((LayoutParams) progressBar.getLayoutParams()).gravity =
                Gravity.CENTER_HORIZONTAL | (refreshing ? Gravity.TOP : Gravity.BOTTOM);
        progressBar.setVisibility(refreshing || loadingMore ? VISIBLE : GONE);
        progressBar.requestLayout();
    }
}
