/*
 * Shows a read-only preview of the demand entered on the previous screen and publishes it.
 * initData copies every intent extra into fields, fills the labels and queues the cropped icon
 * path, if any, for upload. Tapping next calls submitOrder, which posts the fields plus the merged
 * icon stream to PUBLISHDEMAND with a 60-second timeout. On success it opens PublishSuccessAct
 * with the new project id, finishes, broadcasts finish so the form screen closes, and posts a
 * SubmitDemand event on the app's event bus.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishResurceSecondAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.tv_type)
    private TextView tv_type;
    @ViewInject(id = R.id.tv_price)
    private TextView tv_price;
    @ViewInject(id = R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewInject(id = R.id.next)
    private Button next;
    @ViewInject(id = R.id.tv_need_time)
    private TextView tv_need_time;
    @ViewInject(id = R.id.demand_name)
    private TextView demand_name; //项目名称
    @ViewInject(id = R.id.demand_title) //项目标题
    private TextView demand_title;
    @ViewInject(id = R.id.demand_detail_describe)
    private TextView demand_detail_describe; //项目描述
    @ViewInject(id = R.id.iv_demand_pic)
    private ImageView iv_demand_pic;
    @ViewInject(id = R.id.is_team_layout) //是否准备团队
    private ViewGroup is_team_layout;

    @ViewInject(id = R.id.time)
    TextView time;
    /**
     * Set at the end of initData and used by onDestroy to delete temporary images under that
     * directory.
     */
    private String path_prefix; // 本地图片保存的路径
    /**
     * Contact phone from the form, which is the account mobile when the form's field was empty;
     * sent as other_phone.
     */
    String phone;
    String price;
    String date;
    String id1;
    String id2;
    String id3;
    String name1;
    String name2;
    String name3;
    String des;
    String ref_project;
    String need_time;
    String tel_name;
    String detail_describe;
    /**
     * is_team and is_share hold "1" or "0" as set by the previous screen's checkboxes.
     */
    String is_team;
    String is_share;
    String outUri;
    User user=App.getInstance().user;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Files sent as the icon part; holds at most the one cropped image and is empty when no icon
     * was chosen.
     */
    List<String> uploadFileList;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_resource_second);
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_crowd_demand_preview));
    }

    @Override
    protected void initData() {
        time.setText(getResources().getString(R.string.time_limit)
                + "\uff1a");
        uploadFileList = new ArrayList<>();
        phone=getIntent().getStringExtra("phone");
        price=getIntent().getStringExtra("price");
        date=getIntent().getStringExtra("date");

        id1=getIntent().getStringExtra("id1");
        id2=getIntent().getStringExtra("id2");
        id3=getIntent().getStringExtra("id3");
        name1=getIntent().getStringExtra("name1");
        name2=getIntent().getStringExtra("name2");
        name3=getIntent().getStringExtra("name3");
        des=getIntent().getStringExtra("des");

        ref_project=getIntent().getStringExtra("ref_project");
        need_time=getIntent().getStringExtra("need_time");
        tel_name=getIntent().getStringExtra("tel_name");
        detail_describe=getIntent().getStringExtra("detail_describe");
        is_team=getIntent().getStringExtra("is_team");
        is_share=getIntent().getStringExtra("is_share");
        outUri= getIntent().getStringExtra("outUri");
        // Only a non-empty path is queued, so a publish without an icon merges an empty list.
        if (StringUtil.isNotEmpty(outUri)) {
            uploadFileList.add(outUri);
        }
        tv_type.setText(name1+"-"+name2+"-"+name3);
        tv_price.setText(price + getResources().getString(R.string.unit));
        tv_end_time.setText(date);
        tv_need_time.setText(need_time+getResources().getString(R.string.time));
        demand_detail_describe.setText(detail_describe);
        demand_title.setText(des);
        demand_name.setText(des);
        // The team row is shown only for the exact string "1"; a missing extra (null) hides it.
        is_team_layout.setVisibility( TextUtils.equals("1",is_team)? View.VISIBLE : View.GONE);
        String iconUrl = "file://" + outUri;
        imageLoader.displayImage(iconUrl,
                iv_demand_pic, dio,
                new ImageListener());
        path_prefix = ViewHelper
                .getFileSavePath(PublishResurceSecondAct.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary camera and crop images under path_prefix once the preview is gone.
        ViewHelper.deleteTempFiles(path_prefix);
    }

    private DisplayImageOptions dio;
    @Override
    protected void initEvent() {
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Ignores rapid repeat taps so the demand is not submitted twice.
                if(AppUtil.isFastClick()){
                    return;
                }
                submitOrder();
                break;
        }
    }

    void submitOrder() {
        AjaxParams params = new AjaxParams();
        Map<String,String> map =new HashMap<>();
        map.put("item_id3",id3);
        map.put("item_id2",id2);
        map.put("item_id1",id1);
        map.put("describe",des);
        map.put("price",price);
        // def_phone is always the account mobile, while other_phone is the number confirmed by
        // captcha on the previous screen.
        map.put("def_phone",user.getMobile());
        map.put("other_phone",phone);
        map.put("end_time",date);
        // Coordinates are held in App's static fields and converted to strings by concatenation.
        map.put("lat",""+App.lat);
        map.put("lng",""+App.lng);
        map.put("ref_project",ref_project);
        map.put("need_time",need_time);
        map.put("tel_name",tel_name);
        map.put("detail_describe",detail_describe);
        map.put("is_team",is_team);
        map.put("is_share",is_share);
        params.put("params",RequestParamsUtil.getHttpParams(map));
        // The icon files are merged into one stream by WidgetHelper and sent next to the JSON
        // params.
        params.put("icon", WidgetHelper.mergeStream(this, uploadFileList));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                String s = resp.optString("errorCode");
                try {
                    // data is parsed before errorCode is checked; if it is not a JSON object, the
                    // JSONException is printed and nothing else happens, even for a success code.
                    JSONObject jsonObject=new JSONObject(resp.optString("data"));
                    if (s.equals("0000")) {
                        Intent in = new Intent(PublishResurceSecondAct.this, PublishSuccessAct.class);
                        in.putExtra("id", jsonObject.optString("project_id"));
                        startActivity(in);
                        // After the success screen starts, this screen finishes and the finish
                        // broadcast closes PublishResurceAct, so back from the success screen does
                        // not return to the form.
                        finish();
                        getApplicationContext().sendBroadcast(new Intent("finish"));
                        // Posts SubmitDemand so subscribers on App.EVENTBUS learn that a new
                        // demand was published.
                        App.EVENTBUS.post(new EventNotify.SubmitDemand());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).configMethod(CommonHttp.Method.POST).configTimeout(60000).sendRequest(Constant.PUBLISHDEMAND, params);
    }
}
