/*
 * Shows a centered, non-cancelable dialog whose picture depends on the type string. Tapping its
 * button POSTs the device contacts to the friend-recommend endpoint. On business success the
 * returned "data" array is parsed into RecommendContact objects, RecommendAttentionAct is opened
 * with that list, and the dialog dismisses itself.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.RecommendContact;
import com.melvodor.client.android.ui.wallet.RecommendAttentionAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 添加推荐关注
 */
public class RecommendDialog extends Dialog {
    private Context mContext;

    private String mType;

    /**
     * The type chooses the picture in onCreate: "1" and "2" each map to a drawable, and any other
     * value keeps the layout's default image.
     */
    public RecommendDialog(Context context, String type) {
        super(context);
        mContext = context;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recommend);

        Window window = getWindow();
        LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.CENTER;

        int width = App.getInstance().appData.getWidth();
        // A zero width means the shared app data has not been filled in, so it is measured again
        // here. That path casts the context to Activity, so it needs an Activity context. With a
        // 1080 px screen the dialog gets int(1080 * 0.8) = 864 px.
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            width = App.getInstance().appData.getWidth();
        }

        window.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        // Back and outside taps are ignored, so the dialog closes only through the dismiss call on
        // a successful response. The failure handlers only defer to the base class and leave it
        // open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ImageView item_image = (ImageView) findViewById(R.id.item_image);
        if (TextUtils.equals("1", mType)) {
            item_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recommend_05));
        } else if (TextUtils.equals("2", mType)) {
            item_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recommend_img01));
        }

        TextView btn_recommend = (TextView) findViewById(R.id.btn_recommend);
        btn_recommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                friendRecommend();
            }
        });
    }

    /**
     * 添加推荐关注
     */
    private void friendRecommend() {
        AjaxParams params = new AjaxParams();

        Map<String, Object> map = new HashMap<String, Object>();
        // The contact list goes under "mailList", and the whole map is wrapped into the single
        // "params" form field.
        map.put("mailList", ViewHelper.getContacts(mContext));

        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        // The request is sent as POST with toasts off and a progress dialog shown while it runs.
        new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject returnData, Bundle extra) {
                Type type = new TypeToken<List<RecommendContact>>() {
                }.getType();
                // A missing "data" key yields an empty string for Gson to parse.
                List<RecommendContact> list = new Gson().fromJson(returnData.optString("data"), type);

                Intent intent = new Intent(mContext, RecommendAttentionAct.class);
                // The cast depends on the list Gson builds being Serializable so it can travel as
                // an Intent extra.
                intent.putExtra("list", (Serializable) list);

                mContext.startActivity(intent);

                // Dismissal comes after the activity is started, so the dialog stays up until the
                // next screen is launched.
                dismiss();
            }

            @Override
            public void onBusinessFail(JSONObject returnData, Bundle extra) {
                super.onBusinessFail(returnData, extra);
            }

            @Override
            public void onConnectError(Bundle extra) {
                super.onConnectError(extra);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(true).sendRequest(Constant.FRIEND_RECOMMEND, params);
    }
}
