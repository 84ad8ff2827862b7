/*
 * Signs the user in with a login name and password, stores the session, and then either opens the
 * home web page, opens a caller-named activity, or simply closes. The login request posts
 * login_name and password. On success, loginSuccess saves the "data" object through LoginAction,
 * reports the user to analytics, sets the push alias, broadcasts a login event and finishes. The
 * LoginAction and OpenLogin helpers are created in onCreate and torn down in onDestroy, and
 * OpenLogin receives every activity result. When the screen is opened with a "token_error" extra,
 * both back and a successful login open the home page unless "type" is "1".
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.LoginAllResponse;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.OpenLogin;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.UMengAnalytics;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CustomButton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginAct extends BaseAct implements View.OnClickListener {
    public static final String PRE_DEVICE_NAME = "device_data";
    /**
     * Because the field is static, the user id prefix is fixed once when the class is first
     * loaded; a user who logs in later does not change it.
     */
    public static final String PRE_DEVICE_KEY = (App.getInstance().user != null ? App.getInstance().user.getId() : "") + "device_key";

    @ViewInject(id = R.id.et_username)
    private EditText et_username;
    @ViewInject(id = R.id.et_password)
    private EditText et_password;
    @ViewInject(id = R.id.btn_login)
    CustomButton btn_login;
    @ViewInject(id = R.id.iv_pwd_visible)
    private ImageView iv_pwd_visible;
    /**
     * Guards tryToLogIn against overlapping requests. Each early return and each of the three
     * request callbacks resets it to false.
     */
    private boolean isLoging = false;
    @ViewInject(id = R.id.fl_login_layer)
    private ViewGroup fl_login_layer;

    private LoginAction mLoginAction;
    private CallbackManager callbackManager;
    private OpenLogin mOpenLogin;

    @Override
    protected String getUMengPageName() {
        return "登录";
    }

    /**
     * The "type" intent extra; the value "1" suppresses the home-page jump after a token error.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        System.out.println(intent);

        mLoginAction = new LoginAction(this);
        mLoginAction.onCreate();
        mOpenLogin = new OpenLogin(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginAction.onDestroy();
        mOpenLogin.onDestroy();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the home page is opened afterwards when the
        // token-error case applies.
        super.onBackPressed();
        ViewHelper.hideSoftInputFromWindow(this);
        //如果token失效进行的跳转
        boolean token_error = getIntent().getBooleanExtra("token_error", false);
        if (token_error) {
            //type为"1"的跳转不进行token失效时的默认跳转
            if (StringUtil.isEmpty(type) || !TextUtils.equals(type, "1")) {
                Intent intent = new Intent(this, WebViewAct.class);
                intent.putExtra("url", Config.HOME_URL_PRE);
                intent.putExtra("is_apartment", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void initEvent() {
        btn_login.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.tv_to_register).setOnClickListener(this);
        findViewById(R.id.tv_to_find_pwd).setOnClickListener(this);
        iv_pwd_visible.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Close behaves exactly like the back key, including the token-error redirect.
                onBackPressed();
                break;
            case R.id.tv_to_register:
                // AppUtil.isFastClick debounces each navigation target and the login button
                // against repeated taps.
                if (!AppUtil.isFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("regist_type", 1);
                    startActivity(RegisterAct.class, bundle);
                }
                break;
            case R.id.iv_pwd_visible:
                iv_pwd_visible.setSelected(!iv_pwd_visible.isSelected());
                // The icon's selected state is the source of truth: it is flipped first and then
                // passed as the visible flag.
                LoginAction.setPasswordVisible(et_password, iv_pwd_visible.isSelected());
                break;
            case R.id.tv_to_find_pwd:
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(this, FindPwdAct.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_login:
                if (!AppUtil.isFastClick()) {
                    tryToLogIn();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OpenLogin gets every result, whatever its code or outcome, before this class filters on
        // RESULT_OK.
        mOpenLogin.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 1 is the find-password screen started above, so a successful reset clears the
            // stale password. Code 2 hides the login overlay.
            if (requestCode == 1) {
                et_password.setText(null);
            } else if (requestCode == 2) {
                fl_login_layer.setVisibility(View.GONE);//隐藏登录遮罩层
            }

            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void tryToLogIn() {
        // Check-and-set, so a second tap while a request is in flight returns immediately.
        if (!isLoging) {
            isLoging = true;
        } else {
            return;
        }
        String username = ViewHelper.getTextViewContent(et_username);
        String password = ViewHelper.getTextViewContent(et_password);
        // Each validation failure clears the flag again; otherwise later taps would be ignored.
        if (StringUtil.isEmpty(username)) {
            isLoging = false;
            ToastUtil.show(this, R.string.tel_not_null);
            return;
        }
        if (StringUtil.isEmpty(password)) {
            isLoging = false;
            ToastUtil.show(this, R.string.pwd_not_null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_name", username);
        params.put("password", password);
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("params", RequestParamsUtil.getHttpParams(params));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {
                Log.i(TAG, "登陆成功");
                isLoging = false;
                loginSuccess(jo);
            }

            @Override
            public void onBusinessFail(JSONObject jo, Bundle extras) {
                super.onBusinessFail(jo, extras);
                isLoging = false;
                // Any failure clears the password field but keeps the username.
                et_password.setText(null);
            }

            @Override
            public void onConnectError(@Nullable Bundle extras) {
                super.onConnectError(extras);
                isLoging = false;
                et_password.setText(null);
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.REQ_LOGIN_ALL_FJ, ajaxParams);

    }

    private void loginSuccess(JSONObject jo) {
        Gson gson = new Gson();
        // The whole response is parsed into LoginAllResponse for the user id and phone. The raw
        // "data" object string is what gets saved as the session.
        LoginAllResponse loginAllResponse = gson.fromJson(jo.toString(), LoginAllResponse.class);
        try {
            // getJSONObject throws JSONException when "data" is absent. The catch below only
            // prints the stack trace, leaving the screen open with no session saved.
            String mJsonString = jo.getJSONObject("data").toString();

            LoginAction.saveSessionInfo(this, gson, mJsonString);
            //友盟统计登陆
            UMengAnalytics.onLogin(loginAllResponse.getData().getUserInfo().getId());
            //推送设置
            JPushInterface.setAlias(this, 101, loginAllResponse.getData().getUserInfo().getPhone());

            // Broadcast with this action string so that receivers registered for it can react to
            // the new login.
            Intent intent = new Intent("com.melvodor.client.android.login");
            sendBroadcast(intent);
            boolean token_error = getIntent().getBooleanExtra("token_error", false);
            if (token_error) {
                //type为"1"的跳转不进行token失效时的默认跳转
                if (StringUtil.isEmpty(type) || !TextUtils.equals(type, "1")) {
                    Intent mainIntent = new Intent(this, WebViewAct.class);
                    mainIntent.putExtra("url", Config.HOME_URL_PRE);
                    mainIntent.putExtra("is_apartment", true);
                    startActivity(mainIntent);
                }
            }

            // A caller may pass a Class in "intentClass" to be opened after login; any other
            // value, or none, is ignored.
            Serializable serializableExtra = getIntent().getSerializableExtra("intentClass");
            if (serializableExtra instanceof Class) {
                startActivity((Class) serializableExtra);
            }
            // Every successful path finishes here, after any follow-up activity has been started.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
