/*
 * Runs third-party sign-in through the WeChat, QQ and Weibo SDKs and reports the outcome on
 * App.EVENTBUS_ACTIVITY as either a LoginResult (type code, openid, nickname, avatar URL) or an
 * empty LoginFailed. The constructor sets up the three SDK clients for one Activity. wx(), qq()
 * and weibo() each start a flow, and the host must forward onActivityResult so QQ and Weibo
 * replies reach the listener fields. Each authorization is followed by a profile request, and only
 * that second step posts a LoginResult. For WeChat, the returned code goes through the static
 * getAccessTokenByCode chain, which nothing in this class calls.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenLogin {

    private static final String TAG = "OpenLogin";

    private Activity mActivity;
    private IWXAPI wxApi;
    private Tencent mTencent;
    private SsoHandler ssoHandler;

    /**
     * Creates all three SDK clients up front. The QQ instance gets the application context, and
     * the Weibo auth info combines the app key, the redirect URL and SCOPE.
     */
    public OpenLogin(Activity activity) {
        this.mActivity = activity;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity
                .getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        String redirectUrl = "https://api.weibo.com/oauth2/default.html";
        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                redirectUrl, SCOPE);
        ssoHandler = new SsoHandler(activity, authInfo);
    }

    /**
     * Without WeChat installed it shows a toast and posts LoginFailed; otherwise it registers the
     * app id and sends a user-info auth request. No listener here gets the reply, so the code in
     * that reply must reach getAccessTokenByCode from elsewhere.
     */
    public void wx() {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(mActivity, R.string.wx_not_install);
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "android";
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(req);

    }

    /**
     * Starts QQ login with the simple-user-info scope and no install check; the reply goes to
     * qqLoginListener.
     */
    public void qq() {
        mTencent.login(mActivity, "get_simple_userinfo", qqLoginListener);
    }

    /**
     * Same guard as wx(). The SSO outcome reaches weiboAuthListener once the host forwards the
     * activity result.
     */
    public void weibo() {
        if (!ssoHandler.isWeiboAppInstalled()) {
            ToastUtil.show(mActivity, R.string.wb_not_install);
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
            return;
        }
        ssoHandler.authorize(weiboAuthListener);
    }

    /**
     * Must be called from the host's onActivityResult. Only request code 11101 goes to the QQ SDK,
     * while every result goes to the Weibo handler, which is non-null from construction on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqLoginListener);
        }
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Call from the host's onDestroy; only the QQ client is released.
     */
    public void onDestroy() {
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * First QQ step: stores the login reply's openid and token on mTencent, so the UserInfo
     * request built from getQQToken carries them. A reply that isn't a JSONObject ends the flow
     * with no event.
     */
    private IUiListener qqLoginListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            LogUtil.i(TAG, "onError:" + uiError.errorMessage);
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }

        @Override
        public void onComplete(Object response) {
            if (response instanceof JSONObject) {
                JSONObject jo = (JSONObject) response;
                mTencent.setOpenId(jo.optString("openid"));
                mTencent.setAccessToken(jo.optString("access_token"),
                        jo.optString("expires_in"));
                UserInfo userInfo = new UserInfo(mActivity,
                        mTencent.getQQToken());
                userInfo.getUserInfo(getQQInfoListener);
            }
        }

        @Override
        public void onCancel() {
            LogUtil.i(TAG, "qq login onCancel");
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }
    };

    /**
     * Second QQ step: builds a LoginResult of type "2" from the openid saved in the first step
     * plus the nickname and small avatar from the profile. A reply that isn't a JSONObject posts
     * nothing.
     */
    private IUiListener getQQInfoListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }

        @Override
        public void onComplete(Object response) {
            if (response instanceof JSONObject) {
                JSONObject jo = (JSONObject) response;
                LoginResult loginResult = new LoginResult();
                loginResult.type = "2";
                loginResult.typeName = "QQ";
                loginResult.openid = mTencent.getOpenId();
                loginResult.nickname = jo.optString("nickname");
                loginResult.icon = jo.optString("figureurl_qq_1");
                App.EVENTBUS_ACTIVITY.post(loginResult);
            }
        }

        @Override
        public void onCancel() {
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }
    };

    /**
     * Weibo permission list used by the constructor; as a static constant it is set before any
     * instance exists.
     */
    public static final String SCOPE = ""
            + "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * First Weibo step: sends the bundle's access_token and uid to the users/show endpoint
     * asynchronously, and the answer arrives in getWBInfoListener. A null bundle ends the flow
     * with no event.
     */
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }

        @Override
        public void onComplete(Bundle bundle) {
            LogUtil.i(TAG, "weibo auth onComplete:" + bundle);
            if (bundle != null) {
                WeiboParameters params = new WeiboParameters(
                        "YOUR_WEIBO_APP_KEY");
                params.put("access_token", bundle.getString("access_token"));
                params.put("uid", bundle.getString("uid"));
                String url = "https://api.weibo.com/2/users/show.json";
                new AsyncWeiboRunner(mActivity).requestAsync(url, params,
                        "GET", getWBInfoListener);
            }
        }

        @Override
        public void onCancel() {
            LogUtil.i(TAG, "weibo login onCancel");
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }
    };

    /**
     * Second Weibo step: builds a LoginResult of type "3", with the profile's id as openid.
     */
    private RequestListener getWBInfoListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            JSONObject jo = JSONUtil.toJsonObject(response);
            LoginResult loginResult = new LoginResult();
            loginResult.type = "3";
            loginResult.typeName = "微博";
            loginResult.openid = jo.optString("id");
            loginResult.nickname = jo.optString("screen_name");
            loginResult.icon = jo.optString("profile_image_url");
            App.EVENTBUS_ACTIVITY.post(loginResult);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e(TAG, e.getMessage());
            App.EVENTBUS_ACTIVITY.post(new LoginFailed());
        }
    };

    /**
     * Static first WeChat step that needs only a Context: exchanges the code, plus app id and
     * secret, for an openid and access token, then passes both to getWechatUserInfo. Only
     * onSuccess is overridden in either step, so failures post no LoginFailed from here.
     */
    public static void getAccessTokenByCode(final Context context, String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", "YOUR_WX_APP_ID");
        map.put("secret", "YOUR_WX_APP_SECRET");
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        HttpClientUtil.RequestParams params = new HttpClientUtil.RequestParams(url, map);
        HttpClientUtil.execute(context, params,
                new HttpClientUtil.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        getWechatUserInfo(context, jsonObject.optString("openid"), jsonObject.optString("access_token"));
                    }
                });
    }

    /**
     * Second WeChat step: posts a LoginResult of type "1" built from the userinfo reply.
     */
    private static void getWechatUserInfo(final Context context, String openid, String access_token) {
        String url = "https://api.weixin.qq.com/sns/userinfo";
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", access_token);
        map.put("openid", openid);
        HttpClientUtil.RequestParams params = new HttpClientUtil.RequestParams(url, map);
        HttpClientUtil.execute(context, params,
                new HttpClientUtil.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LoginResult loginResult = new LoginResult();
                        loginResult.type = "1";
                        loginResult.typeName = "微信";
                        loginResult.openid = jsonObject.optString("openid");
                        loginResult.nickname = jsonObject.optString("nickname");
                        loginResult.icon = jsonObject.optString("headimgurl");
                        App.EVENTBUS_ACTIVITY.post(loginResult);
                    }
                });
    }

    /**
     * Empty event posted on each handled failure or cancel; subscribers match on its type alone.
     */
    public static class LoginFailed {
    }

    /**
     * Success event for all three providers: type "1" is WeChat, "2" is QQ and "3" is Weibo, and
     * typeName is a matching display label.
     */
    public static class LoginResult implements Serializable {
        private static final long serialVersionUID = -3842932927395152485L;

        public String type;
        public String typeName;
        public String openid;
        public String nickname;
        public String icon;
    }
}
