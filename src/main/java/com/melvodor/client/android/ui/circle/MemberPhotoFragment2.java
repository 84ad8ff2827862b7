/*
 * Fills a list with 20 generated text rows and, on each load-more, appends 10 more after a
 * two-second delay, without any network request. initView finds the RefreshRecyclerView, builds
 * the data, then creates an adapter that shares the same dataList reference. The delayed runnable
 * adds to that shared list and asks the view to redraw. Only each WeiBo's name is displayed.
 */
package com.melvodor.client.android.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 个人主页：个人相册
 */
public class MemberPhotoFragment2 extends BaseFragment {
    private List<WeiBo> dataList;
    /**
     * A Handler made without a Looper is tied to the thread that constructs the fragment, so the
     * delayed append runs on that thread.
     */
    private Handler handler=new Handler();
    private RefreshRecyclerView mRecyclerView;
    private MyAdapter myAdapter;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_member_photo_test, container, false); 
		mRecyclerView=(RefreshRecyclerView)view.findViewById(R.id.recyclerview_weibo);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Must come after mRecyclerView is found, since initWeiBoList calls notifyData on it, and
        // before the adapter is made so the adapter gets the filled list.
        initWeiBoList();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setLoadMoreEnable(true);
        mRecyclerView.setFooterResource(R.layout.foot_view);
        myAdapter = new MyAdapter(dataList);
        mRecyclerView.setAdapter(myAdapter);
		return view;
	}

	private void initWeiBoList() {
        dataList = new ArrayList<WeiBo>();
        for (int i = 0; i <20 ; i++) {
            WeiBo weibo = new WeiBo();
            weibo.name = "数据"+i;
            dataList.add(weibo);
        }
        mRecyclerView.notifyData();
    }

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		mRecyclerView.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
			
			@Override
			public void loadMoreListener() {
				// Each load-more trigger schedules its own append, so two triggers within two
				// seconds add 20 rows; every batch reuses the names "更多数据0" to "更多数据9".
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						for (int i = 0; i < 10; i++) {
		                    WeiBo w = new WeiBo();
		                    w.name = "更多数据"+i;
		                    dataList.add(w);
		                }
						mRecyclerView.notifyData();
					}
				}, 2000);
			}
		});
	}
	
	/**
	 * Holds the fragment's list by reference, so rows appended later by the runnable show after
	 * notifyData.
	 */
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
		private List<WeiBo> dataList;
		
        public class MyViewHolder extends RecyclerView.ViewHolder{
        	private TextView tv;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv = (TextView)itemView.findViewById(R.id.text1);
            }

        }

		public MyAdapter(List<WeiBo> dataList){
            this.dataList=dataList;

        }

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibo,parent,false));
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			holder.tv.setText(dataList.get(position).name);
		}

		@Override
		public int getItemCount() {
			return (dataList!=null && dataList.size()!=0) ? dataList.size() : 0;
		}
	}
	
	/**
	 * Only name is filled and shown; the outer class reads the private field directly because
	 * nested classes share private access.
	 */
	public class WeiBo{
		private String name;//创建人姓名
		private String content;//内容
		private String time;//记录时间
	}
}
