/*
 * Runs the member-center tab: a profile header, three counters and an eight-entry tool grid that
 * opens other screens. showUserInfo draws all of it from App.getInstance().user and
 * LoginAction.isLogin. It runs from initData and again from onEvent for each UserUpateEvent on
 * App.EVENTBUS, which the fragment joins in onCreate and leaves in onDestroy. Taps go through
 * onClick and toNext, which ignore fast repeats and send logged-out users to LoginAct.
 * checkPostInfo compares a server workplace-info version with one stored per mobile number, and on
 * a newer version shows a ConfirmDialog that may call savePostInfo.
 */
package com.melvodor.client.android.ui.v3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.entity.UserCatNum;
import com.melvodor.client.android.ui.address.AddressManagerAct;
import com.melvodor.client.android.ui.answer.MyAnswerAct;
import com.melvodor.client.android.ui.app.SettingAct;
import com.melvodor.client.android.ui.circle.AttentionListAct;
import com.melvodor.client.android.ui.circle.FansListAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.property.RepairHistoryAct;
import com.melvodor.client.android.ui.space.MySpaceAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.user.MyCollectAct;
import com.melvodor.client.android.ui.user.MyCrowdsourcingAct;
import com.melvodor.client.android.ui.user.PersonalInfoAct;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.ui.wallet.MyWalletV3Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class Tab4FragmentV3 extends BaseFragment implements View.OnClickListener {

    // 控件
    private @ViewInject(id = R.id.member_icon) ImageView member_icon;
    /**
     * Backdrop behind the avatar. showUserInfo gives it and member_icon_bg2 the same height as
     * member_layout, so the backdrop tracks how many text lines the header shows.
     */
    private @ViewInject(id = R.id.member_icon_bg) ImageView member_icon_bg;
    private @ViewInject(id = R.id.member_icon_bg2) ImageView member_icon_bg2;
    private @ViewInject(id = R.id.btn_edit) ImageView btn_edit;
    /**
     * Stay badge. It is visible only when the user's isStay value is "1", and tapping it opens
     * MySpaceAct.
     */
    private @ViewInject(id = R.id.btn_inroom) ImageView btn_inroom;
    private @ViewInject(id = R.id.tv_member_name) TextView tv_member_name;
    private @ViewInject(id = R.id.tv_member_enterprice) TextView tv_member_enterprice;
    private @ViewInject(id = R.id.tv_member_post) TextView tv_member_post;
    private @ViewInject(id = R.id.tv_user_collect) TextView tv_user_collect;
    private @ViewInject(id = R.id.tv_user_follow) TextView tv_user_follow;
    private @ViewInject(id = R.id.tv_user_fans) TextView tv_user_fans;
    private @ViewInject(id = R.id.btn_login)TextView btn_login;
    /**
     * The collect, follow and fans areas wrap the three counter TextViews; each is clickable
     * through onClick.
     */
    private @ViewInject(id = R.id.collect_layout)
    ViewGroup collect_layout;
    private @ViewInject(id = R.id.follow_layout)
    ViewGroup follow_layout;
    private @ViewInject(id = R.id.fans_layout)
    ViewGroup fans_layout;
    private @ViewInject(id = R.id.tool_grid)
    GridView tool_grid;
    private @ViewInject(id = R.id.member_layout)
    ViewGroup member_layout;

    /**
     * Created in initData and used by the share entry of the tool grid; released in onDestroy.
     */
    private ShareUtils shareUtils;


    /**
     * Icons and labels for the tool grid, paired by index. A pair's grid position is its case
     * number in toNext, so reordering either array means reordering that switch too. initData
     * loops over icons.length, so names needs at least as many entries.
     */
    private int[] icons = {
            R.drawable.user_home_qb_icon, R.drawable.user_home_dd_icon, R.drawable.user_home_address_icon,
            R.drawable.user_home_zb_icon, R.drawable.user_home_zd_icon, R.drawable.user_home_bx_icon,
            R.drawable.user_home_share_icon, R.drawable.user_home_set_icon};
    private String[] names = {"我的钱包", "订单", "收货信息", "我的众包", "我的众答", "报事报修", "分享", "设置"};

    /**
     * Inflates with attachToRoot false because the fragment framework attaches the returned view
     * itself; attaching here would give it a parent twice.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab4_v3, container, false);
    }

    /**
     * For a logged-out user, this opens LoginAct and still goes on to draw the logged-out header.
     * It then starts the post-info check, creates the share helper and opens the private
     * "post_data" preferences that checkPostInfo's handler reads.
     */
    @Override
    protected void initData() {
        if (!LoginAction.isLogin(getActivity())) {
            startActivity(LoginAct.class);
        }
        showUserInfo();

        checkPostInfo();
        shareUtils = new ShareUtils(getActivity(), null);
        mPreferences = getActivity().getSharedPreferences(PRE_VERSION_NAME, Activity.MODE_PRIVATE);

        // Each grid item is a map with an Integer drawable id under "icon" and a label under
        // "name". SimpleAdapter binds these keys to item_icon and item_name in layout_member_tool,
        // and treats an Integer bound to an ImageView as a drawable resource id.
        List<Map<String,Object>> listems=new ArrayList<>();
        for(int i=0;i<icons.length;i++){
            Map<String,Object> listem=new HashMap<>();
            listem.put("icon",icons[i]);
            listem.put("name",names[i]);
            listems.add(listem);
        }
        SimpleAdapter simplead=new SimpleAdapter(getActivity(),listems,R.layout.layout_member_tool,
                new String[]{"icon","name"},new int[]{R.id.item_icon,R.id.item_name});
        tool_grid.setAdapter(simplead);
    }

    /**
     * Delivered by the event bus while the fragment is registered, so a changed user model redraws
     * the header and counters.
     */
    public void onEvent(EventNotify.UserUpateEvent event) {
        showUserInfo();
    }

    // 显示用户数据
    private void showUserInfo() {
        LogUtil.i(TAG, "更新个人中心页面数据");
        User user = App.getInstance().user;

        // The logged-in branch reads fields of user directly, so it relies on App's user being set
        // whenever isLogin returns true.
        if (LoginAction.isLogin(getActivity())) {
            tv_member_name.setVisibility(View.VISIBLE);
            tv_member_name.setText(user.getName());
            btn_login.setVisibility(View.GONE);
            btn_edit.setVisibility(View.VISIBLE);
            // Header height grows with the number of lines under the name. The name alone gives
            // bg_height_1, one of enterprise or post gives bg_height_2, and both give bg_height_3.
            // For example, an enterprise name with an empty post name shows one extra line and
            // gets bg_height_2, while a null memberPost hides both lines and gets bg_height_1.
            int height;
            if(user.getMemberPost()!=null){
                if(StringUtil.isNotEmpty(user.getMemberPost().getEnterprise_name())){
                    tv_member_enterprice.setVisibility(View.VISIBLE);
                    tv_member_enterprice.setText(user.getMemberPost().getEnterprise_name());
                    if(StringUtil.isNotEmpty(user.getMemberPost().getPost_name())){
                        tv_member_post.setVisibility(View.VISIBLE);
                        tv_member_post.setText(user.getMemberPost().getPost_name());
                        height= getResources().getDimensionPixelSize(R.dimen.bg_height_3);
                    } else {
                        tv_member_post.setVisibility(View.GONE);
                        height= getResources().getDimensionPixelSize(R.dimen.bg_height_2);
                    }
                } else {
                    tv_member_enterprice.setVisibility(View.GONE);
                    if(StringUtil.isNotEmpty(user.getMemberPost().getPost_name())){
                        tv_member_post.setVisibility(View.VISIBLE);
                        tv_member_post.setText(user.getMemberPost().getPost_name());
                        height= getResources().getDimensionPixelSize(R.dimen.bg_height_2);
                    } else {
                        tv_member_post.setVisibility(View.GONE);
                        height= getResources().getDimensionPixelSize(R.dimen.bg_height_1);
                    }
                }
            } else {
                tv_member_enterprice.setVisibility(View.GONE);
                tv_member_post.setVisibility(View.GONE);
                height= getResources().getDimensionPixelSize(R.dimen.bg_height_1);
            }

            // The same height goes to member_layout and to both backdrop views, so the blurred
            // image covers exactly the header area. The casts require member_layout to sit in a
            // LinearLayout and the backdrops in a RelativeLayout.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) member_layout.getLayoutParams();
            ll.height = height;
            member_layout.setLayoutParams(ll);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) member_icon_bg.getLayoutParams();
            linearParams.height = height;
            member_icon_bg2.setLayoutParams(linearParams);
            member_icon_bg.setLayoutParams(linearParams);

            // Both image loads are skipped when the host activity has already been destroyed.
            if (!getActivity().isDestroyed()) {
                // The avatar is the photo path prefixed with IMG_URL_PRE, cropped to a circle,
                // with default_avatar shown while loading or on error, fading in over 1000 ms. The
                // second request loads the same URL blurred (radius 25, sampling 5) and
                // center-cropped as the backdrop. Both cache the source image on disk.
                Glide.with(this).load(Config.IMG_URL_PRE + user.getPhoto())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .crossFade(1000)
                        .into(member_icon);
                Glide.with(this).load(Config.IMG_URL_PRE + user.getPhoto())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new BlurTransformation(getActivity(), 25, 5), new CenterCrop(getActivity()))
                        .into(member_icon_bg);

            }

            // TextUtils.equals accepts null, so a missing isStay value hides the badge. INVISIBLE
            // rather than GONE keeps the badge's space in the layout.
            if (TextUtils.equals("1", user.getIsStay()))
                btn_inroom.setVisibility(View.VISIBLE);
            else
                btn_inroom.setVisibility(View.INVISIBLE);

            // Counters come from the user's catNum; a null catNum shows "0" in all three.
            showMessageCount(user.getCatNum());

        } else {
            // The logged-out branch hides the name, badge, edit button and both info lines, and
            // zeroes the counters. It uses the single-line height bg_height_1 and draws
            // default_avatar both as the circle avatar and as the blurred backdrop (radius 25,
            // library default sampling).
            tv_member_name.setVisibility(View.GONE);
            btn_login.setVisibility(View.VISIBLE);
            btn_inroom.setVisibility(View.INVISIBLE);
            btn_edit.setVisibility(View.GONE);
            tv_member_enterprice.setVisibility(View.GONE);
            tv_member_post.setVisibility(View.GONE);
            showMessageCount(null);

            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) member_layout.getLayoutParams();
            ll.height = getResources().getDimensionPixelSize(R.dimen.bg_height_1);
            member_layout.setLayoutParams(ll);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) member_icon_bg.getLayoutParams();
            linearParams.height = getResources().getDimensionPixelSize(R.dimen.bg_height_1);
            member_icon_bg2.setLayoutParams(linearParams);
            member_icon_bg.setLayoutParams(linearParams);

            if (!getActivity().isDestroyed()) {
                Glide.with(this).load(R.drawable.default_avatar)
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .into(member_icon);

                Glide.with(this).load(R.drawable.default_avatar)
                        .bitmapTransform(new BlurTransformation(getActivity(), 25), new CenterCrop(getActivity()))
                        .into(member_icon_bg);
            }

        }

    }

    /**
     * Text shown in each counter when no counts are available.
     */
    private static final String NO_MSG = "0";

    /**
     * Writes the collect, follow and fans counts into their TextViews; null input is the
     * logged-out case.
     */
    private void showMessageCount(UserCatNum catNum) {
        if (catNum == null) {
            tv_user_collect.setText(NO_MSG);
            tv_user_follow.setText(NO_MSG);
            tv_user_fans.setText(NO_MSG);
        } else {
            tv_user_collect.setText(catNum.getCollectNum());
            tv_user_follow.setText(catNum.getFocusNum());
            tv_user_fans.setText(catNum.getFansNum());
        }
    }

    /**
     * The header views share onClick, and grid taps pass their adapter position to toNext.
     */
    @Override
    protected void initEvent() {
        member_icon.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        collect_layout.setOnClickListener(this);
        follow_layout.setOnClickListener(this);
        fans_layout.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        btn_inroom.setOnClickListener(this);
        tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toNext(position);
            }
        });
    }

    /**
     * Opens the screen for a grid position. Positions outside 0 to 11 and taps inside the
     * fast-click window are dropped. A logged-out user is sent to LoginAct unless the position is
     * 11.
     */
    private void toNext(int position) {
        if(position<0||position>11||AppUtil.isFastClick()){
            return;
        }
        if (!LoginAction.isLogin(getActivity()) && position != 11) {
            startActivity(LoginAct.class);
        }else{
            // Cases follow the icons/names index order. Most report a statistics item through
            // statisticsItem before starting their activity; orders (1) and receipt info (2) start
            // directly.
            switch (position){
                case 0:
                    statisticsItem("4", "51", "0");
                    startActivity(MyWalletV3Act.class);
                    break;
                case 1:
                    startActivity(SapceOrderAct.class);
                    break;
                case 2:
                    startActivity(AddressManagerAct.class);
                    break;
                case 3:
                    statisticsItem("4", "59", "0");
                    startActivity(MyCrowdsourcingAct.class);
                    break;
                case 4:
                    statisticsItem("4", "60", "0");
                    startActivity(MyAnswerAct.class);
                    break;
                case 5:
                    statisticsItem("4", "61", "0");
                    startActivity(RepairHistoryAct.class);
                    break;
                case 6:
                    statisticsItem("4", "62", "0");

                    // Share entry. The URL is REQ_URL_REQ plus the share path, the title is the
                    // user's name followed by a string resource, the image is the photo URL and
                    // the body is app_share_content. user is non-null here only because logged-out
                    // taps were diverted above. The success callback does nothing.
                    User user = App.getInstance().user;

                    // 设置分享的链接
                    shareUtils.setShareUrl(Config.REQ_URL_REQ + "/member/memberAccount/shareUrl");
                    // 设置分享出去的标题
                    shareUtils.setShareTitle(user.getName() + getResources().getString(R.string.makerstar_tab4_member_visitor_play));

                    shareUtils.setShareImage(Config.IMG_URL_PRE + user.getPhoto());
                    shareUtils.setShareText(getString(R.string.app_share_content));
                    shareUtils.showDialog();
                    shareUtils.setOnResultSuccess(new ShareUtils.OnResultSuccess() {
                        @Override
                        public void success() {
                        }
                    });
                    break;
                case 7:
                    statisticsItem("4", "63", "0");
                    startActivity(SettingAct.class);
                    break;
            }
        }
    }

    /**
     * The login button always opens LoginAct, with no fast-click guard. Every other view ignores
     * fast repeats, sends logged-out users to LoginAct and otherwise opens its screen, most of
     * them after a statisticsItem call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(LoginAct.class);
                break;
            // The avatar opens the user's own member center, passing the user id as the "id"
            // extra.
            case R.id.member_icon: {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        User user = App.getInstance().user;
                        Intent intent = new Intent(getActivity(), MemberCenterActV2.class);
                        intent.putExtra("id", user.getId());
                        startActivity(intent);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            }
            case R.id.fans_layout: {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "50", "0");
                        startActivity(FansListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            }

            case R.id.collect_layout: {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "48", "0");
                        startActivity(MyCollectAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            }
            case R.id.btn_edit: {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "46", "0");
                        startActivity(PersonalInfoAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            }

            case R.id.btn_inroom: {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MySpaceAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            }
            case R.id.follow_layout: {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "49", "0");
                        startActivity(AttentionListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.EVENTBUS.register(this);
    }

    /**
     * Leaving the event bus here stops UserUpateEvent deliveries to a destroyed fragment; the
     * share helper is released after that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        App.EVENTBUS.unregister(this);
        shareUtils.onDestroy();
    }



    // 刷新用户数据和职场信息
    public void refreshView(Bundle bundle) {
        // Does nothing while the fragment has no activity. Otherwise it asks LoginAction to reload
        // user info and re-runs the post-info check.
        if (getActivity() != null) {
            LoginAction.getUserInfo(getActivity());
            checkPostInfo();
        }
    }

    /**
     * Preferences named "post_data", opened in initData. They hold the last post_version seen from
     * the server for each mobile number.
     */
    private SharedPreferences mPreferences;
    /**
     * Used both as the suffix of the preference key after the mobile number and as the JSON field
     * read from the check response.
     */
    private static final String PRE_VERSION_DATA = "post_version";
    private static final String PRE_VERSION_NAME = "post_data";

    /**
     * Runs only for a logged-in user. It POSTs an empty map wrapped by RequestParamsUtil to
     * CHECK_POST_INFO with no progress dialog or toast, and business failures and connection
     * errors are ignored.
     */
    public void checkPostInfo() {
        if (LoginAction.isLogin(getActivity())) {
            AjaxParams params = new AjaxParams();
            params.put("params", RequestParamsUtil.getHttpParams(new HashMap()));
            new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    // 请求成功操作
                    JSONObject dataObj = resp.optJSONObject("data");
                    if (dataObj != null) {
                        // The stored version defaults to -1 and the server version to 0, so the
                        // first check for a mobile number always counts as newer. Example: nothing
                        // stored and the server sends 0, so -1 < 0, 0 is saved and a dialog may
                        // show. The next check compares 0 < 0 and stays quiet until the server
                        // version rises.
                        int save_post_version = mPreferences.getInt(App.getInstance().user.getMobile() + PRE_VERSION_DATA, -1);
                        int post_version = dataObj.optInt(PRE_VERSION_DATA, 0);
                        String enterprise_name = dataObj.optString("enterprise_name");

                        int message_status = dataObj.optInt("message_status");

                        // The version is saved before any dialog appears, so each version prompts
                        // at most once per mobile number even if the user cancels. A
                        // message_status other than 1, 2 or 3 records the version and shows
                        // nothing. commit writes synchronously.
                        if (save_post_version < post_version) {
                            // 发现有新的需要保存的数据才需要保存
                            mPreferences.edit().putInt(App.getInstance().user.getMobile() + PRE_VERSION_DATA, post_version).commit();
                            // 强提示
                            switch (message_status) {
                                case 1:
                                    showDialog("请完善职场信息", 1);
                                    break;
                                case 2:
                                    showDialog(enterprise_name + "将您列入到企业成员中，您的职场信息将被初始化到个人中心", 2);
                                    break;
                                case 3:
                                    showDialog(enterprise_name + "将您列入到企业成员中，您之前的职场信息将被覆盖", 3);
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onBusinessFail(JSONObject resp, Bundle extras) {
                    // 请求失败
                }

                @Override
                public void onConnectError(Bundle extras) {
                    // 连接错误
                }
            }).configMethod(CommonHttp.Method.POST)
                    .showDialog(false)
                    .showToast(false)
                    .sendRequest(Constant.CHECK_POST_INFO, params);
        }
    }

    /**
     * Shows str in a ConfirmDialog that a touch outside can't dismiss. On confirm, type 1 opens
     * PersonalInfoAct (or LoginAct when logged out), and types 2 and 3 call savePostInfo; cancel
     * does nothing. Only type 3 relabels the buttons, as skip and overwrite.
     */
    public void showDialog(String str, final int type) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

                if (type == 1) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "46", "0");
                        startActivity(PersonalInfoAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                } else if (type == 2 || type == 3) {
                    savePostInfo();
                }
            }

        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentText(str);
        switch (type) {
            case 3:
                dialog.setCancelText("跳过");
                dialog.setOkText("覆盖");
                break;
        }
    }

    /**
     * Sends the same empty wrapped parameters to SAVE_POST_INFO without checking login itself. On
     * success it hands the response's memberModel string to LoginAction.saveUserInfo; failures are
     * ignored with no dialog or toast.
     */
    public void savePostInfo() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap()));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LoginAction.saveUserInfo(getActivity(), resp.optString("memberModel"));
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // 请求失败
            }

            @Override
            public void onConnectError(Bundle extras) {
                // 连接错误
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(false)
                .showToast(false)
                .sendRequest(Constant.SAVE_POST_INFO, params);
    }

    /**
     * Passes every result straight to the base class; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
