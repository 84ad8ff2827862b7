/*
 * Lists the member's notices. initData zeroes the stored unread count and then requests the
 * notices by GET with the member token. On success the "messages" array is parsed by Gson into
 * NoticeEntity items, and a NoticeAdapter fills each row's date, title and content. No failure
 * callback is overridden, so failures get CommonHttp's default handling, and the list is fetched
 * once when the page is built.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.NoticeEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 消息通知: the member's notices of every kind. Opening the page counts them as read, so the unread
 * count the member page shows when it comes back here ("message_key" in "notice_message") is set
 * to 0.
 */
public class NoticeAct extends BaseAct {
    @ViewInject(id = R.id.listView)
    ListView listView;

    @Override
    protected void initView() {
        setContentView(R.layout.common_list);
        initLeftIv();
        initTextTitle("消息通知");
    }

    @Override
    protected void initData() {
        // Zeroed before the request is sent, so the count reads 0 even if loading fails; apply
        // writes the change in the background.
        getSharedPreferences("notice_message", Context.MODE_PRIVATE).edit().putInt("message_key", 0).apply();
        requestData();
    }

    @Override
    protected void initEvent() {

    }

    void requestData() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {
                Type listType = new TypeToken<List<NoticeEntity>>() {}.getType();
                // optString yields an empty string when "messages" is missing, and Gson returns
                // null for empty input, so the list is then left without an adapter.
                List<NoticeEntity> noticeEntities = new Gson().fromJson(jo.optString("messages"), listType);
                if (noticeEntities != null) {
                    // Each successful response installs a new adapter over the parsed list rather
                    // than updating an old one.
                    listView.setAdapter(new NoticeAdapter(NoticeAct.this, R.layout.item_system_msg, noticeEntities));
                }
            }
        }).configMethod(CommonHttp.Method.GET).sendRequest(Constant.APPMESSAGEDETAIL, params);
    }

    class NoticeAdapter extends CommonAdapter<NoticeEntity> {

        public NoticeAdapter(Context context, int layoutId, List<NoticeEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder helper, NoticeEntity item) {
            helper.setText(R.id.date, item.getUpdateDate());
            helper.setText(R.id.title, item.getMsgTitle());
            helper.setText(R.id.content, item.getMsgContent());
        }
    }
}
