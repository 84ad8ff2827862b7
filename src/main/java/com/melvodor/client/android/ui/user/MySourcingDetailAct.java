/*
 * Shows the detail page of one sourcing project that the user published and lets the user act on
 * it according to the project's status. A project id, taken from the launching intent or from the
 * JSON that xgViewHelper returns in onStart, is posted by requestData. loadView then reads the
 * response's data object, switches sections on or off by status, and fills either the enrollee and
 * recommendation lists or a single-facilitator panel. User actions (close, pick a facilitator,
 * confirm completion, submit a rating) all go through common, which posts a type code together
 * with the shared id and enroll_id. On success common shows a toast, returns the caller's index
 * with RESULT_OK and finishes the activity.
 */
package com.melvodor.client.android.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The activity is the click listener for the cancel button, the assess button and the three rating
 * layouts, which initEvent registers; the other buttons get anonymous listeners inside loadView or
 * the adapter.
 */
public class MySourcingDetailAct extends BaseAct implements OnClickListener{

    /** 标题 */
    @ViewInject(id = R.id.order_title)
    private TextView order_title;
    
    /** 状态 */
    @ViewInject(id = R.id.title_status)
    private TextView title_status;
    
    /** 任务编号 */
    @ViewInject(id = R.id.orderCode)
    private TextView orderCode;
    
    /** 业务类型 */
    @ViewInject(id = R.id.category)
    private TextView category;
    
    /** 发布时间 */
    @ViewInject(id = R.id.publishTime)
    private TextView publishTime;
    
    /** 接单促贤预算 */
    @ViewInject(id = R.id.price)
    private TextView price;
    
    /** 报名列表 */
    @ViewInject(id = R.id.lv_register)
    private ListView lv_register;
    
    /** 报名列表标题 */
    @ViewInject(id = R.id.lv_register_title)
    private TextView lv_register_title;
    
    /** 报名列表适配器 */
    private FacilitatorAdapter facilitatorApdater;
    
    /** 报名数据列表 */
    private List<Facilitator> facilitatorList;
    
    /** 顾问推荐表 */
    @ViewInject(id = R.id.lv_recommend)
    private ListView lv_recommend;
    
    /** 顾问推荐标题 */
    @ViewInject(id = R.id.lv_recommend_title)
    private TextView lv_recommend_title;
    
    /** 促贤推荐适配器 */
    private RecommendAdapter recommendApdater;
    
    /** 促贤推荐数据列表 */
    private List<Recommend> recommendList;
    
    /** 促贤图标 */
    @ViewInject(id=R.id.facilitator_icon)
    private ImageView facilitator_icon;
    
    /** 促贤名称 */
    @ViewInject(id=R.id.facilitator_name)
    private TextView facilitator_name;
    
    /** 促贤电话 */
    @ViewInject(id=R.id.facilitator_tel)
    private TextView facilitator_tel;
    
    /** 时间 */
    @ViewInject(id=R.id.facilitator_time)
    private TextView facilitator_time;
    
    /** 促贤状态 */
    @ViewInject(id=R.id.facilitator_status)
    private TextView facilitator_status;
    
    /** 促贤得分 */
    @ViewInject(id=R.id.facilitator_score)
    private TextView facilitator_score;
    
    /** 促贤信息布局 */
    @ViewInject(id=R.id.facilitator_layout)
    private ViewGroup facilitator_layout;
    
    /** 时间类型 */
    @ViewInject(id=R.id.time_type)
    private TextView time_type;
    
    /**
     * Visible only when status is 0; clicking it opens a confirm dialog whose confirm sends action
     * type "0" for this project.
     */
    @ViewInject(id=R.id.btn_cancel)
    private Button btn_cancel;
    
    /**
     * Divider that is shown and hidden together with btn_cancel.
     */
    @ViewInject(id=R.id.cancel_btn_line)
    private View cancel_btn_line;
    
    /**
     * In status 1 loadView relabels it and wires it to send action type "2" with the current
     * enroll_id; in statuses 2 and 3 it is hidden.
     */
    @ViewInject(id=R.id.btn_complete)
    private TextView btn_complete;
    
    /** 状态 */
    private int status;
    
    /**
     * Project id from the "project_id" intent extra, or replaced by the project_id of the JSON
     * from xgViewHelper in onStart; every request in this class sends it.
     */
    private String id;
    
    /**
     * Set from the first entry of enroll_list only in statuses 1 to 3, then read by the complete
     * and assess actions; it stays null until such a response arrives with a non-empty list.
     */
    private String enroll_id;
    
    /**
     * Progress image that loadView swaps to a different timeline drawable for each of statuses 1,
     * 2 and 3.
     */
    @ViewInject(id=R.id.img_rate)
    private ImageView img_rate;
    
    /**
     * Rating area, shown for statuses 2 and 3 only.
     */
    @ViewInject(id=R.id.assess_layout)
    private ViewGroup assess_layout;
    
    /**
     * In status 2 a click on this layout marks bad_text and stores rating "1"; in status 3 it is
     * shown only if it matches the saved rating.
     */
    @ViewInject(id=R.id.bad_layout)
    private ViewGroup bad_layout;
    
    /**
     * Same as bad_layout but for rating "2".
     */
    @ViewInject(id=R.id.good_layout)
    private ViewGroup good_layout;
    
    /**
     * Same as bad_layout but for rating "3".
     */
    @ViewInject(id=R.id.verygood_layout)
    private ViewGroup verygood_layout;
    
    /**
     * Holds the selected state in status 2; onClick selects exactly one of the three texts and
     * clears the other two.
     */
    @ViewInject(id=R.id.bad_text)
    private TextView bad_text;
    
    @ViewInject(id=R.id.good_text)
    private TextView good_text;
    
    @ViewInject(id=R.id.verygood_text)
    private TextView verygood_text;
    
    /**
     * Rating chosen through the three layouts, "1", "2" or "3"; while it is still null or empty,
     * assess_btn only shows a toast asking for a choice.
     */
    private String commentTypeValue;
    
    /**
     * Visible only in status 2; it sends action type "3" with enroll_id and commentTypeValue.
     */
    @ViewInject(id=R.id.assess_btn)
    private Button assess_btn;
    
    /**
     * Divider above assess_btn that has the same visibility rule, status 2 only.
     */
    @ViewInject(id=R.id.assess_line)
    private View assess_line;
    
    /**
     * Label whose text initData sets from a string resource with a colon appended.
     */
    @ViewInject(id=R.id.link1)
    TextView link1;
    
    /**
     * Receives this activity's onStart, onStop and onBackPressed calls; its onStart result can
     * switch the page to another project.
     */
    private XGViewHelper xgViewHelper;
    
    /**
     * Read from the "index" intent extra (default 0) and passed back unchanged in the result
     * intent after any successful action.
     */
    private int index;
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_sourcing_detail);
    }

    @Override
    protected void initData() {
        xgViewHelper = new XGViewHelper(this);
        // May be null when the extra is absent; the check below then skips the first request.
        id = getIntent().getStringExtra("project_id");
        
        index = getIntent().getIntExtra("index", 0);
        
        initLeftIv();
        link1.setText(getResources().getString(R.string.makerstar_crowd_link)+":");
        initTextTitle(getResources().getString(R.string.makerstar_crowd_detail));
        
        // The request is sent only for a non-empty id, so an activity started without one shows
        // only the static layout until onStart supplies an id.
        if(StringUtil.isNotEmpty(id)){
            requestData();
        }
        
    }

    /**
     * onStart runs every time the activity becomes visible, so each non-null JSON from
     * xgViewHelper replaces id and reloads the whole page for that project.
     */
    @Override
    public void onStart() {
        super.onStart();
        JSONObject jo = xgViewHelper.onStart();
        if(jo != null) {
            // optString yields an empty string when project_id is missing, and the request is
            // still sent with that value.
            id = jo.optString("project_id");
            requestData();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }
    
    /**
     * Back navigation is done only when xgViewHelper returns true; otherwise the press is left to
     * the helper.
     */
    @Override
    public void onBackPressed() {
        if(xgViewHelper.onBackPressed()){
            super.onBackPressed();
        }
    }
    
    /**
     * 请求数据
     */
    private void requestData(){
        // JSONObject.quote escapes the id and wraps it in quotes, so an id such as a"b can't break
        // the JSON; for id 42 the body is {"project_id":"42"}.
        String json = "{\"project_id\":" + JSONObject.quote(id) + "}";
        HttpParamsBuilder bulider = new HttpParamsBuilder(this);
        // The builder turns the JSON into the single string that is posted as the "params" form
        // field.
        String s = bulider.getParams(json);
        
        AjaxParams params = new AjaxParams();
        params.put("params", s);
        
        // Only the business-success callback is overridden, so on any failure loadView is not
        // called and the screen keeps its current contents.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                loadView(resp);
            }
            
        }).configMethod(CommonHttp.Method.POST)
        .showDialog(false)
        .sendRequest(Constant.MY_DEMAND_DETAIL, params);
    }
    
    /**
     * One shared singleton loader serves both the facilitator avatar in loadView and the icons in
     * FacilitatorAdapter rows.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Fills the page from the detail response: it reads status, sets visibility per status, fills
     * the text fields and then runs one of the per-status branches. Each call rebuilds both
     * adapters with new empty lists, so a reload replaces the rows instead of adding to them.
     */
    @SuppressLint("NewApi")
    private void loadView(JSONObject resp){
        // The dimension gives the corner radius for rounded avatars; the same placeholder drawable
        // is shown while loading, for an empty URI and on failure.
        int r = getResources().getDimensionPixelSize(R.dimen.inverstor_gap);
        DisplayImageOptions dio = new DisplayImageOptions.Builder()
        .displayer(new RoundedBitmapDisplayer(r))
        .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
        .showImageOnLoading(R.drawable.group_member_index_img_avator)
        .showImageOnFail(R.drawable.group_member_index_img_avator)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        
        // optInt returns 0 when status is missing, so such a response is drawn with the status-0
        // layout.
        status = resp.optJSONObject("data").optInt("status");
        
        // Only values 0 to 4 set the header text; any other value leaves the previous text in
        // place.
        switch (status) {
        case 0:
            title_status.setText(getResources().getString(R.string.enrollment));
            break;
            
        case 1:
            title_status.setText(getResources().getString(R.string.starting));
            break;
        
        case 2:
            title_status.setText(getResources().getString(R.string.makerstar_tab4_member_task_completed));
            break;
            
        case 3:
            title_status.setText(getResources().getString(R.string.estimate));
            break;
            
        case 4:
            title_status.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_close));
            break;

        default:
            break;
        }
        
        // The adapters hold these list objects, so later clear and addAll calls on them followed
        // by notifyDataSetChanged are what refresh the rows.
        facilitatorList = new ArrayList<Facilitator>();
        facilitatorApdater = new FacilitatorAdapter(this, R.layout.facilitator_item, facilitatorList);
        lv_register.setAdapter(facilitatorApdater);
        
        recommendList = new ArrayList<Recommend>();
        recommendApdater = new RecommendAdapter(this, R.layout.recommend_item, recommendList);
        lv_recommend.setAdapter(recommendApdater);
        
        // Status 0 shows both lists and the cancel controls, and every other status shows the
        // facilitator panel instead. The rating area appears for 2 and 3, its button only for 2;
        // for example, status 3 shows the panel and the saved rating but no submit button.
        lv_register.setVisibility(status==0 ? View.VISIBLE : View.GONE);
        lv_recommend.setVisibility(status==0 ? View.VISIBLE : View.GONE);
        btn_cancel.setVisibility(status==0 ? View.VISIBLE : View.GONE);
        cancel_btn_line.setVisibility(status==0 ? View.VISIBLE : View.GONE);
        facilitator_layout.setVisibility(status!=0 ? View.VISIBLE : View.GONE);
        assess_layout.setVisibility(status==2 || status==3 ? View.VISIBLE : View.GONE);
        assess_line.setVisibility(status==2 ? View.VISIBLE : View.GONE);
        assess_btn.setVisibility(status==2 ? View.VISIBLE : View.GONE);
        
        
        // Same data object as for status above, now read for the shared header fields.
        JSONObject obj = resp.optJSONObject("data");
        order_title.setText(obj.optString("item_name"));
        orderCode.setText(obj.optString("order_number"));
        category.setText(obj.optString("type"));
        publishTime.setText(obj.optString("pub_time"));
        // ViewHelper formats the budget string before the currency suffix is appended.
        price.setText(ViewHelper.getShowPrice(obj.optString("budget"))+"元");
        
        // Parsed once here for the single-facilitator branches of statuses 1 to 3; the null and
        // empty checks in those branches cover a missing or empty enroll_list.
        Type listType = new TypeToken<List<Facilitator>>(){}.getType();
        facilitatorList.clear();
        List<Facilitator> list = new Gson().fromJson(obj.optString("enroll_list"), listType);
        
        // Open enrollment: the list of enrollees and the list of recommendations are filled, and
        // each title is hidden when its list has no entries.
        if(status == 0){
            
            listType = new TypeToken<List<Facilitator>>(){}.getType();
            facilitatorList.clear();
            List<Facilitator> list1 = new Gson().fromJson(obj.optString("enroll_list"), listType);
            // A null parse result from a missing key and an empty array are handled the same way:
            // no rows are added and the title is hidden.
            if(list1 != null && !list1.isEmpty() && list1.size()>0){
                facilitatorList.addAll(list1);
                lv_register_title.setVisibility(View.VISIBLE);
            }else{
                lv_register_title.setVisibility(View.GONE);
            }
            
            facilitatorApdater.notifyDataSetChanged();
            
            // Recommendations come from the separate recommendList key and go to the second
            // ListView.
            listType = new TypeToken<List<Recommend>>(){}.getType();
            recommendList.clear();
            List<Recommend> list2 = new Gson().fromJson(obj.optString("recommendList"), listType);
            if(list2 != null && !list2.isEmpty()){
                recommendList.addAll(list2);
                lv_recommend_title.setVisibility(View.VISIBLE);
            }else{
                lv_recommend_title.setVisibility(View.GONE);
            }
            
            recommendApdater.notifyDataSetChanged();
        }else if(status == 1){
            //进行中
            if(list != null && !list.isEmpty()){
                // In progress: only the first enrollee is shown, as the chosen facilitator; with
                // an empty list nothing in the panel is filled.
                imageLoader.displayImage(Config.IMG_URL_PRE+list.get(0).getCompany_picture(), facilitator_icon, dio,new ImageListener());
                // The member id is stored as the view tag, so the click listener reads it from the
                // clicked view and passes it as the "id" extra to MemberCenterActV2.
                facilitator_icon.setTag(list.get(0).getMember_id());
                facilitator_icon.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MySourcingDetailAct.this,MemberCenterActV2.class);
                        in.putExtra("id", (String)v.getTag());
                        startActivity(in);
                    }
                });
                // Kept for the complete button below, which reads enroll_id when it is clicked.
                enroll_id = list.get(0).getEnroll_id();
                facilitator_status.setText(getResources().getString(R.string.cooperate));
                time_type.setText(getResources().getString(R.string.makerstar_tab4_member_cooperation_time));
                facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_processing));
                btn_complete.setText(getResources().getString(R.string.makerstar_crowd_completion));
                btn_complete.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // AppUtil.isFastClick filters repeated taps; type "2" falls to the final
                        // else branch of common, which sends enroll_id together with the
                        // cooperate-success toast.
                        if(!AppUtil.isFastClick()){
                            common("2", enroll_id,null);
                        }
                    }
                });
                // Each status shows its own timeline image: 02 for status 1, 03 for 2 and 04 for
                // 3.
                img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline02));
                facilitator_name.setText(list.get(0).getName());
                facilitator_score.setText(list.get(0).getScore());
                facilitator_tel.setText(list.get(0).getTelphone());
                // The time field differs by status: work_time here, finish_time in status 2 and
                // evaluate_time in status 3, with time_type labelling which one it is.
                facilitator_time.setText(list.get(0).getWork_time());
            }
        }else if(status == 2) {
            // 促贤完成任务,待发布方评鉴
            if(list != null && !list.isEmpty()){
                // Completed, waiting for a rating: the panel is filled as in status 1, but the
                // complete button is hidden; assess_btn, made visible earlier by the status 2
                // rule, is how the user submits the rating.
                imageLoader.displayImage(Config.IMG_URL_PRE+list.get(0).getCompany_picture(), facilitator_icon, dio,new ImageListener());
                facilitator_icon.setTag(list.get(0).getMember_id());
                facilitator_icon.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MySourcingDetailAct.this,MemberCenterActV2.class);
                        in.putExtra("id", (String)v.getTag());
                        startActivity(in);
                    }
                });
                enroll_id = list.get(0).getEnroll_id();
                
                facilitator_status.setText(getResources().getString(R.string.makerstar_crowd_completion));
                time_type.setText(getResources().getString(R.string.makerstar_tab4_member_completed_time));
                facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_complete));
                
                btn_complete.setVisibility(View.GONE);
                img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline03));
                
                facilitator_name.setText(list.get(0).getName());
                facilitator_score.setText(list.get(0).getScore());
                facilitator_tel.setText(list.get(0).getTelphone());
                facilitator_time.setText(list.get(0).getFinish_time());
            }
        }else if(status == 3) {
            //已评鉴，任务完成
            if(list != null && !list.isEmpty()){
                // Rated: the panel is filled again, and the saved rating is shown read-only.
                imageLoader.displayImage(Config.IMG_URL_PRE+list.get(0).getCompany_picture(), facilitator_icon, dio,new ImageListener());
                facilitator_icon.setTag(list.get(0).getMember_id());
                facilitator_icon.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MySourcingDetailAct.this,MemberCenterActV2.class);
                        in.putExtra("id", (String)v.getTag());
                        startActivity(in);
                    }
                });
                enroll_id = list.get(0).getEnroll_id();
                
                facilitator_status.setText(getResources().getString(R.string.estimate));
                time_type.setText(getResources().getString(R.string.makerstar_tab4_member_elvate_time));
                facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_complete));
                
                btn_complete.setVisibility(View.GONE);
                img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline04));
                
                facilitator_name.setText(list.get(0).getName());
                facilitator_score.setText(list.get(0).getScore());
                facilitator_tel.setText(list.get(0).getTelphone());
                facilitator_time.setText(list.get(0).getEvaluate_time());
                
                // Only the layout that matches comment_type stays visible and selected; for
                // example, comment_type 2 shows only good_layout, and a value outside 1 to 3, such
                // as the int default 0, hides all three.
                bad_layout.setVisibility(list.get(0).getComment_type()==1 ? View.VISIBLE : View.GONE);
                good_layout.setVisibility(list.get(0).getComment_type()==2 ? View.VISIBLE : View.GONE);
                verygood_layout.setVisibility(list.get(0).getComment_type()==3 ? View.VISIBLE : View.GONE);
                
                bad_layout.setSelected(list.get(0).getComment_type()==1 ? true : false);
                good_layout.setSelected(list.get(0).getComment_type()==2 ? true : false);
                verygood_layout.setSelected(list.get(0).getComment_type()==3 ? true : false);
                
                // Disabled views don't deliver clicks, so onClick can't change commentTypeValue
                // for a project that is already rated.
                bad_layout.setEnabled(false);
                good_layout.setEnabled(false);
                verygood_layout.setEnabled(false);
            }
        }else if(status == 4){
            //关闭
        }
    }

    /**
     * Only the controls with fixed behaviour are registered here; btn_complete and the avatar get
     * their listeners in loadView because they depend on the loaded data.
     */
    @Override
    protected void initEvent() {
        bad_layout.setOnClickListener(this);
        good_layout.setOnClickListener(this);
        verygood_layout.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        assess_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            // Confirming sends action type "0", which closes the project and carries no enroll_id;
            // cancelling does nothing.
            ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                
                @Override
                public void onConfirm() {
                    common("0",null,null);
                }
                
                @Override
                public void onCancel() {
                    
                }
            });
            dialog.show();
            dialog.setContentText(getResources().getString(R.string.makerstar_crowd_close_project_sure));
            break;

        // Selection is marked on the text views, not on the layouts, and the click also stores the
        // rating code that assess_btn sends.
        case R.id.bad_layout:
            bad_text.setSelected(true);
            good_text.setSelected(false);
            verygood_text.setSelected(false);
            commentTypeValue = "1";
            break;
            
        case R.id.good_layout:
            bad_text.setSelected(false);
            good_text.setSelected(true);
            verygood_text.setSelected(false);
            commentTypeValue = "2";
            break;
            
        case R.id.verygood_layout:
            bad_text.setSelected(false);
            good_text.setSelected(false);
            verygood_text.setSelected(true);
            commentTypeValue = "3";
            break;
            
        // The rating is checked after the fast-click filter, so a quick second tap shows neither
        // the toast nor a second request.
        case R.id.assess_btn:
            if(!AppUtil.isFastClick()){
                if(StringUtil.isEmpty(commentTypeValue)){
                    ToastUtil.show(this, R.string.makerstar_crowd_select_your_evaluate);
                }else{
                    common("3",enroll_id,commentTypeValue);
                }
            }
            break;
            
        default:
            break;
        }
    }
    
    
    /**
     * Posts one project action. Type "0" closes the project, "1" chooses an enrollee, "3" submits
     * a rating, and any other code such as "2" confirms completion; the branch also fixes which
     * toast is shown on success. For example, common("3", "e7", "2") sends commentType 2,
     * enroll_id e7, type 3 and the current project_id.
     */
    private void common(String type,String enroll_id,String commentType){

        // Built before the request and declared final so that the anonymous success handler can
        // read the toast text later.
        final StringBuffer toastText = new StringBuffer();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // Closing is the only action whose map carries no enroll_id.
        if(TextUtils.equals("0", type)){
            toastText.append(getResources().getString(R.string.makerstar_crowd_close_success));
        }else if (TextUtils.equals("3", type)) {
            map.put("commentType", commentType);
            map.put("enroll_id", enroll_id);
            toastText.append(getResources().getString(R.string.makerstar_crowd_evaluate));
        }else if(TextUtils.equals("1", type)){
            map.put("enroll_id", enroll_id);
            toastText.append(getResources().getString(R.string.makerstar_tab4_member_cooperation));
        }else{
            map.put("enroll_id", enroll_id);
            toastText.append(getResources().getString(R.string.makerstar_crowd_cooperate_success));
        }
        // type and project_id are added for every action, after the branch-specific keys.
        map.put("type", type);
        map.put("project_id", id);
        
        // RequestParamsUtil turns the map into the string that is posted as the single "params"
        // field.
        params.put("params",RequestParamsUtil.getHttpParams(map));
        
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Every action ends the same way: the toast, RESULT_OK with the original index so
                // the caller can update that entry, and finish; on failure the activity stays open
                // and nothing is reported from here.
                ToastUtil.show(MySourcingDetailAct.this, toastText.toString());
                Intent intent = new Intent();
                intent.putExtra("index", index);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            
        }).configMethod(CommonHttp.Method.POST)
        .showDialog(false)
        .sendRequest(Constant.MY_DEMAND_COMMON, params);
        
    }
    
    /**
     * 报名历史列表适配器
     */
    public class FacilitatorAdapter extends CommonAdapter<Facilitator>{
        /**
         * Each adapter instance builds its own rounded-avatar options, the same as those in
         * loadView.
         */
        private int r = getResources().getDimensionPixelSize(R.dimen.inverstor_gap);
        private DisplayImageOptions dio = new DisplayImageOptions.Builder()
        .displayer(new RoundedBitmapDisplayer(r))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
        .showImageOnLoading(R.drawable.group_member_index_img_avator)
        .showImageOnFail(R.drawable.group_member_index_img_avator)
        .build();

        public FacilitatorAdapter(Context context, int layoutId, List<Facilitator> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Binds one enrollee row: a rank marker, the display name, the enrollee's details, a
         * choose button and a clickable avatar.
         */
        @Override
        public void convert(ViewHolder holder, final Facilitator t) {
            ImageView item_ranking = (ImageView)holder.getView(R.id.item_ranking);
            // Only the first three positions get a bookmark icon, one drawable each; every later
            // row sets the marker to GONE.
            switch (holder.getPosition()) {
            case 0:
                item_ranking.setVisibility(View.VISIBLE);
                item_ranking.setImageDrawable(getResources().getDrawable(R.drawable.ico_bookmark01));
                break;

            case 1:
                item_ranking.setVisibility(View.VISIBLE);
                item_ranking.setImageDrawable(getResources().getDrawable(R.drawable.ico_bookmark02));
                break;
            case 2:
                item_ranking.setVisibility(View.VISIBLE);
                item_ranking.setImageDrawable(getResources().getDrawable(R.drawable.ico_bookmark03));
                break;
            default:
                item_ranking.setVisibility(View.GONE);
                break;
            }
            
            //优先显示名称，其次显示匿名加手机号后3位
            holder.setText(R.id.item_name, "");
            // The name is cleared first, so a row with neither a name nor a phone number shows a
            // blank name.
            if(StringUtil.isNotEmpty(t.getName())){
                holder.setText(R.id.item_name, t.getName());
            }else if(StringUtil.isNotEmpty(t.getTelphone())){
                try {
                    // For the phone 5550123 the suffix is "123", shown after the anonymous label;
                    // a number shorter than three characters throws here, and the catch leaves the
                    // name blank.
                    String name = t.getTelphone().substring(t.getTelphone().length()-3);
                    holder.setText(R.id.item_name,getResources().getString(R.string.makerstar_circle_anonymous)+name);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                
            }
            
            holder.setText(R.id.item_status, getResources().getString(R.string.enroll));
            holder.setText(R.id.item_phone, t.getTelphone());
            holder.setText(R.id.item_register_time, t.getCreate_date());
            holder.setText(R.id.item_score, t.getScore());
            
            // The row's own enroll_id is sent with action type "1", which is why t is declared
            // final for the listener to capture.
            Button btn_cooperation = (Button) holder.getView(R.id.btn_cooperation);
            btn_cooperation.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(!AppUtil.isFastClick()){
                        common("1", t.getEnroll_id(),null);
                    }
                }
            });
            
            // Unlike the panel in loadView, the row's icon has no load listener, and the member id
            // is read straight from t instead of from a view tag.
            ImageView item_icon = (ImageView)holder.getView(R.id.item_icon);
            imageLoader.displayImage(Config.IMG_URL_PRE+t.getCompany_picture(), item_icon, dio);
            
            item_icon.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(MySourcingDetailAct.this,MemberCenterActV2.class);
                    in.putExtra("id", t.getMember_id());
                    startActivity(in);
                }
            });
            
        }
    }
    
    /**
     * One entry of enroll_list, which Gson fills by matching field names to the JSON keys, so
     * renaming a field breaks the mapping.
     */
    public class Facilitator{

        /** 报名状态 */
        private int status;
        /**
         * Relative path that is appended to Config.IMG_URL_PRE to build the avatar URL.
         */
        private String company_picture;
        /** 报名id */
        private String enroll_id;
        // 1:差评,2:中评,3:好评
        private int comment_type;
        /**
         * Passed as the "id" extra when the avatar is tapped to open MemberCenterActV2.
         */
        private String member_id;

        /** The name. */
        private String name;

        /** The telphone. */
        private String telphone;

        private String facilitatorUrl;

        /** 得分 */
        private String score;

        /** The create_date. */
        private String create_date;

        /** 工作时间. */
        private String work_time;

        /** 关闭时间. */
        private String close_time;

        /** 完成时间. */
        private String finish_time;

        /** The evaluate_time. */
        private String evaluate_time;
        
        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCompany_picture() {
            return company_picture;
        }

        public void setCompany_picture(String company_picture) {
            this.company_picture = company_picture;
        }

        /**
         * Returns 0 when the JSON has no comment_type, and loadView treats 0 by hiding all three
         * rating layouts.
         */
        public int getComment_type() {
            return comment_type;
        }

        public void setComment_type(int comment_type) {
            this.comment_type = comment_type;
        }

        public String getWork_time() {
            return work_time;
        }

        public void setWork_time(String work_time) {
            this.work_time = work_time;
        }

        public String getClose_time() {
            return close_time;
        }

        public void setClose_time(String close_time) {
            this.close_time = close_time;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public String getEvaluate_time() {
            return evaluate_time;
        }

        public void setEvaluate_time(String evaluate_time) {
            this.evaluate_time = evaluate_time;
        }

        public String getEnroll_id() {
            return enroll_id;
        }

        public void setEnroll_id(String enroll_id) {
            this.enroll_id = enroll_id;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getFacilitatorUrl() {
            return facilitatorUrl;
        }

        public void setFacilitatorUrl(String facilitatorUrl) {
            this.facilitatorUrl = facilitatorUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }
    }
    
    
    /**
     * Binds the name, score, content and contact text of each recommendation; rows have no images
     * and no click handling.
     */
    public class RecommendAdapter extends CommonAdapter<Recommend>{

        public RecommendAdapter(Context context, int layoutId, List<Recommend> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Recommend t) {
            holder.setText(R.id.item_name, t.getFacilitatorName());
            holder.setText(R.id.item_score, t.getScore());
            holder.setText(R.id.item_content, t.getContent());
            holder.setText(R.id.item_contact, t.getFacilitatorContact());
        }
        
    }
    
    /**
     * One entry of the recommendList array, mapped by Gson from keys that match these field names.
     */
    public class Recommend{
        
        private String facilitatorUrl;

        /** 促贤名称 */
        private String facilitatorName;

        /** 得分 */
        private String score;

        /** 内容 */
        private String content;
        
        /** 联系方式 */
        private String facilitatorContact;
        
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getFacilitatorUrl() {
            return facilitatorUrl;
        }

        public void setFacilitatorUrl(String facilitatorUrl) {
            this.facilitatorUrl = facilitatorUrl;
        }

        public String getFacilitatorName() {
            return facilitatorName;
        }

        public void setFacilitatorName(String facilitatorName) {
            this.facilitatorName = facilitatorName;
        }

        public String getFacilitatorContact() {
            return facilitatorContact;
        }

        public void setFacilitatorContact(String facilitatorContact) {
            this.facilitatorContact = facilitatorContact;
        }
    }
}
