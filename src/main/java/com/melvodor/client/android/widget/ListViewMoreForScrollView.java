/*
 * A ListView meant to sit inside a ScrollView. It measures itself at full content height and keeps
 * a load-more footer that it switches between hidden, loading, text and failure states through
 * pullLoadMore. The onScroll method records the last visible position and whether rows overflow.
 * The onScrollStateChanged method calls loadNextPage when scrolling goes idle at the end while
 * pullLoadMore is set. All the footer methods dereference footerView, so addFooterView() must run
 * first.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.LogUtil;

public class ListViewMoreForScrollView extends ListView
        implements AbsListView.OnScrollListener{

    private View footerView = null;
    /**
     * Pixel height from footer_view_h, applied when the footer is shown; 0 collapses it.
     */
    private int mFooterHeight;

    /**
     * Last visible position from onScroll, compared with the adapter count, which includes the
     * footer once it is added.
     */
    private int mLastItem;
    private onLoadListener mListener;

    /**
     * When true, an idle scroll at the end calls loadNextPage.
     */
    private boolean pullLoadMore;

    public void setLoadListener(onLoadListener listener) {
        mListener = listener;
    }

    public ListViewMoreForScrollView(Context context) {
        super(context);
        init();
    }

    public ListViewMoreForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Only this constructor registers the view as its own scroll listener.
        setOnScrollListener(this);
    }

    private void init() {
        mFooterHeight = getResources().getDimensionPixelSize(
                R.dimen.footer_view_h);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter=getAdapter();
        LogUtil.e("View", pullLoadMore+"===log=============" + mListener);
        if(adapter!=null){
            LogUtil.e("View", mLastItem+"===log=============" + (adapter.getCount() - 1) + "=====" + scrollState);
            // For 20 rows the last index is 19, so the call needs mLastItem at 19 or more, idle
            // scrolling, pullLoadMore set and a listener.
            if (mLastItem >= adapter.getCount() - 1
                    && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && pullLoadMore
                    && mListener != null) {
                LogUtil.i("ListViewMore", "加载下一页数据...");
                mListener.loadNextPage();
            }
        }

    }
    boolean moreData;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 为了可以判断是否滑动到底部
        mLastItem = firstVisibleItem + visibleItemCount - 1;
        // True only when the adapter has more rows than are visible.
        if(totalItemCount>visibleItemCount){
            moreData=true;
        }else {
            moreData=false;
        }
        LogUtil.e("View","moreData======="+moreData);
    }

    public void addFooterView() {
        // Inflated with this list as parent for layout params but not attached, then added as a
        // footer whose text runs loadMoreListener before being collapsed.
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
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        // Height 0 keeps the footer as a row that takes no space.
        lp.height = 0;
        footerView.setLayoutParams(lp);
        pullLoadMore = false;
    }
    // 隐藏底部footerView
    public void hideFooterView2() {
        // Has the same effect as hideFooterView.
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = 0;
        footerView.setLayoutParams(lp);
        pullLoadMore = false;
    }

    // 加载更多的监听器
    private OnClickListener loadMoreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the spinner, which sets pullLoadMore, before requesting the current page.
            onLoadingMore();
            if(mListener!=null){
                mListener.loadCurrentPage();
            }
        }
    };

    public void onLoadingMore() {
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.VISIBLE);
        // The image's drawable must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) pb
                .getDrawable();
        animationDrawable.start();
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = mFooterHeight;
        footerView.setLayoutParams(lp);
        footerView.setOnClickListener(null);
        // Sets the flag so a later idle scroll at the end also calls loadNextPage.
        pullLoadMore = true;
    }

    public void onLoadingMore2() {
        ImageView pb = (ImageView) footerView.findViewById(R.id.load_more_circle);
        pb.setVisibility(View.GONE);
        TextView tv=(TextView) footerView.findViewById(R.id.tv_lv_load_more);
        tv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = mFooterHeight;
        footerView.setLayoutParams(lp);
        // Replaces the text's loadMoreListener with one that requests the next page.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.loadNextPage();
                }
            }
        });
        // Also sets the flag, so idle scrolling at the end and the text both request the next
        // page.
        pullLoadMore = true;
    }
    /**
     * Shows the retry text without the spinner and clears pullLoadMore; the text keeps its current
     * click listener.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置高度无限大，这样做相当于设置Scrollview不滚动，跟其他View层级高度一致，避免Scrollview嵌套出现冲突
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * The loadNextPage method is called on idle scroll at the end and by the onLoadingMore2 text,
     * while loadCurrentPage is called by the footer text's initial listener.
     */
    public static interface onLoadListener {
        // 加载下一页数据
        public void loadNextPage();

        // 加载前页数据
        public void loadCurrentPage();
    }

}
