/*
 * Lists all channels fetched from Constant.GET_LIST and opens a channel's link in WebViewAct when
 * its row is tapped. initData wires ChannelAdapter to mList and calls requestData, which posts an
 * empty parameter map; the data.channel_list array of a successful reply is parsed with Gson and
 * copied into mList, and the nodata view is shown whenever that list comes back null or empty.
 * Failures switch to BaseAct's failure state with a retry that resets the state and requests
 * again.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AllChannelAct extends BaseAct {

    @ViewInject(id = R.id.channel_list)
    ListView channel_list;
    /**
     * Empty-state label, toggled on each successful response that carries a data object.
     */
    @ViewInject(id = R.id.nodata)
    TextView nodata;
    ChannelAdapter adapter;
    /**
     * Created when the field is initialised and shared with the adapter, which is why it is
     * cleared and refilled in place rather than reassigned.
     */
    List<ChannelEntity> mList = new ArrayList<>();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_all_channel);
    }

    @Override
    protected void initData() {
        setRequestInit();
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_channel));
        adapter = new ChannelAdapter(this, R.layout.item_all_channel, mList);
        channel_list.setAdapter(adapter);
        requestData();
    }

    @Override
    protected void initEvent() {
        channel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllChannelAct.this, WebViewAct.class);
                // position indexes mList directly, and it stays aligned with the rows because the
                // adapter draws from the same list.
                intent.putExtra("url", mList.get(position).getLink());
                startActivity(intent);
            }
        });
    }

    void requestData() {
        AjaxParams params = new AjaxParams();
        // The request carries no fields of its own; getHttpParamsV3 wraps an empty map into the
        // single "params" form field.
        params.put("params", RequestParamsUtil.getHttpParamsV3(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // A missing or non-object data field stops here, leaving mList, the rows and the
                // nodata view as they were.
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    nodata.setVisibility(View.VISIBLE);
                    Type listType = new TypeToken<List<ChannelEntity>>() {
                    }.getType();
                    List<ChannelEntity> list = new Gson().fromJson(js.optString("channel_list"), listType);
                    // mList is emptied before the new list is checked, so a null or empty
                    // channel_list leaves it empty.
                    mList.clear();
                    if (list != null && !list.isEmpty()) {
                        nodata.setVisibility(View.GONE);
                        mList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.GET_LIST, params);
    }

    class ChannelAdapter extends CommonAdapter<ChannelEntity> {

        public ChannelAdapter(Context context, int layoutId, List<ChannelEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, ChannelEntity t) {
            // Skips the image load once the activity is destroyed, since Glide will not start a
            // load for a destroyed activity; the name and remark are still set.
            if (!isDestroyed()) {
                // The icon URL is Config.IMG_URL_PRE plus the icon path, with default_img01 as
                // placeholder and error image, a 1000 ms cross-fade, 4 px rounded corners with no
                // margin, and the original downloaded data kept in the disk cache.
                Glide.with(AllChannelAct.this).load(Config.IMG_URL_PRE + t.getIcon()).error(R.drawable.default_img01)
                        .placeholder(R.drawable.default_img01)
                        .crossFade(1000)
                        .bitmapTransform(new RoundedCornersTransformation(AllChannelAct.this, 4, 0))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into((ImageView) holder.getView(R.id.img));
            }
            holder.setText(R.id.name, t.getName());
            // The R.id.link view shows the remark; the link itself is only used when the row is
            // tapped.
            holder.setText(R.id.link,t.getRemark());

        }
    }

    /**
     * Gson target for each channel_list element, bound to the JSON keys by field name, so the
     * field names must stay identical to them.
     */
    class ChannelEntity {
        private String name;
        private String channel_id;
        private String icon;
        private String link;
        private String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }


}
