/*
 * Launch screen that resets the app's activity stack, routes deep links from the opening Uri, and
 * uses saved preferences to choose between the guide and the main screen before leaving.
 * Preference reads in initData set firstStartApp, which toNext uses to choose GuideAct or
 * MainActivity; the skip button makes the same check from its own fresh reads. A Handler on the
 * main thread carries delayed navigation and a one-second countdown. The handler is emptied and
 * set to null on skip and in onDestroy, and null checks keep a cleared handler from being used.
 */
package com.melvodor.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.ui.GuideAct;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CertHelper;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 启动页
 */
public class StartAct extends BaseAct implements View.OnClickListener {
    public static final String PRE_DEVICE_KEY = "device_key";

    public static final String PRE_DEVICE_NAME = "device_data";
    private SharedPreferences mPreferences;

    private static final int INTERVAL = 500;

    /**
     * Message 1 opens the guide, 2 restarts this screen and 3 is one countdown tick; other codes
     * match no case and do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 进入引导页
                    startActivity(GuideAct.class);
                    finish();
                    break;
                case 2:
                    startActivity(StartAct.class);
                    finish();
                    break;
                case 3: // 倒计时
                    System.out.println("--------------" + ViewHelper.getCurrentTime());
                    String count = "跳过";
                    // Each tick with arg1 above zero builds a label such as 3跳过 and reschedules
                    // itself one second later with arg1 minus one, so a start at 3 ticks at 3, 2,
                    // 1 and 0 and calls toNext after about three seconds.
                    if (msg.arg1 > 0) {
                        count = msg.arg1 + count;
                        Message message = obtainMessage(3);
                        message.arg1 = msg.arg1 - 1;
                        sendMessageDelayed(message, 1000);
                    } else {
                        toNext();
                    }

                    break;
            }


        }

    };

    /**
     * True when the guide should show, on a first launch or after a version upgrade; initData sets
     * it before toNext reads it.
     */
    boolean firstStartApp;

    private SharedPreferences preferences;
    SharedPreferences shakePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stack is reset before super.onCreate, so tracking for this launch starts from empty.
        App.getInstance().activityStack.clear();
        App.getInstance().activityStackIndex = 0;
        super.onCreate(savedInstanceState);

        // Deep-link routing runs after the base class setup.
        toPage();

    }


    private void shakeRedBag(){

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    protected void initData() {
        //新春活动
        shakePreferences = getSharedPreferences("new_year_data", Context.MODE_PRIVATE);
        shakeRedBag();

        // The registration request is sent only for a logged-in user.
        if(LoginAction.isLogin(this)){
            isRegister();
        }

        DensityUtil.parserInfo(this);
        AppUtil.getScreenSize(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferences = getSharedPreferences("ad_open", Context.MODE_PRIVATE);
        // commit writes synchronously, before the reads below.
        preferences.edit().putInt("first_app", 2).commit();

        // When unset, first_open_app defaults to true and my_version_code to -1, so a fresh
        // install counts as a first start.
        firstStartApp = preferences.getBoolean("first_open_app", true);
        System.out.print("--------------------firstStartApp-" + firstStartApp);
        int my_version_code = preferences.getInt("my_version_code", -1);
        int now_version_code = AppUtil.getVersionCode(this);

        // A stored version of 3 with an installed version of 4 counts as an upgrade, so the guide
        // shows even when first_open_app is false.
        if (firstStartApp || my_version_code < now_version_code) {
            firstStartApp = true;
        } else {
            firstStartApp = false;
        }
        System.out

                .println("--------------------firstStartApp-" + my_version_code + "----" + now_version_code);
        System.out.println("--------------------firstStartApp-" + firstStartApp);

        if(mHandler!=null){
            mHandler.sendEmptyMessageDelayed(4, 0);
        }

        // Push is unregistered unless the xg_login_flag preference is true; a missing value counts
        // as false.
        if (!preferences.getBoolean("xg_login_flag", false)) {
            LogUtil.i(TAG, "注销信鸽推送服务");
            LoginAction.unregisterXGPush(this);
        }

        // Navigates at once and finishes this screen.
        toNext();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

        // Fast repeated taps are ignored.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.skip:
                LogUtil.e(TAG, "skip============");

                // Repeats the initData check with fresh preference reads into a local that shadows
                // the field.
                boolean firstStartApp = preferences.getBoolean("first_open_app", true);
                int my_version_code = preferences.getInt("my_version_code", -1);
                int now_version_code = AppUtil.getVersionCode(this);

                if (firstStartApp || my_version_code < now_version_code) {
                    firstStartApp = true;
                } else {
                    firstStartApp = false;
                }
                // A null handler means skip already ran or onDestroy has cleared it, so this
                // navigation happens at most once.
                if(mHandler!=null){
                    if (firstStartApp) {
                        startActivity(GuideAct.class);
                    } else {
                        startActivity(StartAct.class);
                    }
                    // Drops pending countdown or navigation messages so they cannot start a second
                    // screen.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    finish();
                }

                break;

        }
    }

    @Override
    protected int getTranslucentColor() {
        return R.color.black;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes delayed messages so none fire after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        System.gc();
    }

    void isRegister(){
        // Sends a POST without a progress dialog; the success callback does not read the response.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, @Nullable Bundle extras) {
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest("");
    }

    /**
     * 存放数据
     */
    void  saveData(String key,boolean value){
        // shakePreferences is assigned in initData, which must run first; commit writes
        // synchronously.
        SharedPreferences.Editor editor = shakePreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * 跳转引导页或者主页
     */
    private void toNext() {
        if (firstStartApp) {
            startActivity(GuideAct.class);
            finish();
        } else {
                startActivity(MainActivity.class);
                finish();
        }
    }

    /**
     * 根据打开页面的Uri跳转到对应的页面
     */

    void toPage(){
        Intent i_getvalue = getIntent();

        Uri uri=i_getvalue.getData();

        // Without a Uri the opening intent is not a deep link, and nothing is routed here.
        if (uri != null) {
            LogUtil.e(TAG,"返回地址Uri======="+uri);
            final String type=uri.getQueryParameter("ovu_makerstar_jump_type");
            String id=uri.getQueryParameter("ovu_makerstar_jump_id");

            if(StringUtil.isNotEmpty(type)&& TextUtils.equals(type,"210")){
                try {
                    // For jump type 210, the id is cut from the raw Uri text: everything after the
                    // jump-id parameter name and its equals sign, so ...jump_id=abc&x=1 yields
                    // abc&x=1.
                    id=uri.toString().substring(uri.toString().indexOf("ovu_makerstar_jump_id")+"ovu_makerstar_jump_id".length()+1);
                    System.out.println("------------id1------------------"+id);
                    final StartAct act=this;
                    // The callback URL is resolved asynchronously and the resolved path goes to
                    // ViewHelper.toJump; errors are only logged.
                    CertHelper.certCallbackURL(this,id).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String path) throws Exception
                        {
                            LogUtil.d(TAG,"path "+path);
                            ViewHelper.toJump(act,type,path,"");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            LogUtil.d(TAG,throwable.getLocalizedMessage());
                        }
                    });
                }catch (Exception e){
                    // On an exception the decoded parameter is read but only printed.
                    id=uri.getQueryParameter("ovu_makerstar_jump_id");
                    System.out.println("------------id2------------------"+id);
                }
            }else{
                // Other types jump directly with the decoded id, which is null when the parameter
                // is absent.
                ViewHelper.toJump(this,type,id,"");
            }

        }
    }
}
