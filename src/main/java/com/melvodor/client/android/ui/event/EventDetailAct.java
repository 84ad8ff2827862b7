/*
 * Shows one event's details, fetched from the server by its id, and lets the user share it,
 * bookmark it, register, check in, scan a code, open a map and enter the event's group chat. The
 * base-class hooks initView, initData and initEvent read the intent extras, wire the listeners and
 * call requestData. Its success handler parses the response into a CompainEntity and passes it to
 * fillData, which stores it in mCompainEntity and sets the text and visibility of the views. Most
 * click handlers read that stored entity, so they depend on a detail response having arrived.
 * Returning from screens started with request code 100, the login broadcast and event-bus
 * notifications all reload the details, and returning from chat (101) re-checks group membership.
 */
package com.melvodor.client.android.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.EventAdapter2;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Compaign;
import com.melvodor.client.android.entity.CompainEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.MemberListEntity;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.LimitedDialog;
import com.melvodor.client.android.widget.LimitedDialog.SecondBtnClickListener;
import com.melvodor.client.android.widget.MyWebView;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.ObservableScrollView.ScrollViewListener;
import com.melvodor.client.android.widget.TiledImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One switch on the view id in onClick serves most of the buttons, the title-bar bookmark and the
 * address line. The grid, the recommendation list and the share button use their own listeners.
 */
public class EventDetailAct extends BaseAct implements
        OnClickListener {
    /**
     * Fields marked ViewInject are bound to the view with the given id in the layout that initView
     * sets.
     */
    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    /**
     * Filled by Glide in fillData from Config.IMG_URL_PRE plus the entity's picture path.
     */
    @ViewInject(id = R.id.iv_event_pic)
    TiledImageView iv_event_pic;
    @ViewInject(id = R.id.tv_event_name)
    private TextView tv_event_name;
    @ViewInject(id = R.id.tv_event_people)
    private TextView tv_event_people;
    @ViewInject(id = R.id.tv_event_addr)
    private TextView tv_event_addr;
    @ViewInject(id = R.id.tv_event_time)
    private TextView tv_event_time;
    @ViewInject(id = R.id.tv_event_owner)
    private TextView tv_event_owner;
    @ViewInject(id = R.id.tv_event_end_time)
    private TextView tv_event_end_time;
    /**
     * Opens the QR scanner in event mode, or login when the user is not logged in.
     */
    @ViewInject(id = R.id.code)
    private ImageView code;
    /**
     * Hidden by fillData when the event has no chat group id.
     */
    @ViewInject(id = R.id.chat)
    View chat;
    @ViewInject(id = R.id.tv_event_gr)
    private GridView tv_event_gr;
    /**
     * Receives the entity's content HTML through CMSUtils in fillData, while wv_sign_content
     * receives its des field.
     */
    @ViewInject(id = R.id.wv_event_content)
    private MyWebView wv_event_content;
    @ViewInject(id = R.id.wv_sign_content)
    private MyWebView wv_sign_content;
    @ViewInject(id = R.id.tv_event_requirements)
    TextView tv_event_requirements;

    /**
     * Its label is the sign string plus the signed count, and a tap opens EnrolledMemberAct
     * without a login check.
     */
    @ViewInject(id = R.id.btn_sign)
    private TextView btn_sign;
    @ViewInject(id = R.id.btn_to_sign)
    Button btn_to_sign;
    /**
     * Not injected: initData takes it from the title bar's right view and keeps it hidden until
     * fillData has data to show.
     */
    ImageView tv_collect;
    @ViewInject(id = R.id.all_btn)
    ImageView all_btn;

    /**
     * Event id from the "id" extra; onStart may replace it with "activityId" from xgViewHelper
     * before reloading.
     */
    private String id;
    private int page = 1;
    private String eventTitle;

    @ViewInject(id = R.id.member_count)
    TextView member_count;
    @ViewInject(id = R.id.member_layer)
    View member_layer;
    @ViewInject(id = R.id.tv_event_money)
    TextView tv_event_money;
    @ViewInject(id = R.id.sv_event_detail)
    ObservableScrollView sv_event_detail;
    @ViewInject(id = R.id.tv_to_sign)
    Button tv_to_sign;
    @ViewInject(id = R.id.moeny_layer)
    View moeny_layer;
    @ViewInject(id = R.id.sponsor)
    private View sponsor;
    @ViewInject(id = R.id.sign)
    private ImageView sign;
    /**
     * Created anew on each share tap, so the lifecycle forwarders check it for null before passing
     * results and intents on.
     */
    private ShareUtils shareUtils;
    /**
     * Relative path that the share button appends to Config.REQ_URL_REQ.
     */
    private String shareUrl;
    /**
     * JSON text with type "4", id, desc and imgUrl, built in fillData and handed to ShareUtils.
     */
    private String shareData;
    @ViewInject(id = R.id.pay_container)
    View pay_container;
    @ViewInject(id = R.id.pay_money)
    TextView pay_money;
    /**
     * Scroll offset in pixels, taken from top_title_height, past which the title bar stops being
     * transparent.
     */
    private int scroll_y;
    @ViewInject(id = R.id.activity_layer)
    View activity_layer;
    @ViewInject(id = R.id.activity_line)
    View activity_line;
    @ViewInject(id = R.id.listview_event)
    ListView listview_event;
    @ViewInject(id = R.id.requres_txt)
    TextView requres_txt;

    /**
     * Set to true only by the chat button. toChatRoom opens the chat only while it is true, so the
     * rejoinGroup call at the end of fillData marks membership without launching chat unless the
     * user asked. onResume, initData and each detail success reset it to false.
     */
    boolean isClick = false;
    /**
     * Null until the first detail response arrives. Handlers that dereference it without a check
     * rely on data already being loaded.
     */
    private CompainEntity mCompainEntity;
    /**
     * Any non-empty "flag" extra makes showSignText hide sign-up, sponsor and check-in controls.
     */
    private String flag;
    private LayoutInflater mInflater;
    private XGViewHelper xgViewHelper;

    /**
     * Replaced by fillData with the entity's recommended list; the list click handler indexes it
     * by the same position the adapter shows.
     */
    List<Compaign> activity_list = new ArrayList<Compaign>();
    private EventAdapter2 mAdapter;
    /**
     * When the "isMain" extra is "1", back finishes this activity instead of using the default
     * back handling.
     */
    private String isMain;
    /**
     * Bookmark state from the response: "0" means not stored, other non-empty values mean stored,
     * and null or empty makes bookmark taps do nothing.
     */
    String hasStrore;
    @Override
    protected void onResume() {
        // Cleared on return from any other screen, so a later rejoin success does not open chat
        // from an old tap.
        isClick = false;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the login broadcast so the page reloads with the new token. The receiver is
        // unregistered in onDestroy, and the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter("com.melvodor.client.android.login");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this relies on onCreate having run.
        unregisterReceiver(mReceiver);
        if(shareUtils != null)
        shareUtils.onDestroy();
    }

    /**
     * Reloads with a progress dialog. The request carries the token, so user-specific fields such
     * as isReg and hasStore are fetched again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestData(true);

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_event_detail);
    }

    @Override
    protected void initData() {
        isClick = false;
        isMain = getIntent().getStringExtra("isMain");
        setRequestInit();
        initLeftIv();
        getResources()
                .getDimensionPixelSize(R.dimen.title_tab_height);
        scroll_y = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        // Starts transparent over the header image, and the scroll listener in initEvent switches
        // it.
        titleBar.setBackgroundResource(R.color.transparent);
        tv_collect = getRightOneView();
        tv_collect.setVisibility(View.GONE);
        tv_event_gr.setFocusable(false);

        // Share needs the loaded entity. The text is address and date joined by "/", so address
        // "Hall A" with date d gives "Hall A/d".
        initRightTwo(R.drawable.ico_share, "", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                if(mCompainEntity == null){return;}
                shareUtils = new ShareUtils(EventDetailAct.this, null);
                shareUtils.setShareTitle(eventTitle);
                shareUtils.setShareText(mCompainEntity.getAddress()+"/"+mCompainEntity.getDate());
                shareUtils.setShareUrl(Config.REQ_URL_REQ + shareUrl);
                // The image is set only when the picture path is non-empty, and it is prefixed
                // with Config.IMG_URL_PRE.
                if (StringUtil.isNotEmpty(mCompainEntity.getPic())) {
                    shareUtils.setShareImage(Config.IMG_URL_PRE
                            + mCompainEntity.getPic());
                }
                shareUtils.setShareData(shareData);
                shareUtils
                        .showDialog(true);

            }
        });
        // Hidden until a detail request succeeds and shows it again.
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);

        tv_to_sign.setEnabled(false);

        id = getIntent().getStringExtra("id");
        flag = getIntent().getStringExtra("flag");
        statistics("9", id);
        mInflater = LayoutInflater.from(this);
        xgViewHelper = new XGViewHelper(this);

        LogUtil.e(TAG, "id ===" + id);
        // Without an id no request is sent here; onStart can still supply one from xgViewHelper.
        if (StringUtil.isNotEmpty(id)) {
            requestData();
        }

        setSetting(wv_event_content);
        setSetting(wv_sign_content);

    }

    void setSetting(final MyWebView webView) {
        webView.setOnCustomScroolChangeListener(new MyWebView.ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {

                // Content height is in CSS pixels, so multiplying by the scale gives the rendered
                // height, e.g. 2000 × 1.5 = 3000, comparable with view height plus scroll offset.
                float webviewHight = webView.getContentHeight()
                        * webView.getScale();

                LogUtil.e(TAG, "webviewHight=======" + webviewHight);

                if ((int)webviewHight == webView.getHeight() + webView.getScrollY()) {

                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null object from the helper carries another event's id, which replaces the current
        // one before reloading.
        JSONObject jo = xgViewHelper.onStart();
        if (jo != null) {
            id = jo.optString("activityId");
            requestData();
        }
    }

    @Override
    protected void initEvent() {
        tv_to_sign.setOnClickListener(this);
        btn_to_sign.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        btn_sign.setOnClickListener(this);
        btn_sign.setVisibility(View.VISIBLE);
        sign.setOnClickListener(this);
        chat.setOnClickListener(this);
        all_btn.setOnClickListener(this);
        code.setOnClickListener(this);
        tv_event_addr.setOnClickListener(this);
        // Requires login. It indexes mCompainEntity's member list, which is the same list object
        // the grid adapter was built from, so positions match.
        tv_event_gr.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if(AppUtil.isFastClick()){return;}
                if (LoginAction.isLogin(EventDetailAct.this)) {
                    MemberListEntity bean = mCompainEntity.getMemberList().get(arg2);
                    Intent in = new Intent(EventDetailAct.this, MemberCenterActV2.class);
                    in.putExtra("id", bean.getMember_id());
                    startActivity(in);
                } else {
                    startActivity(LoginAct.class);
                }
            }
        });

        // Recommended items of type "1" open EntrepreneurshipMainAct, and others open another
        // EventDetailAct; both get id, title and campaign type in the bundle.
        listview_event.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(AppUtil.isFastClick()){return;}

                Compaign compaign = activity_list.get(position);
                if (compaign.getType().equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id",compaign.getId());
                    bundle.putString("title",compaign.getTitle());
                    bundle.putString("type",compaign.getCampaignType());

                    startActivity(EntrepreneurshipMainAct.class,bundle);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id",compaign.getId());
                    bundle.putString("title",compaign.getTitle());
                    bundle.putString("type",compaign.getCampaignType());
                    startActivity(EventDetailAct.class, bundle);
                }
            }
        });

        sv_event_detail.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                // Strictly greater: if scroll_y resolves to 150 px, y = 151 turns the bar top_bg2
                // and y = 150 keeps it transparent.
                if (y > scroll_y) {
                    titleBar.setBackgroundResource(R.color.top_bg2);
                } else {
                    titleBar.setBackgroundResource(R.color.transparent);
                }

            }
        });


    }


    /**
     * Removes the bookmark by POSTing fType "activities_data" and fId to FAVORITEPOST. Only
     * errorCode "0000" changes hasStrore to "0", resets the icon and lowers the stored count by
     * one.
     */
    private void cancelCollect() {

        AjaxParams params = HttpParamsBuilder.begin()
                .addToken().add("fType", "activities_data").add("fId", id).end();
        new CommonHttp(this, new HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("errorCode").equals("0000")) {
                    ToastUtil.show(EventDetailAct.this, getResources().getString(R.string.cancle_collect));
                    hasStrore = "0";
                    tv_collect.setImageResource(R.drawable.topbar_ico_collect);
                    LoginAction.setCollectCount(-1);
                }
            }

        }).configMethod(Method.POST).sendRequest(Constant.FAVORITEPOST,
                params);


    }

    /**
     * Mirror of cancelCollect against FAVORITE. On "0000" it sets hasStrore to "1", shows the
     * filled icon and raises the count by one.
     */
    private void requestCollect() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken().add("fType", "activities_data").add("fId", id).end();
        new CommonHttp(this, new HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("errorCode").equals("0000")) {
                    hasStrore = "1";
                    ToastUtil.show(EventDetailAct.this, getResources().getString(R.string.collect_success));
                    tv_collect.setImageResource(R.drawable.activity_details_03fav_sel);
                    LoginAction.setCollectCount(1);
                }
            }

        }).configMethod(Method.POST).sendRequest(
                Constant.FAVORITE, params);

    }

    @Override
    public void onClick(View v) {
        // Each case checks AppUtil.isFastClick first so a double tap cannot open two screens or
        // send two requests. Login redirects use request code 100, so onActivityResult reloads the
        // details afterwards.
        switch (v.getId()) {
            case R.id.comment:
                if (AppUtil.isFastClick()) {
                    return;
                }

                break;
            case R.id.sign:
                if (AppUtil.isFastClick()) {
                    return;
                }

                // This branch dereferences mCompainEntity without a null check, so it needs loaded
                // details.
                if (LoginAction.isLogin(this)) {
                    // 0 opens check-in, 2 reports that it is not check-in time, any other value
                    // or none does nothing. The entity must already be loaded.
                    if (mCompainEntity.getIsSign() != null && mCompainEntity.getIsSign().intValue() == 0) {
                        Intent in = new Intent(EventDetailAct.this, EventCodeAct.class);
                        in.putExtra("id", id);
                        in.putExtra("sponsor", mCompainEntity.getSponsor());
                        // Request code 100 makes the return from check-in reload the details,
                        // which can change isSign and its icon.
                        startActivityForResult(in, 100);
                    } else if (mCompainEntity.getIsSign() != null && mCompainEntity.getIsSign().intValue() == 2) {
                        ToastUtil.show(this, getResources().getString(R.string.no_check_in_time));
                    }
                } else {
                    Intent in = new Intent(EventDetailAct.this, LoginAct.class);
                    startActivityForResult(in, 100);
                }
                break;
            case R.id.code:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (LoginAction.isLogin(this)) {
                    Intent in = new Intent(EventDetailAct.this, QrCaptureActivity.class);
                    in.putExtra("type","event");
                    startActivityForResult(in, 100);
                } else {
                    Intent in = new Intent(EventDetailAct.this, LoginAct.class);
                    startActivityForResult(in, 100);
                }
                break;
            case R.id.btn_sign:
                if(AppUtil.isFastClick()){
                    return;
                }

                {
                    Intent in = new Intent(this, EnrolledMemberAct.class);
                    in.putExtra("id", id);
                    startActivity(in);
                }

                break;
            case R.id.chat:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (LoginAction.isLogin(this)) {
                    if(mCompainEntity == null){return;}
                    isClick = true;
                    // Endorsed events (isEndorsed 1) allow chat without registration; others
                    // require isReg "1". A member goes straight to chat, and anyone else is first
                    // re-added by rejoinGroup, whose success opens chat because isClick is now
                    // true.
                    if(mCompainEntity.getIsEndorsed() != null && mCompainEntity.getIsEndorsed() == 1){
                        if(mCompainEntity.isInChatRoom()){
                            toChatRoom();
                        }else{
                            rejoinGroup();
                        }
                    }else{
                        if(!TextUtils.equals("1", mCompainEntity.isReg)){
                            ToastUtil.show(EventDetailAct.this, R.string.activity_sign_group);
                        }else{
                            if(mCompainEntity.isInChatRoom()){
                                toChatRoom();
                            }else{
                                rejoinGroup();
                            }
                        }
                    }
                } else {
                    Intent in = new Intent(EventDetailAct.this, LoginAct.class);
                    startActivityForResult(in, 100);
                }

                break;
            case R.id.tv_event_addr:
                if (AppUtil.isFastClick()) {
                    return;
                }

                // The map opens only with a loaded entity and non-empty latitude and longitude,
                // using the shown address text and App.address.
                if (mCompainEntity != null
                        && StringUtil.isNotEmpty(mCompainEntity.getLat())
                        && StringUtil.isNotEmpty(mCompainEntity.getLng())) {
                    StringUtil.openAimap(this,
                            tv_event_addr.getText().toString(),
                            mCompainEntity.getLat(), mCompainEntity.getLng(),
                            App.address);
                }

                break;
            case R.id.all_btn:
                if(!AppUtil.isFastClick()){
                    Intent in = new Intent(this, ApplyMemberAct.class);
                    in.putExtra("id", id);
                    startActivity(in);
                }

                break;

            case R.id.btn_to_sign: {
                // The tag is set in fillData only for a paid fee such as "50", so for a free event
                // this read gives null unless an earlier fill set it.
                String money = (String) tv_event_money.getTag();
                if (AppUtil.isFastClick()) {
                    return;
                }

                LogUtil.e(TAG, "--------1111-------");
                if (!LoginAction.isLogin(this)) {
                    Intent in = new Intent(EventDetailAct.this,
                            LoginAct.class);

                    startActivityForResult(in, 100);

                    return;
                }
                LogUtil.e(TAG, "--------222-------");
                // Registered users get no action here; unregistered users go to the registration
                // form.
                handleSignEvent(money);
            }
            break;
            case R.id.tv_to_sign: {
                String money = (String) tv_event_money.getTag();
                if (AppUtil.isFastClick()) {
                    return;
                }

                {
                    if (!LoginAction.isLogin(this)) {
                        Intent in = new Intent(EventDetailAct.this, LoginAct.class);

                        startActivityForResult(in, 100);

                        return;
                    }
                    handleSignEvent(money);
                }

            }
            break;
            // Bookmark toggle: "0" adds the bookmark, any other non-empty value removes it, and
            // empty state before loading ignores the tap.
            case R.id.iv_right_s:
                if(AppUtil.isFastClick()){return;}

                if (!LoginAction.isLogin(this)) {
                    Intent in = new Intent(EventDetailAct.this, LoginAct.class);

                    startActivityForResult(in, 100);
                } else {
                    if(!TextUtils.isEmpty(hasStrore)){
                        if(TextUtils.equals("0", hasStrore)){
                            requestCollect();
                        }else {
                            cancelCollect();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens group chat only while isClick is true, re-checking login first. Request code 101 makes
     * the return from chat refresh membership through getChatRoomMember.
     */
    private void toChatRoom(){
        LogUtil.e(TAG, "isClick======" + isClick);
        if(isClick){
            EMClient.getInstance().groupManager().getAllGroups();
            if (!LoginAction.isLogin(this)) {
                Intent in = new Intent(EventDetailAct.this, LoginAct.class);
                startActivityForResult(in, 100);
                return;
            }
            Intent intent = new Intent(EventDetailAct.this, ChatActivity.class);
            // chat type: group
            intent.putExtra("chatType", 2);
            // group id
            intent.putExtra("userId", mCompainEntity.getChatGroupsId());
            startActivityForResult(intent,101);
        }
    }

    /**
     * Reloads the details without a dialog, then posts a Compaign notification on the app event
     * bus.
     */
    public void onEvent(EventNotify.UpdateEvent e) {
        requestData(false);
        App.EVENTBUS.post(new EventNotify.Compaign());
    }

    public void onEvent(EventNotify.Compaign s) {
        LogUtil.e(TAG, "s=======" + s);
        requestData(false);

    }

    @SuppressWarnings("unused")
    private void cancelBaomingSuccess() {
        ConfirmDialog dialog = new ConfirmDialog(this,
                new ConfirmDialog.OnConfirmEvent() {

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {


                    }
                });
        dialog.show();
        dialog.setCancelVisible(View.GONE);
        dialog.setContentText(getResources().getString(R.string.cancle_registered));

    }

    void requestData() {
        requestData(false);
    }


    /**
     * GETs COMPAIGN_DETAIL with the id and token. showDialog controls only the progress dialog:
     * true for the login broadcast, false elsewhere.
     */
    void requestData(boolean showDialog) {

        AjaxParams params = HttpParamsBuilder.begin().add("id", id)
                .addToken().end();

        new CommonHttp(this, new HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                // A fresh load must not carry over a pending chat tap, because fillData ends with
                // rejoinGroup.
                isClick = false;
                setRequestSuccess();

                findViewById(R.id.tv_right_text).setVisibility(View.VISIBLE);


                // Gson maps the whole response object, so CompainEntity's field names must match
                // the response keys.
                CompainEntity entity = new Gson().fromJson(resp.toString(),
                        CompainEntity.class);
                fillData(entity);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                try {
                    // When the message says the activity was deleted, the page is left through
                    // onBackPressed. A missing errorMsg throws JSONException, which is printed,
                    // and the code falls through to the retry view.
                    if (resp.getString("errorMsg").contains("活动已删除")){
                        onBackPressed();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The retry resets the loading state before requesting again without a dialog. The
                // connection-error path below does the same.
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);

                    }
                });

                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);

                    }
                });
                super.onConnectError(extras);
            }

        }).configMethod(Method.GET).showToast(true).showDialog(showDialog).sendRequest(Constant.COMPAIGN_DETAIL, params);


    }


    /**
     * Writes the entity into every view. Later steps override earlier ones, so order matters: the
     * fee block sets sign-up visibility, the registration check overrides it, showSignText may
     * hide it, and the endorsed check hides it last.
     */
    public void fillData(CompainEntity bean) {

        mCompainEntity = bean;

        JSONObject jo = new JSONObject();
        JSONUtil.putJsonString(jo, "type", "4");
        JSONUtil.putJsonString(jo, "id", id);
        JSONUtil.putJsonString(jo, "desc", mCompainEntity.title);
        JSONUtil.putJsonString(jo, "imgUrl", mCompainEntity.pic);


        shareData = jo.toString();

        tv_collect.setVisibility(View.VISIBLE);

        // The recommendation section and its divider are shown only for a non-empty list.
        activity_list = mCompainEntity.getRecommend_activitys();

        if(activity_list != null && !activity_list.isEmpty()){
            activity_layer.setVisibility(View.VISIBLE);
            activity_line.setVisibility(View.VISIBLE);
            listview_event.setVisibility(View.VISIBLE);
            mAdapter = new EventAdapter2(EventDetailAct.this , R.layout.event_item_detail,activity_list);
            listview_event.setAdapter(mAdapter);
        }else{
            activity_layer.setVisibility(View.GONE);
            activity_line.setVisibility(View.GONE);
            listview_event.setVisibility(View.GONE);
        }


        // A type name is put in brackets before the title, so type "Talk" and title "Demo" show as
        // "【Talk】Demo".
        if (StringUtil.isEmpty(bean.typeName)) {
            tv_event_name.setText(bean.title);
        } else {
            tv_event_name.setText("【" + bean.typeName + "】" + bean.title);
        }


        String money = mCompainEntity.getRegistration_fee();

        // An empty fee or the exact string "0.00" is shown as free with the direct sign-up button.
        // Any other value, e.g. "50", shows "50元/人", stores "50" as the tag and shows the pay bar
        // with "报名费：50元".
        if (StringUtil.isNotEmpty(money)) {
            if (TextUtils.equals(money, "0.00")) {
                tv_event_money.setText("免费");
                moeny_layer.setVisibility(View.GONE);
                pay_container.setVisibility(View.GONE);
                tv_to_sign.setVisibility(View.VISIBLE);
            } else {
                tv_event_money.setText(money+"元/人");
                tv_event_money.setTag(money);
                moeny_layer.setVisibility(View.VISIBLE);
                pay_container.setVisibility(View.VISIBLE);
                tv_to_sign.setVisibility(View.GONE);
                pay_money.setText("报名费："+money+"元");  
            }
        } else {
            tv_event_money.setText("免费");
            moeny_layer.setVisibility(View.GONE);
            pay_container.setVisibility(View.GONE);
            tv_to_sign.setVisibility(View.VISIBLE);
        }
        // A registered user sees the sign-up button and never the pay bar, whatever the fee, so
        // showSignText can offer cancellation there.
        if(TextUtils.equals("1", mCompainEntity.isReg)){
            pay_container.setVisibility(View.GONE);
            tv_to_sign.setVisibility(View.VISIBLE);
        }
        eventTitle = bean.title;
        shareUrl = bean.shareUrl;
        btn_sign.setText(getResources().getString(R.string.sign) + "  " + bean.getSignCount());

        if(StringUtil.isEmpty(bean.getChatGroupsId())){
            chat.setVisibility(View.GONE);
        }

        // A points requirement such as 20 shows as 20 plus the integral suffix; null or a value of
        // 0 or less hides both the value and its label.
        if (bean.getNeedPointNum() != null && bean.getNeedPointNum().intValue() > 0) {
            tv_event_requirements.setText(bean.getNeedPointNum()+getResources().getString(R.string.integral));
        } else {
            requres_txt.setVisibility(View.GONE);
            tv_event_requirements.setVisibility(View.GONE);
        }

        // The response can arrive after the activity is destroyed, and Glide refuses to start a
        // load for a destroyed activity.
        if(!isDestroyed()){
            Glide.with(EventDetailAct.this).load(Config.IMG_URL_PRE
                    + bean.getPic()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade(1000)
                    .placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            iv_event_pic.setImageDrawable(resource);
                        }
                    });
        }

        // member_layer is shown only for a positive enrolled count, and the count text reads
        // "enrolled/limit", e.g. "12/50".
        int number = 0;

        if (StringUtil.isNotEmpty(bean.getEnrollment_numbe())) {
            number = Integer.valueOf(bean.getEnrollment_numbe());
        }

        if (number > 0) {
            member_layer.setVisibility(View.VISIBLE);
        } else {
            member_layer.setVisibility(View.GONE);
        }
        member_count.setText(bean.getEnrollment_numbe() + "/"
                + bean.getLimit_number());
        // An empty or missing member list hides the view-all button. With ten or more members the
        // entry at index 9 is removed from the entity's own list, e.g. 10 members leave 9 in the
        // grid, and the grid click handler sees the same shortened list.
        if (bean.getMemberList() != null) {
            if (bean.getMemberList().size() <= 0) {
                all_btn.setVisibility(View.GONE);
            }
            List<MemberListEntity> list = bean.getMemberList();
            if(list.size()>=10) {
                list.remove(9);
            }
            tv_event_gr.setAdapter(new PeopleAdapter(this,
                    R.layout.item_event_member, list));
        } else {
            all_btn.setVisibility(View.GONE);
        }

        // For endorsed events the sponsor view shows only when isNeedSign is 1 and the check-in
        // icon is hidden. For other events the sponsor view is hidden and the check-in icon shows
        // only for registered users with isNeedSign 1, its image chosen by isSign 0, 1 or 2.
        if (bean.getIsEndorsed() != null) {
            if (bean.getIsEndorsed().intValue() == 1) {
                sponsor.setVisibility(View.VISIBLE);
                if (bean.getIsNeedSign() != null&&bean.getIsNeedSign().intValue()==1) {
                        sponsor.setVisibility(View.VISIBLE);
                }else{
                    sponsor.setVisibility(View.GONE);

                }
                sign.setVisibility(View.GONE);
            } else {
                sponsor.setVisibility(View.GONE);
                sign.setVisibility(View.GONE);
                if (TextUtils.equals("1", bean.isReg)) {
                    sign.setVisibility(View.VISIBLE);
                    if (bean.getIsNeedSign() != null&&bean.getIsNeedSign().intValue()==1) {
                        if (bean.getIsNeedSign().intValue() == 1) {
                            sign.setVisibility(View.VISIBLE);
                        }
                    }else{
                        sign.setVisibility(View.GONE);

                    }

                    if(bean.getIsSign() != null){
                        if (bean.getIsSign().intValue() == 0) {
                            sign.setImageResource(R.drawable.activity_details_ico_book02);
                        } else if (bean.getIsSign().intValue() == 1) {
                            sign.setImageResource(R.drawable.activity_details_ico_book03);
                        } else if (bean.getIsSign().intValue() == 2) {
                            sign.setImageResource(R.drawable.activity_details_ico_book01);
                        }
                    }


                }


            }
        }

        tv_event_people.setText(bean.getEnrollment_numbe() + "/"
                + bean.getLimit_number() + getResources().getString(R.string.people_activity));

        tv_event_addr.setText(bean.getAddress());

        tv_event_time.setText(TimeUtils.activityTime(bean.getDate(),bean.getEndTime(),true));

        tv_event_end_time.setText(ViewHelper.getDisplayTime4(bean
                .getApplyendDate()));
        tv_event_owner.setText(bean.getSponsor());

        CMSUtils.setWebViewData(wv_event_content, bean.content);
        CMSUtils.setWebViewData(wv_sign_content, bean.des);

        // Runs after the fee and registration blocks so its flag or event-type rules can hide
        // controls they made visible.
        showSignText();

        if (bean.getIsEndorsed() != null && bean.getIsEndorsed().intValue() == 1) {
            tv_to_sign.setVisibility(View.GONE);
        }

        // Stored before the icon update, so the bookmark case in onClick sees the new state.
        hasStrore = bean.getHasStore();

        tv_collect.setImageResource(R.drawable.topbar_ico_collect);
        tv_collect.setOnClickListener(this);



        if(bean.getHasStore() != null){
            if (TextUtils.equals("0",bean.getHasStore())){
                tv_collect.setImageResource(R.drawable.topbar_ico_collect);
            }else if(TextUtils.equals("1",bean.getHasStore())){
                tv_collect.setImageResource(R.drawable.activity_details_03fav_sel);
            }
        }

        // Refreshes chat membership in the background; with isClick reset by requestData, success
        // only marks the entity as in the room.
        rejoinGroup();
        // Each new fill starts at the top, also when a recommended event reloads this page.
        sv_event_detail.scrollTo(0, 0);
    }



    /**
     * Grid adapter for member avatars. Each photo path is prefixed with Config.IMG_URL_PRE and
     * cropped to a circle, with the default avatar used while loading and on error.
     */
    class PeopleAdapter extends CommonAdapter<MemberListEntity> {

        public PeopleAdapter(Context context, int layoutId,
                             List<MemberListEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, MemberListEntity t) {
            final ImageView iv = holder.getView(R.id.logo);

            getResources().getDimensionPixelSize(
                    R.dimen.title_tab_height);

            // Same guard as in fillData, because rows can be bound after the activity is
            // destroyed.
            if(!isDestroyed()) {
                Glide.with(EventDetailAct.this).load(Config.IMG_URL_PRE + t.getPhoto()).bitmapTransform(new CropCircleTransformation(EventDetailAct.this)).
                        error(R.drawable.group_member_index_img_avator).placeholder(R.drawable.group_member_index_img_avator).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                iv.setImageDrawable(resource);
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Share callbacks are passed on first, and then code 100 (login, check-in, scan) reloads
        // the details while code 101 (chat) re-checks membership.
        if(shareUtils != null)
            shareUtils.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            requestData();
        }

        if(requestCode==101){
            getChatRoomMember();
        }
    }

    /**
     * A non-empty flag hides sign-up, sponsor and check-in controls. Otherwise type "3" shows
     * ended and hides sponsor and check-in, "2" shows deadline, "4" shows full, and "1" enables
     * the button with a cancel or sign-up label chosen by isReg. Any other type leaves the button
     * as it was.
     */
    private void showSignText() {
        if (mCompainEntity != null) {

            if (!StringUtil.isEmpty(flag)) {
                tv_to_sign.setVisibility(View.GONE);
                sponsor.setVisibility(View.GONE);
                sign.setVisibility(View.GONE);
            } else {

                if (TextUtils.equals("3", mCompainEntity.getType())) {// 已结束
                    tv_to_sign.setEnabled(false);
                    tv_to_sign.setText(getResources().getString(R.string.end));


                    sponsor.setVisibility(View.GONE);
                    sign.setVisibility(View.GONE);
                } else {
                    if (TextUtils.equals("2", mCompainEntity.getType())) {// 已截至
                        tv_to_sign.setEnabled(false);
                        tv_to_sign.setText(getResources().getString(R.string.deadline));
                    } else if (TextUtils.equals("4", mCompainEntity.getType())) {// 名额满
                        tv_to_sign.setEnabled(false);
                        tv_to_sign.setText("名额已满");
                    }
                    if (TextUtils.equals("1", mCompainEntity.getType())) {// 报名中
                        tv_to_sign.setEnabled(true);
                        if (TextUtils.equals("1", mCompainEntity.isReg)) {// 已报名
                            tv_to_sign.setText(getResources().getString(R.string.cancle_registration));
                            tv_to_sign.setSelected(true);
                        } else {
                            tv_to_sign.setText(getResources().getString(R.string.sign_up));
                            tv_to_sign.setSelected(false);
                        }

                    } else if (TextUtils.equals("3", mCompainEntity.getType())) {// 已结束
                        tv_to_sign.setEnabled(false);
                        tv_to_sign.setText(getResources().getString(R.string.end));

                        sponsor.setVisibility(View.GONE);
                        sign.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Needs loaded details. Each call appends an "EventSign|" time entry to App.stringBuffer.
     * Unregistered users get EventRegistrationAct with the event's id, bracket-prefixed title,
     * time range, address and fee, where the fee is null for free events.
     */
    private void handleSignEvent(final String money) {

        if (mCompainEntity == null) {
            return;
        }
        App.stringBuffer.append("EventSign|"+ViewHelper.getCurrentTime()+",");
        if (TextUtils.equals("1", mCompainEntity.isReg)) // 已报名
        {
        } else

        {
            LogUtil.e(TAG, "===no sign===");
            // 完善资料报名
            Intent in = new Intent(EventDetailAct.this,
                    EventRegistrationAct.class);
            //如果有分类名，则在标题前拼接上
            String title = "";
            if(StringUtil.isNotEmpty(mCompainEntity.getTypeName())){
                title = "【"+mCompainEntity.getTypeName()+"】"+mCompainEntity.getTitle();
            }else{
                title = mCompainEntity.getTitle();
            }
            in.putExtra("id", id);
            in.putExtra("title", title);
            in.putExtra("time",TimeUtils.activityTime(mCompainEntity.getDate(),mCompainEntity.getEndTime(),true));
            in.putExtra("address", mCompainEntity.getAddress());
            in.putExtra("money", money);
            startActivity(in);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes new intents to the share helper only when a share has been started.
        if (shareUtils != null) {
            shareUtils.onNewIntent(intent);
        }
    }

    /**
     * Closes the page when notified that the shown item no longer exists.
     */
    public void onEvent(EventNotify.InfoNotExistEvent s) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Opened with isMain "1", back finishes directly instead of running the base back
        // handling.
        if(!TextUtils.isEmpty(isMain) && isMain.equals("1")){
            finish();
        }else{
            super.onBackPressed();
        }

    }

    private void showDialog() {
        final LimitedDialog dialog = new LimitedDialog(EventDetailAct.this);
        dialog.show();
        dialog.setText(getResources().getString(R.string.enroll_activity));
        dialog.setSecondText(getResources().getString(R.string.kown));
        dialog.setSecondClick(new SecondBtnClickListener() {

            @Override
            public void clickListener() {
                dialog.dismiss();
            }
        });

    }
    
    /**
     * Asks the server to re-add the user to the event's chat group, without dialog or toast, and
     * does nothing when there is no loaded entity or group id. On success it marks the entity as
     * in the room and calls toChatRoom, which opens chat only after a chat tap.
     */
    void rejoinGroup(){
    	if(mCompainEntity == null || StringUtil.isEmpty(mCompainEntity.getChatGroupsId())){
    		return ;
    	}
    	AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("chat_groups_id",mCompainEntity.getChatGroupsId());
		// The group id is wrapped by RequestParamsUtil into a single "params" field instead of
		// being sent as separate fields.
		params.put("params", RequestParamsUtil.getHttpParams(map));
		
		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				if(mCompainEntity != null){
                    mCompainEntity.setInChatRoom(true);
                }

				toChatRoom();
			}
		}).configMethod(Method.POST).showDialog(false).showToast(false).sendRequest(Constant.REJOIN_GROUP_CHAT, params);
		
		
    }
    
	/**
	 * Runs after returning from chat, which only opens with a loaded entity. It first marks the
	 * user as out of the room, so a failed lookup makes the next chat tap go through rejoinGroup.
	 */
	void getChatRoomMember() {

        mCompainEntity.setInChatRoom(false);

		// The group lookup goes to the server, so it runs on a new thread instead of the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				EMGroup group = null;
				try {
					
					if(!LoginAction.isLogin(EventDetailAct.this)){
						return;
					}
					// A logged-out user or a HyphenateException leaves group null, and the entity
					// stays marked as out of the room.
					group = EMClient.getInstance().groupManager().getGroupFromServer(mCompainEntity.getChatGroupsId());
				} catch (HyphenateException e) {
					e.printStackTrace();
					
				}
				if (group != null) {
					List<String> mList = group.getMembers();

					if(mList != null) {
                        for (int i = 0; i < mList.size(); i++) {
                            // Membership is set only when a member name equals the current user's
                            // Hyphenate username, and the loop stops at the first match.
                            if (App.getInstance().user != null && mList.get(i).equals(App.getInstance().user.getHxUsername())) {

                                mCompainEntity.setInChatRoom(true);
                                return;
                            }
                        }
                    }
				}
			}
		}).start();
	}
	

}
