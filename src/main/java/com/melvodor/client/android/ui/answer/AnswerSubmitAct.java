/*
 * Lets the user write an answer to the reward named by the "reward_id" extra, with checkboxes for
 * anonymity and for seeking a reward, and posts it to PUBLIC_INFO. The checkbox listeners keep
 * is_cryptonym and is_seek_rewards in step with the boxes, so submitAnswer only reads fields.
 * After a successful submit, the screen returns RESULT_OK and closes; on failure it stays open
 * with the text intact.
 */
package com.melvodor.client.android.ui.answer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 提交回答
 */
public class AnswerSubmitAct extends BaseAct implements View.OnClickListener{

    @ViewInject(id=R.id.answer_content)
    private EditText answer_content ;

    @ViewInject(id=R.id.btn_submit)
    private Button btn_submit ;

    @ViewInject(id=R.id.anonymous)CheckBox anonymous;
    @ViewInject(id=R.id.rewards)CheckBox rewards;

    /**
     * 0 or 1, changed only by the anonymous checkbox listener; it starts at the int default of 0.
     */
    private int is_cryptonym;
    private int is_seek_rewards=0;
    /**
     * Read once in initData and sent unchanged with every submit.
     */
    private String reward_id;
    @Override
    protected void initView() {
          setContentView(R.layout.activity_answer_submit);
    }

    @Override
    protected void initData() {
         initLeftIv();
         initTextTitle(getResources().getString(R.string.makerstar_answer_reply));
        reward_id =getIntent().getStringExtra("reward_id");
    }

    @Override
    protected void initEvent() {
        anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_cryptonym=isChecked?1:0;
            }
        });
        rewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_seek_rewards=isChecked?1:0;
            }
        });
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // Trimmed, so input made only of whitespace counts as empty and shows the prompt
                // toast.
                String content = answer_content.getText().toString().trim();
                if(StringUtil.isEmpty(content)){
                    ToastUtil.show(AnswerSubmitAct.this, R.string.makerstar_answer_input);
                }else{
                    // Nothing is sent when hasSensitiveword reports a match.
                    if(!StringUtil.hasSensitiveword(this,content)) {
                        submitAnswer(content);
                    }
                }
                break;
        }
    }


    /**
     * Both flags are sent as "0" or "1" text alongside the answer and reward id, with a progress
     * dialog while posting.
     */
    private void submitAnswer(String content) {
        AjaxParams params = new AjaxParams() ;
        Map<String,String> map=new HashMap<String, String>();
        map.put("answer", content);
        map.put("reward_id", reward_id);

        map.put("is_cryptonym", is_cryptonym + "");
        map.put("is_seek_rewards", is_seek_rewards + "");

        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(AnswerSubmitAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(AnswerSubmitAct.this, R.string.makerstar_repair_submit_success);
                // RESULT_OK tells a caller that used startActivityForResult that an answer was
                // added.
                setResult(RESULT_OK);
                finish();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.PUBLIC_INFO, params);
    }
}
