/*
 * A ListView that keeps a load-more footer and asks an onLoadListener for pages. The
 * addFooterView() method inflates and collapses the footer, and the footer-state methods switch
 * its spinner, text, bottom layout and height while setting pullLoadMore. The onScroll method
 * records the last visible position and whether rows overflow the screen, and onScrollStateChanged
 * calls loadNextPage when scrolling goes idle at the end with pullLoadMore set. Touch moves reveal
 * the bottom layout when the list is overscrolled at its end, and vertical overscroll is capped at
 * a density-scaled distance. The footer methods dereference footerView, so addFooterView() must
 * run before them.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class ListViewMore extends ListView
        implements AbsListView.OnScrollListener {

    /**
     * Base overscroll limit that init multiplies by screen density, so at density 2.0 the vertical
     * bounce is capped at 400 px.
     */
    private int MAX_Y=200;

    private View footerView = null;
    /**
     * Pixel height from footer_view_h; the footer-state methods set the footer's height to this to
     * show it, or to 0 to collapse it.
     */
    private int mFooterHeight;

    /**
     * Position of the last visible row, written in onScroll and compared with
     * getAdapter().getCount() - 1; once a footer is added, ListView.getAdapter() returns a wrapper
     * whose count includes it.
     */
    private int mLastItem;
    private onLoadListener mListener;

    private Context mContext;

    private int mMaxYOverscrllDistance;
    /**
     * Bottom layout inside the footer, looked up again by the hide and loading methods; touch
     * handling reads it, so a footer must be added before touches arrive.
     */
    ViewGroup buttom_view_layout;

    /**
     * Gates loadNextPage on idle scroll and stops a drag from revealing the bottom layout.
     */
    private boolean pullLoadMore;

    // 设置加载监听器，用于在外部实现数据的加载
    public void setLoadListener(onLoadListener listener) {
        mListener = listener;
    }

    public ListViewMore(Context context) {
        super(context);
        init();
    }

    public ListViewMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Only this constructor registers the view as its own scroll listener, which is what keeps
        // mLastItem and moreData updated.
        setOnScrollListener(this);
    }

    private void init() {
        mFooterHeight = getResources().getDimensionPixelSize(
                R.dimen.footer_view_h);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float psyDesity = metrics.density;
        mMaxYOverscrllDistance = (int) (psyDesity*MAX_Y);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter=getAdapter();
        if (adapter != null) {
            // For 20 rows the last index is 19, so the call fires only once scrolling is idle with
            // mLastItem at 19 or more, pullLoadMore set and a listener present.
            if (mLastItem >= adapter.getCount() - 1
                    && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && pullLoadMore
                    && mListener != null) {
                LogUtil.i("ListViewMore", "加载下一页数据...");
                mListener.loadNextPage();
            }
        }
    }
    /**
     * Set by onOverScrolled and cleared on every onScroll, so it is true only if an overscroll
     * came after the latest scroll callback.
     */
    boolean overScrolled=false;
    boolean moreData=false;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 为了可以判断是否滑动到底部
        mLastItem = firstVisibleItem + visibleItemCount - 1;
        overScrolled=false;
        // With 10 rows and 6 visible this is true; with 5 and 5 it is false, so a list that fits
        // the screen never reveals the bottom layout on drag.
        if(totalItemCount>visibleItemCount){
            moreData=true;
        }else {
            moreData=false;
        }
    }
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        overScrolled=true;
    }

    public void addFooterView() {
        // Inflated with this list as parent for layout params but not attached, then added as a
        // footer whose text runs loadMoreListener.
        footerView = LayoutInflater.from(getContext()).inflate(
                R.layout.foot_view, this, false);
        addFooterView(footerView);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setOnClickListener(loadMoreListener);
        // 隐藏底部footerView
        hideFooterView();
    }

    // 隐藏底部footerView
    public void hideFooterView() {
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.GONE);
        buttom_view_layout = (ViewGroup) footerView.findViewById(R.id.buttom_view_layout);
        buttom_view_layout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        // The footer stays a list row but takes no space.
        lp.height = 0;
        footerView.setLayoutParams(lp);
        pullLoadMore = false;
    }

    /**
     * Y of the previous touch event, with 0 meaning no reference; each move overwrites it so moveY
     * is the change since the last event.
     */
    private float y;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        commOnTouchEvent(ev);
        // The tracking runs before super, so the list still scrolls and the return value comes
        // from super.
        return super.onTouchEvent(ev);
    }

    public void commOnTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                y = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                y = 0;
                buttom_view_layout.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_MOVE:

                float py = y;
                // A move with no reference Y uses its own Y, giving moveY 0, which isNeedMove
                // rejects.
                if (y == 0) {
                    py = ev.getY();
                }
                float sy = ev.getY();
                // Positive when the finger moves up: from 500 to 480 gives 20.
                int moveY = (int) (py - sy);

                y = sy;
                // Shows the bottom layout only when an upward overscroll at the end happens, no
                // load is armed, rows overflow the screen and the last row is visible.
                if (getAdapter() != null
                        && isNeedMove(moveY)
                        && !pullLoadMore
                        && moreData
                        && mLastItem >= getAdapter().getCount() - 1
                        ){
                    buttom_view_layout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public boolean isNeedMove(float deltaY) {
        // Needs an overscroll since the last onScroll and at least one child; then either the last
        // position is visible with a positive delta or the first is visible with a negative one.
        return overScrolled
                && getChildCount() > 0
                && ((getLastVisiblePosition() == getCount() - 1 && deltaY > 0)
                || (getFirstVisiblePosition() == 0 && deltaY < 0));
    }

    // 隐藏底部footerView

    public void hideFooterView2() {
        // Same collapse as hideFooterView, and it also clears any click listener on the footer
        // root.
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.GONE);
        buttom_view_layout = (ViewGroup) footerView.findViewById(R.id.buttom_view_layout);
        buttom_view_layout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = 0;
        footerView.setLayoutParams(lp);
        footerView.setOnClickListener(null);
        pullLoadMore = false;
    }

    // 隐藏底部footerView

    public void hideFooterView3() {
        // Like hideFooterView2, but first paints the bottom layout white.
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.GONE);
        buttom_view_layout = (ViewGroup) footerView.findViewById(R.id.buttom_view_layout);
        buttom_view_layout.setBackgroundColor(getResources().getColor(R.color.white));
        buttom_view_layout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = 0;
        footerView.setLayoutParams(lp);
        footerView.setOnClickListener(null);
        pullLoadMore = false;
    }

    // 加载更多的监听器
    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to the spinner state, which sets pullLoadMore, before asking the listener
            // for the current page.
            onLoadingMore();
            if(mListener!=null){
                mListener.loadCurrentPage();
            }
        }
    };

    public void onLoadingMore() {
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.VISIBLE);
        // The cast needs the image's drawable to be an AnimationDrawable, otherwise it throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) pb
                .getDrawable();
        animationDrawable.start();
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.GONE);
        buttom_view_layout = (ViewGroup) footerView.findViewById(R.id.buttom_view_layout);
        buttom_view_layout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = mFooterHeight;
        footerView.setLayoutParams(lp);
        footerView.setOnClickListener(null);
        // Sets the flag, so the next idle scroll at the end also calls loadNextPage.
        pullLoadMore = true;
    }


    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // 限制纵向最大回弹距离
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, mMaxYOverscrllDistance, isTouchEvent);
    }

    public void setLoadState(boolean b) {
        this.pullLoadMore = b;
        // True clears the bottom layout's padding and calls setSelection with count + 1, which
        // needs a non-null adapter; false shifts its content up by mFooterHeight through negative
        // top padding.
        if (pullLoadMore) {
            buttom_view_layout.setPadding(0, 0, 0, 0);
            setSelection(getAdapter().getCount() + 1);
        } else {
            buttom_view_layout.setPadding(0, -mFooterHeight, 0, 0);
        }

    }

    public void onLoadingMore2() {
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = mFooterHeight;
        footerView.setLayoutParams(lp);
        footerView.setOnClickListener(null);
        // Replaces the text's loadMoreListener; a click requests the next page unless
        // AppUtil.isLongFastClick() returns true.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtil.isLongFastClick()){
                    if(mListener!=null){
                        mListener.loadNextPage();
                    }
                }
            }
        });
        // Cleared, so only the text click, not idle scrolling, loads the next page.
        pullLoadMore = false;

    }
    /**
     * Shows the text without the spinner and keeps the text's current click listener,
     * loadMoreListener or the one set by onLoadingMore2.
     */
    public void onLoadingFail() {
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = mFooterHeight;
        footerView.setLayoutParams(lp);
        pullLoadMore = false;
    }

    /**
     * The loadNextPage method is called on idle scroll at the end and by the onLoadingMore2 text,
     * while loadCurrentPage is called by the text's initial listener.
     */
    public static interface onLoadListener {
        // 加载下一页数据
        public void loadNextPage();
        // 加载前页数据
        public void loadCurrentPage();
    }

    public boolean isHasMoreData() {
        // Reflects the latest onScroll call only.
        return moreData;
    }
}
