/*
 * Lists system notifications of the type given by the id extra. initView reads the id, and
 * initData requests APPMESSAGEDETAIL with it as appMessage.bizType. The messages array in the
 * response is parsed into NoticeEntity items and shown through MsgAdapter. A WrapNoticeDetailList
 * event replaces the list in the same way.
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
import com.melvodor.client.android.entity.WrapNoticeDetailList;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SystemMsgAct extends BaseAct {
    @ViewInject(id = R.id.listView)
    ListView listView;
    String id;

    @Override
    protected void initView() {
        setContentView(R.layout.common_list);
        initLeftIv();
        initTextTitle("系统通知");
        id=getIntent().getStringExtra("id");
    }

    @Override
    protected void initData() {
        requestData();
    }

    @Override
    protected void initEvent() {

    }
    /**
     * Sends a GET carrying the token and the notice type, with CommonHttp's default toast and
     * dialog settings.
     */
    void requestData(){
        AjaxParams params = HttpParamsBuilder.begin()
                .add("appMessage.bizType",id)
                .addToken()
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {
                // TypeToken keeps the generic element type, so Gson builds NoticeEntity objects
                // rather than maps.
                Type listType = new TypeToken<List<NoticeEntity>>() {}.getType();
                List<NoticeEntity> noticeEntities = new Gson().fromJson(jo.optString("messages"), listType);
                // Gson returns null for an empty string, so a missing messages field leaves the
                // list as it was.
                if(noticeEntities!=null){
                    listView.setAdapter(new MsgAdapter(SystemMsgAct.this,R.layout.item_system_msg,noticeEntities));
                }
            }
        }).configMethod(CommonHttp.Method.GET).sendRequest(Constant.APPMESSAGEDETAIL, params);
    }
    /**
     * Sets a new adapter over the event's list, replacing whatever the request had loaded.
     */
    public void onEvent(WrapNoticeDetailList list) {
        listView.setAdapter(new MsgAdapter(this,R.layout.item_system_msg,list.getList()));
    }
    /**
     * Binds each NoticeEntity to an item_system_msg row, placing its update date, title and
     * content into three text views by id.
     */
    class MsgAdapter extends CommonAdapter<NoticeEntity> {

        public MsgAdapter(Context context, int layoutId, List<NoticeEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder helper, NoticeEntity item) {
            helper.setText(R.id.date,item.getUpdateDate());
            helper.setText(R.id.title,item.getMsgTitle());
            helper.setText(R.id.content,item.getMsgContent());
        }
    }
}
