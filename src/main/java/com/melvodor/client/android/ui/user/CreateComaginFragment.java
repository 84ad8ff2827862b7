/*
 * Shows campaign entries fetched from MY_CAMPAIGN in a list and opens EventDetailAct when one is
 * tapped. initData takes the list from the PagingView, turns off further paging, attaches
 * MyAdapter in mode 2 and calls getData(2). The request sends the user token and the type, and its
 * success handler replaces mList and refreshes the adapter. Connection and business failures
 * install a refresh action that retries the request.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MyAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CampaignEntity;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.widget.PagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 创建的活动
 * ClassName: CreateComaginFragment 
 */
public class  CreateComaginFragment extends BaseFragment {
	/**
	 * Reassigned in initData to the list returned by PagingView, so that list, not the injected
	 * view, receives the adapter and the click listener.
	 */
	@ViewInject(id = R.id.listView) private ListView lv_comagin_list;
	private List<CampaignEntity> mList;
	private MyAdapter mAdapter;
	@ViewInject(id = R.id.pagingview)PagingView pagingview;

	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_space, container, false);
	}
	
	@Override
	protected void initEvent() {
	
		lv_comagin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//防止快速点击
				if(AppUtil.isFastClick()) return;
				
			// Position is used directly as an index into mList, since this list adds no header.
			// The detail screen receives flag, id, title and type in the bundle.
			CampaignEntity compaign = mList.get(position);
			Bundle bundle =new Bundle();
			bundle.putString("flag", compaign.getAuditFlag());
			   bundle.putString("id", compaign.getId());
               bundle.putString("title", compaign.getTitle());
               bundle.putString("type", compaign.typeName);
				startActivity(EventDetailAct.class, bundle);

				
			}
		});
		
	}

	@Override
	protected void initData() {
		lv_comagin_list= (ListView) pagingview.initTargetView();
		setRequestInit();
		// No further pages are requested; one call supplies the whole list.
		pagingview.setNoMore(true);
		mList = new ArrayList<>();
		mAdapter = new MyAdapter(getActivity(), mList);
		mAdapter.setMtype(2);
		lv_comagin_list.setAdapter(mAdapter);
		getData(2);
	}

	private void getData(final int index) {
		// Clears the loading state before the request starts, so no loading view stays up while
		// the request runs.
		setRequestSuccess();


		AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("type", index)
				.end();


		CommonHttp commonHttp = new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {


            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
				// The data field is decoded as a list. mList is emptied first, so a null or empty
				// result shows the no-data view with an empty message and the create icon.
				Type type = new TypeToken<List<CampaignEntity>>() {}.getType();
				List<CampaignEntity> list = new Gson().fromJson(
						resp.optString("data"), type);

				mList.clear();
				if (list == null) {
					LogUtil.i(TAG, "list is null");
					if (mList.size() <= 0) {
						pagingview.setNoMore(true);
						pagingview.setNoData("",
								R.drawable.create_icon);
					}
				} else {
                    mList.addAll(list);
                    // Passes the request type to the adapter before the refresh.
                    mAdapter.setData(index);
                    if (mList.size() <= 0) {
                        pagingview.setNoMore(true);
                        pagingview.setNoData("",
                                R.drawable.create_icon);
                    }
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onConnectError(Bundle data) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						// Each retry uses type 2, whatever index the failed call had.
						getData(2);
					}
				});
				super.onConnectError(data);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle data) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getData(2);
					}
				});
				super.onBusinessFail(resp, data);
			}
		});
		commonHttp.configMethod(CommonHttp.Method.GET).showDialog(false).sendRequest(Constant.MY_CAMPAIGN, params);
	}


}
