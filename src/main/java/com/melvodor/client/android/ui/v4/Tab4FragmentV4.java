/*
 * Shows the member's profile card on a tab fragment, routes its buttons to other screens, and
 * checks whether the server holds newer workplace data for the member. initData fills the card
 * from App.getInstance().user and starts checkPostInfo. A UserUpateEvent from the EventBus redraws
 * the card; the fragment is registered in onCreate and unregistered in onDestroy. checkPostInfo
 * compares a version kept in SharedPreferences for each mobile number with the server's
 * post_version, and only when the server's is larger does it store the new version and open a
 * ConfirmDialog, whose confirm either opens the personal info screen or calls savePostInfo. A
 * failed save removes the stored version so that a later check prompts again.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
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

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class Tab4FragmentV4 extends BaseFragment implements View.OnClickListener {

    /**
     * Each view field below is filled by the afinal ViewInject annotation from the layout id it
     * names; the fields without private are filled and used the same way.
     */
    @ViewInject(id = R.id.company_tv)
    private TextView company_tv;

    @ViewInject(id = R.id.post_name_tv)
    private TextView post_name_tv;

    @ViewInject(id = R.id.edit_tv)
    private TextView edit_tv;

    @ViewInject(id = R.id.member_icon)
    private ImageView member_icon;

    @ViewInject(id = R.id.member_name_tv)
    private TextView member_name_tv;

    @ViewInject(id = R.id.has_housed_iv)
    private ImageView has_housed_iv;

    @ViewInject(id = R.id.attention_ll)
    private LinearLayout attention_ll;

    @ViewInject(id = R.id.fans_ll)
    private LinearLayout fans_ll;

    @ViewInject(id = R.id.collect_ll)
    private LinearLayout collect_ll;

    @ViewInject(id = R.id.my_money_tv)
    TextView my_money_tv;

    @ViewInject(id = R.id.my_order_tv)
    TextView my_order_tv;

    @ViewInject(id = R.id.take_msg_tv)
    TextView take_msg_tv;

    @ViewInject(id = R.id.report_repair_tv)
    TextView report_repair_tv;

    @ViewInject(id = R.id.all_answer_tv)
    TextView all_answer_tv;

    @ViewInject(id = R.id.all_package_tv)
    TextView all_package_tv;

    @ViewInject(id = R.id.share_tv)
    TextView share_tv;

    @ViewInject(id = R.id.setting_tv)
    TextView setting_tv;

    @ViewInject(id = R.id.attention_count_tv)
    private TextView attention_count_tv;

    @ViewInject(id = R.id.fans_count_tv)
    private TextView fans_count_tv;

    @ViewInject(id = R.id.collect_count_tv)
    private TextView collect_count_tv;

    @ViewInject(id = R.id.login_to_register_tv)
    private TextView login_to_register_tv;

    /**
     * Created in initData and released in onDestroy; the share button sets its link, title, image
     * and text before showing its dialog.
     */
    private ShareUtils shareUtils;

    private static final String PRE_VERSION_NAME = "post_data";      //存储职场信息版本的SharedPreferences名称
    private static final String PRE_VERSION_DATA = "post_version";   //存储职场信息版本号的键

    /**
     * Opened in initData on the post_data file. Keys are the user's mobile followed by
     * post_version, so each account used on the device keeps its own last-seen version: mobile X
     * gives the key "Xpost_version".
     */
    private SharedPreferences mPreferences;


    /**
     * Registering here and unregistering in onDestroy means the fragment gets UserUpateEvent for
     * its whole lifetime, including while its view is not on screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.EVENTBUS.register(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab4_v4, container, false);
    }

    @Override
    protected void initData() {
        if (!LoginAction.isLogin(getActivity())) {
            startActivity(LoginAct.class);
        }
        // Runs even when the login screen was just started: showUserInfo then draws the logged-out
        // card, and checkPostInfo sends nothing because it checks login first.
        showUserInfo();
        checkPostInfo();
        shareUtils = new ShareUtils(getActivity(), null);
        // The reply handlers of checkPostInfo and the failure handlers of savePostInfo read and
        // edit these preferences.
        mPreferences = getActivity().getSharedPreferences(PRE_VERSION_NAME, Context.MODE_PRIVATE);

    }

    /**
     * Picks between two display states by login status; the logged-in branch reads the name,
     * memberPost, photo, isStay and CatNum of the shared user object.
     */
    private void showUserInfo() {
        LogUtil.i(TAG, "更新个人中心页面数据");
        User user = App.getInstance().user;
        if (LoginAction.isLogin(getActivity())) {
            edit_tv.setVisibility(View.VISIBLE);
            member_name_tv.setVisibility(View.VISIBLE);
            member_name_tv.setText(user.getName());
            login_to_register_tv.setVisibility(View.GONE);
            // The company and post rows are hidden when there is no memberPost, and the post row
            // is shown only when the post name is non-empty.
            if (user.getMemberPost() != null) {
                company_tv.setVisibility(View.VISIBLE);
                company_tv.setText(user.getMemberPost().getEnterprise_name());
                if (StringUtil.isNotEmpty(user.getMemberPost().getPost_name())) {
                    post_name_tv.setVisibility(View.VISIBLE);
                    post_name_tv.setText(user.getMemberPost().getPost_name());
                } else {
                    post_name_tv.setVisibility(View.GONE);
                }
            } else {
                company_tv.setVisibility(View.GONE);
                post_name_tv.setVisibility(View.GONE);
            }

            // Skips the avatar load once the hosting activity is destroyed, since Glide does not
            // start a load for a destroyed activity. The photo path is appended to
            // Config.IMG_URL_PRE, cropped to a circle and faded in over 1000 ms, with the default
            // avatar both while loading and on error.
            if (!getActivity().isDestroyed()) {
                Glide.with(this).load(Config.IMG_URL_PRE + user.getPhoto()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(getActivity()))
                        .crossFade(1000).into(member_icon);
            }
            // Only the string "1" shows the badge; any other value, null included, makes it
            // INVISIBLE, which keeps its layout space.
            if (TextUtils.equals("1", user.getIsStay())) {
                has_housed_iv.setVisibility(View.VISIBLE);
            } else {
                has_housed_iv.setVisibility(View.INVISIBLE);
            }
            // A null count is shown as "0": focusNum null and fansNum "12" display 0 and 12.
            String focusNum = user.getCatNum().getFocusNum();
            String fansNum = user.getCatNum().getFansNum();
            String collectNum = user.getCatNum().getCollectNum();
            attention_count_tv.setText(focusNum == null ? "0" : focusNum);
            fans_count_tv.setText(fansNum == null ? "0" : fansNum);
            collect_count_tv.setText(collectNum == null ? "0" : collectNum);
        } else {
            // The avatar is reset by hand here because no Glide load replaces the last member's
            // picture.
            edit_tv.setVisibility(View.GONE);
            member_name_tv.setVisibility(View.GONE);
            company_tv.setVisibility(View.GONE);
            post_name_tv.setVisibility(View.GONE);
            login_to_register_tv.setVisibility(View.VISIBLE);
            has_housed_iv.setVisibility(View.INVISIBLE);
            member_icon.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * All fifteen views share this fragment as their listener, and onClick has a case for each id
     * registered here.
     */
    @Override
    protected void initEvent() {
        edit_tv.setOnClickListener(this);
        member_icon.setOnClickListener(this);
        has_housed_iv.setOnClickListener(this);
        login_to_register_tv.setOnClickListener(this);
        attention_ll.setOnClickListener(this);
        fans_ll.setOnClickListener(this);
        collect_ll.setOnClickListener(this);
        my_money_tv.setOnClickListener(this);
        my_order_tv.setOnClickListener(this);
        take_msg_tv.setOnClickListener(this);
        report_repair_tv.setOnClickListener(this);
        all_answer_tv.setOnClickListener(this);
        all_package_tv.setOnClickListener(this);
        share_tv.setOnClickListener(this);
        setting_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The profile entries (avatar, edit, house badge, attention, fans, collect) drop repeated
        // taps through AppUtil.isFastClick and send logged-out users to LoginAct; the other
        // entries open their screen directly. The statisticsItem calls record the click with fixed
        // codes before the screen opens.
        switch (view.getId()) {
            case R.id.member_icon:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        User user = App.getInstance().user;
                        Intent intent = new Intent(getActivity(), MemberCenterActV2.class);
                        // Passes the member's own id under "id", so the member center opens on
                        // this user.
                        intent.putExtra("id", user.getId());
                        startActivity(intent);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.edit_tv:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "46", "0");
                        startActivity(PersonalInfoAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.has_housed_iv:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MySpaceAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.login_to_register_tv:
                startActivity(LoginAct.class);
                break;
            case R.id.attention_ll:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "49", "0");
                        startActivity(AttentionListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.fans_ll:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "50", "0");
                        startActivity(FansListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.collect_ll:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "48", "0");
                        startActivity(MyCollectAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.my_money_tv:
                statisticsItem("4", "51", "0");
                startActivity(MyWalletV3Act.class);
                break;
            case R.id.my_order_tv:
                startActivity(SapceOrderAct.class);
                break;
            case R.id.take_msg_tv:
                startActivity(AddressManagerAct.class);
                break;
            case R.id.report_repair_tv:
                statisticsItem("4", "61", "0");
                startActivity(RepairHistoryAct.class);
                break;
            case R.id.all_answer_tv:
                statisticsItem("4", "60", "0");
                startActivity(MyAnswerAct.class);
                break;
            case R.id.all_package_tv:
                statisticsItem("4", "59", "0");
                startActivity(MyCrowdsourcingAct.class);
                break;
            case R.id.share_tv:
                statisticsItem("4", "62", "0");
                // The share link is Config.REQ_URL_REQ plus a fixed path, the title is the user's
                // name plus a string resource, and the image is the full photo URL. The success
                // callback is empty, so nothing follows a completed share.
                User user = App.getInstance().user;
                shareUtils.setShareUrl(Config.REQ_URL_REQ + "/member/memberAccount/shareUrl");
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
            case R.id.setting_tv:
                statisticsItem("4", "63", "0");
                startActivity(SettingAct.class);
                break;
        }
    }

    /**
     * EventBus calls this by its onEvent name for each UserUpateEvent; it redraws the whole card
     * from the current user object.
     */
    public void onEvent(EventNotify.UserUpateEvent event) {
        showUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to this fragment; shareUtils is then
        // released.
        App.EVENTBUS.unregister(this);
        shareUtils.onDestroy();
    }

    public void refreshView(Bundle parms) {
        // Acts only while the fragment is attached. It asks LoginAction to reload the user info
        // and repeats the workplace check.
        if (getActivity() != null) {
            LoginAction.getUserInfo(getActivity());
            checkPostInfo();
        }
    }

    /**
     * 检查企业职场信息
     */
    public void checkPostInfo() {
        // The request sends an empty map wrapped by RequestParamsUtil as "params", by POST, with
        // no progress dialog and no toast, so the check is silent. Business failures and
        // connection errors are ignored; since no version is stored then, the next check tries
        // again.
        if (LoginAction.isLogin(getActivity())) {
            AjaxParams params = new AjaxParams();
            HashMap<String, String> map = new HashMap<String, String>();
            params.put("params", RequestParamsUtil.getHttpParams(map));
            new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle bundle) {
                    JSONObject json = resp.optJSONObject("data");
                    if (json != null) {
                        // The default of -1 makes the first check for a mobile prompt whenever
                        // post_version is 0 or more, and a missing post_version reads as 0. With 3
                        // stored and 4 from the server, the dialog shows and 4 is stored; with 4
                        // and 4, nothing happens.
                        int oldVersion = mPreferences.getInt(App.getInstance().user.getMobile() + PRE_VERSION_DATA, -1);
                        int newVersion = json.optInt("post_version", 0);
                        String  enterprise_name = json.optString("enterprise_name");
                        int message_status = json.optInt("message_status");
                        if(oldVersion < newVersion) {
                            // The version is stored before the dialog shows, so cancelling or
                            // skipping still counts as seen; only a failed savePostInfo removes it
                            // again. commit writes synchronously.
                            mPreferences.edit().putInt(App.getInstance().user.getMobile() + PRE_VERSION_DATA, newVersion).commit();
                            // A message_status outside 1 to 3 (optInt gives 0 when the field is
                            // missing) opens no dialog, but the new version has already been
                            // stored.
                            switch (message_status){
                                /*
                                 * 1.弹出完善个人职场信息的提示框，点击确定则跳转到完善个人职场信息页面
                                 * 2.提示职场信息将被初始化到个人中心，点击确定则调用接口，将查询到的信息初始化个人中心的职场信息
                                 * 3.提示之前的职场信息将被覆盖，点击覆盖则同样调用接口保存职场信息
                                 */
                                case 1:
                                    showDialog("请完善职场信息",1);
                                    break;
                                case 2:
                                    showDialog(enterprise_name+"将您列入到企业成员中，您的职场信息将被初始化到个人中心",2);
                                    break;
                                case 3:
                                    showDialog(enterprise_name+"将您列入到企业成员中，您之前的职场信息将被覆盖",3);
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onBusinessFail(JSONObject resp, Bundle bundle) {

                }

                @Override
                public void onConnectError(Bundle bundle) {

                }
            }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.CHECK_POST_INFO, params);
        }
    }

    /**
     * Confirming type 1 opens the personal info screen, or the login screen when logged out.
     * Confirming type 2 or 3 calls savePostInfo. Cancel does nothing for any type.
     */
    public void showDialog(String content, final int type){
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), new ConfirmDialog.OnConfirmEvent() {

            @Override
            public void onConfirm() {
                if(type == 1){
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "46", "0");
                        startActivity(PersonalInfoAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }else if(type  == 2 || type == 3){
                    savePostInfo();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        // The texts are set after show(), and touches outside do not dismiss the dialog, so the
        // user has to press one of its buttons.
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setContentText(content);
        // Only type 3 relabels the buttons to skip and overwrite; types 1 and 2 keep the
        // ConfirmDialog default labels.
        switch (type){
            case 3:
                confirmDialog.setCancelText("跳过");
                confirmDialog.setOkText("覆盖");
                break;
            default:
                break;
        }
    }

    /**
     * 保存企业职场信息
     */
    public void savePostInfo(){
        // Same silent, empty-map POST as checkPostInfo, sent to SAVE_POST_INFO. On success the
        // memberModel string from the reply is handed to LoginAction.saveUserInfo.
        AjaxParams params  = new AjaxParams();
        HashMap<String,String> hashMap= new HashMap<String,String>();
        params.put("params", RequestParamsUtil.getHttpParams(hashMap));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle data) {
                //保存用户信息到本地
                LoginAction.saveUserInfo(getActivity(),resp.optString("memberModel"));
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle data) {
                // Removing the key makes the next checkPostInfo read -1: with 4 removed and the
                // server still at 4, -1 < 4 and the dialog shows again.
                mPreferences.edit().remove(App.getInstance().user.getMobile() + PRE_VERSION_DATA).commit();
            }

            @Override
            public void onConnectError(Bundle data) {
                // A connection error is treated like a business failure, so the prompt comes back
                // on the next check.
                mPreferences.edit().remove(App.getInstance().user.getMobile() + PRE_VERSION_DATA).commit();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.SAVE_POST_INFO,params);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; this fragment handles no request codes of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
