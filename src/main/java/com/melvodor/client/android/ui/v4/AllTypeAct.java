/*
 * Category browser with a left ListView of category names and a right PinnedHeaderListView of
 * category sections, kept in step on scroll and on tap. onCreate first requests the category list.
 * Its success fills mList and titles and then requests ads, and the ad response in fillTopAd
 * builds both adapters, may add one banner header to the right list, and attaches the listeners.
 * mList and titles share indices, and hasAdView shifts every right-list row by one. A failed
 * category or ad request registers a refresh callback through setRequestFailure that re-runs only
 * that request.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.LeftAdapter;
import com.melvodor.client.android.adapter.PinnedAdapter;
import com.melvodor.client.android.base.AppCompatBaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.entity.ProductEntity;
import com.melvodor.client.android.entity.SortEntity;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.ResourceUtils;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.widget.PinnedHeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AllTypeAct extends AppCompatBaseAct implements View.OnClickListener {

    /**
     * Right section list. When hasAdView is true, row 0 is the ad banner and row n shows mList
     * entry n-1.
     */
    PinnedHeaderListView lvRight;
    /**
     * Left category list; its row indices match titles and mList.
     */
    ListView lvLeft;
    private ViewGroup search_layout;
    private TextView search_edit;
    private ImageView btn_back;
    /**
     * Category index shared by the scroll and tap handlers; each handler overwrites it before use.
     */
    private int position;
    private LeftAdapter leftAdapter;
    private PinnedAdapter rightAdapter;
    /**
     * Set in fillTopAd to true only when a banner header was added to lvRight.
     */
    private boolean hasAdView = false;
    /**
     * Category names copied from mList in the same order, so titles.get(i) names mList.get(i).
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<SortEntity> mList = new ArrayList<>();
    /**
     * Only the first entry is shown as a banner and opened on tap.
     */
    private ArrayList<AdEvent> adList = new ArrayList<>();
    private ResourceUtils resourceUtils;
    /**
     * Keyword passed to ProductSearchAct. It comes from the intent extra, or else from the first
     * search-box keyword in the services response.
     */
    private String search_word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_type);
        lvLeft = (ListView) findViewById(R.id.lv_left);
        lvRight = (PinnedHeaderListView) findViewById(R.id.lv_Right);
        search_layout = (ViewGroup) findViewById(R.id.search_layout);
        search_edit = (TextView) findViewById(R.id.search_edit);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        search_layout.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        resourceUtils=new ResourceUtils(this);
        search_word=getIntent().getStringExtra("search_word");

        // A keyword passed in is shown only as a hint and the services request is skipped.
        // Otherwise getService may later set the keyword as real text.
        if (StringUtil.isNotEmpty(search_word)) {
            search_edit.setHint(search_word);
        }else{
            getService();
        }
        setRequestInit();
        // Categories load in both cases. The ad request and building the lists follow only after
        // this request succeeds.
        serviceCategory();
    }

    /**
     * Posts an empty parameter map to GET_APP_SERVICES with no toast or dialog. On failure or a
     * connection error, only the default handling runs and the search bar keeps its state.
     */
    private void getService(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(map));

        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Gson gson=new Gson();
                ProductEntity productEntity = gson.fromJson(resp.optString("data"), ProductEntity.class);
                // A null or empty keyword list leaves search_word unset, so the search click sends
                // no extra.
                if (productEntity.getSearch_box_key_word()!=null && !productEntity.getSearch_box_key_word().isEmpty()){
                    search_word=productEntity.getSearch_box_key_word().get(0).getTitle();
                    search_edit.setText(search_word);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }



        });

        commonHttp.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_APP_SERVICES, params);
    }

    private void serviceCategory(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(map,false));

        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                java.lang.reflect.Type listTypePhone = new TypeToken<List<SortEntity>>() { }.getType();
                Gson gson=new Gson();

                // Null or empty data still clears mList, which leaves an empty list rather than
                // stale categories.
                List<SortEntity> sortList = gson.fromJson(resp.optString("data"), listTypePhone);
                mList.clear();
                if (sortList != null && !sortList.isEmpty()) {
                    mList.addAll(sortList);
                }

                titles.clear();
                // Rebuilt in mList order so both lists share indices. The String objects stored
                // here are the ones the == checks below compare against.
                for (int i = 0; i < mList.size(); i++) {
                    titles.add(mList.get(i).getCategory_name());
                }
                // Chaining the ad request here means fillTopAd builds its adapters from categories
                // already loaded.
                getAd();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // Retry restarts the category request, which on success chains into getAd again.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        serviceCategory();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        serviceCategory();
                    }
                });
            }



        });
        commonHttp.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.SERVICE_CATEGORY, params);

    }

    /**
     * Posts the ad_location parameter to START_INDEX_V101. Success passes the response to
     * fillTopAd, so both lists stay empty until ads answer, even when categories loaded.
     */
    private void getAd(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String,String>();
        map.put("ad_location", "7");
        params.put("params", RequestParamsUtil.getHttpParams(map));

        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                fillTopAd(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // Retry re-runs only the ad request; the categories already in mList and titles
                // are reused.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAd();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getAd();
                    }
                });
            }

        });

        commonHttp.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.START_INDEX_V101, params);
    }

    /**
     * Each call creates fresh adapters for both lists from titles and mList. It then decides on
     * the banner, sets the pinned header and attaches listeners.
     */
    private void fillTopAd(JSONObject resp) {
        setRequestSuccess();
        java.lang.reflect.Type listTypePhone = new TypeToken<List<AdEvent>>() {
        }.getType();
        Gson gson = new Gson();
        List<AdEvent> list = gson.fromJson(resp.optString("data"), listTypePhone);
        adList.clear();
        // With null or empty ad data, adList stays empty, no banner is added, and hasAdView
        // becomes false.
        if (list != null && !list.isEmpty()) {
            adList.addAll(list);
        }
        leftAdapter=new LeftAdapter(this, titles);
        lvLeft.setAdapter(leftAdapter);
        rightAdapter = new PinnedAdapter(this, mList);
        // Below KitKat, the header is added before setAdapter. On newer versions it is
        // added after. Older ListView versions only accept header views added before the adapter
        // is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (adList != null && !adList.isEmpty()) {
                // Only the first ad is used. A tap is ignored when AppUtil.isFastClick reports a
                // rapid repeat.
                lvRight.addHeaderView(getAdView(adList.get(0).getAd_content_img(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtil.isFastClick()){
                            openAd(adList.get(0));
                        }
                    }
                }));
                hasAdView = true;
                lvRight.setAdViewHint(hasAdView);
            } else {
                hasAdView = false;
                lvRight.setAdViewHint(hasAdView);
            }
            lvRight.setAdapter(rightAdapter);
        } else {
            lvRight.setAdapter(rightAdapter);
            if (adList != null && !adList.isEmpty()) {
                lvRight.addHeaderView(getAdView(adList.get(0).getAd_content_img(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtil.isFastClick()){
                            openAd(adList.get(0));
                        }
                    }
                }));
                hasAdView = true;
                lvRight.setAdViewHint(hasAdView);
            } else {
                hasAdView = false;
                lvRight.setAdViewHint(hasAdView);
            }
        }
        lvRight.setPinnedHeaderView(getHeaderView(),hasAdView);
        // Listeners attach only once adapters exist, because the scroll and tap handlers call
        // leftAdapter and read titles and mList.
        initListener();
    }

    /**
     * Routes an ad tap by ad_skip_type. "1" opens WebViewAct with the ad URL and ad title,
     * replacing the business title. "0" picks a screen by business_type and passes the business id
     * and title. "2" and unknown values start nothing. Example: skip type "0", business type "2",
     * id 15 opens CMSDetailAct with url "view_V101?contentId=15".
     */
    private void openAd(AdEvent item){
        if (item != null) {
            Intent in = new Intent();
            in.putExtra("id", item.getBusiness_id());
            in.putExtra("title", item.getBusiness_title());

            if (TextUtils.equals(item.getAd_skip_type(), "1")) {//url跳转
                in.putExtra("url", item.getAd_skip_url());
                in.putExtra("title", item.getAd_title());
                in.setClass(this, WebViewAct.class);
                startActivity(in);

            } else if (TextUtils.equals(item.getAd_skip_type(), "0")) {// 列表页跳转
                if (item.getBusiness_type().equals("0")) {// 孵化中心
                    in.setClass(this, EntrepreneurshipMainAct.class);
                } else if (item.getBusiness_type().equals("1")) {// 活动
                    in.setClass(this, EventDetailAct.class);
                } else if (item.getBusiness_type().equals("2")) {// 资讯
                    in.putExtra("url", "view_V101?contentId=" + item.getBusiness_id());
                    in.setClass(this, CMSDetailAct.class);
                } else if (item.getBusiness_type().equals("3")) {// 空间
                    in.setClass(this, SpaceDetailV3Act.class);
                } else if (item.getBusiness_type().equals("4")) {// 公寓
                    in.setClass(this, ApartmentAct.class);
                } else if (item.getBusiness_type().equals("5")) {// 查找
                    in.setClass(this, MarkersDetailV4Act.class);
                }else if(item.getBusiness_type().equals("6")){//资源
                    in.setClass(this,ResourceDetailV4Act.class);
                }else if(item.getBusiness_type().equals("7")){//案例
                    resourceUtils.toResource();
                }
                // 未设置目标页面时不启动，避免找不到 Activity
                if (in.getComponent() != null) {
                    startActivity(in);
                }
            } else if (TextUtils.equals(item.getAd_skip_type(), "2")) {//顶级栏目跳转
            }


        }
    }

    /**
     * Builds the banner row: a white RelativeLayout, full width and 146dp tall, holding a
     * centre-cropped ImageView inset 15dp on every side. AbsListView.LayoutParams is used because
     * the layout becomes a ListView header. The image URL is Config.IMG_URL_PRE followed by the ad
     * image path.
     */
    private View getAdView(String url,View.OnClickListener click) {
        RelativeLayout layout = new RelativeLayout(this);
        ImageView itemView = new ImageView(this);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 146)));

        layout.setBackgroundColor(getResources().getColor(R.color.white));

        layout.addView(itemView);
        itemView.setOnClickListener(click);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(AppUtil.dip2px(this, 15), AppUtil.dip2px(this, 15), AppUtil.dip2px(this, 15),
                AppUtil.dip2px(this, 15));
        itemView.setLayoutParams(lp);

        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.setBackgroundColor(getResources().getColor(R.color.white));

        // Skips the Glide load once the activity is destroyed, since the ad response can arrive
        // after the screen has closed. The banner then shows only its white background.
        if (!isDestroyed()){
            Glide.with(this).load(Config.IMG_URL_PRE + url).centerCrop().placeholder(R.drawable.img_default01)
                    .error(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(itemView);
        }

        return layout;
    }

    /**
     * Pinned section header: a white, 50dp-tall TextView with 17sp black text, vertically centred,
     * with 15dp left padding. No text is set here.
     */
    private View getHeaderView() {
        TextView itemView = new TextView(this);
        itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 50)));
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setBackgroundColor(getResources().getColor(R.color.white));
        itemView.setTextSize(17);
        itemView.setTextColor(Color.BLACK);
        itemView.setPadding(AppUtil.dip2px(this, 15), 0, 0, itemView.getPaddingBottom());

        return itemView;
    }

    private void initListener(){
        lvRight.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Maps the first visible right-list row to a category index and mirrors it as the
                // left selection. Nothing happens while mList is empty.
                if (mList!=null&&!mList.isEmpty()){
                    String title;
                    if (hasAdView){
                        // Row 0 is the banner, so the pinned header is hidden and the left
                        // selection resets to 0. A row n above 0 maps to mList index n-1. Example:
                        // banner present and firstVisibleItem 3 reads mList.get(2), and the left
                        // list highlights 2.
                        if (firstVisibleItem == 0) {
                            lvRight.setPinnedHeaderHint();
                            lvLeft.smoothScrollToPosition(0);
                            leftAdapter.changeSelected(0);
                        } else {
                            lvRight.configureHeaderView(firstVisibleItem - 1);
                            title = mList.get(firstVisibleItem - 1).getCategory_name();
                            for (int i = 0; i < mList.size(); i++) {
                                // == compares references, so a match depends on titles holding the
                                // very String objects that getCategory_name returns. The loop
                                // keeps the last match, so with duplicate names the later index
                                // wins.
                                if (titles.get(i) == title) {
                                    position = i;
                                }
                            }
                            // While the end of the right list is fully visible, the left selection
                            // is left unchanged.
                            if (isLastItemVisible()) {
                            } else {
                                lvLeft.smoothScrollToPosition(position);
                                leftAdapter.changeSelected(position);
                            }
                        }

                    }else{
                        // With no banner, the right row index equals the mList index directly.
                        lvRight.configureHeaderView(firstVisibleItem);

                        title = mList.get(firstVisibleItem).getCategory_name();
                        for (int i = 0; i < mList.size(); i++) {
                            if (titles.get(i) == title) {
                                position = i;
                            }
                        }
                        if (isLastItemVisible()) {
                        } else {
                            lvLeft.smoothScrollToPosition(position);
                            leftAdapter.changeSelected(position);
                        }
                    }
                }

            }
        });

        // A left tap finds the first mList index whose name is the same String object as
        // titles.get(i). It then jumps the right list there, adding one when the banner takes row
        // 0. Example: tapping row 2 with a banner calls setSelection(3).
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < mList.size(); j++) {
                    if (titles.get(i) == mList.get(j).getCategory_name()) {
                        position = j;
                        break;
                    }
                }
                lvRight.setSelection(hasAdView?position+1:position);
                leftAdapter.changeSelected(position);
            }
        });
    }

    /**
     * Returns true when there is no adapter or it is empty. Otherwise it returns true only if the
     * last visible position is at least the adapter's last index minus one, and that child's
     * bottom fits within lvRight's height. The adapter count does not include the banner header.
     * Example: count 10 and last visible 8 gives 8 >= 8, so the child's bottom is checked.
     */
    protected boolean isLastItemVisible() {
        if (rightAdapter==null||rightAdapter.isEmpty()) {
            return true;
        }

        final int lastItemPosition = rightAdapter.getCount() - 1;
        final int lastVisiblePosition = lvRight.getLastVisiblePosition();

        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - lvRight.getFirstVisiblePosition();
            final int childCount = lvRight.getChildCount();
            // Clamping keeps getChildAt within the attached children when the position offset runs
            // past them.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = lvRight.getChildAt(index);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= lvRight.getHeight();
            }
        }

        return false;
    }

    /**
     * Back finishes the screen. The search bar opens ProductSearchAct and passes search_word only
     * when it is non-empty.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:// 返回
                finish();
                break;
            case R.id.search_layout:// 点击搜索
                Intent intent=new Intent(this, ProductSearchAct.class);
                if (StringUtil.isNotEmpty(search_word)){
                    intent.putExtra("search_word",search_word);
                }
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
