/*
 * Search entry screen: it shows the first six rows of local search history, a row of hot keywords
 * and one ad, and the hot keywords and the ad come from two POST requests. While the box holds
 * text it swaps those sections for a single search row. Every search path ends in toNext: the
 * keyboard search action, the search row, and a tap on a hot or history tag. toNext records the
 * term in history, posts a ProductSearchEvent and opens ProductSearchResultAct with the keyword,
 * the hot list and search_type. History is loaded in initData and again in every onResume, so
 * terms recorded by earlier searches appear when the user comes back.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.database.DBManager;
import com.melvodor.client.android.database.HistoryEntity;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.entity.Category;
import com.melvodor.client.android.entity.EventNotify;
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
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.FlowLayout;
import com.melvodor.client.android.widget.TypeSelectDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as the click listener for the five views registered in initEvent: cancel, delete, the
 * search row, the type selector and the ad image. onClick tells them apart by view id.
 */
public class ProductSearchAct extends BaseAct implements View.OnClickListener{

    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.search_edit)
    private EditText search_edit;
    @ViewInject(id = R.id.search_hot_layout)
    private ViewGroup search_hot_layout;
    @ViewInject(id = R.id.search_hot_word)
    private FlowLayout search_hot_word;
    @ViewInject(id = R.id.type_layout)
    private ViewGroup type_layout;
    @ViewInject(id = R.id.search_history_word)
    private FlowLayout search_history_word;
    @ViewInject(id = R.id.search_history_layout)
    private ViewGroup search_history_layout;
    @ViewInject(id = R.id.search_content)
    private ViewGroup search_content;
    @ViewInject(id = R.id.search_text)
    private TextView search_text;
    @ViewInject(id = R.id.type_name)
    private TextView type_name;
    @ViewInject(id = R.id.type_icon)
    private ImageView type_icon;
    @ViewInject(id = R.id.ad_img)
    private ImageView ad_img;
    @ViewInject(id = R.id.search_line)
    private View search_line;

    @ViewInject(id = R.id.btn_delete)
    private ImageView btn_delete;

    @ViewInject(id = R.id.bg_view)
    private View bg_view;

    /**
     * Used only when an in-app ad has business type "7", where its toResource call takes the place
     * of starting an activity.
     */
    private ResourceUtils resourceUtils;


    /**
     * History tags currently shown. initHistory fills it with at most six rows read under module
     * key "6", and the clear-history dialog empties it.
     */
    List<HistoryEntity> mlist = new ArrayList<>();
    /**
     * Created anew on each initHistory call, which runs from initData, so toNext and the delete
     * dialog find it already set.
     */
    DBManager dbManager ;

    /**
     * Keyword passed in by the caller. It is shown as the hint and used as the search term when
     * the box is empty.
     */
    private String search_word;//搜索关键字

    /**
     * 0 selects the 商品 wording and 1 the 商家 wording. The int default 0 keeps the product mode
     * until the type dialog changes it, and the value is forwarded to the result screen.
     */
    private int search_type;

    /**
     * Hot keywords from the KEYWORD_LIST response. They are refilled on each success and also
     * handed to the result screen as the hot_list extra.
     */
    List<Category> categoryList = new ArrayList<>();

    /**
     * Ads from the START_INDEX_V101 response; only the first one is displayed and opened.
     */
    List<AdEvent> adList = new ArrayList<>();



    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_search);
    }

    @Override
    protected void initData() {
        // A null or empty extra leaves the layout's own hint in place.
        search_word = getIntent().getStringExtra("search_word");
        if(StringUtil.isNotEmpty(search_word)){
            search_edit.setHint(search_word);
        }
        resourceUtils = new ResourceUtils(this);
        bg_view.setVisibility(View.GONE);
        // History comes from the local database right away, while the hot tags and the ad are
        // filled only from the success callbacks of the two requests that follow.
        initHistory();
        keywordList();
        getAd();
    }



    /**
     * Returns a new list with at most the first six entries, in input order, and a null or empty
     * input gives an empty list. For example, nine rows give rows 0 to 5, and four rows give all
     * four.
     */
    public List<HistoryEntity> getList(List<HistoryEntity> list) {
        List<HistoryEntity> list01 = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            if (list.size() > 6) {
                for (int i = 0; i < 6; i++) {
                    list01.add(list.get(i));
                }
            } else {
                list01.addAll(list);
            }
        }
        return list01;
    }

    /**
     * Posts an empty parameter map to KEYWORD_LIST. On success the data array is parsed as
     * Category objects, which replace categoryList before the hot tags are rebuilt.
     */
    private void keywordList(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map,false));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject obj, Bundle b) {
                Gson g = new Gson();
                List<Category> list = g.fromJson(obj.optString("data"),new TypeToken<List<Category>>(){}.getType());
                // Cleared before adding so a repeated response does not duplicate tags. A missing
                // or empty data array leaves the list empty, and refreshHot then hides the
                // section.
                categoryList.clear();
                if(list != null && !list.isEmpty()){
                    categoryList.addAll(list);
                }
                refreshHot();
            }
            @Override
            public void onBusinessFail(JSONObject obj, Bundle b) {
                super.onBusinessFail(obj, b);
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
            }
        });
        http.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.KEYWORD_LIST, params);
    }

    /**
     * Requests ads for ad_location "6" from START_INDEX_V101 and hands a successful response to
     * fillTopAd.
     */
    private void getAd(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("ad_location", "6");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject obj, Bundle b) {
                fillTopAd(obj);
            }
            @Override
            public void onBusinessFail(JSONObject obj, Bundle b) {
                super.onBusinessFail(obj, b);
            }

            @Override
            public void onConnectError(Bundle b) {
                super.onConnectError(b);
            }
        });
        http.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.START_INDEX_V101, params);
    }

    /**
     * Parses data as a list of AdEvent. With at least one ad it shows ad_img and loads the first
     * ad's image from Config.IMG_URL_PRE followed by its path. With no ads, adList ends empty and
     * ad_img keeps its current visibility.
     */
    private void fillTopAd(JSONObject jo){
        Type type = new TypeToken<List<AdEvent>>() {}.getType();
        Gson gson = new Gson();
        List<AdEvent> list = gson.fromJson(jo.optString("data"), type);
        adList.clear();
        if (list != null && !list.isEmpty()) {
            ad_img.setVisibility(View.VISIBLE);
            adList.addAll(list);
            // Glide.with fails on a destroyed activity, so a response that arrives after the
            // screen has closed skips the image load.
            if (!isDestroyed())
                Glide.with(this).load(Config.IMG_URL_PRE + list.get(0).getAd_content_img()).centerCrop().
                        placeholder(R.drawable.img_default01).error(R.drawable.img_default01).
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ad_img);
        }
    }

    /**
     * Rebuilds the hot tag row from categoryList and shows the section only when it has entries.
     */
    private void refreshHot(){
        if (categoryList != null && !categoryList.isEmpty()) {
            search_hot_layout.setVisibility(View.VISIBLE);
        } else {
            search_hot_layout.setVisibility(View.GONE);
        }
        // Removing the old tags first stops a second response from appending a second set.
        search_hot_word.removeAllViews();
        for(int i=0;i<categoryList.size();i++){
            //热门标签
            View v = LayoutInflater.from(this).inflate(R.layout.item_service,search_hot_word,false);
            final TextView name = (TextView) v.findViewById(R.id.name);
            name.setText(categoryList.get(i).getKeyword());
            search_hot_word.addView(v);

            // The tag holds the index, and the click handler looks up the keyword in categoryList
            // at click time.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppUtil.isFastClick()) {
                        int i = (int)view.getTag();
                        toNext(categoryList.get(i).getKeyword());
                    }
                }
            });
            // Returning false leaves the event to the view, so click and long click still fire. On
            // up or cancel the tag gets its normal background back, undoing the pressed look set
            // by the long click.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            name.setBackgroundResource(R.drawable.shape_service_btn);
                            break;
                    }
                    return false;
                }
            });
            // Returning true consumes the long press, so no click follows and no search starts;
            // only the background changes.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    name.setBackgroundResource(R.drawable.shape_service_btn_pre);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Shared end point of every search path. Among the rows under module "6", any row whose name
     * equals name is deleted before a new row is added, so repeating a search leaves one copy. For
     * example, history [tea, rice] searched with tea deletes tea and then adds tea again.
     */
    private void toNext(String name){
        List<HistoryEntity> list= dbManager.query("6");
//        判断数据库历史记录是否为空
        if(list!=null){
            if(list.size()!=0){
                for(int i=0;i<list.size();i++){
                    if(StringUtil.isNotEmpty(name)){
                        if(list.get(i).getName().equals(name)){
                            dbManager.deleteOne(name);
                            break;
                        }
                    }

                }
                // When history already has rows, this add is not guarded by the empty-name check
                // used in the else branch.
                HistoryEntity entity = new HistoryEntity();
                entity.setName(name);
                entity.setModule("6");
                dbManager.add(entity);
            }else{
                // With no history rows, an empty name is not recorded.
                if (!TextUtils.isEmpty(name)) {
                    HistoryEntity entity = new HistoryEntity();
                    entity.setName(name);
                    entity.setModule("6");
                    dbManager.add(entity);
                }
            }
        }
        // Posted before the result screen starts, for whatever listens on the activity event bus.
        App.EVENTBUS_ACTIVITY.post(new EventNotify.ProductSearchEvent());
        Intent it = new Intent(this,ProductSearchResultAct.class);
        // categoryList is always the ArrayList created at declaration, which is Serializable, so
        // the cast holds.
        it.putExtra("hot_list",(Serializable) categoryList);
        it.putExtra("form_type","search");
        it.putExtra("keyWord",name);
        it.putExtra("search_type",search_type);
        startActivity(it);
        overridePendingTransition(R.anim.anim_right_to_left_in, R.anim.anim_right_to_left_out);
    }

    /**
     * Builds tags the same way as refreshHot, but the tag text and the term searched on click come
     * from mlist.
     */
    private void refreshHistory(){
        search_history_word.removeAllViews();
        for(int i=0;i<mlist.size();i++){
            //历史标签
            View v = LayoutInflater.from(this).inflate(R.layout.item_service,search_history_word,false);
            final TextView name = (TextView) v.findViewById(R.id.name);
            name.setText(mlist.get(i).getName());
            search_history_word.addView(v);

            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppUtil.isFastClick()) {
                        // The index is resolved at click time, so it reads mlist as it stands when
                        // the tag is tapped.
                        int i = (int)view.getTag();
                        toNext(mlist.get(i).getName());
                    }
                }
            });
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            name.setBackgroundResource(R.drawable.shape_service_btn);
                            break;
                    }
                    return false;
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    name.setBackgroundResource(R.drawable.shape_service_btn_pre);
                    return true;
                }
            });
        }
    }
    /**
     * Wires the click targets and the text box. The text watcher switches between the search row
     * and the history, hot and ad sections.
     */
    @Override
    protected void initEvent() {
        btn_cancel.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        search_content.setOnClickListener(this);
        type_layout.setOnClickListener(this);
        ad_img.setOnClickListener(this);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text shows the search row and hides history, hot words and the ad. For
                // example, typing abc with search_type 1 gives 搜索“abc”相关商家.
                if(editable.length()>0){
                    search_content.setVisibility(View.VISIBLE);
                    if(search_type == 1){
                        search_text.setText("搜索“"+editable.toString()+"”相关商家");
                    }else{
                        search_text.setText("搜索“"+editable.toString()+"”相关商品");
                    }

                    search_line.setVisibility(View.VISIBLE);
                    search_history_layout.setVisibility(View.GONE);
                    search_hot_layout.setVisibility(View.GONE);
                    ad_img.setVisibility(View.GONE);
                } else {
                    // Empty text hides the search row and brings back the history and hot sections
                    // through refreshView.
                    search_content.setVisibility(View.GONE);
                    search_line.setVisibility(View.GONE);
                    refreshView();
                }
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean flag=false;
                // Only the keyboard search action is consumed; any other action returns false and
                // gets default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    flag=true;
                }
                return flag;
            }
        });
    }

    /**
     * Shows the history and hot sections according to their lists, and the history tags are
     * rebuilt only when mlist has entries.
     */
    private void refreshView(){
        if(mlist!=null && !mlist.isEmpty()){
            refreshHistory();
            search_history_layout.setVisibility(View.VISIBLE);
        }else{
            search_history_layout.setVisibility(View.GONE);
        }

        if (categoryList != null && !categoryList.isEmpty()) {
            search_hot_layout.setVisibility(View.VISIBLE);
        } else {
            search_hot_layout.setVisibility(View.GONE);
        }
    }

    private void cancelSearch(){
        finish();
    }

    /**
     * Typed text wins. With an empty box the caller's search_word is used instead, and when both
     * are empty nothing happens. For example, an empty box with search_word tea searches tea.
     */
    private void performSearch() {
        String s = search_edit.getText().toString();
        if(StringUtil.isNotEmpty(s)){
            toNext(search_edit.getText().toString());
        }else{
            if(StringUtil.isNotEmpty(search_word)){
                toNext(search_word);
            }
        }

    }

    /**
     * Routes an ad by its skip type: "1" opens ad_skip_url in WebViewAct, "0" picks a screen by
     * business_type, and other values start nothing. Every intent first gets id and title from the
     * business fields.
     */
    private void openAd(AdEvent item) {
        if (item != null) {
            Intent in = new Intent();
            in.putExtra("id", item.getBusiness_id());
            in.putExtra("title", item.getBusiness_title());
            if (TextUtils.equals(item.getAd_skip_type(), "1")) {// 外链跳转
                in.putExtra("url", item.getAd_skip_url());
                // Replaces the business title set above with the ad title for the web page.
                in.putExtra("title", item.getAd_title());
                in.setClass(this, WebViewAct.class);
                startActivity(in);
            } else if (TextUtils.equals(item.getAd_skip_type(), "0")) {// app内页跳转
                if (item.getBusiness_type().equals("0")) {
                    in.setClass(this, EntrepreneurshipMainAct.class);
                } else if (item.getBusiness_type().equals("1")) {//  活动
                    in.setClass(this, EventDetailAct.class);
                } else if (item.getBusiness_type().equals("2")) {
                    // Content ads get a view_V101 path built from the business id, so id 42 gives
                    // view_V101?contentId=42.
                    in.putExtra("url", "view_V101?contentId=" + item.getBusiness_id());
                    in.setClass(this, CMSDetailAct.class);
                } else if (item.getBusiness_type().equals("3")) {// 空间
                    in.setClass(this, SpaceDetailV3Act.class);
                } else if (item.getBusiness_type().equals("4")) {// 公寓
                    in.setClass(this, ApartmentAct.class);
                } else if (item.getBusiness_type().equals("5")) {
                    in.setClass(this, MarkersDetailV4Act.class);
                } else if (item.getBusiness_type().equals("6")) {// 资源
                    in.setClass(this, ResourceDetailV4Act.class);
                } else if (item.getBusiness_type().equals("7")) {// 商家
                    // Type 7 sets no target class, and neither does any business_type not listed
                    // here. The component then stays null and the check below skips startActivity.
                    resourceUtils.toResource();
                }
                // 未设置目标页面时不启动
                if (in.getComponent() != null) {
                    startActivity(in);
                }

            } else if (TextUtils.equals(item.getAd_skip_type(), "2")) {

            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (!AppUtil.isFastClick()) {
                    cancelSearch();
                }
                break;
            case R.id.type_layout:
                if (!AppUtil.isFastClick()) {
                    // Hides the keyboard before the type dialog opens.
                    ViewHelper.hideSoftInputFromWindow(this);
                    TypeSelectDialog selectDialog = new TypeSelectDialog(this, new TypeSelectDialog.OnClickEvent() {
                        @Override
                        public void onProduct() {
                            // Choosing a type also rewrites the search row for the current text.
                            // An empty box leaves the row text unchanged, since the row is hidden
                            // then.
                            search_type = 0;
                            type_name.setText("商品");
                            String s = search_edit.getEditableText().toString();
                            if(StringUtil.isNotEmpty(s)){
                                search_text.setText("搜索“"+s+"”相关商品");
                            }
                        }

                        @Override
                        public void onResource() {
                            search_type = 1;
                            type_name.setText("商家");
                            String s = search_edit.getEditableText().toString();
                            if(StringUtil.isNotEmpty(s)){
                                search_text.setText("搜索“"+s+"”相关商家");
                            }
                        }
                    });
                    selectDialog.show();
                }
                break;
            case R.id.ad_img:
                if (!AppUtil.isFastClick()) {
                    // Opens the first ad, the same one whose image fillTopAd loaded.
                    openAd(adList.get(0));
                }
                break;
            case R.id.search_content:
                if (!AppUtil.isFastClick()) {
                    performSearch();
                }
                break;
            case R.id.btn_delete:
                if (!AppUtil.isFastClick()) {
                    ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            // Deletes every history row under module "6", empties the shown list
                            // and hides the history section.
                            dbManager.delete("6");
                            if(dbManager.query("6")==null){
                                mlist.clear();
                            }
                            mlist.clear();
                            if(mlist!=null && !mlist.isEmpty()){
                                refreshHistory();
                                search_history_layout.setVisibility(View.VISIBLE);
                            }else{
                                search_history_layout.setVisibility(View.GONE);
                            }
                        }
                    });
                    dialog.show();
                    dialog.setContentText("您确定要删除所有搜索历史？");

                    // Back and outside taps cannot dismiss the dialog, so history is cleared only
                    // through an explicit confirm.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                break;
        }
    }

    /**
     * Reloads history from the database, keeps the first six rows through getList, and shows the
     * section only when some rows exist.
     */
    private void initHistory() {
        mlist.clear();
        dbManager = new DBManager(this);
        // query runs twice here, once for the null test and once to take the rows.
        if (dbManager.query("6") != null) {
            mlist.addAll(getList((dbManager.query("6"))));
        }
        if (mlist != null && !mlist.isEmpty()) {
            refreshHistory();
            search_history_layout.setVisibility(View.VISIBLE);
        } else {
            search_history_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up the row that toNext added before the result screen opened, so
        // coming back shows the updated history.
        initHistory();
    }
}
