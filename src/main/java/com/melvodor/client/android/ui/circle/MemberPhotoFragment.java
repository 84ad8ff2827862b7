/*
 * Shows one member's album as a vertical timeline of dated entries, each with a grid of
 * thumbnails, fetched from the server 20 entries per page. setData stores the member id and
 * requests the page held in index, and the load-more listener raises index and requests again
 * while fewer entries are held than total_count. The success handler clears mList on page 0 or
 * appends to it, then switches load-more and the empty view and redraws. Both failure handlers
 * step index back so the same page is asked for next time. mList is created in initData and the
 * success handler writes into it, so initData has to have run before a response arrives.
 */
package com.melvodor.client.android.ui.circle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MemberAlbum;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.RefreshRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 
 * 个人主页：个人相册
 */
public class MemberPhotoFragment extends BaseFragment {
	/**
	 * Activity captured in onAttach, used as the context for the layout manager and for every
	 * album request.
	 */
	private Activity mAct;
	
	@ViewInject(id = R.id.photo_list)
	private RefreshRecyclerView photo_list;
	@ViewInject(id = R.id.photo_list_empty)
	private ViewGroup photo_list_empty;
	/**
	 * The adapter keeps this same list by reference, so the success handler changes it in place
	 * rather than replacing it, and the rows follow without a new adapter.
	 */
	private List<MemberAlbum> mList;
	private PhotoAdapter mAdapter;
	/**
	 * The server's totalCount from the latest page, compared with the number of entries held to
	 * decide whether another page exists.
	 */
	private int total_count;
	/**
	 * Zero-based page number sent as pageNo; it starts at 0, goes up on load-more and comes back
	 * down when a request fails.
	 */
	private int index;
	private String id;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mAct = activity;
	}
	
	/**
	 * index is not reset here, so the request asks for whatever page index currently holds.
	 */
	public void setData(String id){
		this.id = id;
		getMemberAlbum();
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_member_photo2, container, false); 
	}

	@Override
	protected void initData() {
		mList = new ArrayList<MemberAlbum>();
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    	// Load-more is switched on before any data arrives; the first success turns it off if the
    	// first page already covers totalCount.
    	photo_list.setLayoutManager(new LinearLayoutManager(mAct));
    	photo_list.setLoadMoreEnable(true);
        photo_list.setFooterResource(R.layout.foot_view);
		mAdapter = new PhotoAdapter(mList);
        photo_list.setAdapter(mAdapter);
	}
	
	/**
	 * The three values are packed by RequestParamsUtil into a single "params" field and posted
	 * with no toast and no progress dialog.
	 */
	private void getMemberAlbum(){
		AjaxParams params = new AjaxParams();
		Map<String,String> map = new HashMap<String, String>();
		map.put("pageNo", ""+index);
		map.put("pageSize", "20");
		map.put("member_id", id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(mAct , new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject obj = resp.optJSONObject("data");
				// With totalCount 45, pages 0 and 1 give 40 entries, so load-more stays on; page 2
				// brings the count to 45 and turns it off.
				total_count = obj.optInt("totalCount");
				Type listType = new TypeToken<List<MemberAlbum>>() {}.getType();
				List<MemberAlbum> list = (List<MemberAlbum>) new Gson().fromJson(obj.optString("data"), listType);
				// Page 0 replaces everything held, and any later page is appended after the
				// entries already shown.
				if(index==0){
					mList.clear();
				}
				mList.addAll(list);
				if (mList.size()<total_count) {
					photo_list.setLoadMoreEnable(true);
				}else{
					photo_list.setLoadMoreEnable(false);
				}
				if(mList.size() > 0){
					photo_list_empty.setVisibility(View.GONE);
	    		}else{
	    			photo_list_empty.setVisibility(View.VISIBLE);
	    		}
				photo_list.notifyData();
			}
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// Undoes the increment made by the load-more listener, so the next scroll asks for
				// the failed page again; page 0 is left as it is.
				if (index > 0) {
					index--;
				}
				super.onBusinessFail(resp, extras);
			}
			@Override
			public void onConnectError(Bundle extras) {
				if (index > 0) {
					index--;
				}
				super.onConnectError(extras);
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.CIRCLE_MEMBER_ALBUM, params);		
	}

	@Override
	protected void initEvent() {
		photo_list.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
			
			@Override
			public void loadMoreListener() {
				// The adapter counts the same mList, so this is the number of entries already
				// loaded.
				int size = mAdapter.getItemCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				}else{
					index++;
					getMemberAlbum();
				}
			}
		});
	}
	
	/**
	 * One row per album entry: its date, a timeline marker, and a grid of that entry's images.
	 */
	public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>{
		private List<MemberAlbum> dataList;
		
        public class PhotoViewHolder extends RecyclerView.ViewHolder{
        	private TextView photo_time;
        	private View line_top;
        	private ImageView line_icon;
        	private GridView img_root;
        	
            public PhotoViewHolder(View itemView) {
                super(itemView);
                photo_time = (TextView) itemView.findViewById(R.id.photo_time);
                line_top = itemView.findViewById(R.id.line_top);
                line_icon = (ImageView) itemView.findViewById(R.id.line_icon);
                img_root = (GridView) itemView.findViewById(R.id.item_imgs);
            }
        }

		public PhotoAdapter(List<MemberAlbum> dataList){
            this.dataList=dataList;
        }
		
		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item,parent,false));
		}

		@Override
		public void onBindViewHolder(PhotoViewHolder holder, int position) {
			//记录时间
			holder.photo_time.setText(dataList.get(position).getCreate_date());
			// Only the first row hides the upper connector and uses the start icon, so the
			// timeline begins at the newest entry shown.
			if (position==0) {
				holder.line_top.setVisibility(View.INVISIBLE);
				holder.line_icon.setImageDrawable(getResources().getDrawable(R.drawable.group_member_photo_ico_circlestart));
			}else{
				holder.line_top.setVisibility(View.VISIBLE);
				holder.line_icon.setImageDrawable(getResources().getDrawable(R.drawable.group_member_photo_ico_circleprocess));
			}
			
			// Thumbnails and full images are parallel comma-separated lists: "a.jpg,b.jpg" gives
			// two grid cells, each prefixed with Config.IMG_URL_PRE, and tapping cell 1 opens the
			// full image at index 1.
			if (StringUtil.isNotEmpty(dataList.get(position).getImgs_thumbnails())) {
				String[] mImgs = dataList.get(position).getImgs_thumbnails().split(",");
				String[] mImgs2 = dataList.get(position).getImgs().split(",");
				// A string made only of commas splits to an empty array, which clears the grid
				// adapter.
				if(mImgs.length > 0){
					holder.img_root.setVisibility(View.VISIBLE);
					List<String> mList = new ArrayList<String>();
					final List<String> mList2 = new ArrayList<String>();
					mList.clear();
					mList2.clear();
					for (int i = 0; i < mImgs.length; i++) {
						mList.add(Config.IMG_URL_PRE + mImgs[i]);
						mList2.add(Config.IMG_URL_PRE + mImgs2[i]);
					}
					// A new grid adapter is built on every bind because the row view is recycled
					// and may have shown another entry's images.
					FeedImageGridAdapter mAdapter = new FeedImageGridAdapter(getContext(),R.layout.image_grid_item,mList,true,3);
					holder.img_root.setAdapter(mAdapter);
					holder.img_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			            	if(!AppUtil.isFastClick()){
			            		String[] newlist = new String[mList2.size()];
			            		for (int i = 0; i < mList2.size(); i++) {
			            			newlist[i] = mList2.get(i);
								}
			            		new ImageScrollDialog(getContext(), newlist, position).show();
			            	}
			            }
			        });
				}else{
					// The adapter is cleared so a recycled row does not keep images from the entry
					// it showed before.
					holder.img_root.setAdapter(null);
				}
			}else{
				holder.img_root.setAdapter(null);
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 when the list is null or empty, otherwise its size.
			return (dataList!=null && dataList.size()!=0) ? dataList.size() : 0;
		}
	}
}
