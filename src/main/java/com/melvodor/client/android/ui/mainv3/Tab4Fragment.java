/*
 * Builds the signed-in user's profile tab. It fills a header, a set of counters and a list of menu
 * rows from `App.getInstance().user` and the login state, and sends each tap to another screen or
 * to the login screen. `initView` and `initEvent` route every click to `onClick`. `initData`
 * builds the avatar image options and the preferences handle before its first `showUserInfo` call,
 * and creates the share helper after it. The header is drawn again when a `UserUpateEvent` arrives
 * on `App.EVENTBUS`, which this fragment joins in `onCreate` and leaves in `onDestroy`. A finished
 * share posts the user's token to the server, and returning from the message screen reloads the
 * unread count from preferences.
 */
package com.melvodor.client.android.ui.mainv3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Point;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.entity.UserCatNum;
import com.melvodor.client.android.ui.answer.MyAnswerAct;
import com.melvodor.client.android.ui.app.CommonH5Act;
import com.melvodor.client.android.ui.app.FundListAct;
import com.melvodor.client.android.ui.app.IntegralListAct;
import com.melvodor.client.android.ui.app.SettingAct;
import com.melvodor.client.android.ui.circle.AttentionListAct;
import com.melvodor.client.android.ui.circle.FansListAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.property.RepairHistoryAct;
import com.melvodor.client.android.ui.space.MySpaceAct;
import com.melvodor.client.android.ui.user.CardDetailAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.user.MeetingOrderAct;
import com.melvodor.client.android.ui.user.MyCampaginAct;
import com.melvodor.client.android.ui.user.MyCodeAct;
import com.melvodor.client.android.ui.user.MyCollectAct;
import com.melvodor.client.android.ui.user.MyCrowdsourcingAct;
import com.melvodor.client.android.ui.user.NoticeAct;
import com.melvodor.client.android.ui.user.PersonalInfoAct;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.ui.user.TaskCenterAct;
import com.melvodor.client.android.ui.user.VisitorInvitationAct;
import com.melvodor.client.android.ui.v2.MyCouponListAct;
import com.melvodor.client.android.ui.v2.ResourceAppointmentAct;
import com.melvodor.client.android.ui.wallet.MyWalletAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 用户中心
 */
public class Tab4Fragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.iv_user_icon)
    private ImageView iv_user_icon;
    /**
     * Typed as a plain `View` because it is only clicked, never filled with text here; a tap opens
     * the points list.
     */
    @ViewInject(id = R.id.tv_user_score)
    private View       tv_user_score;
    @ViewInject(id = R.id.iv_user_card)
    private ImageView  iv_user_card;
    @ViewInject(id = R.id.iv_user_entered)
    private ImageView  iv_user_entered;
    @ViewInject(id = R.id.tv_user_name)
    private TextView   tv_user_name;
    @ViewInject(id = R.id.tv_user_account)
    private TextView   tv_user_account;
    /**
     * Its text comes from the second entry of the user's point list in `showUserScores`, and a tap
     * opens the fund list.
     */
    @ViewInject(id = R.id.tv_user_fund)
    private TextView   tv_user_fund;
    /**
     * Set from the user's message count in `showMessageCount`, and again from preferences when the
     * message screen returns.
     */
    @ViewInject(id = R.id.tv_user_msg)
    private TextView   tv_user_msg;
    @ViewInject(id = R.id.tv_user_collect)
    private TextView   tv_user_collect;
    @ViewInject(id = R.id.tv_user_follow)
    private TextView   tv_user_follow;
    @ViewInject(id = R.id.tv_user_fans)
    private TextView   tv_user_fans;
    @ViewInject(id = R.id.tv_user_follow_txt)
    TextView           tv_user_follow_txt;
    @ViewInject(id = R.id.tv_user_fans_txt)
    TextView           tv_user_fans_txt;
    /**
     * Its background is cleared in `onDestroy`, so the drawable is no longer held by the view.
     */
    @ViewInject(id = R.id.ll_user_info)
    View               ll_user_info;
    @ViewInject(id = R.id.arror)
    ImageView          arror;
    @ViewInject(id = R.id.task_center)
    View               task_center;
    @ViewInject(id = R.id.ll_user_visitor)
    private ViewGroup  ll_user_visitor;
    @ViewInject(id = R.id.ll_user_meeting)
    private ViewGroup  ll_user_meeting;
    @ViewInject(id = R.id.ll_user_space)
    private ViewGroup  ll_user_space;
    @ViewInject(id = R.id.ll_user_resource_order)
    private ViewGroup  ll_user_resource_order;
    @ViewInject(id = R.id.ll_user_resource)
    private ViewGroup  ll_user_resource;
    @ViewInject(id = R.id.ll_user_apartment)
    private ViewGroup  ll_user_apartment;
    /**
     * Only clicked; unlike the other rows, no code here changes its visibility.
     */
    @ViewInject(id = R.id.ll_user_wallet)
    ViewGroup          ll_user_wallet;
    @ViewInject(id = R.id.v_user_meeting_divider)
    private View       v_user_meeting_divider;
    @ViewInject(id = R.id.v_user_visitor_divider)
    private View       v_user_visitor_divider;
    @ViewInject(id = R.id.v_user_space_divider)
    private View       v_user_space_divider;
    @ViewInject(id = R.id.v_user_resource_order_divider)
    private View       v_user_resource_order_divider;
    @ViewInject(id = R.id.v_user_resource_divider)
    private View       v_user_resource_divider;
    /**
     * Hidden only for a signed-in user whose stay flag is "1"; shown in every other case.
     */
    @ViewInject(id = R.id.v_user_event_divider)
    View               v_user_event_divider;

    /**
     * Assigned in `initData`, and `onActivityResult` reads it without a null check, so `initData`
     * must have run before the message screen can return.
     */
    private SharedPreferences preferences;
    private static final String NO_MSG = "0";
    /**
     * Rounded-avatar display options built in `initData`; `showUserInfo` passes them to the image
     * loader, so they must exist before its first call.
     */
    private DisplayImageOptions dio;
    /**
     * Created at the end of `initData`; `onDestroy` and `onActivityResult` check it for null
     * because they can run before that point.
     */
    private ShareUtils          shareUtils;

    /**
     * Registers with the app event bus as soon as the fragment is created, so `onEvent` can
     * receive user updates; the matching unregister is in `onDestroy`.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.EVENTBUS.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in `onCreate`; leaving it out would keep a
        // destroyed fragment receiving events.
        App.EVENTBUS.unregister(this);
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }

        // The null check covers a fragment destroyed before its views were injected; resource 0
        // removes the background, and then a collection is requested.
        if (ll_user_info != null) {
            ll_user_info.setBackgroundResource(0);
            System.gc();
        }
    }

    /**
     * Inflates the tab layout without attaching it, because the base fragment attaches the
     * returned view. Every id registered below must have a matching case in `onClick`, or the tap
     * falls through to the empty default.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_4, container, false);
        view.findViewById(R.id.ll_user_info).setOnClickListener(this);
        view.findViewById(R.id.arror).setOnClickListener(this);
        view.findViewById(R.id.ll_user_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_user_score).setOnClickListener(this);
        view.findViewById(R.id.tv_user_fund).setOnClickListener(this);
        view.findViewById(R.id.ll_user_event).setOnClickListener(this);
        view.findViewById(R.id.ll_user_crowd).setOnClickListener(this);
        view.findViewById(R.id.ll_user_service).setOnClickListener(this);
        view.findViewById(R.id.ll_user_space).setOnClickListener(this);
        view.findViewById(R.id.ll_user_meeting).setOnClickListener(this);
        view.findViewById(R.id.ll_user_visitor).setOnClickListener(this);
        view.findViewById(R.id.ll_user_apartment).setOnClickListener(this);
        view.findViewById(R.id.ll_user_share).setOnClickListener(this);
        view.findViewById(R.id.ll_user_msg).setOnClickListener(this);
        view.findViewById(R.id.ll_user_collect).setOnClickListener(this);
        view.findViewById(R.id.ll_user_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_user_fans).setOnClickListener(this);
        view.findViewById(R.id.ll_user_repair).setOnClickListener(this);
        view.findViewById(R.id.task_center).setOnClickListener(this);
        view.findViewById(R.id.ll_user_order).setOnClickListener(this);
        view.findViewById(R.id.tv_my_code).setOnClickListener(this);
        view.findViewById(R.id.ll_user_wallet).setOnClickListener(this);
        view.findViewById(R.id.ll_user_vip).setOnClickListener(this);
        view.findViewById(R.id.ll_user_answer).setOnClickListener(this);
        view.findViewById(R.id.ll_user_coupon).setOnClickListener(this);
        view.findViewById(R.id.ll_user_resource).setOnClickListener(this);
        view.findViewById(R.id.ll_user_resource_order).setOnClickListener(this);
        return view;
    }

    /**
     * Sets the three image listeners through the injected fields rather than `findViewById`, so it
     * relies on injection having finished before it runs.
     */
    @Override
    protected void initEvent() {
        iv_user_card.setOnClickListener(this);
        iv_user_icon.setOnClickListener(this);
        iv_user_entered.setOnClickListener(this);
    }

    /**
     * Called through `App.EVENTBUS` whenever a user update is posted; it redraws the whole header
     * from the current `App` user.
     */
    public void onEvent(EventNotify.UserUpateEvent event) {
        showUserInfo();
    }

    /**
     * If no one is signed in, the login screen opens but this method keeps going, so the tab is
     * still set up and shows its signed-out state underneath.
     */
    @Override
    protected void initData() {
        if (!LoginAction.isLogin(getActivity())) {
            startActivity(LoginAct.class);
        }

        // onActivityResult reads the unread-message count from
        // "message_key" in this same file, so both places must use the name "notice_message".
        preferences = getActivity().getSharedPreferences("notice_message", Context.MODE_PRIVATE);

        // Converts 55 dp to pixels for the current screen and uses the result as the corner radius
        // of the rounded avatar.
        int padding = AppUtil.dip2px(getActivity(), 55);
        // One placeholder drawable covers loading, failure and empty URI. Caching in memory and on
        // disk avoids downloading the avatar again on each redraw.
        dio = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(padding))
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.group_member_index_img_avator)
                .showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .cacheOnDisk(true)
                .build();

        // Runs after `dio` is built because the avatar load needs it. The share helper is created
        // afterwards since only clicks use it.
        showUserInfo();
        shareUtils = new ShareUtils(getActivity(), null);
    }

    /**
     * Chooses between the signed-in and signed-out header, then always calls `showUserScores`.
     * Every view is set on both paths, so a sign-out after a sign-in leaves no old data on screen.
     */
    private void showUserInfo() {
        LogUtil.i(TAG, "更新个人中心页面数据");
        // Read before the login check. It is used only in the signed-in branch here, though
        // `showUserScores` reads the same object again in both cases.
        User user = App.getInstance().user;
        // 是否登录
        if (LoginAction.isLogin(getActivity())) {
            tv_user_name.setText(user.getName());
            iv_user_card.setVisibility(View.VISIBLE);

            // 有手机号时显示手机号，否则隐藏
            if (StringUtil.isNotEmpty(user.getMobile())) {
                tv_user_account.setVisibility(View.VISIBLE);
                // The label is the `makerstar_tab4_account` string followed directly by the mobile
                // number, with nothing placed between them.
                tv_user_account.setText(getResources().getString(R.string.makerstar_tab4_account) + user.getMobile());
            } else {
                tv_user_account.setVisibility(View.GONE);
            }

            // The image URL is `Config.IMG_URL_PRE` followed by the photo path; `dio` handles
            // rounding, caching and the placeholders.
            ImageLoader.getInstance()
                    .displayImage(Config.IMG_URL_PRE + user.getPhoto(),
                            iv_user_icon,
                            dio,
                            new ImageListener());

            // 是否已入驻
            if (TextUtils.equals("1", user.getIsStay())) {
                // `TextUtils.equals` accepts a null stay flag, so null or any value other than "1"
                // counts as not stayed. A stayed user sees the badge and the visitor row, and the
                // event divider is hidden.
                iv_user_entered.setVisibility(View.VISIBLE);
                showExtraMenu(true);
                v_user_event_divider.setVisibility(View.GONE);
            } else {
                iv_user_entered.setVisibility(View.GONE);
                v_user_event_divider.setVisibility(View.VISIBLE);
                showExtraMenu(false);
            }

            // A null count object falls back to four zeros in `showMessageCount`.
            showMessageCount(user.getCatNum());
        } else {
            // Signed-out state: the no-login string stands in for the name, and the avatar goes
            // back to the placeholder. The badge, the card icon and the extra menu rows are
            // hidden, and all counters show 0.
            tv_user_name.setText(getResources().getString(R.string.makerstar_tab4_no_login));
            tv_user_account.setVisibility(View.GONE);
            iv_user_icon.setImageResource(R.drawable.group_member_index_img_avator);
            iv_user_entered.setVisibility(View.GONE);
            iv_user_card.setVisibility(View.GONE);
            v_user_event_divider.setVisibility(View.VISIBLE);
            showExtraMenu(false);
            showMessageCount(null);
        }
        // Runs for both states. For a signed-out user, `showUserScores` does nothing.
        showUserScores();
    }

    /**
     * A null argument sets the four counters to "0". Otherwise the message count goes through
     * `String.valueOf`, while the collect, follow and fans values are passed to `setText` as they
     * are.
     */
    private void showMessageCount(UserCatNum catNum) {
        if (catNum == null) {
            tv_user_msg.setText("0");
            tv_user_collect.setText("0");
            tv_user_follow.setText("0");
            tv_user_fans.setText("0");
        } else {
            tv_user_msg.setText(String.valueOf(catNum.getMsgNum()));
            tv_user_collect.setText(catNum.getCollectNum());
            tv_user_follow.setText(catNum.getFocusNum());
            tv_user_fans.setText(catNum.getFansNum());
        }
    }

    /**
     * Parses the user's point string as a JSON array of `Point` using Gson. Only index 1 changes
     * the screen: value "20" with name "pts" shows "20pts" in the fund view. When the string is
     * empty or no one is signed in, the fund text keeps its previous value.
     */
    private void showUserScores() {
        User user = App.getInstance().user;
        String pointString = user.getPoint();
        if (!StringUtil.isEmpty(pointString) && LoginAction.isLogin(getActivity())) {
            // Uses an anonymous `TypeToken` subclass so Gson knows the element type of the generic
            // list.
            List<Point> list = new Gson().fromJson(pointString, new TypeToken<List<Point>>(){}
                    .getType());
            for (int i = 0; i < list.size(); i++) {
                Point point = list.get(i);
                switch (i) {
                    case 0:

                        break;
                    case 1:
                        tv_user_fund.setText(point.getValue() + point.getName());
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Login state decides the space and resource rows, and `isShow` decides only the visitor row.
     * The meeting row is always shown. Signed in: space row and divider shown, resource row hidden
     * but its divider shown. Signed out: space, resource-order and resource rows are hidden along
     * with their dividers.
     */
    private void showExtraMenu(boolean isShow) {
        if (LoginAction.isLogin(getActivity())) {
            // The signed-in branch never touches the resource-order row, so it keeps whatever
            // visibility it already had.
            ll_user_space.setVisibility(View.VISIBLE);
            v_user_space_divider.setVisibility(View.VISIBLE);
            ll_user_resource.setVisibility(View.GONE);
            v_user_resource_divider.setVisibility(View.VISIBLE);
        } else {
            ll_user_space.setVisibility(View.GONE);
            v_user_space_divider.setVisibility(View.GONE);
            ll_user_resource_order.setVisibility(View.GONE);
            v_user_resource_order_divider.setVisibility(View.GONE);
            ll_user_resource.setVisibility(View.GONE);
            v_user_resource_divider.setVisibility(View.GONE);
        }
        ll_user_meeting.setVisibility(View.VISIBLE);
        v_user_meeting_divider.setVisibility(View.VISIBLE);

        // Example: a signed-in user with stay flag "1" gets `isShow` true, so the visitor row and
        // its divider become visible.
        ll_user_visitor.setVisibility(isShow ? View.VISIBLE : View.GONE);
        v_user_visitor_divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Most cases follow one pattern. A fast-click check drops repeated taps, a signed-out user is
     * sent to `LoginAct`, and a signed-in user gets the target screen. Some cases also record a
     * statistic through `statisticsItem("4", code, "0")`.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arror:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        // `PersonalInfoAct` opens, and its statistic is recorded, only when the
                        // inherited `TAG` equals "Tab4Fragment"; otherwise a signed-in tap does
                        // nothing.
                        if (TAG.equals("Tab4Fragment")) {
                            statisticsItem("4", "46", "0");
                            startActivity(PersonalInfoAct.class);
                        }
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_info:
                // This row acts only for a signed-out user; a signed-in tap is ignored here, and
                // the arrow opens the profile.
                if (!AppUtil.isFastClick()) {
                    if (!LoginAction.isLogin(getActivity())) {
                        startActivity(LoginAct.class);

                    }
                }
                break;

            case R.id.iv_user_icon:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        // Passes the current user's id as the "id" extra so the member center
                        // opens on this user.
                        User user = App.getInstance().user;
                        Intent intent = new Intent(getActivity(), MemberCenterActV2.class);
                        intent.putExtra("id", user.getId());
                        startActivity(intent);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;

            case R.id.iv_user_entered:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MySpaceAct.class);

                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.iv_user_card:
                // This case has no login check. It builds a bundle for `CommonH5Act` with a title,
                // a card URL and a share URL, both taking `member_id` from the user's id, and uses
                // the name and mobile as share title and text.
                if (!AppUtil.isFastClick()) {
                    statisticsItem("4",
                            "45",
                            "0");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.makerstar_tab4_member_person_card));
                    bundle.putString("url",
                            "/member/memberAccount/businessCard?member_id="
                                    + App.getInstance().user.getId());
                    bundle.putString("share_url",
                            "/member/memberAccount/businessCardShare?member_id="
                                    + App.getInstance().user.getId());
                    bundle.putString("share_title", App.getInstance().user.getName());
                    bundle.putString("share_text", App.getInstance().user.getMobile());
                    startActivity(CommonH5Act.class, bundle);
                }
                break;
            case R.id.tv_user_fund:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(FundListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_msg:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4",
                                "47",
                                "0");
                        // Request code 102 is matched in `onActivityResult`, which reloads the
                        // unread count when the message screen closes.
                        startActivityForResult(new Intent(getActivity(), NoticeAct.class), 102);
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_collect:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4",
                                "48",
                                "0");
                        startActivity(MyCollectAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_follow:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4",
                                "49",
                                "0");
                        startActivity(AttentionListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_fans:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "50", "0");
                        startActivity(FansListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_wallet:
                if (!AppUtil.isFastClick()) {
                    // The statistic is recorded before the login check, so signed-out taps are
                    // counted too. The same holds for resource order, event, crowd and answer;
                    // coupon, resource, vip and repair count only signed-in taps.
                    statisticsItem("4", "51", "0");
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MyWalletAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_coupon:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MyCouponListAct.class);
                        statisticsItem("4", "52", "0");
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.tv_user_score:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(IntegralListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.tv_my_code:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MyCodeAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_resource_order:
                if (!AppUtil.isFastClick()) {
                    // Opens the same `SapceOrderAct` as the space row below, but only this row
                    // records a statistic.
                    statisticsItem("4", "53", "0");
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(SapceOrderAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_space:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(SapceOrderAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_resource:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(ResourceAppointmentAct.class);
                        statisticsItem("4", "54", "0");
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_order:
                // Opens the same `TaskCenterAct` as the task center case further down.
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(TaskCenterAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_meeting:
                if (!AppUtil.isFastClick()) {
                    // No login check here; opening the meeting screen is left to
                    // `MeetingOrderAct.toMeetingView`.
                    statisticsItem("4", "55", "0");
                    MeetingOrderAct.toMeetingView(getActivity());
                }
                break;
            case R.id.ll_user_visitor:
                // No login check here either; `showExtraMenu` shows this row only to signed-in
                // users who have stayed.
                if (!AppUtil.isFastClick()) {
                    statisticsItem("4", "56", "0");
                    startActivity(VisitorInvitationAct.class);
                }
                break;
            case R.id.ll_user_vip:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(CardDetailAct.class);
                        statisticsItem("4", "57", "0");
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_event:
                if (!AppUtil.isFastClick()) {
                    statisticsItem("4", "58", "0");
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MyCampaginAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;

            case R.id.ll_user_crowd:
                if (!AppUtil.isFastClick()) {
                    statisticsItem("4", "59", "0");
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MyCrowdsourcingAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;

            case R.id.ll_user_answer:
                if (!AppUtil.isFastClick()) {
                    statisticsItem("4", "60", "0");
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(MyAnswerAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }

                }
                break;
            case R.id.ll_user_repair:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(RepairHistoryAct.class);
                        statisticsItem("4", "61", "0");
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_apartment:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(ApartmentOrderListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_share:
                // Each share sets URL, title, image and text anew from the current user, so a
                // changed name or photo shows up in the next share. The title is the user's name
                // followed by the visitor-play string.
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        statisticsItem("4", "62", "0");
                        User user = App.getInstance().user;
                        shareUtils.setShareUrl(Config.REQ_URL_REQ + "/member/memberAccount/shareUrl");
                        shareUtils.setShareTitle(user.getName() + getResources()
                                .getString(R.string.makerstar_tab4_member_visitor_play));
                        shareUtils.setShareImage(Config.IMG_URL_PRE + user.getPhoto());
                        shareUtils.setShareText(getString(R.string.app_share_content));
                        shareUtils.showDialog();
                        // The success callback is set after the dialog opens, and it calls
                        // `requestData` to report the finished share.
                        shareUtils.setOnResultSuccess(new ShareUtils.OnResultSuccess() {
                            @Override
                            public void success() {
                                requestData(); //分享成功后提交分享任务
                            }
                        });
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.ll_user_setting:
                // Settings has no login check, so it opens in either state.
                if (!AppUtil.isFastClick()) {
                    statisticsItem("4", "63", "0");
                    startActivity(SettingAct.class);
                }
                break;

            case R.id.task_center: //任务中心
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(getActivity())) {
                        startActivity(TaskCenterAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;

            default:

                break;
        }
    }

    /**
     * The `params` argument is not used. When the fragment is attached, it asks `LoginAction` to
     * fetch user info; this method itself changes no views.
     */
    public void refreshView(Bundle params) {
        if (getActivity() != null) {
            LoginAction.getUserInfo(getActivity());
        }
    }

    /**
     * Forwards every result to the share helper first, whatever the request code, and then handles
     * the message screen's code 102.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareUtils != null) {
            shareUtils.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 102) { // 从消息页返回，刷新消息数
            // The count is read from key "message_key", with 0 as the default when the key is
            // missing.
            int nums = preferences.getInt("message_key", 0);
            // Negative stored counts are clamped, so -3 shows as "0".
            if (nums < 0) {
                nums = 0;
            }

            tv_user_msg.setText(String.valueOf(nums));
        }
    }

    //分享任务完成提交到服务器
    void requestData() {
        // Puts only the session token into the map. `RequestParamsUtil.getHttpParamsV2` turns it
        // into a single "params" field, which is sent by POST to `Constant.SHAREAPPTASKGETPOINT`.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("token", App.getInstance().token);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(paramsMap));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            // The success handler is empty, so the tab shows no change after the report.
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.SHAREAPPTASKGETPOINT, params);
    }

}
