/*
 * Collects the user's enterprise name and position, then registers them with the server before
 * moving on to UserTagAct. The fields are prefilled from intent extras. When no enterprise name
 * arrives that way, getData fills them from the CHECK_POST_INFO response. Text watchers keep each
 * clear icon and the next button in step with the field contents, and next validates both lengths
 * before requestData posts them. The four String fields are shared by initData, getData and
 * requestData, so whichever of the first two ran last decides which enterprise_id is submitted.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class WorkplaceAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.info)
    TextView info;
    @ViewInject(id = R.id.enterprise_name)
    EditText name;
    @ViewInject(id = R.id.position_name)
    EditText position_name;
    @ViewInject(id = R.id.next)
    Button next;
    @ViewInject(id = R.id.name_delete)
    ImageView name_delete;
    @ViewInject(id = R.id.position_delete)
    ImageView position_delete;
    @ViewInject(id = R.id.checkbox2)
    CheckBox checkbox2;



    /**
     * Prefilled registration info; a non-empty enterprise_id both shows the info banner and is
     * sent with the submit request.
     */
    String enterprise_name;
    String enterprise_id;
    String create_date;
    String post_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_workplace);
    }

    @Override
    protected void initData() {
        enterprise_id = getIntent().getStringExtra("enterprise_id");
        post_name = getIntent().getStringExtra("post_name");
        create_date = getIntent().getStringExtra("create_date");
        enterprise_name = getIntent().getStringExtra("enterprise_name");
        name.setText(enterprise_name);
        position_name.setText(post_name);
        if(StringUtil.isNotEmpty(enterprise_name)){
            name_delete.setVisibility(View.VISIBLE);
        }
        if(StringUtil.isNotEmpty(post_name)){
            position_delete.setVisibility(View.VISIBLE);
        }
        // The banner joins create_date, enterprise_name and a fixed suffix with no separators, so
        // a missing extra appears as the text "null".
        if(StringUtil.isNotEmpty(enterprise_id)){
            info.setVisibility(View.VISIBLE);
            info.setText(create_date+enterprise_name+"将您标记为企业员工");
            // Enables next only when both fields already hold text; in the other branch the button
            // is left in whatever state it had.
            updateNextButton();
        }else{
            info.setVisibility(View.GONE);
        }
        initLeftIv();
        // Skip opens UserTagAct without submitting anything, and this screen is not finished here.
        initRightTwo(0, "跳过", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(UserTagAct.class);
            }
        });
        // The server lookup runs only when the intent carried no enterprise name, so intent values
        // win over server values.
        if(StringUtil.isEmpty(enterprise_name))
            getData();

    }

    /**
     * Posts an empty parameter map, wrapped by getHttpParamsV2 under the key "params". On success
     * it reads data.regist_post_info and repeats the initData view setup. Clear icons are only
     * ever made visible here, and an empty enterprise_id leaves the banner as initData set it.
     */
    void getData(){
        Map<String, Object> params = new HashMap<>();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("params", RequestParamsUtil.getHttpParamsV2(params));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle bundle) {
                JSONObject js = response.optJSONObject("data");
                if(js != null){
                    JSONObject js1 = js.optJSONObject("regist_post_info");
                    if(js1 != null){
                        // optString returns an empty string for missing keys, so absent values
                        // clear the fields rather than leaving them null.
                        enterprise_name = js1.optString("enterprise_name");
                        enterprise_id = js1.optString("enterprise_id");
                        create_date = js1.optString("create_date");
                        post_name = js1.optString("post_name");
                        name.setText(enterprise_name);
                        position_name.setText(post_name);
                        if(StringUtil.isNotEmpty(enterprise_name)){
                            name_delete.setVisibility(View.VISIBLE);
                        }
                        if(StringUtil.isNotEmpty(post_name)){
                            position_delete.setVisibility(View.VISIBLE);
                        }
                        if(StringUtil.isNotEmpty(enterprise_id)){
                            info.setVisibility(View.VISIBLE);
                            info.setText(create_date+enterprise_name+"将您标记为企业员工");
                            updateNextButton();
                        }
                    }
                }

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CHECK_POST_INFO, ajaxParams);
    }

    @Override
    protected void initEvent() {

        // Checked text is black and unchecked is text_999; the checked state is what requestData
        // sends as is_show_post.
        checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    checkbox2.setTextColor(getResources().getColor(R.color.black));
                }else{
                    checkbox2.setTextColor(getResources().getColor(R.color.text_999));
                }
            }
        });
        position_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon tracks whether the field has content, and every edit re-evaluates
                // the next button.
                if(editable.length()>0){
                    position_delete.setVisibility(View.VISIBLE);
                }else{
                    position_delete.setVisibility(View.GONE);
                }
                updateNextButton();
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    name_delete.setVisibility(View.VISIBLE);
                }else{
                    name_delete.setVisibility(View.GONE);
                }
                updateNextButton();
            }
        });
        // The clear icons use the same ids as the injected views; all three clicks are routed to
        // onClick.
        findViewById(R.id.position_delete).setOnClickListener(this);
        findViewById(R.id.name_delete).setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.next:
                // Both fields need at least two characters: "A" shows a toast and stops, "AB"
                // passes. The name is checked first, so only one toast appears.
                if(name.getText().toString().length()<2){
                    ToastUtil.show(this,"企业名称最少不少于两个字");
                    return;
                }
                if(position_name.getText().toString().length()<2){
                    ToastUtil.show(this,"职位名称最少不少于两个字");
                    return;
                }
                requestData();
                break;

            case R.id.name_delete:
                // Emptying the field fires its watcher, which hides the icon and disables next.
                name.setText("");
                break;
            case R.id.position_delete:
                position_name.setText("");
                break;
        }
    }

    /**
     * Sets the next button state. It is disabled first and enabled only
     * when both fields hold text.
     */
    void updateNextButton(){
        next.setEnabled(false);
        if(!StringUtil.isEmpty(name.getText().toString()) && !StringUtil.isEmpty(position_name.getText().toString()))
            next.setEnabled(true);
    }
    /**
     * Sends type 2, both field texts and is_show_post as 1 or 0. enterprise_id is added only when
     * non-empty, so free-typed entries go without it. Business success opens UserTagAct.
     */
    void requestData() {
        Map<String, Object> params = new HashMap<>();
        params.put("type",2);
        params.put("enterprise_name",name.getText().toString());
        params.put("post_name",position_name.getText().toString());
        params.put("is_show_post",checkbox2.isChecked()?1:0);
        if(StringUtil.isNotEmpty(enterprise_id))
            params.put("enterprise_id",enterprise_id);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("params", RequestParamsUtil.getHttpParamsV2(params));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle bundle) {
                startActivity(UserTagAct.class);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REGISTER_CONSUMMATE_MEMBER_INFO, ajaxParams);
    }


    /**
     * Closes this screen when an EventNotify.Register event is delivered to it.
     */
    public void onEvent(EventNotify.Register event) {
        finish();
    }

}
