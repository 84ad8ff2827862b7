/*
 * Lists the campaigns the user has taken part in and opens the event detail for a tapped entry.
 * initData takes the list from the PagingView, binds MyCompaignAdapter to mList, turns paging off
 * and loads once with getData(1). Each response replaces the whole of mList. Connection failures
 * and business failures both show the base failure state, whose refresh resets the request state
 * and calls getData(1) again.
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
import com.melvodor.client.android.adapter.MyCompaignAdapter;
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
 * 类描述：个人活动参与页面
 */
public class MyComaginFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    @ViewInject(id = R.id.pagingview)
    PagingView pagingview;

    @ViewInject(id = R.id.listView)
    private ListView lv_comagin_list;

    private MyCompaignAdapter mAdapter;

    private List<CampaignEntity> mList;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_space, container,
                false);
    }

    @Override
    protected void initData() {
        setRequestInit();
        // Paging is switched off, so the single request fills the whole list.
        pagingview.setNoMore(true);
        // Replaces the injected ListView with the list the PagingView creates, so the adapter and
        // click listener attach to the list held in the PagingView.
        lv_comagin_list = (ListView) pagingview.initTargetView();
        // mList is created here and shared with the adapter, so it must exist before any request
        // reply arrives.
        mList = new ArrayList<CampaignEntity>();
        mAdapter = new MyCompaignAdapter(getActivity(), mList);
        mAdapter.setMtype(1);
        lv_comagin_list.setAdapter(mAdapter);
        lv_comagin_list.setOnItemClickListener(this);
        getData(1);
    }

    /**
     * 获取个人活动参与列表信息
     */
    private void getData(final int index) {
        setRequestSuccess();
        // The token and the index are sent, with index as the type parameter. Every call in this
        // class passes 1.
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("type", index)
                .end();

        new CommonHttp(getActivity(),
                new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        Type listType = new TypeToken<List<CampaignEntity>>() {
                        }.getType();
                        // The data field is parsed as a JSON array of CampaignEntity. An absent or
                        // empty field gives null.
                        List<CampaignEntity> list = new Gson().fromJson(
                                resp.optString("data"), listType);
                        // mList is cleared before both branches, so a null parse leaves an empty
                        // list with the no-data picture.
                        mList.clear();
                        if (list == null) {
                            LogUtil.i(TAG, "list is null");
                            if (mList.size() <= 0) {
                                pagingview.setNoMore(true);
                                pagingview.setNoData("", R.drawable.compagin_icon);
                            }
                        } else {
                            mList.addAll(list);
                            LogUtil.e(TAG, index + "============"
                                    + mList.size());
                            mAdapter.setData(index);

                            // An empty array from the server shows the same no-data picture as a
                            // null parse.
                            if (mList.size() <= 0) {
                                pagingview.setNoMore(true);
                                pagingview.setNoData("", R.drawable.compagin_icon);
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onConnectError(Bundle extras) {
                        // A connection error offers a retry that resets the request state and
                        // reloads type 1.
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                getData(1);
                            }
                        });
                        super.onConnectError(extras);
                    }

                    @Override
                    public void onBusinessFail(JSONObject resp, Bundle extras) {
                        // A business failure offers the same retry as a connection error.
                        setRequestFailure(new RefreshListener() {
                            @Override
                            public void onRefresh() {
                                setRequestInit();
                                getData(1);
                            }
                        });
                        super.onBusinessFail(resp, extras);
                    }
                })
                .configMethod(CommonHttp.Method.GET)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.MY_CAMPAIGN, params);
    }

    /**
     * Re-applies the no-data state when mList is empty. It sends no request and leaves a non-empty
     * list untouched.
     */
    public void refreshData() {
        if (mList.size() <= 0) {
            pagingview.setNoMore(true);
            pagingview.setNoData("", R.drawable.compagin_icon);
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps that AppUtil.isFastClick reports as too quick are ignored.
        if (!AppUtil.isFastClick()) {
            CampaignEntity compaign = mList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", compaign.getId());
            bundle.putString("title", compaign.getTitle());
            bundle.putString("type", compaign.getTypeName());
            // The tapped campaign's id, title and type name go to EventDetailAct in a Bundle.
            startActivity(EventDetailAct.class, bundle);
        }
    }
}
