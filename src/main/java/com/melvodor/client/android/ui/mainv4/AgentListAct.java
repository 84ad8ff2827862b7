/*
 * Shows the agents of the channel whose id arrives in the launching intent, and lets the user call
 * an agent or open a chat with one. initData builds the adapter over mlist and calls requestData,
 * which POSTs the channel id to Constant.AGENT_LIST. On success the JSON "data" array is parsed
 * with Gson into Agent objects, which replace mlist's contents before the adapter redraws. Any
 * failure puts the screen into BaseAct's failure state with a retry that resets the state and
 * calls requestData again, while AgentAdapter renders each row and handles the dial and message
 * taps.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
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

public class AgentListAct extends BaseAct {

    @ViewInject(id = R.id.agent_list)
    ListView agent_list;
    AgentAdapter adapter;

    /**
     * Shared backing list: the adapter holds this same instance, so it is refilled in place rather
     * than reassigned, otherwise the adapter would keep drawing the old list.
     */
    List<Agent> mlist;
    /**
     * Channel id read from the "id" intent extra and sent as channel_id; it is null if the extra
     * is absent.
     */
    String id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_agent_list);
    }

    @Override
    protected void initData() {
        initLeftIv();
        // Puts the screen into its initial request state before the first load; both retry
        // handlers repeat this call before requesting again.
        setRequestInit();
        initTextTitle(getResources().getString(R.string.makerstar_agent_title));
        id = getIntent().getStringExtra("id");
        mlist = new ArrayList<>();
        adapter = new AgentAdapter(this, R.layout.item_agent, mlist);
        agent_list.setAdapter(adapter);
        requestData();
    }

    @Override
    protected void initEvent() {

    }


    /**
     * Builds the request from a single channel_id entry, which RequestParamsUtil wraps into one
     * "params" form field, and posts it with no progress dialog or toast, so feedback comes only
     * from the request-state methods.
     */
    void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("channel_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // The retry listener re-enters requestData, so each failure can lead to a fresh
                // request with the same channel id.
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
                Type listType = new TypeToken<List<Agent>>() {
                }.getType();
                // Gson binds each element of the "data" array to Agent by field name; a null or
                // empty result leaves the previous rows untouched, so a reload that returns
                // nothing does not clear the list.
                List<Agent> list = new Gson().fromJson(resp.optString("data"), listType);
                if (list != null && !list.isEmpty()) {
                    mlist.clear();
                    mlist.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.AGENT_LIST, params);
    }


    class AgentAdapter extends CommonAdapter<Agent> {

        DisplayImageOptions dio;

        public AgentAdapter(Context context, int layoutId, List<Agent> datas) {
            super(context, layoutId, datas);
            // Corner radius of 55 dp, converted to pixels for the current screen and applied
            // through RoundedBitmapDisplayer; failed loads fall back to the default avatar
            // drawable, and images are cached in memory and on disk.
            int r = AppUtil.dip2px(context, 55);
            dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
                    .cacheInMemory(true).showImageOnFail(R.drawable.group_member_index_img_avator)
                    .cacheOnDisk(true).build();
        }

        @Override
        public void convert(ViewHolder holder, Agent t) {
            ImageView iv = holder.getView(R.id.icon);
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getPhoto(), iv, dio);
            // The title joins enterprise and member name with a middle dot when both are present,
            // so "Shop" and "Ann" give "Shop·Ann"; with only one present that one is used, and
            // with neither the title stays blank.
            String s = "";
            if (StringUtil.isNotEmpty(t.getEnterprise_name()) && StringUtil.isNotEmpty(t.getMember_name())) {
                s = t.getEnterprise_name() + "·" + t.getMember_name();
            } else if (StringUtil.isEmpty(t.getEnterprise_name()) && StringUtil.isNotEmpty(t.getMember_name())) {
                s = t.getMember_name();
            } else if (StringUtil.isNotEmpty(t.getEnterprise_name()) && StringUtil.isEmpty(t.getMember_name())) {
                s = t.getEnterprise_name();
            }
            holder.setText(R.id.name, s);
            TextView desc = holder.getView(R.id.desc);
            // Falls back to a fixed string resource when the agent has no signature text.
            if (StringUtil.isNotEmpty(t.getSigns())) {
                desc.setText(t.getSigns());
            } else {
                desc.setText(getResources().getString(R.string.makerstar_agent_no_sign));
            }

            TextView dia = holder.getView(R.id.dial);
            // The dial button is hidden for agents without a phone number; the number travels in
            // the view tag, so a click reads the value of the row that is currently bound.
            if (StringUtil.isEmpty(t.getPhone())) {
                dia.setVisibility(View.GONE);
            } else {
                dia.setVisibility(View.VISIBLE);
                dia.setTag(t.getPhone());
                dia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHelper.toDialView(AgentListAct.this,(String) v.getTag());
                    }
                });
            }

            TextView message = holder.getView(R.id.message);
            // The whole Agent is stored in the tag, so the click handler uses the row's current
            // data even after the view is reused.
            message.setTag(t);
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not logged in are sent to LoginAct instead of the chat screen.
                    if (LoginAction.isLogin(AgentListAct.this)) {
                        Agent bean = (Agent) v.getTag();

                        // The agent's avatar, member id, nickname and hx_username are saved
                        // through DemoDBManager before ChatActivity starts, so a local user record
                        // for this chat partner exists when the chat opens.
                        UserApiModel apiModel = new UserApiModel();
                        apiModel.setAvatar(bean.getPhoto());
                        apiModel.setMemberid(bean.getMember_id());
                        apiModel.setNick(bean.getMember_name());
                        apiModel.setEaseMobPassword("");
                        apiModel.setEaseMobUserName(bean.getHx_username());
                        DemoDBManager.getInstance().createOrUpdate(apiModel);


                        // hx_username serves as the chat user id, and the member name and photo
                        // are passed as extras alongside it.
                        Intent in = new Intent(AgentListAct.this, ChatActivity.class);
                        in.putExtra("userId", bean.getHx_username());
                        in.putExtra("nick", bean.getMember_name());
                        in.putExtra("avater", bean.getPhoto());
                        in.putExtra("userId", bean.getHx_username());
                        startActivity(in);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
            });

        }
    }


    /**
     * Gson target for one element of the response's data array; field names must match the JSON
     * keys exactly, because Gson binds them by name and there are no annotations here.
     */
    class Agent {
        private String member_id;
        private String enterprise_name;
        private String member_name;
        private String photo;
        private String signs;
        private String phone;
        private String hx_username;//环信用户名

        public String getEnterprise_name() {
            return enterprise_name;
        }

        public void setEnterprise_name(String enterprise_name) {
            this.enterprise_name = enterprise_name;
        }

        public String getHx_username() {
            return hx_username;
        }

        public void setHx_username(String hx_username) {
            this.hx_username = hx_username;
        }

        public String getSigns() {
            return signs;
        }

        public void setSigns(String signs) {
            this.signs = signs;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getMember_name() {
            return member_name;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }
    }


}
