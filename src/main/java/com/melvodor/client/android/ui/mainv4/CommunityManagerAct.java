/*
 * Hosts a CommnunityDialog over a title-less screen and finishes the activity once the dialog is
 * dismissed. requestData posts an empty parameter map to Constant.COMMUNITY_MANAGER; a connection
 * error, a business failure and a success all show the dialog, and on success a non-empty
 * manager_list from the response data is handed to dialog.login. The dialog's click callback calls
 * requestData again, so a retry reuses the same dialog instance.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.ManagerEntity;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.widget.CommnunityDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CommunityManagerAct extends BaseAct {


    CommnunityDialog dialog;
    @Override
    protected void initView() {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_open_door);
    }

    @Override
    protected void initData() {
        // The dialog is created before the first request so that every result callback can show
        // it.
        dialog = new CommnunityDialog(this);
        requestData();
    }

    @Override
    protected void initEvent() {
        // Listeners are attached only when initData has already created the dialog.
        if (null!=dialog)
        {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.setOnclick(new CommnunityDialog.onClick() {
                @Override
                public void click() {
                    requestData();
                }
            });
        }

    }

    void requestData() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                dialog.show();
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                dialog.show();
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                js.optString("login_status");
                dialog.show();
                // Registers the dismiss listener that closes the activity again, so dismissing the
                // dialog after a successful load also ends the screen.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                Type listType = new TypeToken<List<ManagerEntity>>() {
                }.getType();
                List<ManagerEntity> list = new Gson().fromJson(js.optString("manager_list"), listType);
                // An empty or missing manager list leaves the dialog shown without calling login.
                if (list != null && !list.isEmpty()) {
                    dialog.login(list);
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.COMMUNITY_MANAGER, params);
    }
}
