/*
 * Lists the account's third-party login bindings and lets the user bind or unbind each one.
 * initData builds the list and its adapter, then getList posts to BIND_OPEN_LIST and refills
 * mList. Tapping an unbound row starts mOpenLogin's flow for that row's type. An
 * OpenLogin.LoginResult event is posted to BIND_OPEN_USER and followed by a fresh getList. Tapping
 * a bound row asks for confirmation and then posts to UNBIND_OPEN_USER. A successful bind or
 * unbind posts EventNotify.UpdateEvent on App.EVENTBUS_ACTIVITY.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.OpenLogin;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BindOpenUserAct extends BaseAct {

    @ViewInject(id = R.id.lv_bind_users)
    private ListView lv_bind_users;

    /**
     * Backing rows for mAdapter. This same list object was handed to the adapter in initData, so
     * it is cleared and refilled in place and never reassigned.
     */
    private List<Entity> mList;
    private ViewAdapter mAdapter;

    /**
     * Null until initData runs, yet onActivityResult and onDestroy call it without a check.
     */
    private OpenLogin mOpenLogin;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_open_user);
    }

    @Override
    protected void initData() {
        initTextTitle(getResources().getString(R.string.makerstar_setting_account));
        initLeftIv();

        mOpenLogin = new OpenLogin(this);

        mList = new ArrayList<>();
        mAdapter = new ViewAdapter(this, R.layout.bind_users_item, mList);
        lv_bind_users.setAdapter(mAdapter);
        getList();
    }

    /**
     * Sends an empty parameter map and reads the response's "data" field as a JSON array of
     * Entity. When Gson yields null, the current rows are kept and only a warning is logged.
     * Otherwise the rows are replaced and the view refreshed.
     */
    private void getList() {
        Map<String, Object> map = new HashMap<>();
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Entity>>() {
                }.getType();
                List<Entity> list = new Gson().fromJson(resp.optString("data"), listType);
                if (list == null) {
                    LogUtil.w(TAG, "list is null");
                } else {
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.BIND_OPEN_LIST, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOpenLogin.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to mOpenLogin as well, after the base class has
        // handled it.
        mOpenLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A WechatAuth event carries only an authorization code, which is handed to
     * OpenLogin.getAccessTokenByCode. The request to the server is made only in the LoginResult
     * handler below.
     */
    public void onEvent(EventNotify.WechatAuth wechatAuth) {
        OpenLogin.getAccessTokenByCode(this, wechatAuth.code);
    }

    /**
     * Maps the provider result to the server's field names: openid to openId, type to loginType,
     * nickname to nickName and icon to photo. On success the whole list is reloaded rather than
     * one row patched, so the server decides the new ifBind values.
     */
    public void onEvent(OpenLogin.LoginResult loginResult) {
        LogUtil.i(TAG, "第三方平台授权成功：" + loginResult.type + ",openid:" + loginResult.openid);

        Map<String, Object> map = new HashMap<>();
        map.put("openId", loginResult.openid);
        map.put("loginType", loginResult.type);
        map.put("nickName", loginResult.nickname);
        map.put("photo", loginResult.icon);

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(BindOpenUserAct.this, R.string.makerstar_setting_account_bind);
                getList();
                App.EVENTBUS_ACTIVITY.post(new EventNotify.UpdateEvent());
            }
        }).configMethod(CommonHttp.Method.POST).canCancel(false).sendRequest(Constant.BIND_OPEN_USER, params);
    }

    @Override
    protected void initEvent() {
        lv_bind_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps for which AppUtil.isFastClick returns true are dropped.
                if (!AppUtil.isFastClick()) {
                    final Entity entity = mList.get(position);
                    // Only ifBind == 1 counts as bound, and any other value starts a binding. For
                    // the type, 1 calls wx() and 2 calls qq(). Every other value, including 0,
                    // falls through to weibo().
                    if (entity.ifBind == 1) {
                        unBind(entity);
                    } else {
                        if (entity.type == 1) {
                            mOpenLogin.wx();
                        } else if (entity.type == 2) {
                            mOpenLogin.qq();
                        } else {
                            mOpenLogin.weibo();
                        }

                    }

                }
            }
        });
    }

    /**
     * Unbinding sends only loginType. On success the row is marked unbound locally (ifBind = 0)
     * instead of the list being reloaded, so its icon and status text switch to the unbound
     * variants on the next redraw.
     */
    private void unBind(final Entity entity) {
        final ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                Map<String, Object> map = new HashMap<>();
                map.put("loginType", entity.type);

                AjaxParams params = new AjaxParams();
                params.put("params", RequestParamsUtil.getHttpParamsV2(map));

                new CommonHttp(BindOpenUserAct.this, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        ToastUtil.show(BindOpenUserAct.this, R.string.makerstar_setting_account_unbind);
                        entity.ifBind = 0;
                        mAdapter.notifyDataSetChanged();
                        App.EVENTBUS_ACTIVITY.post(new EventNotify.UpdateEvent());

                    }
                }).configMethod(CommonHttp.Method.POST).canCancel(false).sendRequest(Constant.UNBIND_OPEN_USER, params);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        dialog.setContentText(getResources().getString(R.string.makerstar_setting_account_unbind_sure));
    }

    /**
     * Binds each Entity to a row, taking the icon, provider name and status from the Entity
     * getters and using the stored Context for string lookups.
     */
    private static class ViewAdapter extends CommonAdapter<Entity> {
        Context mContext;

        public ViewAdapter(Context context, int layoutId, List<Entity> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Entity t) {
            holder.setDrawable(R.id.iv_open_icon, t.getResId());
            holder.setText(R.id.tv_open_type, t.getTypeName(mContext));
            holder.setText(R.id.tv_open_bind_status, t.getStatus(mContext));
            // The divider line is hidden on the first row only, so no line sits above the top
            // item.
            holder.setVisibility(R.id.v_bind_line, holder.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Parsed by Gson from the list response. ifBind is 1 when bound, and type selects the
     * provider: 1, 2, or any other value for the third.
     */
    public static class Entity {
        public int ifBind;
        public int type;

        /**
         * Bound rows use the 01 drawables and unbound rows the 02 ones. For example, ifBind = 0
         * with type = 2 gives per_set_ico_qq02, and ifBind = 1 with type = 5 gives
         * per_set_ico_weibo01.
         */
        public int getResId() {
            return ifBind == 1 ? type == 1 ? R.drawable.per_set_ico_weixin01 : type == 2 ? R.drawable.per_set_ico_qq01 : R.drawable.per_set_ico_weibo01
                    : type == 1 ? R.drawable.per_set_ico_weixin02 : type == 2 ? R.drawable.per_set_ico_qq02 : R.drawable.per_set_ico_weibo02;
        }

        public String getTypeName(Context context) {
            return type == 1 ? context.getResources().getString(R.string.makerstar_pay_wechat) : type == 2 ? context.getResources().getString(R.string.makerstar_login_type_qq) : context.getResources().getString(R.string.makerstar_login_type_sina);
        }

        /**
         * Any ifBind other than 1 shows the makerstar_login_binding text.
         */
        public String getStatus(Context context) {
            return ifBind == 1 ? context.getResources().getString(R.string.makerstar_login_binded) : context.getResources().getString(R.string.makerstar_login_binding);
        }
    }
}
