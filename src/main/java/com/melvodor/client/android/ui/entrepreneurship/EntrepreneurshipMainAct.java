/*
 * Shows the detail screen of one contest activity, whose id and title arrive as Intent extras. The
 * screen has three panes: an intro web page, a schedule web page, and a paged list of news posts.
 * requestData fetches the activity record into bean, loads both web pages from it and sets the
 * sign-up buttons, while reqestDynamicData fetches news pages into mList behind DynamicAdapter.
 * Two tab rows drive the same pane switch; the second row floats once the scroll view passes the
 * first. A broadcast receiver registered in initData reloads both requests, and the share, vote
 * and sign-up taps read the bean that requestData stored.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpreneurshipInfo;
import com.melvodor.client.android.entity.EnterpreneurshipNew;
import com.melvodor.client.android.entity.EntrepreneurshipEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMoreForScrollView;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 创业赛页面（ 主界面）
 *  @ClassName: EntrepreneurshipMainAct
 */

public class EntrepreneurshipMainAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.tab_1)
    private TextView tab_1;
    @ViewInject(id = R.id.tab_2)
    private TextView tab_2;
    @ViewInject(id = R.id.tab_3)
    private TextView tab_3;
    @ViewInject(id = R.id.tab_11)
    private TextView tab_11;
    @ViewInject(id = R.id.tab_12)
    private TextView tab_12;
    @ViewInject(id = R.id.tab_13)
    private TextView tab_13;
    @ViewInject(id = R.id.main_layout)
    private ViewGroup main_layout;
    @ViewInject(id = R.id.main_web)
    private WebView main_web;
    @ViewInject(id = R.id.schedule_layout)
    private ViewGroup schedule_layout;
    @ViewInject(id = R.id.schedule_web)
    private WebView schedule_web;
    @ViewInject(id = R.id.photo_list_view)
    private ListViewMoreForScrollView photo_list_view;
    @ViewInject(id = R.id.photo_list_empty)
    private TextView photo_list_empty;
    @ViewInject(id = R.id.dynamic_layout)
    private ViewGroup dynamic_layout;
    @ViewInject(id = R.id.member_radio)
    private ViewGroup member_radio;
    @ViewInject(id = R.id.member_radio_copy)
    private ViewGroup member_radio_copy;
    @ViewInject(id = R.id.sv_member_detail)
    private ObservableScrollView sv_member_detail;
    @ViewInject(id = R.id.signup)
    Button signup;
    @ViewInject(id = R.id.having_registered)
    TextView having_registered;
    @ViewInject(id = R.id.iv_event_pic)
    ImageView iv_event_pic;
    @ViewInject(id = R.id.tv_event_project)
    TextView tv_event_project;
    int height = 0;
    String id;
    String name;
    /**
     * Copied from bean in requestData; the event picture opens VoteAct only when this is "1".
     */
    String isVote;
    /**
     * Zero-based page number sent as pageNo; 0 also tells reqestDynamicData to clear mList before
     * adding the page.
     */
    int index = 0;
    /**
     * Backing list of DynamicAdapter; it is only changed inside reqestDynamicData, followed by
     * notifyDataSetChanged.
     */
    ArrayList<EnterpreneurshipNew> mList = new ArrayList<EnterpreneurshipNew>();
    DynamicAdapter adapter;
    /**
     * Total number of news posts reported by the server; compared with mList.size() to decide
     * whether another page exists.
     */
    int totalCount;
    /**
     * Null until the first successful requestData; the share button and the onClick branches read
     * it.
     */
    private EntrepreneurshipEntity bean;
    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    /**
     * JSON payload (type, id, title, desc, imgUrl) handed to ShareUtils alongside the title, text,
     * URL and image.
     */
    private String shareData;
    private ShareUtils shareUtils;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_entrepreneurship);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData; shareUtils exists only if the share button was
        // tapped at least once.
        unregisterReceiver(mReceiver);
        if (shareUtils != null) {
            shareUtils.onDestroy();

        }
    }
    @Override
    protected void initData() {
        Intent in = getIntent();
        id = in.getStringExtra("id");
        statistics("12",id);
        name = in.getStringExtra("title");
        initLeftIv();
        setRequestInit();
        initTextTitle(name);


        initRightTwo(R.drawable.ico_share, "", new View.OnClickListener() {
            // Each tap builds a new ShareUtils from the current bean, so the share content always
            // reflects the latest requestData result.
            @Override
            public void onClick(View arg0) {
                //分享
                //网络好时，bean已经请求好
                if (id != null && bean != null && bean.getActivity_infos() != null && !bean.getActivity_infos().isEmpty()) {
                    shareUtils = new ShareUtils(EntrepreneurshipMainAct.this, null);
                    shareUtils.setShareTitle(name);
                    // bean is set only after requestData succeeds; with no activity entry the tap
                    // shares nothing.
                    String des = bean.getActivity_infos().get(0).getDesc();
                    // Descriptions longer than 60 characters are cut to their first 60 and six
                    // dots are appended; for example, a 100-character text becomes 60 characters
                    // plus "......", and a null or short text is passed unchanged.
                    if (des != null && des.length() > 60) {
                        des = des.substring(0, 60) + "......";
                    }
                    shareUtils.setShareText(des);
                    // Keeps the part of REQ_URL_REQ before the first "/makerstar_appserver" and
                    // appends the mobile match page path with activityId set to this id; the base
                    // must contain that segment, or indexOf returns -1 and substring throws.
                    shareUtils.setShareUrl(Config.REQ_URL_REQ.substring(0, Config.REQ_URL_REQ.indexOf("/makerstar_appserver"))
                            + "/match/mobile/index?activityId=" + id);
                    shareUtils.setShareImage(Config.IMG_URL_PRE + bean.getActivity_infos().get(0).getImg());
                    // The payload reuses name for both title and desc, and sends the image path
                    // without the IMG_URL_PRE prefix that setShareImage gets.
                    JSONObject jo = new JSONObject();
                    JSONUtil.putJsonString(jo, "type", "7");
                    JSONUtil.putJsonString(jo, "id", id);
                    JSONUtil.putJsonString(jo, "title", name);
                    JSONUtil.putJsonString(jo, "desc", name);
                    JSONUtil.putJsonString(jo, "imgUrl", bean.getActivity_infos().get(0).getImg());
                    shareData = jo.toString();
                    shareUtils.setShareData(shareData);
                    shareUtils.showDialog(true);
                }
            }
        });
        // Both web views are made non-focusable, disabled and non-clickable, so touches and focus
        // stay with the surrounding ObservableScrollView.
        schedule_web.setFocusable(false);
        schedule_web.setEnabled(false);
        schedule_web.setClickable(false);
        main_web.setFocusable(false);
        main_web.setEnabled(false);
        main_web.setClickable(false);

        // The receiver (mReceiver) reruns both requests each time this action is broadcast;
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("com.melvodor.client.android.login");
        registerReceiver(mReceiver, intentFilter);
        main_layout.setVisibility(View.VISIBLE);
        // The adapter wraps mList itself rather than a copy, so later addAll and clear calls show
        // up after notifyDataSetChanged.
        adapter = new DynamicAdapter(this, R.layout.item_dynamic, mList);

        // The footer is added before setAdapter; loadNextPage is driven by the load listener that
        // initEvent sets on photo_list_view.
        photo_list_view.addFooterView();
        photo_list_view.setAdapter(adapter);
        // Both requests start in parallel; neither waits for the other, and index is still 0, so
        // the first news page replaces mList.
        requestData();
        reqestDynamicData(true);
        // The third tab starts selected in both tab rows, matching initEvent, which shows
        // dynamic_layout and hides the other two panes.
        tab_1.setSelected(false);
        tab_2.setSelected(false);
        tab_3.setSelected(true);
        tab_11.setSelected(false);
        tab_12.setSelected(false);
        tab_13.setSelected(true);
    }

    /**
     * 配置webview
     *
     * @param context 上下文
     * @param webView 要配置的webview
     * @param httpUrl 要加载的地址
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewProp(final Context context, WebView webView, String httpUrl) {
        // Enables JavaScript, wide viewport, overview mode and a single-column layout, so pages
        // fit the screen width; zooming is supported but the built-in zoom buttons are off.
        WebSettings settings = webView.getSettings();
        // 启用 JavaScript
        settings.setJavaScriptEnabled(true);
        // 加载图片
        settings.setLoadsImagesAutomatically(true);
        // 禁用内置放大缩小
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);
        // 启用缩放
        settings.setSupportZoom(true);
        // 使用宽视口
        settings.setUseWideViewPort(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // 处理超链接
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // After any page finishes, the script asks MyApp.resize for the document body
                // height, always through main_web, whichever web view this client belongs to.
                main_web.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself follow every link rather than handing it
                // to another app.
                return false;
            }
        });
        // Exposes this activity to page scripts as "MyApp"; only methods annotated with
        // JavascriptInterface, here resize, are callable from the page.
        webView.addJavascriptInterface(this, "MyApp");

        webView.loadUrl(httpUrl);
    }

    /**
     * Posts the activity id to Constant.INDEX without a progress dialog. On success it fills bean
     * and the UI; on business or connection failure it shows the failure state with a retry that
     * calls requestData again.
     */
    private void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("activity_id", id);

        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // The retry listener calls requestData afresh, so a retry rebuilds the request
                // parameters from the current id.
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        requestData();
                    }
                });

                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();

                // An absent response or empty data string leaves bean and the whole UI untouched;
                // only the success state from setRequestSuccess is applied.
                if (resp != null && !StringUtil.isEmpty(resp.optString("data"))) {
                    bean = new Gson().fromJson(resp.optString("data"), EntrepreneurshipEntity.class);
                    // Both web views are loaded through CMSUtils with the intro URL and the
                    // schedule URL from the record, every time this request succeeds.
                    CMSUtils.setWebViewProp(EntrepreneurshipMainAct.this, main_web, bean.getIntro_url());
                    CMSUtils.setWebViewProp(EntrepreneurshipMainAct.this, schedule_web, bean.getMatch_schedule_url());
                    // Shows the project_count from the record in the registered-projects label,
                    // for example 5 gives "已报名参赛项目：5个".
                    tv_event_project.setText("已报名参赛项目：" + bean.getProject_count() + "个");
                    isVote = bean.getIs_vote();
                    // With no activity entry the picture and both buttons are left as they are.
                    if (bean.getActivity_infos() != null && !bean.getActivity_infos().isEmpty()) {
                        if (bean.getActivity_infos() != null && !bean.getActivity_infos().isEmpty()) {
                            // Image paths in the record are relative; IMG_URL_PRE is prefixed
                            // here, as in the share image.
                            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + bean.getActivity_infos().get(0).getImg(), iv_event_pic, new ImageListener());
                        }
                        //EXPIRA_TIME 是否过期
                        if (bean.getIs_apply().equals("0")) {
                            // is_apply must be non-null, since equals is called on it. When it is
                            // "0", a positive expiration_time hides both buttons, and otherwise
                            // only having_registered is shown.
                            if (bean.getActivity_infos().get(0).getExpiration_time() > 0) {
                                having_registered.setVisibility(View.GONE);
                                signup.setVisibility(View.VISIBLE);
                                // The ended state is applied to signup (disabled, no listener,
                                // ended label) before it is hidden, so the button stays inert even
                                // if another path makes it visible.
                                signup.setBackgroundResource(R.color.event_btn_disable);
                                signup.setEnabled(false);
                                signup.setOnClickListener(null);
                                signup.setText("已结束");
                                signup.setVisibility(View.GONE);
                            } else {
                                //未过期
                                having_registered.setVisibility(View.VISIBLE);
                                signup.setVisibility(View.GONE);
                            }
                        } else {
                            // When is_apply is anything but "0", a positive expiration_time again
                            // hides both buttons after disabling signup.
                            if (bean.getActivity_infos().get(0).getExpiration_time() > 0) {
                                having_registered.setVisibility(View.GONE);
                                signup.setBackgroundResource(R.color.event_btn_disable);
                                signup.setEnabled(false);
                                signup.setOnClickListener(null);
                                signup.setText("已结束");
                                signup.setVisibility(View.VISIBLE);
                                signup.setVisibility(View.GONE);
                            } else {
                                //未过期
                                having_registered.setVisibility(View.GONE);
                                // Only this branch enables signup, restores its normal background
                                // and label, and routes its clicks to onClick.
                                signup.setBackgroundResource(R.color.main_btn_nor);
                                signup.setEnabled(true);
                                signup.setText("我要报名");
                                signup.setOnClickListener(EntrepreneurshipMainAct.this);
                                signup.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(
                Constant.INDEX, params);
    }

    /**
     * Fetches one page of 20 news posts for this activity from pageNo = index. showProgress is
     * accepted but the request always runs without a dialog.
     */
    private void reqestDynamicData(final Boolean showProgress) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("activity_id", id);
        map.put("pageSize", "20");
        // The page number is sent as a string; the first call and each broadcast reload send "0".
        map.put("pageNo", "" + index);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The response nests the list: data.totalCount holds the count and data.data holds
                // the JSON array of posts.
                JSONObject obj = resp.optJSONObject("data");
                if (!StringUtil.isEmpty(obj.toString())) {
                    totalCount = obj.optInt("totalCount");

                    Type listType = new TypeToken<List<EnterpreneurshipNew>>() {
                    }.getType();
                    // Gson needs the TypeToken to produce List<EnterpreneurshipNew> rather than a
                    // list of generic maps.
                    List<EnterpreneurshipNew> list = new Gson().fromJson(resp.optJSONObject("data").optString("data"), listType);

                    // Page 0 replaces the list, and later pages append to it. A refresh sets index
                    // to 0 first, so old posts are dropped rather than duplicated.
                    if (index == 0) {
                        mList.clear();
                    }
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                    photo_list_empty.setText("暂无动态");
                    photo_list_view.setEmptyView(photo_list_empty);
                    // The footer keeps offering more while fewer posts are loaded than totalCount.
                    // For example, 20 of 45 loaded keeps loading, and 45 of 45 hides it.
                    if (mList.size() < totalCount) {
                        photo_list_view.onLoadingMore2();
                    } else {
                        photo_list_view.hideFooterView2();
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(
                Constant.INDEX_NEWS, params);
    }

    @Override
    protected void initEvent() {
        // Starts on the news pane, in line with the third tab selected in initData.
        main_layout.setVisibility(View.GONE);
        schedule_layout.setVisibility(View.GONE);
        dynamic_layout.setVisibility(View.VISIBLE);
        iv_event_pic.setOnClickListener(this);
        photo_list_view.setLoadListener(new ListViewMoreForScrollView.onLoadListener() {

            @Override
            public void loadNextPage() {
                // Derives the next page from how many posts are held: 40 loaded of 55 gives index
                // 2, so pageNo 2 is requested. When size has reached totalCount, nothing is sent.
                int size = mList.size();
                if (size >= totalCount) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index = size / 20;
                    reqestDynamicData(false);
                }
            }

            @Override
            public void loadCurrentPage() {
            }
        });
        // Child i of the tab row maps to a pane: 0 is intro, 1 is schedule, 2 is news. Children
        // beyond 2 hide all three panes and clear every tab.
        for (int i = 0; i < member_radio.getChildCount(); i++) {
            final int ii = i;
            member_radio.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both tab rows are updated together, so the floating copy always shows the
                    // same selection as the inline row.
                    main_layout.setVisibility(ii == 0 ? View.VISIBLE : View.GONE);
                    schedule_layout.setVisibility(ii == 1 ? View.VISIBLE : View.GONE);
                    dynamic_layout.setVisibility(ii == 2 ? View.VISIBLE : View.GONE);
                    tab_1.setSelected(ii == 0);
                    tab_2.setSelected(ii == 1);
                    tab_3.setSelected(ii == 2);
                    tab_11.setSelected(ii == 0);
                    tab_12.setSelected(ii == 1);
                    tab_13.setSelected(ii == 2);
                }

            });
        }
        // The floating copy uses the same index-to-pane mapping as member_radio, so either row
        // switches panes identically.
        for (int j = 0; j < member_radio_copy.getChildCount(); j++) {
            final int jj = j;
            member_radio_copy.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_layout.setVisibility(jj == 0 ? View.VISIBLE : View.GONE);
                    schedule_layout.setVisibility(jj == 1 ? View.VISIBLE : View.GONE);
                    dynamic_layout.setVisibility(jj == 2 ? View.VISIBLE : View.GONE);
                    tab_1.setSelected(jj == 0);
                    tab_2.setSelected(jj == 1);
                    tab_3.setSelected(jj == 2);
                    tab_11.setSelected(jj == 0);
                    tab_12.setSelected(jj == 1);
                    tab_13.setSelected(jj == 2);
                }

            });
        }
        photo_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Fast repeat taps are dropped to avoid opening the detail screen twice.
                if (AppUtil.isFastClick()) {
                    return;
                }
                // The list position is used directly as an index into mList.
                EnterpreneurshipNew bean = mList.get(arg2);
                Intent in = new Intent(EntrepreneurshipMainAct.this,
                        DynamicDetailAct.class);
                in.putExtra("id", bean.getId());
                startActivity(in);
            }

        });
        // 我要报名
        signup.setOnClickListener(this);
        having_registered.setOnClickListener(this);
        tv_event_project.setOnClickListener(this);
        // 页面滚动时监听，实现大赛介绍，大赛赛程，动态tab下滑固定在屏幕顶端
        sv_member_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                // 滚动超过tab栏位置时显示顶部悬浮tab
                if (y >= member_radio.getTop()) {
                    // The floating tab row appears once the scroll offset reaches the inline row's
                    // top edge. For example, with member_radio at top 600, y = 600 shows it and y
                    // = 599 hides it.
                    member_radio_copy.setVisibility(View.VISIBLE);
                } else {
                    member_radio_copy.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * The registered and signup branches read bean and activity_infos.get(0). They rely on
     * requestData having succeeded with at least one activity entry, which is what shows them.
     */
    @Override
    public void onClick(View v) {
        // A fresh Intent is built per tap; the picture branch replaces it with one aimed at
        // VoteAct.
        Intent in = new Intent();
        switch (v.getId()) {
            case R.id.iv_event_pic:
                // isVote is only set inside requestData after bean is assigned, so bean is
                // non-null whenever this branch runs.
                if (!TextUtils.isEmpty(isVote) && isVote.equals("1")) {
                    in = new Intent(this, VoteAct.class);
                    in.putExtra("id", id);
                    if (bean.getActivity_infos() != null && !bean.getActivity_infos().isEmpty()) {
                        in.putExtra("img", bean.getActivity_infos().get(0).getImg());
                    }
                    startActivity(in);
                }

                break;
            case R.id.tv_event_project:
                // Each logged-in branch opens its screen with the activity id; without a login,
                // LoginAct is started instead.
                if (LoginAction.isLogin(this)) {
                    in.setClass(this, SignUpProjectAct.class);
                    in.putExtra("id", id);
                    startActivity(in);
                } else
                    startActivity(LoginAct.class);
                break;
            case R.id.having_registered:
                if (LoginAction.isLogin(this)) {
                    // Passes the apply id, mailbox, fee and the two extra URLs from bean; to_email
                    // and entered_money come from the first activity entry.
                    in.setClass(this, MyResigteredAct.class);
                    in.putExtra("id", id);
                    in.putExtra("apply_id", bean.getApply_id());
                    in.putExtra("to_email", bean.getActivity_infos().get(0).getTo_email());
                    in.putExtra("match_addshow_url", bean.getMatch_addshow_url());
                    in.putExtra("url_honesty_and_invesright", bean.getUrl_honesty_and_invesright());
                    in.putExtra("entered_money", bean.getActivity_infos().get(0).getEntered_money());

                    startActivity(in);
                } else
                    startActivity(LoginAct.class);
                break;
            case R.id.signup:
                // Carries the same bean fields as the registered branch, but the activity id goes
                // under the key activity_id instead of id.
                if (LoginAction.isLogin(this)) {
                    in.setClass(this, EntryTeamInfoAct.class);
                    in.putExtra("activity_id", id);
                    in.putExtra("apply_id", bean.getApply_id());
                    in.putExtra("entered_money", bean.getActivity_infos().get(0).getEntered_money());
                    in.putExtra("to_email", bean.getActivity_infos().get(0).getTo_email());
                    in.putExtra("match_addshow_url", bean.getMatch_addshow_url());
                    in.putExtra("url_honesty_and_invesright", bean.getUrl_honesty_and_invesright());
                    startActivity(in);
                } else
                    startActivity(LoginAct.class);
                break;
            default:
                break;
        }
    }

    /**
     * When a SubmitEvent is delivered here, the sign-up button is swapped for the registered view
     * without waiting for requestData.
     */
    public void onEvent(EventNotify.SubmitEvent e) {
        signup.setVisibility(View.GONE);
        having_registered.setVisibility(View.VISIBLE);
    }

    // 调整界面高度
    @JavascriptInterface
    public void resize(final float height) {
        // JavaScript bridge calls do not arrive on the UI thread, so the layout change is posted
        // to it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Sets main_web to screen width, and converts the page height from CSS pixels to
                // device pixels by the display density. For example, 800 at density 2.0 gives 1600
                // pixels.
                main_web.setLayoutParams(new LinearLayout.LayoutParams(
                        EntrepreneurshipMainAct.this.getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)
                ));
            }
        });

    }

    /**
     * Receiver for the action registered in initData. It refreshes the activity record and
     * restarts the news list from its first page.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // index is reset before reqestDynamicData runs, so pageNo 0 is sent and the returned
            // page replaces mList.
            requestData();
            index = 0;
            reqestDynamicData(true);
        }

    };
    /**
     * Binds each post's creation time and content into item_dynamic, and shows or hides the
     * timeline connector lines by position.
     */
    class DynamicAdapter extends CommonAdapter<EnterpreneurshipNew> {

        public DynamicAdapter(Context context, int layoutId,
                              List<EnterpreneurshipNew> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, EnterpreneurshipNew t) {
            holder.setText(R.id.photo_time, t.getCreate_date());
            holder.setText(R.id.content, t.getContent());

            View line_top = holder.getView(R.id.line_top);
            View line_bottom1 = holder.getView(R.id.line_bottom1);
            View line_bottom2 = holder.getView(R.id.line_bottom2);
            // The first row hides its upper connector, so the timeline starts at the first post.
            if (holder.getPosition() == 0) {
                line_top.setVisibility(View.INVISIBLE);
            } else {
                line_top.setVisibility(View.VISIBLE);
            }
            // The last row hides both lower connectors. For example, with 3 posts, position 2
            // hides them and positions 0 and 1 show them.
            if (holder.getPosition() == getCount() - 1) {
                line_bottom1.setVisibility(View.INVISIBLE);
                line_bottom2.setVisibility(View.INVISIBLE);
            } else {
                line_bottom1.setVisibility(View.VISIBLE);
                line_bottom2.setVisibility(View.VISIBLE);
            }
        }
    }
}
