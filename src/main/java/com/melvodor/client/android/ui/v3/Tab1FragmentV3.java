/*
 * Runs the home tab. It holds four child pages switched by a tab bar, an open-door button that
 * shows a lock list, a scan button, and a shake game driven by the accelerometer that drops a red
 * packet. initData reads the saved theme and ad flags, calls initSensor, shows tab 0, loads the
 * message counts and runs any widget shortcut; onStart relies on initSensor having set sensorMgr.
 * After a shake, clickImage calls luckyDraw, and its result reaches showDialog through mHandler
 * after a one-second delay. The flags has_red_packet and is_show tie these steps together, so a
 * new packet only drops after the last one is closed or its dialog is dismissed.
 */
package com.melvodor.client.android.ui.v3;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.entity.RedPacketEntity;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.ResourceUtils;
import com.melvodor.client.android.ui.property.RepairSelectTypeAct;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LockHelper;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.SoundPlayUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.AdViewDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.RedPacketDialog;
import com.melvodor.client.android.widget.RippleButton;
import com.mobike.library.MobikeView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The fragment itself handles clicks for the tab bar, the close button, clickImage and the scan
 * and door buttons, and it receives accelerometer readings while it is started.
 */
public class Tab1FragmentV3 extends BaseFragment implements View.OnClickListener, SensorEventListener{
    /**
     * Preferences file where getCount stores the raw count response under PRE_DATA_KEY2.
     */
    private static final String PRE_FILE_NAME = "home_http_data_v4";
    private static final int SPEED_SHRESHOLD = 5000;
    /**
     * Minimum gap in milliseconds between two sensor events before a shake is checked.
     */
    private static final int UPTATE_INTERVAL_TIME = 50;
    private static final int SPEED_XYZ = 500;
    /**
     * Starts at -1 so the first setTab(0) is not seen as a tap on the current tab and really adds
     * the first page.
     */
    private int tab_index = -1;
    @ViewInject(id = R.id.tab1_home)
    private ViewGroup tab1_home;
    @ViewInject(id = R.id.desk_layout)
    private ViewGroup desk_layout;
    @ViewInject(id = R.id.site_layout)
    private ViewGroup site_layout;
    @ViewInject(id = R.id.event_layout)
    private ViewGroup event_layout;
    @ViewInject(id = R.id.tv_desk)
    private TextView tv_desk;
    @ViewInject(id = R.id.tv_site)
    private TextView tv_site;
    @ViewInject(id = R.id.tv_event)
    private TextView tv_event;
    @ViewInject(id = R.id.team_layout)
    private ViewGroup team_layout;
    @ViewInject(id = R.id.tv_team)
    private TextView tv_team;
    @ViewInject(id = R.id.desk_more)
    private ImageView desk_more;
    @ViewInject(id = R.id.site_more)
    private ImageView site_more;
    @ViewInject(id = R.id.event_more)
    private ImageView event_more;
    @ViewInject(id = R.id.team_more)
    private ImageView team_more;
    @ViewInject(id = R.id.redPacketRoot)
    ViewGroup redPacketRoot;
    @ViewInject(id = R.id.redPacketView)
    ImageView redPacketView;
    @ViewInject(id = R.id.close)
    ImageView close;
    @ViewInject(id = R.id.clickImage)
    ImageView clickImage;
    @ViewInject(id = R.id.container)
    RelativeLayout container;
    /**
     * one to eight are the lantern images that anim swings together with the same rotation.
     */
    @ViewInject(id = R.id.one)
    ImageView one;
    @ViewInject(id = R.id.two)
    ImageView two;
    @ViewInject(id = R.id.three)
    ImageView three;
    @ViewInject(id = R.id.four)
    ImageView four;
    @ViewInject(id = R.id.five)
    ImageView five;
    @ViewInject(id = R.id.six)
    ImageView six;
    @ViewInject(id = R.id.seven)
    ImageView seven;
    @ViewInject(id = R.id.eight)
    ImageView eight;
    /**
     * Physics view that onSensorChanged tilts with each reading and that initViews fills with
     * packet images on a shake.
     */
    @ViewInject(id = R.id.mobike_view)
    MobikeView mobike_view;
    private SensorManager sensorMgr;
    private Sensor localSensor;
    /**
     * Set by translate when a packet drops. Cleared by the close button or when the result dialog
     * is dismissed. While it is true, onSensorChanged ignores shakes.
     */
    private boolean has_red_packet = false;
    /**
     * Becomes true when the drop animation ends. The close button and a successful luckyDraw clear
     * it.
     */
    public boolean is_show = false;
    /**
     * Widget shortcut code, a digit string "0" to "3", read by toWidgetView during initData and
     * refreshView.
     */
    public String widget_type;
    private Tab1DeskFragment tab1DeskFragment;
    private Tab1SiteFragment tab1SiteFragment;
    private Tab1EventFragment tab1EventFragment;
    private Tab1TeamFragment tab1TeamFragment;
    /**
     * Child fragment manager, so the four tab pages are nested inside this fragment rather than in
     * the activity.
     */
    private FragmentManager fragmentManager;
    @ViewInject(id = R.id.btn_open_door)
    private RippleButton btn_open_door;
    @ViewInject(id = R.id.btn_scan)
    private ImageView btn_scan;
    /**
     * The "station" file, which holds the last seen station, activity and team counts that
     * parseResult2 compares against.
     */
    private SharedPreferences preferences;
    private SharedPreferences mPreferences;
    SoundPlayUtils soundPlayUtils;
    /**
     * Time of the previous sensor event. It starts at 0, so the first deltaT is very large.
     */
    private long lastShakeTime;
    private SharedPreferences year_Preferences;
    /**
     * The "ad_open" file. Its "is_open" key is reset by onResume2 and read before the ad dialog
     * shows.
     */
    private SharedPreferences mPreferences1;
    private ResourceUtils resourceUtils;

    private AdEvent screen;
    /**
     * Shake animator running on redPacketView after a drop. The next drop cancels it so two shakes
     * never overlap.
     */
    ObjectAnimator objectAnimator;
    /**
     * Screen width and height in pixels. They are used to centre close and clickImage and to size
     * the drop distance in translate.
     */
    int w, h;
    /**
     * Theme and shake flags loaded once from "new_year_data" in initData.
     */
    private boolean is_new_year;
    private boolean is_new_shake;
    boolean is_yindao;

    /**
     * Keys under which the server counts are stored as ints in the "station" file.
     */
    private static final String PRE_DATA_KEY2 = "count_data_v41";
    private static final String STATION_DATA = "station_data";
    private static final String TEAM_DATA = "team_data";
    private static final String ACTIVITY_DATA = "activity_data";
    /**
     * Message code the handler routes to showDialog.
     */
    public static final int MESSAGE_SUCCESS = 1000;

    /**
     * Ad image that handler case 0 shows. onDestroy recycles it.
     */
    private Bitmap bitmap;
    private AdViewDialog dialog;

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    /**
     * Handler bound to the looper of the thread that builds the fragment, so its cases can touch
     * views and show dialogs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 0 shows the ad dialog only when an image is loaded and "is_open" is still
                // "0", which onResume2 sets when no open time is saved or a new day is reported.
                case 0:
                    String is_open = mPreferences1.getString("is_open", "0");
                    if (bitmap != null && TextUtils.equals("0", is_open)) {
                        dialog = new AdViewDialog(getActivity());
                        dialog.show();
                        dialog.loadImage(bitmap);
                        dialog.setClickImage(new AdViewDialog.ClickImage() {
                            @Override
                            public void clickListener() {
                                // Passes the dialog along so openAd can dismiss it before it
                                // leaves the screen.
                                openAd(screen , dialog);
                            }
                        });
                    }
                    break;
                // Sent by luckyDraw one second after the packet animation starts; msg.obj carries
                // the parsed RedPacketEntity.
                case MESSAGE_SUCCESS:
                    //请求成功
                    showDialog((RedPacketEntity) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Builds one Intent carrying the business id and title, then branches on ad_skip_type. "1"
     * opens a web page, "0" opens a detail screen chosen by business_type, and "2" does nothing. A
     * quick second tap or a null item returns at once.
     */
    private void openAd(AdEvent item , AdViewDialog dialog ) {
        if (AppUtil.isFastClick() || item == null)
            return;
        Intent in = new Intent();
        in.putExtra("id", item.getBusiness_id());
        in.putExtra("title", item.getBusiness_title());
        if (TextUtils.equals(item.getAd_skip_type() , "1")) {//跳转H5页面
            if (dialog != null) {
                dialog.dismiss();
            }
            in.putExtra("url", item.getAd_skip_url());
            // For web pages the ad title replaces the business title put under the same key above.
            in.putExtra("title", item.getAd_title());
            in.setClass(getActivity(),WebViewAct.class);
            getActivity().startActivity(in);
        } else if (TextUtils.equals(item.getAd_skip_type() , "0")) { //跳转详情
            if (dialog != null) {
                dialog.dismiss();
            }
            // Business types "0" to "6" each pick a target screen. Type "7" opens the resource
            // list through resourceUtils and sets no class.
            if (item.getBusiness_type().equals("0")){//初创空间
                in.setClass(getActivity(),EntrepreneurshipMainAct.class);
            } else if (item.getBusiness_type().equals("1")){//活动
                in.setClass(getActivity(),EventDetailAct.class);
            } else if (item.getBusiness_type().equals("2")){//资讯
                // The news detail screen gets a relative page path with the business id as its
                // contentId.
                in.putExtra("url","view_V101?contentId="+ item.getBusiness_id());
                in.setClass(getActivity(),CMSDetailAct.class);
            } else if (item.getBusiness_type().equals("3")){//空间
                in.setClass(getActivity(),SpaceDetailV3Act.class);
            } else if (item.getBusiness_type().equals("4")){//公寓
                in.setClass(getActivity(),ApartmentAct.class);
            } else if (item.getBusiness_type().equals("5")){//创业小站
                in.setClass(getActivity(),MarkersDetailV4Act.class);
            } else if (item.getBusiness_type().equals("6")){
                //我的资源点进去看他人的我的资源
                in.setClass(getActivity() , ResourceDetailV4Act.class);
            } else if (item.getBusiness_type().equals("7")){
                //跳到我的资源列表
                resourceUtils.toResource();
            }
            // Only an Intent that was given a class is started. Type "7" and unknown types
            // therefore launch nothing here.
            if (in.getComponent() != null) {
                getActivity().startActivity(in);
            }
        } else if (TextUtils.equals(item.getAd_skip_type() , "2")) {//直接显示图片

        }

    }

    /**
     * Resets the once-a-day ad gate. "is_open" becomes "0", which allows the ad, when no open time
     * is saved or when ViewHelper.compareDate returns true for the saved time against the current
     * date; otherwise it becomes "1", which blocks it.
     */
    public void onResume2() {
        String last_open_time = mPreferences1.getString("is_open_time", "0");
        System.out.println("------------------last_open_time--" + last_open_time);

        if (TextUtils.equals(last_open_time, "0")) {
            mPreferences1.edit().putString("is_open", "0").commit();
        }else {
            boolean isNewDay = ViewHelper.compareDate(last_open_time ,ViewHelper.getCurrentDate());
            if (isNewDay) {
                mPreferences1.edit().putString("is_open", "0").commit();
            }else {
                mPreferences1.edit().putString("is_open", "1").commit();
            }

        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab1_v3, container, false);

    }
    /**
     * Previous accelerometer reading. It starts at zero, so the first delta is the whole reading,
     * including gravity.
     */
    float LX;
    float LY;
    float LZ;

    /**
     * Must run before onStart, which registers this fragment on sensorMgr; initData calls it.
     */
    public void initSensor(){
        sensorMgr = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        localSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onStart() {
        super.onStart();

        // SENSOR_DELAY_UI gives a rate suited to UI updates, which sets how often onSensorChanged
        // and the lantern swing run.
        sensorMgr.registerListener(this, localSensor,
                SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with onStart so no readings arrive while the fragment is stopped.
        sensorMgr.unregisterListener(this, localSensor);


    }
    @Override
    protected void initData() {
        // Index 0 of DensityUtil.parserInfo is the width and index 1 is the height, in pixels.
        w = DensityUtil.parserInfo(getActivity())[0];
        h = DensityUtil.parserInfo(getActivity())[1];

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts close 20dp left of centre and 120dp below it. For example, a 1080px-wide screen at
        // 3x density gives a left margin of 540 - 60 = 480px.
        lp.leftMargin = w / 2 - DensityUtil.dip2px(getActivity(),20);
        lp.topMargin = h / 2 + DensityUtil.dip2px(getActivity(),120);
        close.setPadding(10, 10, 10, 10);
        close.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(getActivity(),60),
                DensityUtil.dip2px(getActivity(),70));
        // Centres the 60x70dp clickImage: left = w/2 - 30dp and top = h/2 - 25dp. On a 1080x1920
        // screen at 3x this gives 450px and 885px.
        lp1.leftMargin = w / 2 - DensityUtil.dip2px(getActivity(),30);
        lp1.topMargin = h / 2 - DensityUtil.dip2px(getActivity(),25);
        clickImage.setLayoutParams(lp1);

        initSensor();
        // Loads the sounds that SoundPlayUtils.play(1) plays on a shake. onDestroy releases them.
        soundPlayUtils = SoundPlayUtils.init(getActivity());
        year_Preferences = getActivity().getSharedPreferences("new_year_data", Context.MODE_PRIVATE);
        is_new_year = year_Preferences.getBoolean("new_year_theme", false);
        is_new_shake = year_Preferences.getBoolean("new_year_shake", false);
        is_yindao = year_Preferences.getBoolean("yin_dao_year_value", true);
        // The holiday theme shows the lantern container and swaps the door button drawable and
        // ripple colour; otherwise the lanterns are hidden.
        if (is_new_year) {
            container.setVisibility(View.VISIBLE);
            btn_open_door.setBackground(getResources().getDrawable(R.drawable.ovu_index_icn_door3));
            btn_open_door.setRippleColor(0xFF0B496C);

        } else {
            container.setVisibility(View.GONE);
            btn_open_door.setBackground(getResources().getDrawable(R.drawable.ovu_index_icn_door));
            btn_open_door.setRippleColor(0xFFFEAE8B);

        }

        // The only place mPreferences1 is set. Handler case 0 and onResume2 both read it, so they
        // depend on initData having run.
        mPreferences1 = getActivity().getSharedPreferences("ad_open" , Context.MODE_PRIVATE);

        resourceUtils = new ResourceUtils(getActivity());

        fragmentManager = getChildFragmentManager();
        preferences = getActivity().getSharedPreferences("station", Context.MODE_PRIVATE);
        mPreferences = getActivity().getSharedPreferences(PRE_FILE_NAME, Context.MODE_PRIVATE);
        // Runs after fragmentManager and preferences are set, because setTab needs the manager.
        setTab(0);

        // Grows the door button from 1% to 115% around its centre over 1200ms. It is attached with
        // setAnimation, so it plays from the first frame the button is drawn.
        AnimationSet aniSet = new AnimationSet(true);
        ScaleAnimation scaleAni = new ScaleAnimation(
                0.01f,
                1.15f,
                0.01f,
                1.15f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAni.setDuration(1200);
        aniSet.addAnimation(scaleAni);
        btn_open_door.setAnimation(aniSet);
        // Startup order: load the counts, then the update check, then the recommend check, then
        // any widget shortcut the host passed in widget_type.
        getCount();
        checkAppUpdate();
        validateHasFriendRecommend();
        toWidgetView(widget_type);

    }

    public void setTab(int index) {
        setTab(index, null);
    }

    /**
     * Tapping the current tab only logs. Otherwise every page already created is hidden, and the
     * chosen page is added to tab1_home on first use and then shown, so pages keep their state
     * between switches. An index outside 0 to 3 leaves all pages hidden.
     */
    public void setTab(int index, Bundle bundle) {
        if (index == tab_index) {
            LogUtil.i(TAG, "点击当前");
        } else {
            tab_index = index;
            initRadio(index);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (tab1DeskFragment != null)
                fragmentTransaction.hide(tab1DeskFragment);
            if (tab1SiteFragment != null)
                fragmentTransaction.hide(tab1SiteFragment);
            if (tab1EventFragment != null)
                fragmentTransaction.hide(tab1EventFragment);
            if (tab1TeamFragment != null)
                fragmentTransaction.hide(tab1TeamFragment);
            if (index == 0) {
                if (tab1DeskFragment == null) {
                    tab1DeskFragment = new Tab1DeskFragment();
                    fragmentTransaction.add(R.id.tab1_home, tab1DeskFragment);
                }
                fragmentTransaction.show(tab1DeskFragment);
            } else if (1 == index) {
                if (tab1SiteFragment == null) {
                    tab1SiteFragment = new Tab1SiteFragment();
                    fragmentTransaction.add(R.id.tab1_home, tab1SiteFragment);
                }
                fragmentTransaction.show(tab1SiteFragment);
            } else if (2 == index) {
                if (tab1EventFragment == null) {
                    tab1EventFragment = new Tab1EventFragment();
                    fragmentTransaction.add(R.id.tab1_home, tab1EventFragment);
                }
                fragmentTransaction.show(tab1EventFragment);
            } else if (3 == index) {
                if (tab1TeamFragment == null) {
                    tab1TeamFragment = new Tab1TeamFragment();
                    fragmentTransaction.add(R.id.tab1_home, tab1TeamFragment);
                }
                fragmentTransaction.show(tab1TeamFragment);
            }
            // commitAllowingStateLoss avoids an exception when a switch happens after the activity
            // saved its state; such a switch is lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void checkAppUpdate() {
        String versionName = AppUtil.getVersionName(getActivity());
        if (StringUtil.isNotEmpty(versionName)) {
            if (versionName.equals("2.2.161220")) {
            }
        }
    }

    /**
     * The selected tab gets 22sp fake-bold text and the others 17sp plain. For example, index 2
     * enlarges and bolds only tv_event.
     */
    private void initRadio(int index) {
        desk_layout.setSelected(index == 0);
        tv_desk.setSelected(index == 0);
        site_layout.setSelected(index == 1);
        tv_site.setSelected(index == 1);
        event_layout.setSelected(index == 2);
        tv_event.setSelected(index == 2);
        team_layout.setSelected(index == 3);
        tv_team.setSelected(index == 3);
        tv_desk.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 0 ? 22 : 17);
        tv_site.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 1 ? 22 : 17);
        tv_event.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 2 ? 22 : 17);
        tv_team.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 3 ? 22 : 17);
        TextPaint tp1 = tv_desk.getPaint();
        tp1.setFakeBoldText(index == 0);
        TextPaint tp2 = tv_site.getPaint();
        tp2.setFakeBoldText(index == 1);
        TextPaint tp3 = tv_event.getPaint();
        tp3.setFakeBoldText(index == 2);
        TextPaint tp4 = tv_team.getPaint();
        tp4.setFakeBoldText(index == 3);
    }

    @Override
    protected void initEvent() {
        // The overlay eats every touch so nothing behind it reacts while a packet is shown.
        redPacketRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        close.setOnClickListener(this);
        clickImage.setOnClickListener(this);

        // Acts on ACTION_UP and checks login before getDevice. It returns false, so the touch
        // still reaches the button's own handling and the onClick set below.
        btn_open_door.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!AppUtil.isFastClick()) {
                            if (LoginAction.isLogin(getActivity())) {
                                // Appends an "OpenDoor|time," entry to the shared App.stringBuffer
                                // log.
                                App.stringBuffer.append("OpenDoor"+"|"+ViewHelper.getCurrentTime()+",");
                                getDevice();
                            } else {
                                startActivity(LoginAct.class);
                            }
                        }
                        break;

                }
                return false;
            }
        });
        btn_scan.setOnClickListener(this);

        btn_open_door.setOnClickListener(this);

        desk_layout.setOnClickListener(this);
        site_layout.setOnClickListener(this);
        event_layout.setOnClickListener(this);
        team_layout.setOnClickListener(this);
    }

    private void validateHasFriendRecommend() {
    }

    /**
     * Posts the user's city id and name, or an empty map when no user is loaded. On success it
     * caches the raw response and updates the tab dots; failures are silent because the toast and
     * dialog are off.
     */
    private void getCount() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        if (App.getInstance().user != null) {
            map.put("cityId", App.getInstance().user.getCityCode());
            map.put("cityName", App.getInstance().user.getBusinessCity());
        }
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                mPreferences.edit().putString(PRE_DATA_KEY2, resp.toString()).commit();
                parseResult2(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.MAIN_COUNT_V4, params);
    }

    /**
     * Reads the station, activity and team counts from "data", with missing values treated as 0. A
     * dot shows only when a stored count is above zero and the new one is higher, so the first run
     * never shows dots. For example, stored 5 and server 7 shows site_more and stores 7. The new
     * counts are then saved.
     */
    private void parseResult2(JSONObject resp) {
        JSONObject json = resp.optJSONObject("data");
        if (json != null) {
            int station = 0, activity = 0, teams = 0;
            if (StringUtil.isNotEmpty(json.optString("station"))) {
                station = Integer.valueOf(json.optString("station"));
            }
            if (StringUtil.isNotEmpty(json.optString("activity"))) {
                activity = Integer.valueOf(json.optString("activity"));
            }
            if (StringUtil.isNotEmpty(json.optString("team"))) {
                teams = Integer.valueOf(json.optString("team"));
            }
            int local_station = preferences.getInt(STATION_DATA, 0);
            int local_activity = preferences.getInt(ACTIVITY_DATA, 0);
            int local_team = preferences.getInt(TEAM_DATA, 0);
            System.out.println("-----------------teams--" + teams);
            System.out.println("-----------------TEAM_DATA--" + local_team);
            if (local_station > 0 && station > local_station) {
                site_more.setVisibility(View.VISIBLE);
            }
            if (local_activity > 0 && activity > local_activity) {
                event_more.setVisibility(View.VISIBLE);
            }
            if (local_team > 0 && teams > local_team) {
                team_more.setVisibility(View.VISIBLE);
            }

            // Empty values are stored as "0", so saveMessageCount always gets digits for missing
            // fields.
            saveMessageCount(STATION_DATA, StringUtil.isEmpty(json.optString("station")) ? "0" : json.optString("station"));
            saveMessageCount(ACTIVITY_DATA, StringUtil.isEmpty(json.optString("activity")) ? "0" : json.optString("activity"));
            saveMessageCount(TEAM_DATA, StringUtil.isEmpty(json.optString("team")) ? "0" : json.optString("team"));
        }
    }


    public void setDiscout(boolean flag) {

    }

    /**
     * Re-runs the widget shortcut when the host refreshes this tab.
     */
    public void refreshView(Bundle bundle) {
        validateHasFriendRecommend();
        toWidgetView(widget_type);
    }

    /**
     * Posts an empty request with a 5s timeout. Gson returns null for an empty "data" string, and
     * then no dialog follows. A parsed entity starts the packet animation, which must be an
     * Animatable drawable, and queues showDialog one second later through mHandler.
     */
    private void luckyDraw() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                RedPacketEntity redPacketEntity = new Gson().fromJson(resp.optString("data"), RedPacketEntity.class);
                is_show = false;
                if (redPacketEntity != null) {
                    redPacketView.setImageResource(R.drawable.red_gif_anim);
                    ((Animatable) redPacketView.getDrawable()).start();
                    Message message = mHandler.obtainMessage(MESSAGE_SUCCESS);
                    message.obj = redPacketEntity;
                    mHandler.sendMessageDelayed(message, 1000);
                }

            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).configTimeout(5000).showDialog(false).showToast(true).sendRequest(Constant.LUCKY_DRAW, params);
    }

    /**
     * Shows the prize dialog and hides the overlay. has_red_packet stays true until the dialog is
     * dismissed, so shakes stay blocked while it is open.
     */
    public void showDialog(RedPacketEntity redPacketEntity) {
        RedPacketDialog dialog = new RedPacketDialog(getActivity());
        dialog.show();
        dialog.setData(redPacketEntity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                has_red_packet = false;
            }
        });
        redPacketRoot.setVisibility(View.GONE);
        redPacketView.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the overlay and clears both flags so the next shake can drop a new packet.
            case R.id.close:
                LogUtil.e(TAG, "==close==");
                redPacketRoot.setVisibility(View.GONE);
                redPacketView.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
                is_show = false;
                has_red_packet = false;
                break;
            case R.id.desk_layout:
                setTab(0);
                // Tapping a tab also clears its new-content dot.
                desk_more.setVisibility(View.GONE);
                break;
            case R.id.site_layout:
                setTab(1);
                site_more.setVisibility(View.GONE);
                break;
            case R.id.event_layout:
                setTab(2);
                event_more.setVisibility(View.GONE);
                break;
            case R.id.team_layout:
                setTab(3);
                team_more.setVisibility(View.GONE);
                break;
            case R.id.btn_open_door://开门
                // The click path logs the statistic and calls getDevice without a login check; the
                // touch listener above does its own login check.
                if (!AppUtil.isFastClick()) {
                    statisticsItem("1" ,"66" , "0");
                    App.stringBuffer.append("OpenDoor"+"|"+ViewHelper.getCurrentTime()+",");
                    getDevice();
                }
                break;
            case R.id.clickImage://摇一摇
                // Uses the longer debounce, so repeated taps cannot fire several draw requests.
                if (!AppUtil.isLongFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        luckyDraw();
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.btn_scan:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("1" ,"2" , "0");//第一页扫码
                        // If the camera can't be used, a dialog offers to open the system settings
                        // instead of the scanner.
                        if (ViewHelper.isCameraUseable()) {
                            startActivity(QrCaptureActivity.class);
                        }else {
                            ConfirmDialog dialog =
                                    new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmEvent() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                            final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                            dialog.show();
                            dialog.setContentText("摄像头权限已被禁止，请在设置中开启。去设置?");
                            dialog.setOkText("设置");
                        }

                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
        }
    }

    /**
     * Shows the cached lock list at once when the "device_data" cache holds a non-empty list, then
     * always asks the server for a fresh one. has_door tells getAllDevice whether a list was
     * already shown. The host must be MainActivity.
     */
    private void getDevice(){
        SharedPreferences mPreferences = getActivity().getSharedPreferences("device_data",Context.MODE_PRIVATE);
        String deviceList = mPreferences.getString(LoginAct.PRE_DEVICE_KEY,null);
        boolean has_door = false;
        if (StringUtil.isNotEmpty(deviceList)){
            Type listType = new TypeToken<List<LockHelper.Lock>>(){}.getType();
            List<LockHelper.Lock> list = new Gson().fromJson(deviceList,listType);
            if (list != null && list.isEmpty() == false) {
                MainActivity act = (MainActivity) getActivity();
                act.showLockListDialog(list);
                has_door = true;
            }
        }
        getAllDevice(has_door);
    }

    /**
     * On success it overwrites the cache and shows the fresh list. On a business failure or
     * connection error it shows an empty lock dialog, but only when no cached list was shown.
     * getActivity is checked because the reply can arrive after the fragment has detached. The
     * timeout is 30s.
     */
    private void getAllDevice(final boolean hasDoor){
        AjaxParams params = new AjaxParams();
        Map<String ,Object> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (getActivity() != null) {
                    SharedPreferences mPreferences = getActivity().getSharedPreferences("device_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString(LoginAct.PRE_DEVICE_KEY, resp.optString("data"));
                    editor.commit();

                    Type listType = new TypeToken<List<LockHelper.Lock>>() {
                    }.getType();
                    List<LockHelper.Lock> list = new Gson().fromJson(resp.optString("data"), listType);
                    MainActivity act = (MainActivity) getActivity();
                    act.showLockListDialog(list);
                }
            }
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                if (!hasDoor && getActivity() != null) {
                    ((MainActivity) getActivity()).showLockListDialog(null);
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                if (!hasDoor && getActivity() != null) {
                    ((MainActivity) getActivity()).showLockListDialog(null);
                }
            }
        }).configMethod(CommonHttp.Method.POST).configTimeout(30000).showToast(false).showDialog(false).sendRequest(Constant.GET_ALL_DEVICE, params);
    }

    private void saveMessageCount(String key, String count) {
        SharedPreferences.Editor editor = preferences.edit();
        // count is always digits here, because parseResult2 replaces empty values with "0".
        editor.putInt(key, Integer.valueOf(count));
        editor.commit();
    }

    @Override
    public void onDestroy() {
        // Drops any queued MESSAGE_SUCCESS so showDialog can't run after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        SoundPlayUtils.release();
        super.onDestroy();
    }

    /**
     * Last tilt passed to anim; it becomes the start angle of the next lantern swing.
     */
    private float xOld;
    private float yOld;
    @Override
    public void onSensorChanged(SensorEvent event) {
        long curShakeTime = System.currentTimeMillis();
        long deltaT = curShakeTime - lastShakeTime;
        lastShakeTime = curShakeTime;

        float CX = event.values[0];
        float CY = event.values[1];
        float CZ = event.values[2];

        // X is negated so the images in the physics view fall toward the side the device tilts.
        mobike_view.getmMobike().onSensorChanged(-CX, CY);
        float deltaX = CX - LX;
        float deltaY = CY - LY;
        float deltaZ = CZ - LZ;

        LX = CX;
        LY = CY;
        LZ = CZ;

        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / deltaT * 100;

        // A new swing starts only after the last one ends, because anim's listener resets
        // is_start.
        if (is_new_year && is_start) {
            anim(CX, CY);
        }

        // Shakes count only when 50ms or more have passed and the shake feature is on. They are
        // skipped while MainActivity is off its main page or a packet is shown or pending.
        if (deltaT >= UPTATE_INTERVAL_TIME && is_new_shake) {
            if ((getActivity() instanceof MainActivity)) {
                // Shakes are ignored while MainActivity reports it is not on its main page.
                if (!((MainActivity)getActivity()).is_main) {
                    return;
                }
            }
            if (redPacketView.getVisibility() == View.VISIBLE || has_red_packet) return;
            if (speed >= 30) {
                // Fills the physics view with packets, drops the big packet, starts the physics
                // and plays the shake sound.
                initViews();
                translate();
                {
                    mobike_view.getmMobike().onStart();
                    mobike_view.setVisibility(View.VISIBLE);
                    SoundPlayUtils.play(1);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //新年添加的摇动灯笼动画
    boolean is_start = true;
    /**
     * Builds one rotation from the last tilt angle to the current one and starts it on all eight
     * lanterns. Its listener holds is_start false while it runs. x and y are then saved as the
     * start of the next swing.
     */
    public void anim(float x , float y) {
        RotateAnimation animation = getAnim(xOld, yOld, x, y);
        one.startAnimation(animation);
        two.startAnimation(animation);
        three.startAnimation(animation);
        four.startAnimation(animation);
        five.startAnimation(animation);
        six.startAnimation(animation);
        seven.startAnimation(animation);
        eight.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                is_start = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                is_start = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        xOld = x;
        yOld = y;
    }

    /**
     * Rotates about the horizontal centre and 20% down from the top, for 300ms at a constant rate.
     * setFillAfter keeps each lantern at its final angle.
     */
    private RotateAnimation getAnim(float xOld, float yOld, float x, float y)
    {
        RotateAnimation localRotateAnimation = new RotateAnimation(getRotate(xOld, yOld),
                getRotate(x, y), Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.2F);
        localRotateAnimation.setDuration(300);
        localRotateAnimation.setRepeatMode(Animation.REVERSE);
        localRotateAnimation.setFillAfter(true);
        localRotateAnimation.setInterpolator(new LinearInterpolator());
        localRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return localRotateAnimation;
    }

    /**
     * The sign of the angle follows x. When y is below zero the size becomes 9 * (9 - y).
     * Examples: (2, 5) gives 9, (-2, 5) gives -9, (2, -1) gives 45 and (-2, -1) gives -45.
     */
    public float getRotate(float x, float y)
    {
        float rotate;
        if (x <= 0)
        {
            if (y > 0)
                rotate = 9* x;
            else rotate = -9*(9 - y);
        }
        else
        {
            if (y >= 0)
                rotate = 9*x;
            else rotate = 9*(9 - y); }
        return rotate / 2;
    }

    /**
     * nextInt(4) + 1 gives 1 to 4. Values 1 to 3 set top-left, top-centre or top-right, and 4
     * keeps the default gravity. All 15 images share these layout params.
     */
    void initViews() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        Random r1 = new Random();
        int num1 = r1.nextInt(4) + 1;//随机显示出现方位
        if (num1 == 1) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        }else if (num1 == 2) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }else if (num1 == 3) {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        for (int i = 0; i < 15; i++) {
            Random r = new Random();
            // Picks red1, red2 or red3; the value 4 keeps red1, so red1 comes up about half the
            // time.
            int num = r.nextInt(4) + 1;//随机显示出怎样的图片
            int id = R.drawable.red1;
            if (num == 1) {
                id = R.drawable.red1;
            }else if (num == 2) {
                id = R.drawable.red2;
            }else if (num == 3) {
                id = R.drawable.red3;
            }
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(id);
            imageView.setTag(R.id.mobike_view_circle_tag, true);
            mobike_view.addView(imageView, layoutParams);
        }
    }

    /**
     * Marks a packet as pending and shows the overlay, then slides redPacketView down from y
     * pixels above its place over one second. For example, h = 1920 at 3x gives 960 + 495 =
     * 1455px. When the slide ends, the packet starts shaking, close appears and is_show becomes
     * true.
     */
    void translate() {
        has_red_packet = true;
        redPacketView.setImageResource(R.drawable.red_bg_1);
        redPacketRoot.setVisibility(View.VISIBLE);
        redPacketView.setVisibility(View.VISIBLE);
        int y = h / 2 + DensityUtil.dip2px(getActivity(),165);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0,0, -y,0);
        translateAnimation.setDuration(1000);
        redPacketView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                objectAnimator = ViewHelper.startShakeByPropertyAnim(redPacketView, 0.75f, 1,5f,2000);
                close.setVisibility(View.VISIBLE);
                is_show = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Does nothing for an empty code. It restores the saved user into App, using an empty User
     * when none is saved, and refreshes it if logged in. It then maps "0" to scan, "1" to the lock
     * dialog, "2" to repair and "3" to a toast. Other numbers do nothing, and a non-numeric code
     * makes parseInt throw NumberFormatException.
     */
    public void toWidgetView(String index) {
        System.out.println("------------------------ toWidgetView");
        if (StringUtil.isEmpty(index)) {
            return;
        }
        // 从本地恢复已保存的用户信息
        SharedPreferences preferences=LoginAction.getPreferences(getActivity());
        // Gson gives null when no "user_info" is saved, which the next check replaces with an
        // empty User.
        User user = new Gson().fromJson(preferences.getString("user_info", null), User.class);
        if (user == null) {
            user = new User();
        }
        App.getInstance().user = user;
        App.getInstance().token = user.getToken();

        if (LoginAction.isLogin(getActivity())){
            LoginAction.getUserInfo(getActivity());
        }
        switch (Integer.parseInt(index)) {
            case 0:
                //二维码扫描
                if (LoginAction.isLogin(getActivity())) {
                    startActivity(QrCaptureActivity.class);
                } else {
                    startActivity(LoginAct.class);
                }
                break;
            case 1:
                if (LoginAction.isLogin(getActivity())){
                    // Passes null so the lock dialog opens without a preloaded list; the host must
                    // be MainActivity.
                    MainActivity act = (MainActivity)getActivity();
                    act.showLockListDialog(null);
                }else {
                    startActivity(LoginAct.class);
                }
                break;
            case 2:
                //报修
                if (LoginAction.isLogin(getActivity())) {
                    startActivity(RepairSelectTypeAct.class);
                } else {
                    startActivity(LoginAct.class);
                }
                break;
            case 3:
                ToastUtil.show(getActivity(), "敬请期待");
                break;

        }
    }

}
