/*
 * Shows a paged list of answer posts fetched from a POST endpoint, with two filter pickers (order
 * and status), swipe-to-refresh and load-more paging. initData builds the adapter over the shared
 * mList, and getFilterData selects the id "0" option in each filter and requests the first page.
 * onResume, onRefresh, both filter callbacks and the AnswerIssueEvent handler set index to 0
 * before calling requestData; loadNextPage is the only caller that raises it. requestData replaces
 * mList on page 0 and appends on later pages, then shows or hides the footer and the empty view by
 * comparing the list size with the server's totalCount. CrowdsourceAdapter renders each post,
 * shortens long content and opens the detail screen on tap.
 */
package com.melvodor.client.android.ui.answer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Crowdsource;
import com.melvodor.client.android.entity.DemandFilterEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.CrowdsourceFilter;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The activity passes itself as the swipe-refresh listener, as the click listener for both filter
 * bars, and as the owner of the filter pop-ups, which report back through refreshData and
 * refreshData1.
 */
public class AnswerListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    @ViewInject(id = R.id.filter_text_1)
    private TextView filter_text_1;

    @ViewInject(id = R.id.arrow_type_1)
    private ImageView arrow_type_1;

    @ViewInject(id = R.id.space_filter_1)
    private View space_filter_1;

    @ViewInject(id = R.id.filter_text_3)
    private TextView filter_text_3;

    @ViewInject(id = R.id.arrow_type_3)
    private ImageView arrow_type_3;

    @ViewInject(id = R.id.space_filter_3)
    private View space_filter_3;

    /**
     * Hidden in initData and shown only after a successful response, so the filters cannot be
     * opened before any data has loaded.
     */
    @ViewInject(id = R.id.sub_filter)
    View sub_filter;

    /**
     * Also hidden until the first success; it is handed to both filter pop-ups as their anchor
     * view.
     */
    @ViewInject(id = R.id.space_line)
    private View space_line;

    /**
     * Shown in place of refresh_layout when a successful response leaves mList empty.
     */
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    @ViewInject(id = R.id.crowdsource_listview)
    private ListViewMore crowdsource_listview;

    /**
     * Wraps the same mList instance, so clear and addAll on mList only reach the screen after
     * notifyDataSetChanged.
     */
    private CrowdsourceAdapter mAdapter;

    /**
     * Created lazily on the first tap of each filter bar and reused afterwards, so each pop-up
     * keeps the option list it was built with.
     */
    private CrowdsourceFilter<DemandFilterEntity> filter1;
    private CrowdsourceFilter<DemandFilterEntity> filter2;

    /**
     * Built in getFilterData; onClick checks them for null before creating a pop-up.
     */
    private List<DemandFilterEntity> statusList;
    private List<DemandFilterEntity> orderList;
    private List<Crowdsource> mList;
    /**
     * Zero-based page number sent as pageNo; the value 0 also tells onBusinessSuccess to replace
     * the list rather than append to it.
     */
    private int index = 0;
    /**
     * totalCount from the last successful response, compared with the number of loaded rows to
     * decide whether more pages exist.
     */
    private int total_count;
    public String text_1;
    public String text_3;
    /**
     * Ids of the selected options, sent as search_order and search_status; getFilterData sets both
     * to "0".
     */
    private String orderId;
    private String statusId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_crowdsource_list);
    }

    @Override
    protected void initData() {
        // Hands the layout this activity, which implements OnRefreshListener, so a swipe ends up
        // in onRefresh.
        ViewHelper.setRefreshData(refresh_layout, this);

        sub_filter.setVisibility(View.GONE);
        space_line.setVisibility(View.GONE);

        initLeftIv();
        initTextTitle(getResources().getString(R.string.the_answer));
        // The publish button ignores rapid repeat taps, then opens the issue screen for a
        // logged-in user and the login screen otherwise.
        initRightOne(R.drawable.topbar_ico_pulish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(AnswerListAct.this)) {
                        startActivity(AnswerIssueAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
            }
        });
        // This right-hand icon stays hidden until onBusinessSuccess makes it visible.
        findViewById(R.id.iv_right_s).setVisibility(View.GONE);

        mList = new ArrayList<>();
        mAdapter = new CrowdsourceAdapter(this, R.layout.crowd_item, mList);
        // The footer is later switched between loading and hidden by onBusinessSuccess.
        crowdsource_listview.addFooterView();
        crowdsource_listview.setAdapter(mAdapter);
        setRequestInit();
        // setFilterTextColor runs while text_1 and text_3 are still null, so both labels get
        // text_222; getFilterData then sets them to text_666 along with the default labels.
        setFilterTextColor();
        getFilterData();
    }

    /**
     * Requests page index with a fixed page size of 20 and the current filter ids; every call site
     * in this class passes false for show, so no progress dialog appears.
     */
    private void requestData(boolean show) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "" + index);
        map.put("pageSize", "20");
        map.put("search_order", orderId);
        map.put("search_status", statusId);
        // The whole map travels as a single "params" form field built by RequestParamsUtil.
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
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
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The filter bar, the divider and the right icon first appear here.
                findViewById(R.id.iv_right_s).setVisibility(View.VISIBLE);
                sub_filter.setVisibility(View.VISIBLE);
                space_line.setVisibility(View.VISIBLE);
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestSuccess();

                // The response is expected as data.totalCount plus a data.data array; when the
                // outer "data" object is missing, the list and the visibility of the empty view
                // stay unchanged.
                JSONObject jsonObject = resp.optJSONObject("data");
                if (jsonObject != null) {
                    total_count = jsonObject.optInt("totalCount");
                    Type listType = new TypeToken<List<Crowdsource>>() {}.getType();
                    List<Crowdsource> list = new Gson().fromJson(jsonObject.optString("data"),
                            listType);
                    // Page 0 replaces the rows and later pages append. Example: totalCount 45,
                    // pages 0 and 1 give 40 rows, 40 < 45 keeps the footer loading, and page 2
                    // adds 5 rows, so 45 hides the footer.
                    if (index == 0) {
                        mList.clear();
                    }
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if (mList.size() < total_count) {
                        crowdsource_listview.onLoadingMore();
                    } else {
                        crowdsource_listview.hideFooterView();
                    }
                    if (mList.size() <= 0) {
                        list_empty.setVisibility(View.VISIBLE);
                        refresh_layout.setVisibility(View.GONE);
                    } else {
                        list_empty.setVisibility(View.GONE);
                        refresh_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(false);
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(show)
                .sendRequest(Constant.CROWDSOURCE_LIST_V101, params);
    }

    @Override
    protected void onResume() {
        // Each return to the foreground, for example from the detail or issue screen, reloads the
        // list from page 0.
        super.onResume();
        index = 0;
        requestData(false);
    }

    /**
     * 获取筛选参数
     */
    private void getFilterData() {
        // Builds fixed option lists: order ids "0" and "1", status ids "0", "1" and "2", and the
        // labels come from string resources.
        orderList = new ArrayList<>();
        DemandFilterEntity order1 = new DemandFilterEntity();
        order1.setId("0");
        order1.setName(getResources().getString(R.string.makerstar_answer_latest_release));
        orderList.add(order1);

        DemandFilterEntity order2 = new DemandFilterEntity();
        order2.setId("1");
        order2.setName(getResources().getString(R.string.makerstar_answer_reword_top));
        orderList.add(order2);

        statusList = new ArrayList<>();

        DemandFilterEntity status1 = new DemandFilterEntity();
        status1.setId("0");
        status1.setName(getResources().getString(R.string.all));
        statusList.add(status1);

        DemandFilterEntity status2 = new DemandFilterEntity();
        status2.setId("1");
        status2.setName(getResources().getString(R.string.starting));
        statusList.add(status2);

        DemandFilterEntity status3 = new DemandFilterEntity();
        status3.setId("2");
        status3.setName(getResources().getString(R.string.answer_end));
        statusList.add(status3);

        // Marks id "0" as selected in each list and copies its label and id into the filter bar,
        // then getFilterData requests the first page with those defaults.
        for (int i = 0; i < orderList.size(); i++) {
            if (TextUtils.equals(orderList.get(i).getId(), "0")) {
                orderList.get(i).setSelect(true);
                text_1 = getResources().getString(R.string.makerstar_answer_latest_release);
                orderId = orderList.get(i).getId();
                filter_text_1.setText(text_1);
                filter_text_1.setTextColor(getResources().getColor(R.color.text_666));
            } else {
                orderList.get(i).setSelect(false);
            }
        }

        for (int i = 0; i < statusList.size(); i++) {
            if (TextUtils.equals(statusList.get(i).getId(), "0")) {
                statusList.get(i).setSelect(true);
                text_3 = getResources().getString(R.string.all);
                statusId = statusList.get(i).getId();
                filter_text_3.setText(text_3);
                filter_text_3.setTextColor(getResources().getColor(R.color.text_666));
            } else {
                statusList.get(i).setSelect(false);
            }
        }
        requestData(false);
    }

    @Override
    protected void initEvent() {
        space_filter_1.setOnClickListener(this);
        space_filter_3.setOnClickListener(this);

        // Only advances when the adapter holds fewer rows than total_count. Example: 20 rows with
        // total_count 20 logs and sends no request, while 20 rows with total_count 45 requests
        // index 1.
        crowdsource_listview.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = mAdapter.getCount();
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index += 1;
                    requestData(false);
                }
            }

            // Left empty, so a request for the current page does nothing.
            @Override
            public void loadCurrentPage() {

            }
        });
    }

    @Override
    public void onRefresh() {
        // A swipe always reloads from page 0 with the current filters.
        index = 0;
        requestData(false);
    }

    /**
     * 判断文字颜色
     */
    private void setFilterTextColor() {
        // A label with text gets text_666 and an empty or null label gets text_222.
        int norTextColor = getResources().getColor(R.color.text_222);
        int textColor = getResources().getColor(R.color.text_666);

        if (StringUtil.isNotEmpty(text_1) || StringUtil.isNotEmpty(text_1)) {
            filter_text_1.setTextColor(textColor);
        } else {
            filter_text_1.setTextColor(norTextColor);
        }

        if (StringUtil.isNotEmpty(text_3) || StringUtil.isNotEmpty(text_3)) {
            filter_text_3.setTextColor(textColor);
        } else {
            filter_text_3.setTextColor(norTextColor);
        }
    }

    /**
     * 第一筛选项
     */
    public void refreshData(DemandFilterEntity entity) {
        filter_text_1.setText(entity.getName());
        orderId = entity.getId();
        index = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        setRequestInit();
        requestData(false);
        filter_text_1.setTextColor(getResources().getColor(R.color.text_666));
    }

    /**
     * 第三筛选项
     */
    public void refreshData1(DemandFilterEntity entity) {
        if (StringUtil.isNotEmpty(entity.name)) {
            filter_text_3.setText(entity.name);
            filter_text_3.setTextColor(getResources().getColor(R.color.text_666));
        }
        statusId = entity.getId();
        index = 0;
        mList.clear();
        mAdapter.notifyDataSetChanged();
        setRequestInit();
        requestData(false);
    }

    @Override
    public void onClick(View v) {
        // On the first tap each pop-up is built with its option list, this activity, the
        // space_line anchor, 0 or 1 for the order or status filter, and its arrow. The arrow is
        // then set to its selected state while the pop-up is open.
        switch (v.getId()) {
            case R.id.space_filter_1:
                if (orderList != null) {
                    if (filter1 == null) {
                        filter1 = new CrowdsourceFilter<>(orderList, this, space_line, this, 0, arrow_type_1);
                    }
                    filter1.showFilterWindow();
                    arrow_type_1.setSelected(true);
                }
                break;
            case R.id.space_filter_3:
                if (statusList != null) {
                    if (filter2 == null) {
                        filter2 = new CrowdsourceFilter<>(statusList, this, space_line, this, 1, arrow_type_3);
                    }
                    filter2.showFilterWindow();
                    arrow_type_3.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On an AnswerIssueEvent the list scrolls back to the top and page 0 is fetched again.
     */
    public void onEvent(EventNotify.AnswerIssueEvent e) {
        index = 0;
        if (crowdsource_listview != null) {
            crowdsource_listview.smoothScrollToPosition(0);
        }
        requestData(false);
    }

    /**
     * Binds one Crowdsource to a crowd_item row. The "all" link, the whole row and the content
     * text each open AnswerDetailAct with the reward id under request code 1, and all three ignore
     * fast repeat clicks.
     */
    public class CrowdsourceAdapter extends CommonAdapter<Crowdsource> {

        private Context mContext;

        public CrowdsourceAdapter(Context context, int layoutId, List<Crowdsource> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Crowdsource t) {
            holder.setText(R.id.item_price, t.getReward_money());
            if (StringUtil.isNotEmpty(t.getGroup_name())) {
                holder.setText(R.id.group_name, t.getGroup_name());
            } else {
                holder.setText(R.id.group_name, "");
            }
            final TextView all = (TextView) holder.getView(R.id.all);
            // setFlags replaces the paint's existing flags, leaving only underline and
            // anti-aliasing.
            all.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(AnswerListAct.this, AnswerDetailAct.class);
                        intent.putExtra("id", t.getReward_id());
                        startActivityForResult(intent, 1);
                    }
                }
            });
            ViewGroup item_view = (ViewGroup) holder.getView(R.id.item_view);
            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(AnswerListAct.this, AnswerDetailAct.class);
                        intent.putExtra("id", t.getReward_id());
                        startActivityForResult(intent, 1);
                    }
                }
            });
            final TextView content = (TextView) holder.getView(R.id.item_content);
            String s = t.getContent();
            // Content longer than 70 characters is cut to its first 67 characters plus "...", so a
            // 100-character text shows 70 characters and the "all" link. A text of exactly 70
            // characters is shown whole with no link.
            if (t.getContent().length() > 70) {
                s = s.substring(0, 67);
                s += "...";
                all.setVisibility(View.VISIBLE);
            } else {
                all.setVisibility(View.GONE);
            }
            content.setText(s);
            // Made selectable and also given click and long-click handlers, so a tap opens the
            // detail screen and a long press opens the copy dialog.
            content.setTextIsSelectable(true);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        Intent intent = new Intent(AnswerListAct.this, AnswerDetailAct.class);
                        intent.putExtra("id", t.getReward_id());
                        startActivityForResult(intent, 1);
                    }
                }
            });

            // A long press highlights the text and opens a copy/cancel dialog; returning true
            // consumes the press. The highlight is cleared on copy, on cancel and through the
            // dismiss listener, which also covers a touch outside the dialog.
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    content.setBackgroundColor(mContext.getResources().getColor(R.color.main_line));
                    final Dialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(R.layout.alert_dialog);
                    TextView tv = (TextView) dialog.findViewById(R.id.copy);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the full content, not the shortened text shown in the row.
                            cmb.setText(t.getContent());
                            content.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                            dialog.dismiss();
                        }
                    });
                    TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            content.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            content.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                        }
                    });
                    return true;
                }
            });

            // The time label is computed from the current time and the post's create_time.
            holder.setText(R.id.item_time, TimeUtils.formatTime3(mContext, new Date().getTime(), t.getCreate_time()));
            final TextView item_info = (TextView) holder.getView(R.id.item_info);
            final TextView item_unit = (TextView) holder.getView(R.id.item_unit);
            final TextView item_empty = (TextView) holder.getView(R.id.item_empty);
            // A missing or "0" info count hides the number and its unit and shows the empty label
            // instead.
            if (!StringUtil.isNotEmpty(t.getInfo_count()) || TextUtils.equals(t.getInfo_count(), "0")) {
                item_info.setVisibility(View.GONE);
                item_unit.setVisibility(View.GONE);
                item_empty.setVisibility(View.VISIBLE);
            } else {
                item_info.setText(t.getInfo_count());
                item_info.setVisibility(View.VISIBLE);
                item_unit.setVisibility(View.VISIBLE);
                item_empty.setVisibility(View.GONE);
            }
            TextView item_type = (TextView) holder.getView(R.id.item_type);
            ImageView item_icon = (ImageView) holder.getView(R.id.item_icon);
            // The anonymity flag is compared as the string "1". Anonymous posts show the cryptonym
            // photo and nickname, all others show the real photo and nickname.
            if (TextUtils.equals(String.valueOf(t.getIs_cryptonym()), "1")) {
                // Glide refuses to start a load for a destroyed activity, so the image is skipped
                // once the activity is gone.
                if (!isDestroyed()) {
                    // Loads the circle-cropped avatar from IMG_URL_PRE plus the photo path, with a
                    // 1000 ms cross-fade, source disk caching and the default avatar on error.
                    Glide.with(AnswerListAct.this).load(Config.IMG_URL_PRE + t.getCryptonym_photo())
                            .error(R.drawable.group_member_index_img_avator)
                            .error(R.drawable.group_member_index_img_avator)
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(new CropCircleTransformation(AnswerListAct.this))
                            .into(item_icon);
                }
                holder.setText(R.id.item_name, t.getCryptonym_nick_name());
            } else {
                if (!isDestroyed()) {
                    Glide.with(AnswerListAct.this).load(Config.IMG_URL_PRE + t.getPhoto())
                            .error(R.drawable.group_member_index_img_avator)
                            .error(R.drawable.group_member_index_img_avator)
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(new CropCircleTransformation(AnswerListAct.this))
                            .into(item_icon);
                }
                holder.setText(R.id.item_name, t.getNick_name());
            }
            // Status 0 shows the "starting" badge in white, and any other status shows the grey
            // resolved badge.
            if (t.getStatus() == 0) {
                item_type.setText(getResources().getString(R.string.starting));
                item_type.setBackgroundResource(R.drawable.shape_eventing);
                item_type.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                item_type.setText(getResources().getString(R.string.makerstar_answer_resolved));
                item_type.setBackgroundResource(R.drawable.shape_unable_btn2);
                item_type.setTextColor(mContext.getResources().getColor(R.color.text_999));
            }
        }
    }
}
