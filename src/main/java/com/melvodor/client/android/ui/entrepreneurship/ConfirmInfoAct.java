/*
 * Shows a summary of a competition sign-up for confirmation, submits it, and then creates a
 * payment order. initData fills the views from intent extras and a serialized SignUpDetailEntity,
 * adds one row per team member, and calls getDetail, which replaces signUpDetailEntity with the
 * server's applyInfo and loads the two document images. Submit runs doSubmit, which posts the
 * application with team JSON and file streams to Constant.APPLY. On success createOrder posts an
 * order for entered_money and opens ChooseModeAct. signUpDetailEntity is the state shared by
 * submit and back handling.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.SignUpDetailEntity;
import com.melvodor.client.android.entity.TeamMember;
import com.melvodor.client.android.ui.pay.ChooseModeAct;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.SignUpUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmInfoAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.submit)
	Button submit;
	@ViewInject(id = R.id.back)
	Button back;
	@ViewInject(id = R.id.team_name)
	TextView team_name;
	@ViewInject(id = R.id.team_email)
	TextView team_email;
	@ViewInject(id = R.id.team_phone)
	TextView team_phone;
	@ViewInject(id = R.id.project_price)
	TextView project_price;
	@ViewInject(id = R.id.company_name)
	TextView company_name;
	@ViewInject(id = R.id.company_email)
	TextView company_email;
	@ViewInject(id = R.id.team_count)
	TextView team_count;
	@ViewInject(id = R.id.project_des)
	TextView project_des;
	@ViewInject(id = R.id.project_name)
	TextView project_name;
	@ViewInject(id = R.id.project_area)
	TextView project_area;
	@ViewInject(id = R.id.project_step)
	TextView project_step;
	@ViewInject(id = R.id.project_funds)
	TextView project_funds;
	@ViewInject(id = R.id.pcode)
	TextView pcode;
	@ViewInject(id = R.id.plan)
	TextView plan;
	@ViewInject(id = R.id.plan1)
	TextView plan1;
	@ViewInject(id = R.id.codelayer)
	View codelayer;
	@ViewInject(id = R.id.container)
	LinearLayout container;
	@ViewInject(id = R.id.business_license)
	ImageView business_license;
	@ViewInject(id = R.id.identity)
	ImageView identity;
	@ViewInject(id = R.id.checkbox1)
	CheckBox checkbox1;
	@ViewInject(id = R.id.checkbox2)
	CheckBox checkbox2;
	/**
	 * Lists passed to WidgetHelper.mergeStream for the identity card and business license uploads.
	 */
	ArrayList<String> pcardList;
	ArrayList<String> license_List;
	/**
	 * Copied from intent extras in initData; projectName and project_descript are sent as-is in
	 * doSubmit, while fundraising and entered_money must parse as doubles there and in
	 * createOrder.
	 */
	String projectName;
	String project_descript;
	String assignment;
	String fundraising;
	String entered_money;
	String apply_id;
	/**
	 * Holds the entity's file value when present; a non-empty list makes doSubmit attach the
	 * project file and its name.
	 */
	ArrayList<String> file_list;
	SignUpDetailEntity signUpDetailEntity;
	private SignUpUtil signUpUtil;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_confirm_info);
	}
	
	private void getDetail(){
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("apply_id", apply_id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// data.applyInfo is a JSON string parsed with Gson; the result overwrites the
				// entity read from the intent, so later submits and back presses use the server
				// copy, while the text views keep the intent values.
				JSONObject obj = resp.optJSONObject("data");
				LogUtil.e(TAG, resp.optString("data") + "=====11111111111========="+obj.optString("applyInfo"));
				signUpDetailEntity = new Gson().fromJson(
						obj.optString("applyInfo"), SignUpDetailEntity.class);
				// Image paths are relative and joined to Config.IMG_URL_PRE; these two views are
				// filled only here, not in initData.
				ImageLoader.getInstance().displayImage(
						Config.IMG_URL_PRE
								+ signUpDetailEntity.getBusiness_license_img(),
						business_license, new ImageListener());
				ImageLoader.getInstance().displayImage(
						Config.IMG_URL_PRE
								+ signUpDetailEntity.getIdentity_card_img(),
						identity, new ImageListener());
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.APPLY_DETAIL, params);
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed() so it is in place when the activity
		// finishes, handing the caller the possibly updated entity.
		Intent intent = new Intent();
		intent.putExtra("signUpDetailEntity", signUpDetailEntity);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void initData() {
		initLeftIv(0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title bar's left icon goes through onBackPressed so it also returns the
				// entity.
				onBackPressed();
				
			}
		});
		initTextTitle("报名确认");
		// apply_id identifies the application for both the detail fetch and the submit.
		apply_id = getIntent().getStringExtra("apply_id");
		LogUtil.e(TAG, "apply_id============="+apply_id);
		pcardList = getIntent().getStringArrayListExtra("pcardList");
		license_List = getIntent().getStringArrayListExtra("license_List");
		
		fundraising = getIntent().getStringExtra("fundraising");
		projectName = getIntent().getStringExtra("project_name");
		project_descript = getIntent().getStringExtra("project_descript");
		assignment = getIntent().getStringExtra("assignment");
		entered_money = getIntent().getStringExtra("entered_money");

		project_des.setText(getIntent().getStringExtra("project_descript"));
		project_name.setText(getIntent().getStringExtra("project_name"));
		project_funds.setText(getIntent().getStringExtra("fundraising")
				+ "万元");
		
		// The entity extra must be present with a non-null team list; each member gets a row in
		// container, and the list size gives the member count shown below.
		signUpDetailEntity = (SignUpDetailEntity) getIntent().getSerializableExtra("entity");
		for (int i = 0; i < signUpDetailEntity.getTeams().size(); i++) {
			createView(signUpDetailEntity.getTeams().get(i));
		}
		
		signUpUtil = new SignUpUtil(this, signUpDetailEntity.getActivity_id());
		team_name.setText(signUpDetailEntity.getEntered_linkman());
		team_email.setText(signUpDetailEntity.getEntered_email());
		team_phone.setText(signUpDetailEntity.getEntered_tel());
		project_price.setText(signUpDetailEntity.getProject_valuation() + "万元");
		
		company_name.setText(signUpDetailEntity.getCompany_name());
		company_email.setText(signUpDetailEntity.getCompany_email());
		team_count.setText(signUpDetailEntity.getTeams().size() + "人");
		project_area.setText(signUpDetailEntity.getProject_domain_name());
		project_step.setText(signUpDetailEntity.getProject_phases_name());
		// The organization code row is hidden when the code is empty rather than shown blank.
		if (TextUtils.isEmpty(signUpDetailEntity.getOrganization_code())) {
			codelayer.setVisibility(View.GONE);
		} else {
			pcode.setText(signUpDetailEntity.getOrganization_code());
		}
		file_list = new ArrayList<String>();
		plan.setText(signUpDetailEntity.getProject_file_name());
		
		// Without a file value both plan views are hidden and file_list stays empty, so no project
		// file is uploaded.
		if (TextUtils.isEmpty(signUpDetailEntity.getFile())) {
			plan.setVisibility(View.GONE);
			plan1.setVisibility(View.GONE);		
		} else {
			file_list.add(signUpDetailEntity.getFile());
		}
		// is_addshow of "1" checks checkbox2; any other value, including null, leaves it
		// unchecked.
		checkbox2.setChecked(TextUtils.equals(signUpDetailEntity.getIs_addshow(), "1"));
		// Called last, so the request starts after the views are filled from the intent.
		getDetail();
	}

	@Override
	protected void initEvent() {
		submit.setOnClickListener(this);
		back.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit:
			if (!AppUtil.isFastClick()) {
				doSubmit();
			}
			break;
		case R.id.back:
			// Unlike onBackPressed, this path sets no result and instead posts a BackEvent on
			// App.EVENTBUS_ACTIVITY.
			finish();
			App.EVENTBUS_ACTIVITY.post(new EventNotify.BackEvent());
			break;

		default:
			break;
		}
	}
	

	private void doSubmit() {
		// fundraising must parse as a number, otherwise Double.valueOf throws before anything is
		// sent.
		double fund = Double.valueOf(fundraising);
		Double sh = Double.valueOf(fund * 100 / fund);
		DecimalFormat df2 = new DecimalFormat("######0.00");
		JSONArray jsonArray = new JSONArray();
		// Each team member becomes one JSON object with ten string fields; the array goes into the
		// map as the teams string.
		for (int i = 0; i < signUpDetailEntity.getTeams().size(); i++) {
			TeamMember tm = signUpDetailEntity.getTeams().get(i);
			JSONObject obj = new JSONObject();
			JSONUtil.putJsonString(obj, "team_entered_id", tm.getTeam_entered_id());
			JSONUtil.putJsonString(obj, "real_name", tm.getReal_name());
			JSONUtil.putJsonString(obj, "card_no", tm.getCard_no());
			JSONUtil.putJsonString(obj, "email", tm.getEmail());
			JSONUtil.putJsonString(obj, "schools", tm.getSchools());
			JSONUtil.putJsonString(obj, "school_year", tm.getSchool_year());
			JSONUtil.putJsonString(obj, "graduated_year", tm.getGraduated_year());
			JSONUtil.putJsonString(obj, "education_level", tm.getEducation_level());
			JSONUtil.putJsonString(obj, "major", tm.getMajor());
			JSONUtil.putJsonString(obj, "tel", tm.getTel());
			jsonArray.put(obj);
		}

		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("apply_id", apply_id);
		map.put("activity_id", signUpDetailEntity.getActivity_id());
		map.put("company_name", signUpDetailEntity.getCompany_name());
		map.put("company_email", signUpDetailEntity.getCompany_email());
		map.put("organization_code", signUpDetailEntity.getOrganization_code());
		map.put("teams", jsonArray.toString());
		map.put("project_name", projectName);
		map.put("project_descript", project_descript);
		// Money fields are formatted through ViewHelper.getShowPrice from the entity, not taken
		// from the intent strings.
		map.put("project_valuation",
				ViewHelper.getShowPrice(signUpDetailEntity.getProject_valuation()));
		map.put("fundraising",
				ViewHelper.getShowPrice(signUpDetailEntity.getFundraising()));
		map.put("assignment",
				ViewHelper.getShowPrice(signUpDetailEntity.getAssignment()));
		map.put("is_addshow", signUpDetailEntity.getIs_addshow());
		map.put("project_phases", signUpDetailEntity.getProject_phases());
		map.put("entered_linkman", signUpDetailEntity.getEntered_linkman());
		map.put("entered_tel", signUpDetailEntity.getEntered_tel());
		map.put("entered_email", signUpDetailEntity.getEntered_email());
		map.put("project_domain_id",signUpDetailEntity.getProject_domain_id());
		
		// Image and file streams go directly into AjaxParams, outside the map that
		// RequestParamsUtil encodes.
		params.put("identity_card_img",
				WidgetHelper.mergeStream(this, pcardList));
		params.put("business_license_img",
				WidgetHelper.mergeStream(this, license_List));

		if (file_list != null && !file_list.isEmpty()) {
			map.put("project_file_name",signUpDetailEntity.getProject_file_name());
			params.put("project_file",
					WidgetHelper.mergeStream(this, file_list));
		}
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ConfirmInfoAct.this, "报名成功");
				// A missing data object skips order creation and the SubmitEvent, after the
				// success toast has already shown.
				JSONObject obj = resp.optJSONObject("data");
				if (obj != null) {
					// The apply_id returned by the server, not the field, identifies the order's
					// business record.
					createOrder(obj.optString("apply_id"));
					App.EVENTBUS_ACTIVITY.post(new EventNotify.SubmitEvent(signUpDetailEntity));
				}
			}

		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.APPLY, params);
	}

	private void createView(TeamMember team) {
		// Inflating against container with attachToRoot false gives the row the container's layout
		// params; addView attaches it at the end.
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_member_info, container, false);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView phone = (TextView) v.findViewById(R.id.phone);
		TextView shcool = (TextView) v.findViewById(R.id.shcool);
		TextView professional = (TextView) v.findViewById(R.id.professional);
		TextView personal_email = (TextView) v.findViewById(R.id.personal_email);
		TextView personal_indentify = (TextView) v.findViewById(R.id.personal_indentify);
		name.setText(team.getReal_name());
		phone.setText(team.getTel());
		// An empty school hides its view; the text is set either way.
		if (TextUtils.isEmpty(team.getSchools())) {
			shcool.setVisibility(View.GONE);
		}
		
		shcool.setText(team.getSchools());
		// Education line: the level alone when there is no major, otherwise level|major, e.g.
		// Bachelor and Physics give Bachelor|Physics.
		if (TextUtils.isEmpty(team.getMajor())) {
			professional.setText(team.getEducation_level_name());
		} else {
			professional.setText(team.getEducation_level_name() + "|"
					+ team.getMajor());
		}
		personal_email.setText(team.getEmail());
		personal_indentify.setText(team.getCard_no());
		container.addView(v);
	}
	
	private void createOrder(String id) {
		// entered_money must parse as a double; it is the order amount and is final so the
		// callback can use it.
		final double mPayMoney = Double
				.parseDouble(entered_money);
		AjaxParams params = new AjaxParams();
		// Unlike the other requests, this map holds mixed values, including a nested business map
		// with the apply id, and is encoded with getHttpParamsV3.
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> bussinessMap = new HashMap<String, String>();
		bussinessMap.put("id", id);
		map.put("bussiness_type", "1");
		map.put("amount", mPayMoney);
		map.put("version_code", AppUtil.getVersionCode(this));
		map.put("version_name", AppUtil.getVersionName(this));
		map.put("device_os_type", "02");
		map.put("bussiness_data", bussinessMap);
		params.put("params", RequestParamsUtil.getHttpParamsV3(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {

				LogUtil.e(TAG, "resp=======" + resp);
				JSONObject js = resp.optJSONObject("data");
				// Only errorCode "0000" proceeds to payment; the data object read above is used
				// only in this branch.
				if (resp.optString("errorCode").equals("0000")) {
					String orderId = js.optString("order_id");
					// Order details are stored in PayHelper's static fields and also passed as
					// extras before ChooseModeAct starts; this screen then finishes.
					PayHelper.payPrice=mPayMoney;
					PayHelper.orderId=orderId;
					PayHelper.payBusiness=PayHelper.PayBusiness.TEAMENTERED;
					Intent in = new Intent(ConfirmInfoAct.this,ChooseModeAct.class);
					in.putExtra("payPrice", mPayMoney);
					in.putExtra("orderId", orderId);
					in.putExtra("name", "创业大赛");
					in.putExtra("orderType", "4");
					startActivity(in);
					finish();
				}
			}

		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.CREATE_ORDER, params);
	}

}
