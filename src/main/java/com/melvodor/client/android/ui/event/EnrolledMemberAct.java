/*
 * Shows the members of an activity, identified by the "id" intent extra, in a pull-to-refresh
 * list, and opens a member's page when a row is tapped. initData builds the avatar image options,
 * binds MemberAdapter to mList and fires the first requestData. Each non-empty response refills
 * mList in place and notifies the adapter, and then a second check picks which of the list and the
 * placeholder text is visible. A failed request installs a retry listener that calls requestData
 * again. Pulling down to refresh goes through the same method.
 */
package com.melvodor.client.android.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MemberListEntity;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Both setRefreshData and the retry listeners call back into this screen, so one request path
 * serves the first load, pull-to-refresh and retry.
 */
public class EnrolledMemberAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(id = R.id.member_gv)
    ListViewMore member_gv;
    /**
     * The same instance is handed to MemberAdapter and is only cleared and refilled, never
     * reassigned.
     */
    List<MemberListEntity> mList = new ArrayList<>();
    MemberAdapter adapter;
    @ViewInject(id = R.id.nodata)
    TextView nodata;
    /**
     * Activity id from the launching intent, sent as activity_id with every member request.
     */
    String id;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    @Override
    protected void initEvent() {
        member_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Taps for which AppUtil.isFastClick returns true are ignored, and the tap
                // position arg2 is used directly as the index into mList.
                if (!AppUtil.isFastClick()) {
                    MemberListEntity bean = mList.get(arg2);
                    Intent in = new Intent(EnrolledMemberAct.this, MemberCenterActV2.class);
                    in.putExtra("id", bean.getMember_id());
                    startActivity(in);
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_member);
    }

    @Override
    protected void initData() {
        setRequestInit();
        id = getIntent().getStringExtra("id");

        initLeftIv();
        initTextTitle("签到成员");
        // The avatar corner radius reuses the title tab height dimension, in pixels.
        int bitmap_radius = getResources().getDimensionPixelSize(R.dimen.title_tab_height);
        dio = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(bitmap_radius))//是否设置为圆角，弧度为多少
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageOnLoading(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .build();
        // dio is assigned above, before the adapter is attached, because convert reads it for
        // every row.
        adapter = new MemberAdapter(this, R.layout.item_member, mList);
        member_gv.addFooterView();
        member_gv.setAdapter(adapter);
        ViewHelper.setRefreshData(refresh_layout, this);
        requestData(true);
    }

    /**
     * Wraps activity_id with RequestParamsUtil.getHttpParamsV2 under a single "params" key and
     * POSTs it to SIGN_MEMBER without a progress dialog; every handler first stops the refresh
     * spinner.
     */
    void requestData(final boolean flag) {
        Map<String, Object> map = new HashMap<>();
        map.put("activity_id", id);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                // Retrying re-sends the same request with the same activity id.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();

                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // MemberListEntity objects rather than plain maps.
                Type listType = new TypeToken<List<MemberListEntity>>() {
                }.getType();
                // A missing "data" field makes optString return an empty string, and Gson returns
                // null for that, which the null check below handles.
                List<MemberListEntity> list = new Gson().fromJson(resp.optString("data"), listType);


                member_gv.hideFooterView2();
                // An empty or null result shows the placeholder but does not clear mList, so the
                // check below still decides from the rows already held.
                if (list == null || list.isEmpty()) {
                    //没数据
                    nodata.setVisibility(View.VISIBLE);
                    nodata.setText("暂无报名成员");
                    member_gv.setVisibility(View.GONE);


                } else {
                    mList.clear();
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();

                }

                // With rows, the placeholder is hidden and the refresh layout shown. With none,
                // the whole refresh layout is hidden as well as the list.
                if (mList.size() <= 0) {
                    nodata.setVisibility(View.VISIBLE);
                    nodata.setText("暂无报名成员");
                    refresh_layout.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.GONE);
                    refresh_layout.setVisibility(View.VISIBLE);
                }

            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(false)
                .sendRequest(Constant.SIGN_MEMBER, params);


    }

    private DisplayImageOptions dio;


    /**
     * Pull-to-refresh reloads the full member list through the same request as the first load.
     */
    @Override
    public void onRefresh() {
        requestData(false);
    }

    /**
     * Binds one member row: avatar, name and signature.
     */
    class MemberAdapter extends CommonAdapter<MemberListEntity> {

        public MemberAdapter(Context context, int layoutId, List<MemberListEntity> datas) {
            super(context, layoutId, datas);
        }

        /**
         * The avatar URL is Config.IMG_URL_PRE followed by the member's photo path. dio supplies
         * the rounded display and the default avatar for loading, failure and empty URIs.
         */
        @Override
        public void convert(ViewHolder holder, MemberListEntity t) {
            //头像
            ImageView iv = holder.getView(R.id.logo);
            //头像
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getPhoto(), iv, dio, new ImageListener());
            //用户名
            holder.setText(R.id.name, t.getName());
            //个性签名
            holder.setText(R.id.sign, t.getSigns());
        }
    }
}
