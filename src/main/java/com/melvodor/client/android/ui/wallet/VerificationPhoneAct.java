/*
 * Confirms the signed-in user's identity with a captcha sent to their mobile number, then opens
 * ModifyPayPassword2Act with that captcha and type "2". The entered code arrives through
 * PasswordView's completion callback and goes to checkCaptcha, which posts it to
 * Constant.CHECK_CAPTCHA. The retry button asks captchaUtils to send a new code, and onEvent tells
 * captchaUtils when a send has succeeded.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CaptchaEvent;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CaptchaUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.PasswordView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class VerificationPhoneAct extends BaseAct implements View.OnClickListener{

    @ViewInject(id = R.id.password_view)
    private PasswordView password_view;

    @ViewInject(id = R.id.btn_retry)
    private TextView btn_retry;

    @ViewInject(id = R.id.phone)
    private TextView phone;

    private CaptchaUtils captchaUtils;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_verification_phone);
    }

    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_pay_validate_identity));
        String format = getResources().getString(R.string.makerstar_pay_validate_code);
        // Fills the string resource's format placeholder with the user's mobile number, so the
        // user sees where the code went.
        String text = String.format(format, App.getInstance().user.getMobile());
        phone.setText(text);
        // captchaUtils is handed btn_retry, so the sending and resend state is shown on that
        // button.
        captchaUtils = new CaptchaUtils(VerificationPhoneAct.this, btn_retry, "0");

    }

    @Override
    protected void initEvent() {
        btn_retry.setOnClickListener(this);
        password_view.setListener(new PasswordView.PasswordListener() {
            @Override
            public void onInputComplete(String passWord) {
                // The check is triggered automatically once PasswordView reports a complete entry;
                // there is no submit button.
                checkCaptcha(passWord);
            }
        });
    }

    protected void checkCaptcha(final String passWord) {
        Map<String, Object> map = new HashMap<>();
        AjaxParams params = new AjaxParams();
        map.put("captcha", passWord);
        // The captcha is wrapped by getHttpParamsV2 into a single "params" field. The resend
        // request uses getHttpParams instead.
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(VerificationPhoneAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Intent intent = new Intent(VerificationPhoneAct.this, ModifyPayPassword2Act.class);
                intent.putExtra("captcha", passWord);
                intent.putExtra("type", "2");
                startActivity(intent);
                // finish() removes this screen, so going back from the next screen does not return
                // here.
                finish();
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.CHECK_CAPTCHA, params);
    }

    public void cleanEdit() {
        password_view.cleanEdit();
    }

    public void onEvent(CaptchaEvent event) {
        // Called with a CaptchaEvent; it moves captchaUtils into its sent state.
        captchaUtils.sentSuccess();
    }

    @Override
    public void onBackPressed() {
        password_view.getLockTime();
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        ViewHelper.hideSoftInputFromWindow(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                // Taps that AppUtil.isFastClick reports as too quick send nothing, which keeps
                // repeated taps from requesting several codes.
                if (!AppUtil.isFastClick()) {
                    AjaxParams params = new AjaxParams();
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", App.getInstance().user.getMobile());
                    map.put("type", "4");
                    params.put("params", RequestParamsUtil.getHttpParams(map));
                    captchaUtils.sendCaptcha(params);
                }
                break;
        }
    }
}
