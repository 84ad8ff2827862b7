/*
 * Shows the detail screen for one space. initData reads the "id" extra and sends one POST to the
 * space-detail endpoint. On success, the response's "data" object is handed to showDetails,
 * showHouseTypes, showForumList2 and showStation, and each fills its own part of the scroll view.
 * showDetails also builds the image pager and starts a Handler loop that advances a page every
 * PAGER_INTERVAL ms; page-change callbacks re-arm that loop and onDestroy clears it. Taps go
 * through one onClick switch, mostly behind fast-click and login checks. A like event, or an OK
 * result from a feed detail, re-requests the same endpoint to refresh only the feed list and
 * counts.
 */
package com.melvodor.client.android.ui.space;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedAdapter;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.entity.SpaceService;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.FeedDetailAct;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.ObservableScrollView.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick switch, keyed on view id, serves every tappable view
 * registered in initEvent.
 */
public class SpaceDetailV2Act extends BaseAct implements OnClickListener {

    /**
     * Number of lines the description is clamped to while collapsed; read by handleMoreWidget and
     * by the iv_space_more toggle in onClick.
     */
    private static final int DESC_LINE_COUNT = 3;

    /**
     * Delay in milliseconds between automatic pager advances, passed to every
     * sendEmptyMessageDelayed call for message 1.
     */
    private static final int PAGER_INTERVAL = 3000;

    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    @ViewInject(id = R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(id = R.id.sv_space_detail)
    private ObservableScrollView sv_space_detail;
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.tv_space_name)
    private TextView tv_space_name;
    @ViewInject(id = R.id.tv_space_addr)
    private TextView tv_space_addr;
    @ViewInject(id = R.id.tv_space_tel)
    private TextView tv_space_tel;
    @ViewInject(id = R.id.ll_space_2)
    private ViewGroup ll_space_2;
    @ViewInject(id = R.id.tv_space_desc)
    private TextView tv_space_desc;
    @ViewInject(id = R.id.iv_space_more)
    private ImageView iv_space_more;
    @ViewInject(id = R.id.gv_space_service)
    private GridView gv_space_service;
    @ViewInject(id = R.id.ll_space_type_root)
    private ViewGroup ll_space_type_root;
    @ViewInject(id = R.id.tv_space_forum_count)
    private TextView tv_space_forum_count;
    @ViewInject(id = R.id.tv_praise_count)
    private TextView tv_praise_count;
    @ViewInject(id = R.id.tv_no_forum)
    private TextView tv_no_forum;
    @ViewInject(id = R.id.ll_space_forum_root)
    private ViewGroup ll_space_forum_root;
    @ViewInject(id = R.id.lv_space_forum)
    private ListView lv_space_forum;
    @ViewInject(id = R.id.view_pager_layout)
    private ViewGroup view_pager_layout;
    @ViewInject(id = R.id.vp_space_detail)
    private ViewPager vp_space_detail;
    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;
    @ViewInject(id = R.id.ll_space_1)
    private ViewGroup ll_space_1;
    /**
     * Despite its name this is a ListView, and it is fed by mAdapter with the community team
     * members parsed in showStation.
     */
    @ViewInject(id = R.id.ll_space_station_root)
    private ListView ll_space_station_root;
    @ViewInject(id = R.id.iv_space_360)
    ImageView iv_space_360;
    @ViewInject(id = R.id.tv_short_order)
    TextView tv_short_order;
    /**
     * Taken from "url3D" in showDetails; when it is empty the 360 icon is hidden, and a click on
     * it shows a toast instead of opening a page.
     */
    private String _3dUrl;
    /**
     * Path segment inserted between Config.REQ_URL_REQ and the query string of both booking URLs
     * built in onClick.
     */
    private String fromOrderReserveUrl;

    /**
     * Space id from the "id" extra; it is sent in every request, passed to statistics, and
     * appended as location_id to the booking URLs.
     */
    private String mId;
    private String spaceName;
    private String spaceAddr;
    /**
     * Text from "brief_introduction"; it is also stored as the description view's tag, and the
     * long-press copy action reads it from there.
     */
    private String desName;
    /**
     * Filled with optDouble, which gives NaN when the key is missing, so the map call would then
     * receive the string "NaN".
     */
    private double latitude;
    private double longitude;
    /**
     * Intent extra read once in initData; only the value "1" changes what onBackPressed does.
     */
    private String isMain;

    /**
     * Line count of the description, measured once after layout; both the initial clamp and every
     * collapse reuse it to restore the height.
     */
    private int descViewLineCount;
    /**
     * False while collapsed; flipped on each iv_space_more click after the views have been
     * switched.
     */
    private boolean expandFlag;

    private LayoutInflater mInflater;
    private Resources res;
    /**
     * Title bar height in pixels; once the scroll offset passes it, the title bar turns from
     * transparent to solid.
     */
    private int scroll_y;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared options for pager pages and grid cells: cached in memory and on disk, with the same
     * default drawable for empty URIs, failures and loading.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.img_default01).showImageOnFail(R.drawable.img_default01)
            .showImageOnLoading(R.drawable.img_default01).build();

    /**
     * Number of pictures in locationPic. It stays 0 when showDetails falls back to the single
     * "pic" image, and in that case no advance message is posted.
     */
    private int adImgCount;
    /**
     * Message 1 moves the pager forward one page and wraps to the start. For example, with
     * adImgCount 3 the pages go 0→1→2→0, and the jump back to 0 is not animated. The handler never
     * reposts itself; the next message comes from onPageSelected or from the idle state in
     * onPageScrollStateChanged.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_space_detail.getCurrentItem();
                    // The >= test also covers a current item past the last index; any such
                    // position restarts at page 0.
                    if (currentItem >= adImgCount - 1) {
                        vp_space_detail.setCurrentItem(0, false);
                    } else {
                        vp_space_detail.setCurrentItem(currentItem + 1);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Backing list owned by mAdapter; showStation clears and refills it in place so the adapter
     * keeps the same reference.
     */
    private List<CommunityTeam> mList;
    private CommunityTeamAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_space_detail_v2);
    }

    @Override
    protected void initData() {
        view_pager_layout.setFocusable(true);
        view_pager_layout.setFocusableInTouchMode(true);

        // The adapter is attached with an empty list before any request, so showStation only has
        // to refill the list and notify.
        mList = new ArrayList<CommunityTeam>();
        mAdapter = new CommunityTeamAdapter(this, R.layout.item_station, mList);
        ll_space_station_root.setAdapter(mAdapter);


        isMain = getIntent().getStringExtra("isMain");
        tv_top_title.setVisibility(View.GONE);
        // The top title starts hidden in white; the scroll listener shows it once the space name
        // moves under the title bar.
        tv_top_title.setTextColor(getResources().getColor(R.color.white));
        res = getResources();
        // Pairs with the setRequestSuccess and setRequestFailure calls in getDetails's callbacks.
        setRequestInit();
        scroll_y = res.getDimensionPixelSize(R.dimen.top_title_height);

        mInflater = LayoutInflater.from(this);
        // mId has to be read before statistics and getDetails below, since both send it.
        mId = getIntent().getStringExtra("id");

        initLeftIv();
        iv_back.setImageResource(R.drawable.ico_back2);
        statistics("7", mId);
        // Starts transparent to match scroll offset 0; the scroll listener then switches the
        // background and back icon as the page moves.
        titleBar.setBackgroundResource(R.color.transparent);
        getDetails();
        // The description's custom typeface is set after getDetails starts, which is safe because
        // the text only arrives in the asynchronous success callback.
        this.tv_space_desc.setTypeface(ViewHelper.getCustomTypeface(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so a queued page advance cannot touch the
        // pager after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.tv_short_order).setOnClickListener(this);
        findViewById(R.id.tv_long_order).setOnClickListener(this);
        findViewById(R.id.tv_from_order).setOnClickListener(this);

        findViewById(R.id.iv_space_360).setOnClickListener(this);
        tv_space_addr.setOnClickListener(this);
        tv_space_tel.setOnClickListener(this);
        iv_space_more.setOnClickListener(this);
        tv_praise_count.setOnClickListener(this);
        // A long press highlights the description and opens a dialog whose copy and cancel actions
        // both dismiss it.
        tv_space_desc.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tv_space_desc.setBackgroundColor(getResources().getColor(R.color.main_line));
                Dialog dialog = new AlertDialog.Builder(SpaceDetailV2Act.this).create();
                dialog.show();
                // setContentView comes after show because AlertDialog installs its own content
                // when it is first shown. The custom layout's views can only be found after this
                // call.
                dialog.setContentView(R.layout.alert_dialog);
                TextView tv = (TextView) dialog.findViewById(R.id.copy);
                tv.setOnClickListener(new OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Copies desName, which showDetails stored in the tag, rather than reading
                        // the view's text.
                        cmb.setText((String) tv_space_desc.getTag());
                        tv_space_desc.setBackgroundColor(getResources().getColor(R.color.transparent));
                        dialog.dismiss();
                    }
                });
                TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
                cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Clears the highlight on every kind of dismissal, including the back key and an
                // outside tap, not only copy and cancel.
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tv_space_desc.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                });
                // Returning true consumes the long press, so no click event follows it.
                return true;
            }
        });
        // Two independent thresholds. The background flips once y passes scroll_y. The top title
        // shows once y passes nameTop, the name's top within its parent minus the title bar
        // height. For example, with a bar of 150 px and a name top of 600, the bar turns solid
        // after y 150, and the title appears after y 450, when the name slides under the bar.
        sv_space_detail.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (y > scroll_y) {
                    titleBar.setBackgroundResource(R.color.top_bg2);
                    iv_back.setImageResource(R.drawable.ico_back);
                } else {
                    titleBar.setBackgroundResource(R.color.transparent);
                    iv_back.setImageResource(R.drawable.ico_back2);
                }
                int nameTop = tv_space_name.getTop()
                        - res.getDimensionPixelSize(R.dimen.top_title_height);
                LogUtil.i(TAG, "y=" + y + "&nameTop=" + nameTop + "&spaceName=" + spaceName);
                if (y > nameTop) {
                    tv_top_title.setVisibility(View.VISIBLE);
                } else {
                    tv_top_title.setVisibility(View.GONE);
                }
            }
        });
        vp_space_detail.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageSelected(int arg0) {
                // Exactly one dot is selected: the one whose index matches the new page.
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == arg0);
                }
                // Removing before sending keeps at most one advance queued, so each page change
                // restarts a full PAGER_INTERVAL.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // The auto-advance pauses while the user drags and restarts a full PAGER_INTERVAL
            // after the pager settles.
            public void onPageScrollStateChanged(int arg0) {
                if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    // The settling state is ignored; the timer is re-armed only when the pager
                    // comes fully to rest.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });
    }

    /**
     * Wraps the id through RequestParamsUtil.getHttpParamsV2 under the single key "params" and
     * POSTs it with no dialog and no toast. On success the four show methods run in order;
     * showForumList2 gets scroll=true, so the page returns to the top after the feed list fills.
     * Both failure paths install a refresh listener that calls this method again.
     */
    private void getDetails() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", mId);

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Marks the request as done before any views are filled from the response.
                setRequestSuccess();
                showDetails(resp);
                showHouseTypes(resp);
                showForumList2(resp, true);
                showStation(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        getDetails();
                    }
                });
                // The retry listener is installed first, and then the base handler's own failure
                // handling runs.
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        getDetails();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false)
                .sendRequest(Constant.SPACES_DETAIL, params);
    }

    /**
     * Calls the same endpoint with the same params as getDetails but passes only the response to
     * showForumList2 with scroll=false, so the scroll position is kept. Failures go to the default
     * HttpResultHandlerImpl behaviour.
     */
    private void getForumList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", mId);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                showForumList2(resp, false);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false)
                .sendRequest(Constant.SPACES_DETAIL, params);
    }

    /**
     * Any EventNotify.LikeEvent received here triggers a refresh of the feed list, the dynamic
     * count and the like count.
     */
    public void onEvent(EventNotify.LikeEvent event) {
        getForumList();
    }

    /**
     * Does nothing when "data" is absent, so views keep their layout defaults.
     */
    private void showDetails(JSONObject resp) {
        JSONObject jo = resp.optJSONObject("data");
        if (jo != null) {
            _3dUrl = jo.optString("url3D");
            // optString returns an empty string for a missing key, so a missing or empty "url3D"
            // hides the icon.
            if (StringUtil.isEmpty(_3dUrl)) {
                iv_space_360.setVisibility(View.GONE);
            } else {
                iv_space_360.setVisibility(View.VISIBLE);
            }
            fromOrderReserveUrl = jo.optString("fromOrderReserveUrl");
            spaceName = jo.optString("name");
            tv_top_title.setText(spaceName);
            desName = jo.optString("brief_introduction");
            latitude = jo.optDouble("latitude");
            longitude = jo.optDouble("longitude");
            tv_space_name.setText(jo.optString("name"));
            spaceAddr = jo.optString("address");
            // Only status "1" shows the ll_space_1 group; any other value, including a missing
            // one, shows ll_space_2 instead.
            if (TextUtils.equals(jo.optString("status"), "1")) {
                ll_space_1.setVisibility(View.VISIBLE);
                ll_space_2.setVisibility(View.GONE);
            } else {
                ll_space_1.setVisibility(View.GONE);
                ll_space_2.setVisibility(View.VISIBLE);
            }
            tv_space_addr.setText(jo.optString("address"));
            tv_space_tel.setText(jo.optString("phone"));
            // The tag holds surplus_num as a boxed Double, which is NaN when the key is missing.
            tv_short_order.setTag(jo.optDouble("surplus_num"));
            tv_space_desc.setText(desName);
            tv_space_desc.setTag(desName);
            JSONArray picJa = jo.optJSONArray("locationPic");
            List<View> pagerList = new ArrayList<View>();
            // Each picture adds one page and one dot, with only the first dot selected. Dots are
            // shown and the timer started only when there are two or more pictures; with exactly
            // one, adImgCount is 1 and nothing auto-advances.
            if (picJa != null && picJa.length() > 0) {
                for (int i = 0; i < picJa.length(); i++) {
                    ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item,
                            vp_space_detail, false);
                    imageLoader.displayImage(Config.IMG_URL_PRE + picJa.optJSONObject(i).optString("img_url"),
                            pagerView, dio, new ImageListener());
                    pagerList.add(pagerView);

                    View dotView = mInflater.inflate(R.layout.dot_view, dot_layout, false);
                    dot_layout.addView(dotView);
                    dotView.setSelected(i == 0);
                }
                adImgCount = picJa.length();
                if (picJa.length() > 1) {
                    dot_layout.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            } else {
                ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item,
                        vp_space_detail, false);
                imageLoader.displayImage(Config.IMG_URL_PRE + jo.optString("pic"), pagerView, dio,
                        new ImageListener());
                pagerList.add(pagerView);
            }
            // The adapter is set once, after all pages are built, so the pager sees the complete
            // list.
            vp_space_detail.setAdapter(new ViewPagerAdapter(pagerList));
            Type listType = new TypeToken<List<SpaceService>>() {
            }.getType();
            // optString returns the array's JSON text, which Gson parses into SpaceService items.
            // A missing key yields an empty string and Gson returns null for it, hence the null
            // check.
            List<SpaceService> list = new Gson().fromJson(jo.optString("locationSup"), listType);
            if (list != null && !list.isEmpty()) {
                gv_space_service.setAdapter(new SpaceService.ViewAdapter(SpaceDetailV2Act.this,
                        R.layout.space_service_grid_item, list));
                // The grid gets its adapter but stays hidden until the description is expanded.
                // Having an adapter also forces the expand icon to show in handleMoreWidget.
                gv_space_service.setVisibility(View.GONE);
            }
            // Posting defers the measurement until after layout; before layout getLineCount
            // returns 0, and the clamp would be wrong.
            tv_space_desc.post(new Runnable() {
                @Override
                public void run() {
                    handleMoreWidget();
                }
            });
        }
    }

    /**
     * totalCount is appended in parentheses to the label, for example label(12). An empty
     * likeCount hides the praise count.
     */
    private void showForumCount(JSONObject jo) {
        if (StringUtil.isNotEmpty(jo.optString("totalCount"))) {
            tv_space_forum_count
                    .setText(
                            getResources().getString(R.string.makerstar_space_dynamic)
                                    + "(" + jo.optString("totalCount")
                                    + ")");
        }
        if (StringUtil.isNotEmpty(jo.optString("likeCount"))) {
            tv_praise_count.setText(jo.optString("likeCount"));
            tv_praise_count.setVisibility(View.VISIBLE);
        } else {
            tv_praise_count.setVisibility(View.GONE);
        }
    }

    /**
     * The expand icon is shown unless the text fits in DESC_LINE_COUNT lines and there is no
     * services grid. For example, 5 lines are clamped to 3; 2 lines with services are set to 2 and
     * still show the icon. When neither applies, the icon keeps its layout visibility.
     */
    private void handleMoreWidget() {
        // 显示展开更多图标
        descViewLineCount = tv_space_desc.getLineCount();
        boolean showMoreView = !(descViewLineCount <= DESC_LINE_COUNT
                && gv_space_service.getAdapter() == null);
        if (showMoreView) {
            iv_space_more.setVisibility(View.VISIBLE);
            // 设置空间描述显示最大行数
            if (descViewLineCount > DESC_LINE_COUNT) {
                tv_space_desc.setLines(DESC_LINE_COUNT);
            } else {
                tv_space_desc.setLines(descViewLineCount);
            }
        }
    }

    /**
     * Appends one row per house type, holding its name, the formatted remaining count and one
     * price chip per "prices" entry. A divider is added after every row except the last; for 3
     * types, dividers follow rows 0 and 1. Each row's tag is the type id, which typeClickListener
     * reads.
     */
    private void showHouseTypes(JSONObject resp) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            JSONArray ja = dataJo.optJSONArray("houseTypeList");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    View view = mInflater.inflate(R.layout.space_type_item,
                            ll_space_type_root, false);
                    ll_space_type_root.addView(view);
                    TextView tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
                    TextView tv_type_count = (TextView) view.findViewById(R.id.tv_type_count);
                    tv_type_name.setText(jo.optString("typename"));
                    String ss = getResources().getString(R.string.makerstar_space_surplus);
                    // The string resource is used as a format pattern with totalUsable as its only
                    // argument.
                    String ss1 = String.format(ss, "" + jo.optString("totalUsable"));
                    tv_type_count.setText(ss1);

                    ViewGroup ll_type_price_root = (ViewGroup) view.findViewById(
                            R.id.ll_type_price_root);
                    JSONArray priceJa = jo.optJSONArray("prices");
                    if (priceJa != null) {
                        for (int j = 0; j < priceJa.length(); j++) {
                            JSONObject priceJo = priceJa.optJSONObject(j);
                            TextView tv = new TextView(this);
                            tv.setBackgroundResource(R.drawable.shape_type_price_bg);
                            tv.setTextColor(res.getColor(R.color.white));
                            // Padding and the right margin below are raw pixels, not dp, while the
                            // text size is given in sp.
                            tv.setPadding(5, 5, 5, 5);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            tv.setText(ViewHelper.getShowPrice(priceJo.optString("price")) + priceJo
                                    .optString("unit"));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.rightMargin = 5;
                            ll_type_price_root.addView(tv, lp);
                        }
                    }
                    if (i < ja.length() - 1) {
                        View lineView = mInflater.inflate(R.layout.space_type_line_item,
                                ll_space_type_root, false);
                        ll_space_type_root.addView(lineView);
                    }
                    view.setTag(jo.optString("id"));
                    view.setOnClickListener(typeClickListener);
                }
            }
        }
    }

    /**
     * Opens SpaceTypeAct with the type id from the row's tag and the current space name; quick
     * repeated taps are ignored.
     */
    private OnClickListener typeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                String id = String.valueOf(v.getTag());
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("name", spaceName);
                startActivity(SpaceTypeAct.class, bundle);
            }
        }
    };

    /**
     * Updates the counts and circleGroupId first, then builds a new FeedAdapter from the
     * "circleFeeds" JSON text. scroll is true only when called from getDetails. The item listener
     * captures this call's list, so positions always match the adapter just set.
     */
    private void showForumList2(JSONObject resp, boolean scroll) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            showForumCount(dataJo);
            circleGroupId = dataJo.optString("circleGroupId");
            Type listType = new TypeToken<List<Feed>>() {
            }.getType();
            final List<Feed> list = new Gson().fromJson(dataJo.optString("circleFeeds"),
                    listType);
            if (list != null && !list.isEmpty()) {
                tv_no_forum.setVisibility(View.GONE);
                lv_space_forum.setAdapter(new FeedAdapter(SpaceDetailV2Act.this,
                        R.layout.feed_item, list));
                if (scroll) {
                    sv_space_detail.smoothScrollTo(0, 0);
                }
                lv_space_forum.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!AppUtil.isFastClick()) {
                            if (LoginAction.isLogin(SpaceDetailV2Act.this)) {
                                Feed f = list.get(position);
                                Intent intent = new Intent(SpaceDetailV2Act.this, FeedDetailAct.class);
                                intent.putExtra("feed_id", f.getId());
                                // Request code 1 is the one onActivityResult checks before
                                // refreshing the feeds.
                                startActivityForResult(intent, 1);
                            } else {
                                startActivity(LoginAct.class);
                            }
                        }
                    }
                });
            } else {
                // A missing or empty feed list shows the placeholder text instead.
                tv_no_forum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens FeedDetailAct with the feed id stored as the row's tag by showForumList.
     */
    private OnClickListener forumClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                Bundle bundle = new Bundle();
                bundle.putString("feed_id", String.valueOf(v.getTag()));
                startActivity(FeedDetailAct.class, bundle);
            }
        }
    };
    /**
     * Group id from the response; the praise-count click stops with a toast while it is empty.
     */
    private String circleGroupId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_space_addr:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        // Needs a logged-in user because the current user's address is read from
                        // App. Coordinates are passed as strings.
                        StringUtil.openAimap(this, spaceAddr, String.valueOf(latitude),
                                String.valueOf(longitude), App.getInstance().user.getAddress());
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.tv_space_tel:
                if (!AppUtil.isFastClick()) {
                    // Dials whatever text the phone view currently shows.
                    ViewHelper.toDialView(this, ViewHelper.getTextViewContent(tv_space_tel));
                }
                break;
            case R.id.iv_space_more:
                // 展开更多按钮
                if (expandFlag) {
                    iv_space_more.setImageResource(R.drawable.btn_statedef);
                    if (descViewLineCount > DESC_LINE_COUNT) {
                        tv_space_desc.setLines(DESC_LINE_COUNT);
                    } else {
                        tv_space_desc.setLines(descViewLineCount);
                    }
                    gv_space_service.setVisibility(View.GONE);
                } else {
                    iv_space_more.setImageResource(R.drawable.btn_statesel);
                    tv_space_desc.setLines(descViewLineCount);
                    if (gv_space_service.getAdapter() != null) {
                        gv_space_service.setVisibility(View.VISIBLE);
                    }
                }
                expandFlag = !expandFlag;
                break;
            case R.id.tv_praise_count:
                if (!AppUtil.isFastClick()) {
                    // circleGroupId is checked before login, so a missing group id always shows
                    // the toast, even for a logged-out user.
                    if (StringUtil.isEmpty(circleGroupId)) {
                        ToastUtil.show(this, "无法获取空间动态详情");
                        return;
                    }
                    if (LoginAction.isLogin(this)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", circleGroupId);
                        startActivity(GroupDetailAct.class, bundle);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            // Both buttons open WebViewAct with rent_type=2. For space id 42 the URL is
            // REQ_URL_REQ + "/" + fromOrderReserveUrl + "?is_app=1&location_id=42&rent_type=2".
            case R.id.tv_from_order:
            case R.id.tv_long_order:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        Intent in = new Intent(this, WebViewAct.class);
                        in.putExtra("url", Config.REQ_URL_REQ + "/" + fromOrderReserveUrl
                                + "?is_app=1&location_id=" + mId + "&rent_type=2");
                        in.putExtra("id", mId);
                        startActivity(in);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.iv_space_360:
                if (!AppUtil.isFastClick()) {
                    // An empty 3D URL shows a toast and returns early instead of opening an empty
                    // page.
                    if (StringUtil.isEmpty(_3dUrl)) {
                        ToastUtil.show(this, "获取3D全景信息失败");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", _3dUrl);
                    startActivity(CommonWebViewAct.class, bundle);
                }
                break;
            // Same URL shape as the long-term booking but with rent_type=1, opened in
            // StationReserveAct instead of WebViewAct.
            case R.id.tv_short_order:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        Intent in = new Intent(this, StationReserveAct.class);
                        in.putExtra("url", Config.REQ_URL_REQ + "/" + fromOrderReserveUrl + "?is_app=1&location_id=" + mId + "&rent_type=1");
                        in.putExtra("id", mId);
                        startActivity(in);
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
     * Gson model for each entry of "community_team"; Gson maps JSON keys onto these fields by
     * name, so the underscored names must match the server keys.
     */
    public class CommunityTeam {
        /**
         * The member center opens only when this is non-empty.
         */
        private String member_id;

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        /**
         * Chat username: compared with the current user's to block messaging oneself, and passed
         * as "userId" to ChatActivity.
         */
        private String hx_username;
        /**
         * Used as the number the call button dials.
         */
        private String login_name;
        private String signs;
        private String post_name;
        private String photo;
        private String member_name;

        public String getHx_username() {
            return hx_username;
        }

        public void setHx_username(String hx_username) {
            this.hx_username = hx_username;
        }

        public String getLogin_name() {
            return login_name;
        }

        public void setLogin_name(String login_name) {
            this.login_name = login_name;
        }

        public String getSigns() {
            return signs;
        }

        public void setSigns(String signs) {
            this.signs = signs;
        }

        public String getPost_name() {
            return post_name;
        }

        public void setPost_name(String post_name) {
            this.post_name = post_name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getMember_name() {
            return member_name;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }
    }

    /**
     * Clears nothing, and for each feed appends a row to ll_space_forum_root whose tag is the feed
     * id and whose click goes to forumClickListener. The placeholder is shown first and hidden
     * only when feeds exist. Avatars use a rounded displayer with a 40 dp radius.
     */
    private void showForumList(JSONObject resp) {
        tv_no_forum.setVisibility(View.VISIBLE);
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            circleGroupId = dataJo.optString("circleGroupId");
            JSONArray ja = dataJo.optJSONArray("circleFeeds");
            if (ja != null && ja.length() > 0) {
                tv_no_forum.setVisibility(View.GONE);
                int r = AppUtil.dip2px(this, 40);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnFail(R.drawable.group_member_index_img_avator)
                        .displayer(new RoundedBitmapDisplayer(r)).build();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    View view = mInflater.inflate(R.layout.space_forum_item,
                            ll_space_forum_root, false);
                    view.setTag(jo.optString("id"));
                    view.setOnClickListener(forumClickListener);
                    ll_space_forum_root.addView(view);
                    ImageView iv_forum_ico = (ImageView) view.findViewById(R.id.iv_forum_ico);
                    TextView tv_forum_name = (TextView) view.findViewById(R.id.tv_forum_name);
                    TextView tv_forum_time = (TextView) view.findViewById(R.id.tv_forum_time);
                    TextView tv_forum_content = (TextView) view.findViewById(R.id.tv_forum_content);
                    ImageView iv_space_forum = (ImageView) view.findViewById(R.id.iv_space_forum);
                    GridView gv_space_forum = (GridView) view.findViewById(R.id.gv_space_forum);

                    tv_forum_name.setText(jo.optString("name"));
                    tv_forum_time.setText(jo.optString("create_time"));
                    tv_forum_content.setText(jo.optString("content"));

                    imageLoader.displayImage(Config.IMG_URL_PRE + jo.optString("icon"),
                            iv_forum_ico, options, new ImageListener());

                    String imgString = jo.optString("imgs");
                    if (!StringUtil.isEmpty(imgString)) {
                        // "imgs" is a comma-separated list of paths: "a.jpg" alone fills the
                        // single image view, while "a.jpg,b.jpg" fills the grid with two cells.
                        String[] imgArray = imgString.split(",");
                        if (imgArray.length == 1) { // 图片只有一张
                            final String imgUrl = Config.IMG_URL_PRE + imgArray[0];
                            imageLoader
                                    .displayImage(imgUrl, iv_space_forum, new ImageListener());
                            iv_space_forum.setVisibility(View.VISIBLE);
                            iv_space_forum.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new ImageScrollDialog(SpaceDetailV2Act.this,
                                            new String[]{imgUrl}, 0).show();
                                }
                            });
                        } else { // 图片数大于1
                            List<String> list = Arrays.asList(imgArray);
                            gv_space_forum.setAdapter(new ImageAdapter(SpaceDetailV2Act.this,
                                    R.layout.space_forum_image_item, list));
                            gv_space_forum.setVisibility(View.VISIBLE);
                            gv_space_forum.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    // Full URLs are rebuilt on every tap, and the viewer opens at
                                    // the tapped position.
                                    String[] arr = new String[imgArray.length];
                                    for (int i = 0; i < imgArray.length; i++) {
                                        arr[i] = Config.IMG_URL_PRE + imgArray[i];
                                    }
                                    new ImageScrollDialog(SpaceDetailV2Act.this, arr, position)
                                            .show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only isMain "1" posts SpaceEvent and finishes; an empty or any other value falls back to
        // the default back behaviour.
        if (TextUtils.isEmpty(isMain)) {
            super.onBackPressed();
        } else if (isMain.equals("1")) {
            App.EVENTBUS_ACTIVITY.post(new EventNotify.SpaceEvent());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when a feed item opens FeedDetailAct; only an OK result
        // refreshes the feeds.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getForumList();
        }
    }

    /**
     * Parses the "community_team" JSON text, then clears and refills mList so the adapter keeps
     * its reference. A missing or empty key leaves the list empty.
     */
    void showStation(JSONObject resp) {
        JSONObject dataJo = resp.optJSONObject("data");
        if (dataJo != null) {
            Type listType = new TypeToken<List<CommunityTeam>>() {
            }.getType();
            List<CommunityTeam> list = new Gson().fromJson(
                    dataJo.optString("community_team"), listType);
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one row per team member with a circular avatar, name and post, plus call, message and
     * avatar actions.
     */
    public class CommunityTeamAdapter extends CommonAdapter<CommunityTeam> {

        private Context mContext;

        public CommunityTeamAdapter(Context context, int layoutId, List<CommunityTeam> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, final CommunityTeam communityTeam) {
            ImageView manager_img = holder.getView(R.id.manager_img);
            TextView manager_name = holder.getView(R.id.manager_name);
            TextView manager_post = holder.getView(R.id.manager_post);
            ImageView btn_call = holder.getView(R.id.btn_call);
            ImageView btn_message = holder.getView(R.id.btn_message);
            manager_name.setText(communityTeam.getMember_name());
            manager_post.setText(communityTeam.getPost_name());
            // Image loading is skipped when there is no context, leaving the avatar view
            // untouched.
            if (mContext != null) {
                Glide.with(mContext)
                        .load(Config.IMG_URL_PRE + communityTeam.getPhoto())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(1000)
                        .into(manager_img);
            }

            btn_call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the member's login name as the phone number.
                    ViewHelper.toDialView(mContext, communityTeam.getLogin_name());
                }
            });
            btn_message.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginAction.isLogin(mContext)) {
                        // TextUtils.equals also treats two nulls as equal, so a member with no
                        // chat username matches a user who has none, and messaging is blocked.
                        if (TextUtils.equals(communityTeam.getHx_username(), App.getInstance().user.getHxUsername())) {
                            ToastUtil.show(mContext, "您不能给自己发私信");
                            return;
                        } else {
                            // Writes the member's nick, avatar and chat username to the local
                            // store before the chat screen is opened.
                            setUserInfo(communityTeam);
                            Intent in = new Intent(mContext, ChatActivity.class);
                            in.putExtra("userId", communityTeam.getHx_username());
                            in.putExtra("nick", communityTeam.getMember_name());
                            in.putExtra("avater", communityTeam.getPhoto());
                            in.putExtra("userId", communityTeam.getHx_username());
                            mContext.startActivity(in);
                        }
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginAct.class));
                    }

                }
            });
            manager_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginAction.isLogin(mContext)) {
                        if (StringUtil.isNotEmpty(communityTeam.getMember_id())) {
                            Intent in = new Intent(mContext, MemberCenterActV2.class);
                            in.putExtra("id", communityTeam.getMember_id());
                            // The adapter is constructed with this activity, so the outer
                            // startActivity and mContext refer to the same activity.
                            startActivity(in);
                        }
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginAct.class));
                    }
                }
            });

        }

        /**
         * A null member is ignored. Otherwise it builds a UserApiModel with an empty password and
         * hands it to createOrUpdate on DemoDBManager.
         */
        void setUserInfo(CommunityTeam t) {
            if (t != null) {
                UserApiModel apiModel = new UserApiModel();
                apiModel.setAvatar(t.getPhoto());
                apiModel.setMemberid(t.getMember_id());
                apiModel.setNick(t.getMember_name());
                apiModel.setEaseMobPassword("");
                apiModel.setEaseMobUserName(t.getHx_username());
                DemoDBManager.getInstance().createOrUpdate(apiModel);
            }
        }

    }


    /**
     * Grid adapter for feed images that makes every cell a square one third of the available
     * width.
     */
    private class ImageAdapter extends CommonAdapter<String> {
        private int w;

        public ImageAdapter(Context context, int layoutId, List<String> datas) {
            super(context, layoutId, datas);
            // Screen width minus two 15 dp margins and two 5 dp gaps, split three ways. At density
            // 3 on a 1080 px screen: (1080 − 90 − 30) / 3 = 320 px.
            w = (App.getInstance().appData.getWidth() - AppUtil.dip2px(context, 15) * 2
                    - AppUtil.dip2px(context, 5) * 2) / 3;
        }

        @Override
        public void convert(ViewHolder holder, String t) {
            ImageView convertView = holder.getView(R.id.iv_forum_image);
            // AbsListView.LayoutParams are used because the cells are GridView children, and they
            // apply the same value w for width and height.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
            convertView.setLayoutParams(params);

            imageLoader.displayImage(Config.IMG_URL_PRE + t, convertView, dio,
                    new ImageListener());

        }
    }
}
