/*
 * Registers a new account by phone or by email through a captcha flow. The regist_type extra picks
 * the mode: 1 means phone and any other value means email. The mode decides which checks run and
 * which message appears once a captcha is sent. Tapping the captcha button checks the address and
 * passes the request to CaptchaUtils. Tapping register checks every field and posts phone, captcha
 * and password. On success the returned token is stored on the App instance, user info is fetched,
 * a login broadcast is sent and the home page opens in WebViewAct before this screen finishes.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CaptchaEvent;
import com.melvodor.client.android.entity.FJUserInfo;
import com.melvodor.client.android.lambdainterface.AsyncCallbackImpl;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CaptchaUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.MiuiToast;
import com.melvodor.client.android.util.OpenLogin;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.InfoDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RegisterAct extends BaseAct implements View.OnClickListener {

    /**
     * Each view field is bound by id through ViewInject, so every id used here must exist in
     * activity_register.
     */
    @ViewInject(id = R.id.iv_pwd_visible)
    private ImageView iv_pwd_visible;
    @ViewInject(id = R.id.et_username)
    private EditText et_username;
    @ViewInject(id = R.id.et_captcha)
    private EditText et_captcha;
    @ViewInject(id = R.id.et_password)
    private EditText et_password;
    @ViewInject(id = R.id.btn_get_captcha)
    private Button btn_get_captcha;
    @ViewInject(id = R.id.btn_register)
    private Button btn_register;
    @ViewInject(id = R.id.tv_bind_label)
    private TextView tv_bind_label;

    /**
     * Created in initData around btn_get_captcha; it sends captcha requests, and onEvent calls its
     * sentSuccess once a CaptchaEvent arrives.
     */
    private CaptchaUtils captchaUtils;

    private int regist_type;//1手机注册，否则邮箱注册
    /**
     * Created in onCreate and released in onDestroy, so it lives exactly as long as this activity.
     */
    private LoginAction mLoginAction;
    /**
     * Non-null only when the launching intent carried a LoginResult under loginResult; in that
     * case the bind label is shown and the register button sends no request.
     */
    private OpenLogin.LoginResult mLoginResult;


    @Override
    protected String getUMengPageName() {
        return "注册";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginAction = new LoginAction(this);
        mLoginAction.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginAction.onDestroy();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initData() {
        // Caps the typed password at 100 characters; the register check later narrows the accepted
        // length to 6 through 15.
        et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // Leaving through the left icon reports RESULT_OK to the caller before finishing.
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);

                RegisterAct.this.finish();
            }
        });

        // Opens the keyboard and focuses the username field so typing can start at once.
        ViewHelper.showSoftView(et_username);
        et_username.setFocusable(true);
        et_username.requestFocus();

        initTextTitle(getCustomTitle());

        // The default of 1 means an intent without this extra opens in phone mode.
        regist_type = getIntent().getIntExtra("regist_type", 1);
        captchaUtils = new CaptchaUtils(this, btn_get_captcha);
        // The instanceof test also handles a missing extra, because null is not an instance of any
        // type.
        Serializable ser = getIntent().getSerializableExtra("loginResult");
        if (ser instanceof OpenLogin.LoginResult) {
            mLoginResult = (OpenLogin.LoginResult) ser;
            tv_bind_label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        btn_get_captcha.setOnClickListener(this);
        iv_pwd_visible.setOnClickListener(this);
    }

    /**
     * Shows msg.arg1 as a long toast; concatenating with the empty string turns the int into text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MiuiToast.createToast().showToast(RegisterAct.this, "" + msg.arg1, Toast.LENGTH_LONG);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            // In both modes the username is sent under the key phone, wrapped by RequestParamsUtil
            // into a single params value.
            case R.id.btn_get_captcha:
                String username = ViewHelper.getTextViewContent(et_username);
                // Each break inside these nested ifs leaves the whole switch, so an invalid
                // address sends no captcha request.
                if (1 == regist_type) {
                    if (!ViewHelper.isMobileNO(username)) {
                        ToastUtil.show(RegisterAct.this, R.string.tel_invalid);
                        break;
                    }
                } else {
                    if (!ViewHelper.isEmail(username)) {
                        ToastUtil.show(RegisterAct.this, R.string.email_invalid);
                        break;
                    }
                }
                AjaxParams params = new AjaxParams();
                Map<String, String> map = new HashMap<>();
                map.put("phone", username);
                params.put("params", RequestParamsUtil.getHttpParams(map));
                captchaUtils.sendCaptcha2(params);
                break;
            case R.id.iv_pwd_visible:
                iv_pwd_visible.setSelected(!iv_pwd_visible.isSelected());
                LoginAction.setPasswordVisible(et_password, iv_pwd_visible.isSelected());
                break;
            case R.id.btn_register:
                // Returns early when AppUtil.isFastClick reports a rapid repeat tap, so one tap
                // burst does not post twice.
                if (AppUtil.isFastClick()) {
                    return;
                }
                String phoneNum = ViewHelper.getTextViewContent(et_username);
                String captcha = ViewHelper.getTextViewContent(et_captcha);
                String pwd = ViewHelper.getTextViewContent2(et_password);
                // Phone mode only checks that the number is non-empty, while email mode also
                // checks the address format.
                if (1 == regist_type) {
                    if (StringUtil.isEmpty(phoneNum)) {
                        ToastUtil.show(RegisterAct.this, R.string.tel_not_null);
                        return;
                    }
                } else {
                    if (StringUtil.isEmpty(phoneNum)) {
                        ToastUtil.show(RegisterAct.this, R.string.email_not_null);
                        return;
                    }
                    if (!ViewHelper.isEmail(phoneNum)) {
                        ToastUtil.show(RegisterAct.this, R.string.email_invalid);
                        return;
                    }
                }
                if (StringUtil.isEmpty(captcha)) {
                    ToastUtil.show(RegisterAct.this, R.string.captcha_not_null);
                    return;
                }
                if (StringUtil.isEmpty(pwd)) {
                    ToastUtil.show(RegisterAct.this, R.string.pwd_not_null);
                    return;
                }
                if (!ViewHelper.isPassword(pwd)) {
                    ToastUtil.show(RegisterAct.this, R.string.pwd_invalid);
                    return;
                }
                // Accepts lengths 6 through 15 inclusive: a 5-character password fails, 15 passes
                // and 16 fails.
                if (pwd.length() >= 6 && pwd.length() <= 15) {

                } else {
                    ToastUtil.show(RegisterAct.this, R.string.pwd_invalid);
                    return;
                }
                // Registration is posted only when no third-party login result was passed in;
                // otherwise the branch ends without a request.
                if (mLoginResult == null) {
                    doRegister2(phoneNum, captcha, pwd);
                }
                break;
        }
    }

    /**
     * Runs when a CaptchaEvent arrives. It shows an InfoDialog, using the phone text from
     * resources in mode 1 and a fixed email text otherwise, and then tells captchaUtils that the
     * send succeeded.
     */
    public void onEvent(CaptchaEvent event) {
        String showText = "";
        if (1 == regist_type) {
            showText = getResources().getString(R.string.makerstar_register_send_mobile);
        } else {
            showText = "短信验证码已发送至邮箱，请查看并输入验证码";
        }
        InfoDialog dialog = new InfoDialog(this, null);
        dialog.show();
        dialog.setContentText(showText);
        captchaUtils.sentSuccess();
    }


    /**
     * Posts phone, captcha and password, wrapped together into one params value, to REQ_REGIST_FJ
     * as a POST.
     */
    private void doRegister2(final String phoneNum, String verifiCode, String pwd) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", phoneNum);
        paramsMap.put("captcha", verifiCode);
        paramsMap.put("password", pwd);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(paramsMap));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {
                // Parses the whole response into FJUserInfo and keeps only data.token on the App
                // instance; asyncGetUserInfo runs only after the token is set.
                App.getInstance().token = new Gson().fromJson(jo.toString(), FJUserInfo.class).getData().getToken();
                asyncGetUserInfo();
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REQ_REGIST_FJ, params);
    }

    private void asyncGetUserInfo() {
        LoginAction.asyncGetUserInfo(this, new AsyncCallbackImpl<String>() {
            @Override
            public void onSuccess(String value) {
                // On success, sends the login broadcast, opens WebViewAct on HOME_URL_PRE with
                // is_apartment true, and finishes so that back does not return to the form.
                Intent it = new Intent("com.melvodor.client.android.login");
                sendBroadcast(it);
                Intent intent = new Intent(RegisterAct.this, WebViewAct.class);
                intent.putExtra("url", Config.HOME_URL_PRE);
                intent.putExtra("is_apartment", true);
                startActivity(intent);
                RegisterAct.this.finish();
            }

        });
    }

    /**
     * Supplies the title set in initData; because it is protected, a subclass can return a
     * different one.
     */
    protected String getCustomTitle() {
        return getString(R.string.register);
    }
}
