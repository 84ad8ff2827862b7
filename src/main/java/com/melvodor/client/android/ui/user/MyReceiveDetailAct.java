/*
 * Shows the detail of one project the user has responded to, identified by a project_id taken from
 * the launching intent or from the JSON object that xgViewHelper.onStart returns. Either source
 * leads to requestData, which POSTs the id to Constant.MY_ACCEPT_DETAIL, and the success callback
 * hands the response to loadView. loadView fills the project header from the "data" object. When
 * "enroll_list" has entries, it also fills the facilitator panel from the first entry only; that
 * entry's status chooses the header label, timeline image, timestamp and, for status 4, the
 * read-only rating row. The status field is written by the first switch in loadView and read by
 * its second.
 */
package com.melvodor.client.android.ui.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.XGViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyReceiveDetailAct extends BaseAct{

	@ViewInject(id = R.id.order_title) private TextView order_title;
	@ViewInject(id = R.id.title_status) private TextView title_status;
	@ViewInject(id = R.id.orderCode) private TextView orderCode;
	@ViewInject(id = R.id.category) private TextView category;
	@ViewInject(id = R.id.publishTime) private TextView publishTime;
	@ViewInject(id = R.id.price) private TextView price;
	@ViewInject(id = R.id.pub_name) private TextView pub_name;
	@ViewInject(id = R.id.pub_tel) private TextView pub_tel;
	
	@ViewInject(id = R.id.facilitator_layout) private ViewGroup facilitator_layout;
	@ViewInject(id = R.id.facilitator_name) private TextView facilitator_name;
	@ViewInject(id = R.id.facilitator_score) private TextView facilitator_score;
	@ViewInject(id = R.id.facilitator_tel) private TextView facilitator_tel;
	@ViewInject(id = R.id.facilitator_icon) private ImageView facilitator_icon;
	@ViewInject(id = R.id.facilitator_status) private TextView facilitator_status;
	@ViewInject(id = R.id.facilitator_time) private TextView facilitator_time;
	@ViewInject(id = R.id.time_type) private TextView time_type;
	@ViewInject(id = R.id.img_rate) private ImageView img_rate;
	
	@ViewInject(id = R.id.assess_layout) private ViewGroup assess_layout;
	@ViewInject(id = R.id.bad_layout) private ViewGroup bad_layout;
	@ViewInject(id = R.id.bad_text) private TextView bad_text;
	@ViewInject(id = R.id.good_layout) private ViewGroup good_layout;
	@ViewInject(id = R.id.good_text) private TextView good_text;
	@ViewInject(id = R.id.verygood_layout) private ViewGroup verygood_layout;
	@ViewInject(id = R.id.verygood_text) private TextView verygood_text;
	
	@ViewInject(id = R.id.link1)	TextView link1;
	@ViewInject(id = R.id.link2)	TextView link2;
	
	/**
	 * Id of the project being shown. It is set in initData from the "project_id" extra, can be
	 * overwritten in onStart when xgViewHelper supplies one, and is read by requestData.
	 */
	private String project_id;
	private XGViewHelper xgViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_receive_detail);
	}
	
	/**
	 * A single static reference to the Universal Image Loader singleton, shared by every instance
	 * of this activity.
	 */
	private static  ImageLoader imageLoader=ImageLoader.getInstance();
	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_crowd_detail));
		link1.setText(getResources().getString(R.string.makerstar_crowd_link)+"：");
		link2.setText(getResources().getString(R.string.makerstar_crowd_link)+"：");
		
		xgViewHelper = new XGViewHelper(this);
		project_id = getIntent().getStringExtra("project_id");
		// No request is sent when StringUtil.isNotEmpty rejects the extra, so the screen keeps its
		// layout defaults until onStart provides an id.
		if(StringUtil.isNotEmpty(project_id)){
			requestData();
		}
	}
	
	@Override
	protected void initEvent() {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The check runs on every onStart. A non-null object replaces project_id with its
		// "project_id" value and fetches again, which can follow the request already made in
		// initData.
		JSONObject jo = xgViewHelper.onStart();
		if(jo != null) {
			project_id = jo.optString("project_id");
			requestData();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		xgViewHelper.onStop();
	}

	@Override
	public void onBackPressed() {
		// The screen is left only when xgViewHelper.onBackPressed returns true; otherwise the back
		// press ends there.
		if(xgViewHelper.onBackPressed()) super.onBackPressed();
	}
	
	private void requestData(){
		// JSONObject.quote escapes and wraps the id, so an id of 12 yields {"project_id":"12"},
		// and quotes or backslashes inside an id cannot break the JSON text.
		String json = "{\"project_id\":" + JSONObject.quote(project_id) + "}";
		HttpParamsBuilder bulider =new  HttpParamsBuilder(this);
		// The builder turns the JSON text into the string sent as the single "params" form field.
		String s= bulider.getParams(json);
		AjaxParams params = new AjaxParams();
		params.put("params",s );
		// Only onBusinessSuccess is overridden, so failures get the default HttpResultHandlerImpl
		// handling; showDialog(false) sends the POST without a progress dialog.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Log.e(TAG, "s===="+resp.optString("data"));
				loadView(resp);
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.MY_ACCEPT_DETAIL, params);
	}
	/**
	 * Status of the first enrollment, or 0 when there is none. It is assigned inside the switch
	 * expression of loadView and reused by the facilitator switch.
	 */
	private int status;
	@SuppressLint("NewApi")
	private void loadView(JSONObject resp){
		// The inverstor_gap dimension is the corner radius of the rounded facilitator icon, which
		// is cached in memory and on disk.
		int r=getResources().getDimensionPixelSize(R.dimen.inverstor_gap);
		DisplayImageOptions dio=new DisplayImageOptions.Builder().displayer
				(new RoundedBitmapDisplayer(r)).cacheInMemory(true).cacheOnDisk(true).build();
		JSONObject obj = resp.optJSONObject("data");
		Type listType = new TypeToken<List<MySourcingDetailAct.Facilitator>>(){}.getType();
		// enroll_list is read as text and parsed by Gson. An absent key gives an empty string,
		// which Gson turns into null, so both later uses check for null as well as emptiness.
		List<MySourcingDetailAct.Facilitator> list = new Gson().fromJson(obj.optString("enroll_list"), listType);
		// Only the first enrollment counts. With none, status becomes 0, which matches no case and
		// leaves title_status with its layout text; cases 1 to 4 mean enrolled, cooperating,
		// completed and evaluated.
		switch (status = (list != null && !list.isEmpty()) ? list.get(0).getStatus() : 0) {
		//已报名
		case 1:
			title_status.setText(getResources().getString(R.string.enroll));
			break;
		//合作中
		case 2:
			title_status.setText(getResources().getString(R.string.makerstar_tab4_member_cooperation));
			break;
		//已完成 
		case 3:
			title_status.setText(getResources().getString(R.string.already_completed));
			break;
		//已评价 
		case 4:
			title_status.setText(getResources().getString(R.string.estimate));
			break;
		}
		String name=obj.optString("pub_name");
		
		order_title.setText(obj.optString("item_name"));
		orderCode.setText(obj.optString("order_number"));
		category.setText(obj.optString("type"));
		publishTime.setText(obj.optString("pub_time"));
		// The budget is formatted by ViewHelper.getShowPrice and then suffixed with 元.
		price.setText(ViewHelper.getShowPrice(obj.optString("budget"))+"元");
		pub_name.setText(StringUtil.isEmpty(name) ? "":name);
		pub_tel.setText(obj.optString("pub_tel"));
		// The facilitator panel is made visible only when there is at least one enrollment;
		// otherwise its visibility stays as the layout sets it.
		if(list != null && !list.isEmpty()) {
			
			facilitator_layout.setVisibility(View.VISIBLE);
			facilitator_name.setText(list.get(0).getName());
			facilitator_score.setText(list.get(0).getScore());
			facilitator_tel.setText(list.get(0).getTelphone());
			// The icon URL is Config.IMG_URL_PRE followed by the entry's company_picture, loaded
			// with the rounded, cached options built above.
			imageLoader.displayImage(Config.IMG_URL_PRE+list.get(0).getCompany_picture(), facilitator_icon,dio,new ImageListener());
			// Each status sets the badge text, the time caption and the badge shape (processing
			// for 1 and 2, complete for 3 and 4). It also picks timeline image 01 to 04 and the
			// timestamp to show: create_date, work_time, finish_time or evaluate_time. Any value
			// outside 1 to 4 leaves these views unset.
			switch (status) {
			//已报名
			case 1:
				facilitator_status.setText(getResources().getString(R.string.enroll));
				time_type.setText(getResources().getString(R.string.makerstar_tab4_member_sign_time));
				facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_processing));
				img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline01));
				facilitator_time.setText(list.get(0).getCreate_date());
				break;
			//合作中
			case 2:
				facilitator_status.setText(getResources().getString(R.string.cooperate));
				time_type.setText(getResources().getString(R.string.makerstar_tab4_member_cooperation_time));
				facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_processing));
				img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline02));
				facilitator_time.setText(list.get(0).getWork_time());
				break;
			//已完成 
			case 3:
				facilitator_status.setText(getResources().getString(R.string.already_completed));
				time_type.setText(getResources().getString(R.string.makerstar_tab4_member_completed_time));
				facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_complete));
				img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline03));
				facilitator_time.setText(list.get(0).getFinish_time());
				break;
			//已评价 
			case 4:
				facilitator_status.setText(getResources().getString(R.string.estimate));
				time_type.setText(getResources().getString(R.string.makerstar_tab4_member_elvate_time));
				facilitator_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_order_status_complete));
				img_rate.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline04));
				facilitator_time.setText(list.get(0).getEvaluate_time());
				
				//显示评价
				assess_layout.setVisibility(View.VISIBLE);
				// 1 不满意，2 一般，3 满意
				bad_layout.setVisibility(list.get(0).getComment_type() == 1 ? View.VISIBLE : View.GONE);
				// Together with the line above, only the rating row matching comment_type (1
				// dissatisfied, 2 fair, 3 satisfied) stays visible; a value outside 1 to 3 hides
				// all three.
				good_layout.setVisibility(list.get(0).getComment_type() == 2 ? View.VISIBLE : View.GONE);
				verygood_layout.setVisibility(list.get(0).getComment_type() == 3 ? View.VISIBLE : View.GONE);
				// The visible row is also marked selected so it renders in its selected state.
				bad_layout.setSelected(list.get(0).getComment_type() == 1);
				good_layout.setSelected(list.get(0).getComment_type() == 2);
				verygood_layout.setSelected(list.get(0).getComment_type() == 3);
				// Disabling all three rows keeps the shown rating from reacting to taps.
				bad_layout.setEnabled(false);
				good_layout.setEnabled(false);
				verygood_layout.setEnabled(false);
				break;
			}
			
		}
	}

}
