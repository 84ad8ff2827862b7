// Stand-in for com.ufo.dwrefresh.view.DWRefreshLayout (DWRefreshLayout library, not served): pull-down refresh and pull-up load-more around one content view.
package com.ufo.dwrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling content view. Dragging down while the content is at its top asks for a
 * refresh (a spinner shows at the top until setRefresh(false)); dragging up while it is at its
 * bottom asks for more, once per drag. Either can be locked.
 */
public class DWRefreshLayout extends FrameLayout {
    private final ProgressBar headView;
    private final float triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshLocked;
    private boolean loadMoreLocked;
    private boolean headHidden;
    private boolean refreshing;
    private boolean triggered;
    private float downY;

    public DWRefreshLayout(Context context) {
        this(context, null);
    }

    public DWRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
        headView = new ProgressBar(context);
        headView.setVisibility(GONE);
        addView(headView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefresh(boolean refreshing) {
        this.refreshing = refreshing;
        headView.setVisibility(refreshing && !headHidden ? VISIBLE : GONE);
        if (refreshing) {
            headView.bringToFront();
        }
    }

    public void lockRefresh(boolean lock) {
        refreshLocked = lock;
    }

    public void lockLoadMore(boolean lock) {
        loadMoreLocked = lock;
    }

    /**
     * Hides the refresh spinner for good.
     */
    public void hintHeadView() {
        headHidden = true;
        headView.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                triggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                float dy = ev.getY() - downY;
                if (!triggered && content != null && listener != null) {
                    if (dy > triggerDistance && !refreshLocked && !refreshing && !content.canScrollVertically(-1)) {
                        triggered = true;
                        setRefresh(true);
                        listener.onRefresh();
                    } else if (dy < -triggerDistance && !loadMoreLocked && !content.canScrollVertically(1)) {
                        triggered = true;
                        listener.onLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
