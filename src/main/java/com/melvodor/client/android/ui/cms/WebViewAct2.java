/*
 * Hosts a raffle web page in a WebView and bridges it to native sharing and chat. initData clears
 * session cookies. If the "token" extra is set, it exposes a JavaScript interface named "android"
 * and loads the raffle page with that token. Otherwise it opens login and finishes. The page calls
 * appShare to open a share dialog, and a successful share calls back into the page's
 * shareCallback(). The page calls appConcatStarSister to save a member locally and open a chat
 * with them. Back navigation walks the WebView history first.
 */
package com.melvodor.client.android.ui.cms;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.CircleMember;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAct2 extends BaseAct {
    @ViewInject(id = R.id.wv_h5)
    private WebView wv_h5;
    @ViewInject(id = R.id.backlayer)
    View backlayer;
    @ViewInject(id = R.id.iv_back)
    ImageView iv_back;

    private String token;
    private String url;
    private ShareUtils shareUtils;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_h5_02);

    }

    @Override
    protected void initData() {
        // createInstance must run before getInstance. Removing session cookies means the page
        // starts without a session cookie left from earlier.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        token = getIntent().getStringExtra("token");
        if (StringUtil.isNotEmpty(token)) {
            url = Config.REQ_URL_REQ + "/raffle/index?token=" + token;
            // The interface is added before the page loads so the page's scripts can reach
            // window.android.
            wv_h5.addJavascriptInterface(new JsonObject(), "android");
            CMSUtils.setWebViewProp(wv_h5, url);
        } else {
            Intent intent = new Intent(WebViewAct2.this, LoginAct.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs the page's global shareCallback() JavaScript function; it is called only from the share
     * success listener.
     */
    public void shareCallback() {
        wv_h5.loadUrl("javascript:shareCallback()");
    }

    /**
     * optString returns "" for absent keys, so every field is a string. The image path always gets
     * IMG_URL_PRE in front.
     */
    void share(JSONObject js) {
        String title = js.optString("title");
        String desc = js.optString("desc");
        String img = js.optString("image");
        String url = js.optString("url");

        // The helper starts with a null address, and the real link comes from setShareUrl below.
        shareUtils = new ShareUtils(this, null);
        shareUtils.setShareTitle(title);
        // A description over 60 characters is cut to its first 60 plus "......". For example, 75
        // characters becomes 66.
        if (desc != null && desc.length() > 60) {
            desc = desc.substring(0, 60) + "......";
        }
        shareUtils.setShareText(desc);
        shareUtils.setShareUrl(url);
        shareUtils.setShareImage(Config.IMG_URL_PRE + img);


        // The payload is tagged "12", and the title doubles as its id.
        JSONObject jo = new JSONObject();
        JSONUtil.putJsonString(jo, "type", "12");
        JSONUtil.putJsonString(jo, "id", title);
        JSONUtil.putJsonString(jo, "title", title);
        JSONUtil.putJsonString(jo, "desc", desc);
        JSONUtil.putJsonString(jo, "imgUrl", img);
        String shareData = jo.toString();
        //显示分享对话框
        shareUtils.setShareType("raffle");
        shareUtils.setShareData(shareData);
        shareUtils.showDialog(true);
        // On success the page is told through shareCallback().
        shareUtils.setOnResultSuccess(new ShareUtils.OnResultSuccess() {
            @Override
            public void success() {
                LogUtil.e(TAG, "=======success====");
                shareCallback();
            }
        });
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    class JsonObject {

        /**
         * Bridge methods run on a WebView thread, not the UI thread, so the parsed object is
         * handed to share through runOnUiThread. Malformed JSON is only printed.
         */
        @JavascriptInterface
        public void appShare(String s) {
            try {
                LogUtil.e(TAG, "d=======" + s);
                final JSONObject js = new JSONObject(s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        share(js);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The parsed object is turned back into a string and mapped by Gson onto CircleMember.
         * Invalid JSON is only printed.
         */
        @JavascriptInterface
        public void appConcatStarSister(String s) {
            try {
                LogUtil.e(TAG, "d=======" + s);
                JSONObject js = new JSONObject(s);
                CircleMember circleMember = new Gson().fromJson(js.toString(), CircleMember.class);
                ConcatStarSister(circleMember);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void ConcatStarSister(CircleMember circleMember) {
        // A member with an empty hx_username gets a toast saying their version is too old for
        // chat. Otherwise they are saved locally through setUserInfo, and ChatActivity opens with
        // their id, nick and avatar. Result code 100 is then set and this screen finishes.
        if(StringUtil.isNotEmpty(circleMember.getHx_username())){
	        setUserInfo(circleMember);
        Intent in = new Intent(this, ChatActivity.class);
        in.putExtra("userId",circleMember.getHx_username());
        in.putExtra("nick",circleMember.getName());
        in.putExtra("avater",circleMember.getPhoto());
        in.putExtra("userId",circleMember.getHx_username());
        startActivity(in);
        setResult(100);
        finish();
    }else{
	        ToastUtil.show(this,"对方版本过低，不支持聊天功能");
        }
}

    /**
     * Builds a local chat-user row from the member, with an empty EaseMob password, and writes it
     * with createOrUpdate.
     */
    void setUserInfo(CircleMember circleMember) {
        UserApiModel apiModel = new UserApiModel();
        apiModel.setAvatar(circleMember.getPhoto());
        apiModel.setMemberid(circleMember.getId());
        apiModel.setNick(circleMember.getName());
        apiModel.setEaseMobPassword("");
        apiModel.setEaseMobUserName(circleMember.getHx_username());
        DemoDBManager.getInstance().createOrUpdate(apiModel);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        wv_h5.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume appends "url|current time" to the app-wide App.stringBuffer.
        App.stringBuffer.append(url + "|" + ViewHelper.getCurrentTime());
        super.onResume();
        wv_h5.onResume();
    }

    public void onBackPressed() {
        // Also runs for iv_back taps, so both routes step back through page history first.
        if (wv_h5.canGoBack()) {
            wv_h5.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses with history are consumed here, so they never reach onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_h5.canGoBack()) {
            LogUtil.e(TAG, "fannnn");
            wv_h5.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until the first appShare call.
        if (shareUtils != null) {
            shareUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before the WebView is destroyed.
        wv_h5.removeAllViews();
        wv_h5.destroy();
    }
}
