/*
 * Loads one repair order by the id passed in the intent and fills the detail screen with its item,
 * status, times, location, description and photos. A successful load is parsed into
 * RepairHistoryAct.Repair, and the status code picks the status image and which timestamp is
 * shown. For a completed order, one of two things happens: the user who created it and has not yet
 * rated it gets a rating dialog, or an order that is already rated shows its saved scores.
 * Submitting a rating posts it, announces a RepairCommentEvent and reloads the detail, so the same
 * rendering path runs again with the new server state. The photo grid keeps the Repair as its tag,
 * so its click listener can rebuild the full URL list and open a scrolling viewer at the tapped
 * photo.
 */
package com.melvodor.client.android.ui.property;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.RepairCommentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 报修工单详情
 */
public class RepairOrderDetailAct extends BaseAct{
    //报修id
    private String id;

    @ViewInject(id = R.id.item_name)
    private TextView item_name;
    @ViewInject(id = R.id.item_status_img)
    private ImageView item_status_img;
    @ViewInject(id = R.id.repair_time)
    private TextView repair_time;
    @ViewInject(id = R.id.create_date)
    private TextView create_date;
    @ViewInject(id = R.id.create_address)
    private TextView create_address;
    @ViewInject(id = R.id.item_describe)
    private TextView item_describe;
    @ViewInject(id = R.id.repair_imgs)
    private GridView repair_imgs;
    @ViewInject(id = R.id.comment_layout)
    private ViewGroup comment_layout;
    @ViewInject(id = R.id.overall_rating)
    private RatingBar overall_rating;
    @ViewInject(id = R.id.result_1)
    private TextView result_1;
    @ViewInject(id = R.id.result_2)
    private TextView result_2;
    @ViewInject(id = R.id.result_3)
    private TextView result_3;
    @ViewInject(id = R.id.comment_content)
    private TextView comment_content;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_repair_order_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_repair_order_detail));

        // An empty or missing "id" extra skips the request entirely, so the screen keeps only the
        // layout's default contents.
        id=getIntent().getStringExtra("id");
        if(StringUtil.isNotEmpty(id)){
            getOrderDetail();
        }
    }
    /**
     * Called from initData, from both retry listeners below and after a rating is submitted. Each
     * call resets the request state first with setRequestInit.
     */
    private void getOrderDetail(){
        setRequestInit();
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("order_id", id);
        AjaxParams params=new AjaxParams();
        // The order id goes through getHttpParamsV2 with an Object map. The rating submission
        // below uses getHttpParams with a String map instead.
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this,new CommonHttp.HttpResultHandlerImpl(){

            @Override
            public void onBusinessSuccess(JSONObject resp,Bundle extras) {
                setRequestSuccess();
                // The rating block is hidden at the start of every successful load, so only the
                // already-rated branch makes it visible. This matters when the screen is reloaded
                // after a rating is submitted.
                comment_layout.setVisibility(View.GONE);
                JSONObject data=resp.optJSONObject("data");
                // The order arrives as a nested JSON string under data.order. If Gson yields null,
                // the whole rendering block is skipped.
                RepairHistoryAct.Repair repair=new Gson().fromJson(data.optString("order"), RepairHistoryAct.Repair.class);
                if(repair!=null){
                    item_name.setText(repair.getItem_name());
                    // Status 1 shows the report time (create_date), 2 the handling time and 3 the
                    // finish time. Any other value leaves the status image and the time row
                    // unchanged.
                    switch (repair.getStatus()) {
                    case 1:
                        item_status_img.setImageDrawable(getResources().getDrawable(R.drawable.me_repairs_img_01));
                        repair_time.setText(getResources().getString(R.string.makerstar_repair_reporting_time)+ViewHelper.getDisplayTime6(repair.getCreate_date()));
                        break;
                    case 2:
                        item_status_img.setImageDrawable(getResources().getDrawable(R.drawable.me_repairs_img_02));
                        repair_time.setText(getResources().getString(R.string.makerstar_repair_dealing_time)+ViewHelper.getDisplayTime6(repair.getHandle_time()));
                        break;
                    case 3:
                        item_status_img.setImageDrawable(getResources().getDrawable(R.drawable.me_repairs_img_03));
                        repair_time.setText(getResources().getString(R.string.makerstar_repair_completing_time)+ViewHelper.getDisplayTime6(repair.getFinish_time()));
                        //如果没有评论
                        if(TextUtils.equals(repair.getIs_evaluate(),"0")){
                            //如果是下单用户
                            if(StringUtil.isNotEmpty(repair.getCreate_id())&&TextUtils.equals(repair.getCreate_id(),App.getInstance().user.getId())){
                                // The dialog appears only when create_id is non-empty and equals
                                // the logged-in user's id. Other viewers of an unrated order see
                                // neither the dialog nor a rating block.
                                RepairCommentDialog dialog=new RepairCommentDialog(RepairOrderDetailAct.this, new RepairCommentDialog.OnConfirmEvent() {
                                    @Override
                                    public void onCancel() {
                                        // Cancelling the rating dialog closes the whole detail
                                        // screen, not only the dialog.
                                        finish();
                                    }

                                    @Override
                                    public void onComment(String content,
                                            int overall_rating_score,
                                            int treatment_result_score,
                                            int response_speed_score,
                                            int service_attitude_score) {
                                        CommentSubmit(content,
                                                overall_rating_score,
                                                treatment_result_score,
                                                response_speed_score,
                                                service_attitude_score);
                                    }
                                });
                                dialog.show();
                            }
                        }
                        //如果已经评论
                        else if(TextUtils.equals(repair.getIs_evaluate(),"1")){
                            comment_layout.setVisibility(View.VISIBLE);
                            // Only the overall score drives the rating bar. The three other scores
                            // are turned into text by ViewHelper.getComment.
                            overall_rating.setRating(repair.getEvaluate().getOverall_rating_score());
                            result_1.setText(ViewHelper.getComment(repair.getEvaluate().getTreatment_result_score()));
                            result_2.setText(ViewHelper.getComment(repair.getEvaluate().getResponse_speed_score()));
                            result_3.setText(ViewHelper.getComment(repair.getEvaluate().getService_attitude_score()));
                            comment_content.setText(repair.getEvaluate().getContent());
                        }
                        break;
                    default:
                        break;
                    }
                    // The submit time is shown for every status. For status 1 the same create_date
                    // therefore also appears in repair_time.
                    create_date.setText(getResources().getString(R.string.makerstar_repair_submit_time)+ViewHelper.getDisplayTime6(repair.getCreate_date()));
                    create_address.setText(repair.getLocation_name());
                    item_describe.setText(repair.getDescribe());
                    // imgs holds comma-separated image names, and each is prefixed with
                    // Config.IMG_URL_PRE. For example, "a.jpg,b.jpg" becomes two URLs, while ","
                    // splits to an empty array and hides the grid.
                    if(StringUtil.isNotEmpty(repair.getImgs())){
                        String[] mImgs=repair.getImgs().split(",");
                        if(mImgs.length>0){
                            repair_imgs.setVisibility(View.VISIBLE);
                            List<String> mList=new ArrayList<String>();
                            for(int i=0;i<mImgs.length;i++){
                                mList.add(Config.IMG_URL_PRE+mImgs[i]);
                            }
                            FeedImageGridAdapter adapter=new FeedImageGridAdapter(RepairOrderDetailAct.this,R.layout.image_grid_item, mList, true,3,true,true);
                            repair_imgs.setAdapter(adapter);
                            // The Repair is stored as the grid's tag because imgItemClick reads it
                            // back to rebuild the photo list.
                            repair_imgs.setTag(repair);
                            repair_imgs.setOnItemClickListener(imgItemClick);
                        }else{
                            repair_imgs.setVisibility(View.GONE);
                        }
                    }else{
                        repair_imgs.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onBusinessFail(JSONObject resp,Bundle extras) {
                super.onBusinessFail(resp,extras);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        getOrderDetail();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener() {

                    @Override
                    public void onRefresh() {
                        getOrderDetail();
                    }
                });
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.WORK_ORDER_DETAIL_V1, params);
    }
    @Override
    protected void initEvent() {
    }
    /**
     * Converts each int score to a string with +"" and posts them with the order id. Unlike the
     * detail load, it shows both a progress dialog and toasts.
     */
    private void CommentSubmit(String content,
            int overall_rating_score,
            int treatment_result_score,
            int response_speed_score,
            int service_attitude_score){
        AjaxParams params=new AjaxParams();
        Map<String,String> map=new HashMap<String, String>();
        map.put("order_id", id);
        map.put("content", content);
        map.put("overall_rating_score", overall_rating_score+"");
        map.put("treatment_result_score", treatment_result_score+"");
        map.put("response_speed_score", response_speed_score+"");
        map.put("service_attitude_score", service_attitude_score+"");
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this,new CommonHttp.HttpResultHandlerImpl(){

            @Override
            public void onBusinessSuccess(JSONObject resp,Bundle extras) {
                ToastUtil.show(RepairOrderDetailAct.this, "感谢您的评价！");
                // The event goes out on App.EVENTBUS_ACTIVITY before the reload, so subscribers
                // learn of the rating without waiting for fresh data.
                App.EVENTBUS_ACTIVITY.post(new EventNotify.RepairCommentEvent());
                // The reload re-renders the screen. If the server now reports is_evaluate "1", the
                // saved scores appear instead of the dialog.
                getOrderDetail();
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp,Bundle extras) {
                super.onBusinessFail(resp,extras);
            }

        }).configMethod(CommonHttp.Method.POST).showToast(true).showDialog(true).sendRequest(Constant.REPAIR_COMMENT_SUBMIT,params);
    }

    /**
     * Opens a full-screen image viewer at the tapped photo. It reads the Repair from the grid's
     * tag rather than keeping a field.
     */
    private AdapterView.OnItemClickListener imgItemClick=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // isFastClick filters repeated taps so that only one viewer opens.
            if(!AppUtil.isFastClick()){
                RepairHistoryAct.Repair data=(RepairHistoryAct.Repair) parent.getTag();
                // The URL list is rebuilt the same way the grid was filled, so position lines up
                // with the grid. Tapping the second photo of "a.jpg,b.jpg" opens the viewer at
                // index 1.
                String[] mImgs=data.getImgs().split(",");
                List<String> mList=new ArrayList<String>();
                for(int i=0;i<mImgs.length;i++){
                    mList.add(Config.IMG_URL_PRE+mImgs[i]);
                }
                // ImageScrollDialog takes a String array, so the list is copied element by
                // element.
                String[] newlist = new String[mList.size()];
                for(int i=0;i<mList.size();i++){
                    newlist[i]=mList.get(i);
                }
                new ImageScrollDialog(RepairOrderDetailAct.this, newlist, position).show();
            }
        }
    };
}
