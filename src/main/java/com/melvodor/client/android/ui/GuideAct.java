/*
 * Runs the first-launch guide: a pager of three full-screen images with a page indicator, plus a
 * join button. While it sets up, it unregisters push and clears the push login flag in default
 * preferences. It also stores a JSON list of four service shortcuts in the "more_data" preferences
 * file. Leaving the guide writes the first-run keys and the current version code to default
 * preferences. Tapping the join button or the last image opens WebViewAct on Config.HOME_URL_PRE,
 * while flinging left on the last page opens StartAct; both paths finish this activity.
 */
package com.melvodor.client.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidpagecontrol.PageControl;
import com.melvodor.client.android.R;
import com.melvodor.client.android.StartAct;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideAct extends BaseAct implements View.OnClickListener {

    /**
     * One guide page is inflated per drawable, so this array's length sets the page count and
     * which page is treated as last.
     */
    private static final int[] UP_IMGS = new int[] { R.drawable.welcome1,
            R.drawable.welcome2, R.drawable.welcome3 };

    /**
     * Written on leaving the guide: PRE_GUIDE_FLAG becomes false, FIRST_APP becomes 1 and
     * VERSION_CODE gets the running version code.
     */
    public static final String PRE_GUIDE_FLAG = "first_open_app";

    public static final String VERSION_CODE = "my_version_code";

    public static final String FIRST_APP = "first_app";

    @ViewInject(id = R.id.guide_view)
    private ViewPager guide_view;

    @ViewInject(id = R.id.pageControl)
    private PageControl pageControl;

    /**
     * Three with the current images; the fling handler treats item guideSize - 1, index 2, as the
     * last page.
     */
    static final int guideSize = UP_IMGS.length;

    private SharedPreferences preferences;

    /**
     * A separate private preferences file, "more_data", distinct from the default preferences held
     * in the field above.
     */
    private SharedPreferences mPreferences;
    /**
     * Static, so the JSON built by the latest initData call is shared by every instance.
     */
    private static String data_fast;
    @ViewInject(id = R.id.joinButton)
    private Button joinButton;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected int getTranslucentColor() {
        return R.color.transparent;
    }

    @Override
    protected void initData() {
        // Builds an object whose "data" array holds four entries, each with categoryName, icon, a
        // pageJump class name, isAdd "1", categoryId and name. The visible names come from string
        // resources, so they follow the current locale.
        data_fast = "{\"data\":[{\"categoryName\":\""
                + getResources().getString(R.string.good_service_title)
                + "\",\"icon\":\"ico_function_office\",\"pageJump\":\"com.melvodor.client.android.ui.v2.MoveOfficeAct\",\"isAdd\":\"1\",\"categoryId\":\"7\",\"name\":\""
                + getResources().getString(R.string.move_office_title)
                + "\"},{\"categoryName\":\""
                + getResources().getString(R.string.space_service)
                + "\",\"icon\":\"ico_function_repair\",\"pageJump\":\"com.melvodor.client.android.ui.property.RepairSelectTypeAct\",\"isAdd\":\"1\",\"categoryId\":\"4\",\"name\":\""
                + getString(R.string.repair_title)
                + "\"},{\"categoryName\":\""
                + getString(R.string.space_service)
                + "\",\"icon\":\"ico_function_oprendoor\",\"pageJump\":\"com.melvodor.client.android.ui.mainv4.OpenDoorAct\",\"isAdd\":\"1\",\"categoryId\":\"1\",\"name\":\""
                + getString(R.string.open_door)
                + "\"},{\"categoryName\":\""
                + getString(R.string.space_service)
                + "\",\"icon\":\"ico_manager\",\"pageJump\":\"com.melvodor.client.android.ui.mainv4.CommunityManagerAct\",\"isAdd\":\"1\",\"categoryId\":\"6\",\"name\":\""
                + getString(R.string.community_title)
                + "\"}]}";
        // The parse result is only printed. On a JSONException the trace is printed and setup
        // continues, so the text below is stored whether it parses or not.
        try {
            JSONObject jsonObj = new JSONObject(data_fast);
            System.out.println("----------" + jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fires the asynchronous push unregister and immediately clears the stored push login
        // flag.
        unrigster();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferences = getSharedPreferences("more_data", MODE_PRIVATE);
        // The value read here is discarded; the following commit overwrites "more_data_FAST" each
        // time this screen is set up.
        mPreferences.getString("more_data_FAST", null);
        mPreferences.edit().putString("more_data_FAST", data_fast)
                .commit();
        View view;
        ImageView iv_guide_up;
        ImageView iv_guide_down;
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < UP_IMGS.length; i++) {
            // Passing the pager as parent with attachToRoot false gives the item pager layout
            // params, while the adapter does the actual adding.
            view = LayoutInflater.from(this).inflate(R.layout.guide_item, guide_view, false);
            iv_guide_up = (ImageView) view.findViewById(R.id.iv_guide_up);
            iv_guide_down = (ImageView) view.findViewById(R.id.iv_guide_down);
            iv_guide_up.setImageResource(UP_IMGS[i]);
            views.add(view);
            // Only the last image gets a listener; with three images that is i == 2, and earlier
            // pages get null.
            iv_guide_up.setOnClickListener((i == UP_IMGS.length - 1) ? this : null);
        }
        guide_view.setAdapter(new ViewPagerAdapter(views));
        pageControl.setViewPager(guide_view);
        pageControl.setClickable(false);
        joinButton.setOnClickListener(this);

    }

    @Override
    protected void initEvent() {
        guide_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Every touch is copied to the detector, but onTouch returns false, so the pager still
        // handles the event and scrolls normally.
        final GestureDetector detector = new GestureDetector(this,
                new GuideViewTouch());
        guide_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The join button and the last page's image share one exit path.
        switch (v.getId()) {
            case R.id.joinButton:
            case R.id.iv_guide_up: {
                // When AppUtil.isLongFastClick() returns true, the click is dropped before any
                // preference is written.
                if (AppUtil.isLongFastClick()) {
                    return;
                }
                // Three separate edits, each committed synchronously, so all keys are on disk
                // before the next activity starts.
                preferences.edit().putInt(FIRST_APP, 1).commit();
                preferences.edit().putBoolean(PRE_GUIDE_FLAG, false).commit();
                preferences
                        .edit()
                        .putInt(VERSION_CODE,
                                AppUtil.getVersionCode(GuideAct.this)).commit();
                // Opens the web home page flagged as apartment mode. finish() then removes the
                // guide from the back stack.
                Intent intent = new Intent(this , WebViewAct.class);
                intent.putExtra("url", Config.HOME_URL_PRE);
                intent.putExtra("is_apartment", true);
                startActivity(intent);
                System.out.println();
                finish();
            }
        }
    }

    /**
     * Only the fling gesture is handled; its return value never reaches the pager, because the
     * touch listener returns false regardless.
     */
    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A negative velocityX is a leftward fling, an attempt to page past the end. For
            // example, on index 2 of 3 this writes the first-run keys and goes to StartAct rather
            // than WebViewAct.
            if (guide_view.getCurrentItem() == guideSize - 1
                    && velocityX < 0) {
                preferences.edit().putInt(FIRST_APP, 1).commit();
                preferences.edit().putBoolean(PRE_GUIDE_FLAG, false).commit();
                preferences
                        .edit()
                        .putInt(VERSION_CODE,
                                AppUtil.getVersionCode(GuideAct.this)).commit();
                startActivity(StartAct.class);
                finish();
                return true;
            }
            return false;
        }

    }

    //注销信鸽推送
    private void unrigster() {
        // The callbacks only log the outcome; nothing waits for them before the flag below is
        // written.
        XGPushManager.unregisterPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogUtil.i("XGPush", "unregisterPush success:" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogUtil.i("XGPush", "unregisterPush fail:" + data);
                    }
                });
        setXgPushStatus(GuideAct.this, false);
    }

    /**
     * Records whether push is logged in under "xg_login_flag" in the default preferences; here it
     * is only ever called with false.
     */
    private static void setXgPushStatus(Context ctx, boolean isOpen) {
        SharedPreferences spf = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        spf.edit().putBoolean("xg_login_flag", isOpen).commit();
    }
}
