/*
 * Shows the signed-in user's favourites as a list with a swipe-to-delete button and opens the
 * matching detail screen for a tapped entry. initView sets up the layout and takes the list from
 * the PagingView. initData then binds CollectAdapter to the shared mList, fetches the favourites,
 * and wires the swipe menu and item clicks, relying on listView and nodata already being set.
 * requestCollect replaces mList wholesale with the server list. cancelCollect removes one row only
 * after the server answers errorCode 0000. Returning from any screen started here reloads the
 * whole list.
 */
package com.melvodor.client.android.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CollectEntity;
import com.melvodor.client.android.entity.RequestData;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.PagingView;
import com.melvodor.client.android.widget.SwipeMenu;
import com.melvodor.client.android.widget.SwipeMenuCreator;
import com.melvodor.client.android.widget.SwipeMenuItem;
import com.melvodor.client.android.widget.SwipeMenuListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyCollectAct extends BaseAct{

    SwipeMenuListView listView;
    CollectAdapter adapter;
    /**
     * Backing list of CollectAdapter. Its indexes match list rows, and the swipe and click
     * handlers read entries by position.
     */
    List<CollectEntity> mList = new ArrayList<CollectEntity>();
    TextView nodata;
    PagingView pagingview;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    protected void initView() {

        setContentView(R.layout.activity_collect);
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_my_collect));
        initLeftIv();
        setRequestInit();
        pagingview = (PagingView) findViewById(R.id.pagingview);
        // The PagingView creates the list. It is cast to SwipeMenuListView so that initData can
        // attach a swipe menu creator and a menu click listener to it.
        listView = (SwipeMenuListView) pagingview.initTargetView();
        listView.setSelector(R.color.transparent);
        // Text shown in place of the list when there are no favourites.
        nodata = (TextView) findViewById(R.id.nodata);

    }

    /**
     * Unfavourites the entry with the given id and type, then drops row position locally without
     * refetching. The removal goes by index, not id, so position must still point at the same
     * entry when the reply arrives.
     */
    private void cancelCollect(String id,final int position,String type){

        // The favourite's ref id and type are sent with the user token as a POST.
        AjaxParams params = HttpParamsBuilder.begin().add("fId",id).add("fType",type).addToken().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Any other error code leaves mList and the screen unchanged.
                if(resp.optString("errorCode").equals("0000")){
                    mList.remove(position);
                    // Deleting the last remaining row takes the size from 1 to 0, so the empty
                    // hint replaces the list.
                    if(mList.size() <= 0){
                        nodata.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        })
                .configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.FAVORITEPOST,params);
    }

    /**
     * Handles a RequestData event by only logging it. It does not touch the list or send a
     * request.
     */
    public void onEvent(RequestData requestData){
        LogUtil.e(TAG, "--------RequestData------");
    }

    /**
     * Fetches the full favourites list with a GET that carries only the token. No progress dialog
     * or toast is shown.
     */
    private void requestCollect(){

        AjaxParams params = HttpParamsBuilder.begin().addToken().end();

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                if(resp.optString("errorCode").equals("0000")){
                    // Cleared before parsing, so a reload after returning from a detail screen
                    // replaces rows instead of duplicating them.
                    mList.clear();
                    Type listType = new TypeToken<List<CollectEntity>>() {}.getType();
                    // The list field is read as JSON text. Gson returns null for an empty or
                    // absent field, which the null check covers.
                    List<CollectEntity> list = new Gson().fromJson(resp.optString("list"), listType);
                    if (null != list) {
                        mList.addAll(list);
                    }
                    // An empty result, including a null parse, shows the no-data text instead of
                    // the list.
                    if (mList.size() == 0) {
                        nodata.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                // On a connection failure the base class shows its failure state, and its refresh
                // callback retries this same request.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestCollect();
                    }
                });
                super.onConnectError(extras);
            }

        })
                .configMethod(CommonHttp.Method.GET)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.FAVORITE, params);

    }

    @Override
    protected void initData() {

        // The adapter holds mList itself, so later changes to mList appear after
        // notifyDataSetChanged.
        adapter = new CollectAdapter(this,R.layout.item_collect,mList);
        listView.setAdapter(adapter);
        requestCollect();

        // Each row gets one red delete button. Its 75 dp width is converted to pixels for the
        // screen density.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B,
                        0x30)));
                deleteItem.setWidth(DensityUtil.dip2px(MyCollectAct.this, 75));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Delete is the only menu item, so index is not checked. The row's ref id and
                // favourite type are passed to cancelCollect.
                cancelCollect(mList.get(position).getRef_id(),position,mList.get(position).getFav_type());
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps that AppUtil.isFastClick reports as too quick are ignored, so a double tap
                // does not open two screens.
                if (!AppUtil.isFastClick()) {
                    // The favourite type selects the detail screen, and each branch passes the ref
                    // id and title. A type not listed here does nothing.
                    if(mList.get(position).getFav_type().equals("activities_data")){
                        //活动
                        Intent in = new Intent(MyCollectAct.this, EventDetailAct.class);
                        CollectEntity collect = mList.get(position);
                        in.putExtra("id", collect.getRef_id());
                        in.putExtra("title", collect.getTitle());
                        // Every branch uses request code 10. onActivityResult does not check it
                        // and reloads in all cases.
                        startActivityForResult(in, 10);
                    }else if(mList.get(position).getFav_type().equals("show_member")){
                        Intent in = new Intent(MyCollectAct.this, MarkersDetailV4Act.class);
                        CollectEntity collect = mList.get(position);
                        in.putExtra("id", collect.getRef_id());
                        in.putExtra("title", collect.getTitle());
                        startActivityForResult(in, 10);
                    }else if(mList.get(position).getFav_type().equals("crowdsource_reward")){
                        Intent in = new Intent(MyCollectAct.this, AnswerDetailAct.class);
                        CollectEntity collect = mList.get(position);
                        in.putExtra("id", collect.getRef_id());
                        in.putExtra("title", collect.getTitle());
                        startActivityForResult(in, 10);
                    }else if(mList.get(position).getFav_type().equals("enterprise")){
                        Intent in = new Intent(MyCollectAct.this, ResourceDetailV4Act.class);
                        CollectEntity collect = mList.get(position);
                        in.putExtra("id", collect.getRef_id());
                        in.putExtra("title", collect.getTitle());
                        startActivityForResult(in, 10);
                    }else if(mList.get(position).getFav_type().equals("enterprise_detail_show")){
                        Intent in = new Intent(MyCollectAct.this, ResourceDetailV4Act.class);
                        CollectEntity collect = mList.get(position);
                        in.putExtra("id", collect.getEnterprise_id());
                        in.putExtra("product_id", collect.getRef_id());
                        in.putExtra("title", collect.getTitle());
                        startActivityForResult(in, 10);
                    }
                }
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the favourites whenever a started screen returns, whatever the request or result
        // code.
        requestCollect();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds one favourite to an item_collect row: the title, source tag, rounded picture and
     * formatted save time.
     */
    class CollectAdapter extends CommonAdapter<CollectEntity> {

        private DisplayImageOptions displayOptions;

        public CollectAdapter(Context context, int layoutId, List<CollectEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, CollectEntity item) {
            TextView title = holder.getView(R.id.title);
            title.setText(item.getTitle());
            // Activity titles are cut to one line ending in an ellipsis. All other types may wrap
            // over several lines.
            if(item.getFav_type().equals("activities_data")){
                title.setSingleLine(true);
                title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }else{
                title.setSingleLine(false);
            }
            holder.setText(R.id.tag, item.getSource());
            final ImageView iv = holder.getView(R.id.pic);
            // Visibility is set in both branches, so a recycled row that hid its picture shows it
            // again for an entry that has one.
            if(StringUtil.isEmpty(item.getPic())){
                iv.setVisibility(View.GONE);
            }else{
                iv.setVisibility(View.VISIBLE);
            }
            // Glide is called only while the activity is not destroyed, because Glide refuses to
            // start a load for a destroyed activity.
            if(!isDestroyed()) {
                // The picture path is appended to Config.IMG_URL_PRE. A transparent drawable shows
                // while loading and on error, and the image gets corner radius 5 and a one-second
                // cross-fade.
                Glide.with(MyCollectAct.this)
                        .load(Config.IMG_URL_PRE + item.getPic())
                        .bitmapTransform(new RoundedCornersTransformation(MyCollectAct.this, 5, 0))
                        .error(R.drawable.transparent)
                        .placeholder(R.drawable.transparent)
                        .crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
            }
            // The save time follows a localized label and a full-width colon, and is formatted by
            // TimeUtils.getDate.
            holder.setText(R.id.collecttime, getResources().getString(R.string.makerstar_tab4_member_collect_time) + "："+ TimeUtils.getDate(item.getCreate_date()));
        }

    }

}
