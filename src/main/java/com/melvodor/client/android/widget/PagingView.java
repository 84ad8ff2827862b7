/*
 * Wraps a ListView with id listView in a vertical LinearLayout and adds load-more paging: when the
 * list stops scrolling with its last row in view, a footer spinner appears and
 * LoadingListener.onLoadData is called. isLoading blocks further requests until onLoadComplete
 * runs, and isNoMore blocks them until setNoMore(false). The setNoData methods replace the whole
 * content with a tip TextView tagged tips, which reset and onLoadComplete remove again.
 * initTargetView must be called after the list has been inflated into this layout and before
 * scrolling begins.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.DensityUtil;

/**
 * 可加载控件
 *
 *
 */
public class PagingView extends LinearLayout implements
		AbsListView.OnScrollListener {
	
	/**
	 * Set when a load request fires and cleared only by onLoadComplete, so one scroll stop cannot
	 * trigger two requests.
	 */
	private boolean isLoading ;// 是否在加载
	private View mFooterView;//底部控件
	/**
	 * True while the last row of the list is on screen, updated by onScroll.
	 */
	private boolean isok ;
	private LoadingListener listener;
	private ListView listView;
	private int firstVisibleItem;
	private int visibleItemCount;
	private Context context;
	
	private boolean isNoMore = false;

	@SuppressLint("NewApi")
	public PagingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setOrientation(VERTICAL);
	}
	

	/**
	 * Delegates with a defStyle of 0.
	 */
	public PagingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		this.setOrientation(VERTICAL);
	}
	
	public PagingView(Context context){
		this(context,null);
		this.context = context;
	}
	
	/**
	 * Inflates a fresh footer on each call and replaces mFooterView with it.
	 */
	public View getLoadView(){
		mFooterView = LayoutInflater.from(context)
				.inflate(R.layout.pulldown_footer, null); // 加载更多小菊花
		 
		return  mFooterView;
	}
	
	/**
	 * Each call appends another footer after the list, so it is meant to run once per view.
	 */
	public AbsListView initTargetView(){
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		addView(getLoadView());
		mFooterView.setVisibility(View.GONE);
		return listView;
	}
	public AbsListView initTargetView(int height,int res){
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		// The divider height is given in dp; a res of 0 keeps the list's current background.
		listView.setDividerHeight(DensityUtil.dip2px(getContext(), height));
		if(res != 0){
			listView.setBackgroundResource(res);
		}
		
		addView(getLoadView());
		mFooterView.setVisibility(View.GONE);
		return listView;
	}
	
	/**
	 * Switches to the empty state: hides every child, including the list and footer, stops further
	 * paging and shows a tip with the given text. If a view tagged tips already exists it is made
	 * visible again and the newly built one is not added.
	 */
	public void setNoData(int resId){
		TextView tipText = getTipsView();
		tipText.setText(resId);
		setNoMore(true);
		int len = getChildCount();
		for(int i=0;i<len;i++){
			getChildAt(i).setVisibility(View.GONE);
		}
		View v = findViewWithTag("tips");
		if(v == null){
			addView(tipText);
		}else{
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same empty state, also setting the text colour from the color resource and placing drawable
	 * res above the text when it is non-zero.
	 */
	public void setNoData(String text,int res,int color){
		TextView tipText = getTipsView();
		tipText.setText(text);
		tipText.setTextColor(getContext().getResources().getColor(color));
		if(res !=0){
			tipText.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
		}
		setNoMore(true);
		int len = getChildCount();
		for(int i=0;i<len;i++){
			getChildAt(i).setVisibility(View.GONE);
		}
		View v = findViewWithTag("tips");
		if(v == null){
			addView(tipText);
		}else{
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same empty state with an optional top drawable and the default black text.
	 */
	public void setNoData(String text,int res){
		TextView tipText = getTipsView();
		tipText.setText(text);
		if(res !=0){
			tipText.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
		}
		setNoMore(true);
		int len = getChildCount();
		for(int i=0;i<len;i++){
			getChildAt(i).setVisibility(View.GONE);
		}
		View v = findViewWithTag("tips");
		if(v == null){
			addView(tipText);
		}else{
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes the tip view but leaves the other children hidden and isNoMore unchanged.
	 */
	public void reset(){
		View v = findViewWithTag("tips");
		if(v!=null){
			removeView(v);
		}
	}
	
	
	private TextView  getTipsView(){
		TextView tipText = new TextView(this.getContext());
		tipText.setTag("tips");
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Side and bottom margins are 15 raw pixels; the top margin is one fifth of the second
		// value returned by DensityUtil.parserInfo.
		lp.setMargins(15, (DensityUtil.parserInfo(getContext())[1]/5), 15, 15);
		lp.gravity = Gravity.CENTER;
		tipText.setLayoutParams(lp);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipText.setTextColor(getContext().getResources().getColor(android.R.color.black));
		return tipText;
	}
	
	
	/**
	 * 完成加载事件
	 */
	public void onLoadComplete() {
		// Clears any tip and shows the list again; the footer is hidden only when a load was in
		// progress.
		reset();
		listView.setVisibility(View.VISIBLE);
		if (isLoading == true) {
			mFooterView.setVisibility(View.GONE);
			isLoading = false;
		}
	}

	/**
	 * 设置没有更多
	 * 
	 */
	public void setNoMore(boolean flag) {
		isNoMore = flag;
	}

	public  void setOnLoadListener(LoadingListener l){
		this.listener = l;
	}
	
	public interface LoadingListener {
		   void onLoadData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four conditions must hold: the list has come to rest, its last row is visible, no
		// load is pending and more data is expected.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isok
				&& !isLoading && !isNoMore) {// 能滚动，空闲状态
			// The flag is set before calling the listener so another idle event during onLoadData
			// does not fire a second request.
			isLoading = true;
			 if(mFooterView!=null){
				 mFooterView.setVisibility(View.VISIBLE);
			 }
			 
			if(listener!=null){
				listener.onLoadData();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// 滚动到列表底部
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isok = true;
		} else {
			isok = false;
		}
	}

}
