package com.melvodor.client.android.ui.circle;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.widget.MsgCountView;

import net.tsz.afinal.annotation.view.ViewInject;

public class CircleMessageAct extends BaseAct implements View.OnClickListener {


    @ViewInject(id = R.id.fl_service_count)
    MsgCountView fl_service_count;

    @ViewInject(id = R.id.pr_service_count)
    MsgCountView pr_service_count;

    @ViewInject(id = R.id.at_service_count)
    MsgCountView at_service_count;

    @ViewInject(id =R.id.reply_layout)
    private ViewGroup reply_layout;
    @ViewInject(id = R.id.like_layout)
    private ViewGroup like_layout;
    @ViewInject(id = R.id.at_layout)
    private ViewGroup at_layout;

    @ViewInject(id = R.id.at_me_text)
    private TextView at_me_text;

    private final String at_me = "@我的";
    private SharedPreferences preferences;

    private int likeMyCount,replyMyCount,atMyCount;

    public static final String PRE_MSG_1="pre_msg_1";
    public static final String PRE_MSG_2="pre_msg_2";
    public static final String PRE_MSG_3="pre_msg_3";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_message);
    }

    @Override
    protected void initData() {
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
        initLeftIv();
        initTextTitle("圈子提醒");
        at_me_text.setText(at_me);
        likeMyCount=getIntent().getIntExtra("likeMyCount",0);
        replyMyCount=getIntent().getIntExtra("replyMyCount",0);
        atMyCount=getIntent().getIntExtra("atMyCount",0);
        int local_reply=preferences.getInt(PRE_MSG_1,0);
        int local_like=preferences.getInt(PRE_MSG_2,0);
        int local_at=preferences.getInt(PRE_MSG_3,0);
        if(likeMyCount-local_like>0&&local_like>0){
            pr_service_count.setMessageCount(likeMyCount-local_like);
        }else{

            saveMessageCount(PRE_MSG_2,likeMyCount);
            pr_service_count.setVisibility(View.GONE);
        }
        if(replyMyCount-local_reply>0&&local_reply>0){
            fl_service_count.setMessageCount(replyMyCount - local_reply);
        }else{
            LogUtil.e(TAG,"=====replyMyCount===="+replyMyCount);
            saveMessageCount(PRE_MSG_1, replyMyCount);
            fl_service_count.setVisibility(View.GONE);
        }

        if(atMyCount-local_at>0&&local_at>0){
            at_service_count.setMessageCount(atMyCount - local_at);
        }else{
            LogUtil.e(TAG, "=====atMyCount====" + atMyCount);
            saveMessageCount(PRE_MSG_3, atMyCount);
            at_service_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        reply_layout.setOnClickListener(this);
        like_layout.setOnClickListener(this);
        at_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_layout:
                if(!AppUtil.isFastClick()){
                    pr_service_count.setVisibility(View.GONE);
                    startActivity(LikeMeAct.class);
                    saveMessageCount(PRE_MSG_2, likeMyCount);
                }
                break;
            case R.id.reply_layout:
                if(!AppUtil.isFastClick()){
                    fl_service_count.setVisibility(View.GONE);
                    startActivity(ReplyMeAct.class);
                    saveMessageCount(PRE_MSG_1, replyMyCount);
                }
                break;
            case R.id.at_layout:
                if(!AppUtil.isFastClick()){
                    at_service_count.setVisibility(View.GONE);
                    startActivity(AtMeAct.class);
                    saveMessageCount(PRE_MSG_3, atMyCount);
                }
                break;
            default:
                break;
        }
    }
    private void saveMessageCount(String key,int count) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, count);
        editor.commit();
    }
}
