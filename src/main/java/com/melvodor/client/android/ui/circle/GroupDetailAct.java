/*
 * Shows one group's header and a paged feed list loaded from the server, and lets the user join
 * the group, switch the feed scope or order, and open the publish, member-list and group-settings
 * screens. Every reload goes through getGroupDetail, which posts the page number, group id, scope
 * and order, then fills the header and either replaces or extends mList depending on whether index
 * is 0. The fields index, circle_type and order_type are shared state: each trigger
 * (pull-to-refresh, tab change, order choice, a child screen returning RESULT_OK, bus events) sets
 * them before calling getGroupDetail, and reaching the bottom of the scroll view raises index to
 * fetch the next page. initEvent uses views looked up in initHeaderView, so initData has to run
 * before it.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.GroupFeedAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.ui.answer.AnswerIssueAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ChooseItemDialog;
import com.melvodor.client.android.widget.ListViewMoreForScrollView;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.PublishDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GroupDetailAct extends BaseAct implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.member_radio)
    RadioGroup member_radio;
    @ViewInject(id = R.id.tab_new)
    RadioButton tab_new;
    @ViewInject(id = R.id.tab_mine)
    RadioButton tab_mine;
    @ViewInject(id = R.id.order)
    View order;
    @ViewInject(id = R.id.order_name)
    TextView order_name;
    @ViewInject(id = R.id.release_btn)
    ImageView release_btn;
    /**
     * Order picker, built on first use in showDialog and reused after that, so its list and
     * listener are fixed at creation.
     */
    private ChooseItemDialog<NameType> dialog;
    /**
     * Stays null until the first successful load; the settings button and the answer action do
     * nothing while it is null.
     */
    private GroupDetail groupDetail;
    private ViewGroup gropu_issue_layout;
    private ImageView gropu_join_layout;
    private ImageView gourp_joined;
    private TextView group_name;
    private TextView group_member_count;
    private TextView group_intro;
    private ImageView group_icon;
    private String name;
    /**
     * Holds the server's isjoin string: "1" shows the joined badge, "0" shows the join button, and
     * any other value hides both.
     */
    private String type;
    /**
     * Kept across reloads, so an empty member_count leaves the previous value (0 before the first
     * load); joinGroup raises it locally.
     */
    private int memberCount;
    private View group_member_layout;
    private TextView list_empty;
    /**
     * Read from the "id" intent extra and sent with every detail and join request.
     */
    private String group_id;
    @ViewInject(id = R.id.sv_member_detail)
    private ObservableScrollView sv_member_detail;
    @ViewInject(id = R.id.group_list_view)
    private ListViewMoreForScrollView group_list_view;
    private GroupFeedAdapter mAdapter;
    private List<Feed> mList;
    /**
     * Zero-based page number sent as pageNo; 0 means the next response replaces the list instead
     * of appending to it.
     */
    private int index = 0;
    private int circle_type = 0;// 0所有 2我的
    /**
     * Total feed count reported by the server; comparing it with the loaded count decides whether
     * another page is requested.
     */
    private int total_count;
    private int is_manager;
    /**
     * Takes the type of the chosen NameType (1 or 2 from typeList); the default of 1 matches the
     * first choice.
     */
    private int order_type = 1;
    private List<NameType> typeList;
    private double original_price;//问答原价
    private double real_price;//问答实价

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_detail);

    }

    @Override
    protected void initData() {
        // Two order choices; the type of the selected one becomes order_type in the next request.
        typeList = new ArrayList<>();
        NameType type1 = new NameType();
        type1.setType(1);
        type1.setName(getResources().getString(R.string.makerstar_circle_time_order));
        NameType type2 = new NameType();
        type2.setType(2);
        type2.setName(getResources().getString(R.string.makerstar_circle_time_publish));
        typeList.add(type1);
        typeList.add(type2);
        // Passes this activity, which implements the refresh listener, so a pull gesture ends up
        // in onRefresh.
        ViewHelper.setRefreshData(refresh_layout, this);
        View button_view = findViewById(R.id.button_view);
        sv_member_detail.setBottomView(button_view);
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    onBackPressed();
                }
            }
        });
        initRightOne(R.drawable.navigation_icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 makes onActivityResult reload the first page when the settings
                // screen returns RESULT_OK.
                if (groupDetail != null) {
                    Intent intent = new Intent(GroupDetailAct.this, CircleDetailAct.class);
                    intent.putExtra("id", groupDetail.getId());
                    intent.putExtra("name", groupDetail.getName());
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The right icon stays hidden until a detail load succeeds, which makes it visible again.
        findViewById(R.id.iv_right_s).setVisibility(View.GONE);
        // group_id and the header views must be ready before the first request, because the
        // request map and the success callback use them.
        group_id = getIntent().getStringExtra("id");
        initHeaderView();
        mList = new ArrayList<Feed>();
        mAdapter = new GroupFeedAdapter(this, R.layout.group_feed_item, mList);
        group_list_view.addFooterView();
        group_list_view.setAdapter(mAdapter);
        // First load, without the request dialog.
        getGroupDetail(false);

    }

    void initHeaderView() {
        // head view
        gropu_issue_layout = (ViewGroup) findViewById(R.id.gropu_issue_layout);
        gropu_join_layout = (ImageView) findViewById(R.id.gropu_join_layout);
        gourp_joined = (ImageView) findViewById(R.id.gourp_joined);
        group_name = (TextView) findViewById(R.id.group_name);
        group_member_count = (TextView) findViewById(R.id.group_member_count);
        group_intro = (TextView) findViewById(R.id.group_intro);
        group_icon = (ImageView) findViewById(R.id.group_icon);
        list_empty = (TextView) findViewById(R.id.list_empty);
        group_member_layout = findViewById(R.id.group_member_layout);
        // Hidden until a successful load fills the header, which makes it visible.
        group_member_layout.setVisibility(View.GONE);
    }

    /**
     * Reloads from the first page; does the same as onRefresh and the event handlers.
     */
    public void update() {
        index = 0;
        getGroupDetail(false);
    }

    /**
     * Only the order picker passes true, which calls setRequestInit before sending; the failure
     * paths call it again in their retry.
     */
    public void getGroupDetail(boolean isDialog) {
        if (isDialog) {
            setRequestInit();
        }
        int defaultBitmapIconSize = getResources().getDimensionPixelSize(R.dimen.mine_icon_w);
        DisplayImageOptions wwwOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(defaultBitmapIconSize)).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.default_img03).showImageOnLoading(R.drawable.default_img03).build();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // pageNo is the current index with 20 items per page; after two bottom scrolls index is 2,
        // so the server is asked for items 41 to 60.
        map.put("pageNo", index + "");
        map.put("pageSize", "20");
        map.put("group_id", group_id);
        map.put("circle_type", circle_type + "");
        map.put("order_type", order_type + "");
        // The whole map is packed into one "params" form field by RequestParamsUtil.
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                findViewById(R.id.iv_right_s).setVisibility(View.VISIBLE);
                ViewHelper.setRefreshing(refresh_layout, false);
                JSONObject jso = resp.optJSONObject("data");
                JSONObject obj1 = jso == null ? null : jso.optJSONObject("groupdetail");
                // With no data object or no groupdetail, the screen shows a toast and reports
                // RESULT_OK to its caller, and it leaves the header and list as they were.
                if (obj1 == null) {
                    ToastUtil.show(GroupDetailAct.this, getResources().getString(R.string.makerstar_circle_noentity));
                    setResult(RESULT_OK);
                } else {
                    if (jso != null) {
                        is_manager = jso.optInt("is_manager");
                        // optDouble yields NaN for a missing key, and answer() forwards these
                        // prices unchanged.
                        original_price = jso.optDouble("original_price");
                        real_price = jso.optDouble("real_price");
                        mAdapter.setIs_manager(is_manager, group_id);
                    }

                    // Gson fills GroupDetail by matching the JSON keys icon, name, id, intro,
                    // isjoin and member_count to its field names.
                    groupDetail = new Gson().fromJson(obj1.toString(), GroupDetail.class);
                    type = groupDetail.getIsjoin();
                    name = groupDetail.getName();
                    gourp_joined.setVisibility(TextUtils.equals("1", type) ? View.VISIBLE : View.GONE);
                    gropu_join_layout.setVisibility(TextUtils.equals("0", type) ? View.VISIBLE : View.GONE);

                    initTextTitle(name);
                    group_member_layout.setVisibility(View.VISIBLE);
                    group_name.setText(name);
                    // member_count has to be a numeric string for Integer.valueOf; an empty value
                    // keeps the earlier count.
                    if (StringUtil.isNotEmpty(groupDetail.getMember_count())) {
                        memberCount = Integer.valueOf(groupDetail.getMember_count());
                    }
                    group_member_count.setText(getResources().getString(R.string.makerstar_circle_member) + memberCount);
                    group_intro.setText(groupDetail.getIntro());
                    // Glide will not start a load for a destroyed activity, so the icon is skipped
                    // when the response arrives after the screen has closed.
                    if (!isDestroyed()) {
                        // The icon value is a path that gets Config.IMG_URL_PRE prepended, and it
                        // is cropped to a circle.
                        Glide.with(GroupDetailAct.this)
                                .load(Config.IMG_URL_PRE + groupDetail.getIcon())
                                .bitmapTransform(new CropCircleTransformation(GroupDetailAct.this))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.drawable.group_member_index_img_avator)
                                .placeholder(R.drawable.group_member_index_img_avator)
                                .crossFade(1000).into(group_icon);
                    } else {
                        System.out.println("GroupDetailAct activity is destroy");
                    }

                    Type listType = new TypeToken<List<Feed>>() {
                    }.getType();
                    JSONObject feedpage = jso.optJSONObject("feedpage");
                    // A missing feedpage becomes an empty object; optString then gives "", which
                    // Gson parses to null, so nothing is added and page 0 ends up empty.
                    if (feedpage == null) {
                        feedpage = new JSONObject();
                    }
                    List<Feed> list = new Gson().fromJson(feedpage.optString("data"), listType);
                    total_count = feedpage.optInt("totalCount");
                    // Page 0 replaces the list; later pages append, which is why every reset path
                    // sets index to 0 first.
                    if (index == 0) {
                        mList.clear();
                    }
                    if (list != null) {
                        mList.addAll(list);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (index == 0 && !mList.isEmpty()) {
                        group_list_view.setSelection(0);
                    }
                    // With totalCount 45, pages 0 and 1 give 40 items, so the footer keeps the
                    // loading state; page 2 brings the list to 45 and the footer is hidden.
                    if (mList.size() < total_count) {
                        group_list_view.onLoadingMore();
                    } else {
                        group_list_view.hideFooterView2();
                    }
                    if (mList.size() <= 0) {
                        list_empty.setVisibility(View.VISIBLE);
                    } else {
                        list_empty.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getGroupDetail(false);
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getGroupDetail(false);
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GROUP_GROUP_DETAIL, params);
    }

    /**
     * Closes this screen when a FinishAct event is delivered.
     */
    public void onEvent(EventNotify.FinishAct s) {
        finish();
    }

    @Override
    protected void initEvent() {
        gropu_issue_layout.setOnClickListener(this);
        gropu_join_layout.setOnClickListener(this);
        release_btn.setOnClickListener(this);
        order.setOnClickListener(this);
        group_member_layout.setOnClickListener(this);
        // Each tab clears the list and redraws it at once, so items from the old scope are not
        // shown while the new first page loads; circle_type 0 is all and 2 is mine.
        member_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_new:
                        circle_type = 0;
                        index = 0;
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        getGroupDetail(false);
                        break;
                    case R.id.tab_mine:
                        circle_type = 2;
                        index = 0;
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        getGroupDetail(false);
                        break;
                }

            }
        });
        sv_member_detail.setScanScrollChangedListener(new ObservableScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToBottom() {
                // Compares the adapter count with total_count: with 20 of 45 loaded, index goes
                // from 0 to 1 and page 1 is requested; with 45 of 45, nothing is sent.
                if (!AppUtil.isLongFastClick()) {
                    int size = mAdapter.getCount();
                    if (size >= total_count) {
                        LogUtil.i(TAG, "no more data...");
                    } else {
                        ++index;
                        getGroupDetail(false);
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Choosing an order updates the label and order_type and resets index; the old items stay on
     * screen until the page-0 response replaces them.
     */
    void showDialog() {
        if (dialog == null) {
            dialog = new ChooseItemDialog<NameType>(this, new ChooseItemDialog.ChooseItemListener<NameType>() {
                @Override
                public void itemSelect(NameType type) {
                    order_name.setText(type.getName());
                    order_type = type.getType();
                    index = 0;
                    getGroupDetail(true);
                }
            }, typeList);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order:
                showDialog();
                break;
            case R.id.release_btn:
                // dynamic opens the feed composer; answer opens the question composer. Both use
                // request code 2, so a RESULT_OK return reloads the first page.
                PublishDialog dialog = new PublishDialog(this, new PublishDialog.PublishListener() {
                    @Override
                    public void dynamic() {
                        if (!AppUtil.isFastClick()) {
                            Intent intent = new Intent(GroupDetailAct.this, FeedIssueAct.class);
                            intent.putExtra("group_id", group_id);
                            intent.putExtra("name", name);
                            startActivityForResult(intent, 2);
                        }
                    }

                    @Override
                    public void answer() {
                        if (!AppUtil.isFastClick()) {
                            if (groupDetail != null) {
                                Intent intent = new Intent(GroupDetailAct.this, AnswerIssueAct.class);
                                // Group extras and prices are added only when type is "1"
                                // (joined); otherwise AnswerIssueAct starts without them.
                                if (TextUtils.equals("1", type)) {
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("name", name);
                                    intent.putExtra("count", groupDetail.getMember_count());
                                    intent.putExtra("original_price", original_price);
                                    intent.putExtra("real_price", real_price);
                                }
                                startActivityForResult(intent, 2);
                            }
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.group_member_layout:
                // Opens the member list for this group without waiting for a result.
                Intent intent3 = new Intent(this, MemberListAct.class);
                intent3.putExtra("id", group_id);
                startActivity(intent3);
                break;
            case R.id.gropu_join_layout:
                if (!AppUtil.isFastClick()) {
                    joinGroup();
                }
                break;
            case R.id.gropu_issue_layout:
                if (!AppUtil.isFastClick()) {
                    Intent intent = new Intent(this, FeedIssueAct.class);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("name", name);
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

    /**
     * Sends the join request; on success the header is updated locally instead of reloading: the
     * join and issue entries are hidden, the joined badge is shown, and type becomes "1" so
     * answer() passes the group extras.
     */
    private void joinGroup() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();

        map.put("group_id", group_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(GroupDetailAct.this, getResources().getString(R.string.makerstar_circle_add));
                gropu_issue_layout.setVisibility(View.GONE);
                gropu_join_layout.setVisibility(View.GONE);
                gourp_joined.setVisibility(View.VISIBLE);
                type = "1";
                // Tells the caller that membership changed.
                setResult(RESULT_OK);
                index = 0;
                // Raises the shown count by one, for example from 12 to 13, without asking the
                // server.
                memberCount++;
                group_member_count.setText(getResources().getString(R.string.makerstar_circle_member) + memberCount);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GROUP_GROUP_JOIN, params);
    }

    /**
     * Both request codes reload the first page and pass RESULT_OK on to this screen's caller, so
     * it can refresh too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    index = 0;
                    getGroupDetail(false);
                    setResult(RESULT_OK);
                    break;
                case 2:
                    index = 0;
                    getGroupDetail(false);
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    /**
     * A Compaign event reloads the feed from page 0.
     */
    public void onEvent(EventNotify.Compaign e) {
        index = 0;
        getGroupDetail(false);
    }


    /**
     * A pull-to-refresh starts again from page 0, which replaces the list.
     */
    @Override
    public void onRefresh() {
        index = 0;
        getGroupDetail(false);
    }

    /**
     * A posted question (AnswerIssueEvent) reloads the first page.
     */
    public void onEvent(EventNotify.AnswerIssueEvent e) {
        index = 0;
        getGroupDetail(false);
    }

    /**
     * Gson target for the groupdetail object. Every field is a String, including isjoin ("1" or
     * "0") and member_count, which is parsed before display.
     */
    public class GroupDetail {

        private String icon;
        private String name;
        private String id;
        private String intro;
        private String isjoin;
        private String member_count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsjoin() {
            return isjoin;
        }

        public void setIsjoin(String isjoin) {
            this.isjoin = isjoin;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMember_count() {
            return member_count;
        }

        public void setMember_count(String member_count) {
            this.member_count = member_count;
        }
    }

}
