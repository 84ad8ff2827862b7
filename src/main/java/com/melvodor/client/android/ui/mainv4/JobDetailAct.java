/*
 * Loads one job posting, identified by the "id" extra of the launching Intent, by posting it to
 * GET_RECRUIT_DETAIL, then fills the detail views from the JobEntity that Gson parses out of the
 * response's "data" field. Optional fields hide their views when empty, while the name, salary,
 * company, address and description just show blank text. A mail icon is added to the top bar only
 * when the posting carries an email, and it opens JobDialog with that address. On a business
 * failure or a connection error, a retry listener is installed that sends the same request again.
 */
package com.melvodor.client.android.ui.mainv4;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.JobEntity;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.widget.JobDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 职位详情界面
 */
public class JobDetailAct extends BaseAct {

	@ViewInject(id = R.id.tv_job_name)
	private TextView tv_job_name;
	@ViewInject(id = R.id.tv_salary)
	private TextView tv_salary;
	@ViewInject(id = R.id.tv_company)
	private TextView tv_company;
	@ViewInject(id = R.id.tv_city)
	private TextView tv_city;
	@ViewInject(id = R.id.tv_work_years)
	private TextView tv_work_years;
	@ViewInject(id = R.id.tv_education)
	private TextView tv_education;
	@ViewInject(id = R.id.tv_number)
	private TextView tv_number;
	@ViewInject(id = R.id.tv_address)
	private TextView tv_address;
	@ViewInject(id = R.id.tv_job_describe)
	private TextView tv_job_describe;

	/**
	 * Kept as a field so the mail click listener can read the email long after the response
	 * handler has returned.
	 */
	private JobEntity jobEntity;
	private String id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_job_detail);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("职位详情");

		// The key matches the extra that JobListAct puts when a row is tapped.
		id = getIntent().getStringExtra("id");

		setRequestInit();
		getRecruitDetail();
	}

	/**
	 * Wraps the id in a map, encodes it through RequestParamsUtil into the single "params" form
	 * field, and sends it by POST without a progress dialog; the handler below turns the result
	 * into UI state.
	 */
	private void getRecruitDetail() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();

				Gson gson = new Gson();
				// optString gives "" when "data" is absent, and Gson returns null for empty input,
				// so the next check also covers a missing payload.
				jobEntity = gson.fromJson(resp.optString("data"),
						JobEntity.class);
				if (jobEntity == null) {
					return;
				}

				tv_job_name.setText(StringUtil.isEmpty(jobEntity.job_name) ? ""
						: jobEntity.job_name);
				tv_salary.setText(StringUtil.isEmpty(jobEntity.salary) ? ""
						: "[" + jobEntity.salary + "]");
				tv_company.setText(StringUtil.isEmpty(jobEntity.company) ? ""
						: jobEntity.company);
				// Empty city, work years, education and head count set their views to GONE, so
				// blank lines take no space.
				if (StringUtil.isEmpty(jobEntity.city)) {
					tv_city.setVisibility(View.GONE);
				} else {
					tv_city.setVisibility(View.VISIBLE);
					tv_city.setText(jobEntity.city);
				}
				if (StringUtil.isEmpty(jobEntity.work_years)) {
					tv_work_years.setVisibility(View.GONE);
				} else {
					tv_work_years.setVisibility(View.VISIBLE);
					tv_work_years.setText(jobEntity.work_years);
				}
				if (StringUtil.isEmpty(jobEntity.education)) {
					tv_education.setVisibility(View.GONE);
				} else {
					tv_education.setVisibility(View.VISIBLE);
					tv_education.setText(jobEntity.education);
				}
				if (StringUtil.isEmpty(jobEntity.number)) {
					tv_number.setVisibility(View.GONE);
				} else {
					tv_number.setVisibility(View.VISIBLE);
					// The head count gets a unit suffix, so a number of "3" shows as "3人".
					tv_number.setText(jobEntity.number + "人");
				}
				// A non-empty address is shown after a fixed label; an empty one clears the text
				// but keeps the view visible.
				tv_address
						.setText(StringUtil.isEmpty(jobEntity.address) ? ""
								: "详细地址:" + jobEntity.address);
				tv_job_describe
						.setText(StringUtil.isEmpty(jobEntity.job_describe) ? ""
								: jobEntity.job_describe);

				// Without an email, no right-hand button is set up here.
				if (jobEntity != null
						&& StringUtil.isNotEmpty(jobEntity.email)) {
					initRightOne(R.drawable.topbar_ico_mail,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 发送邮件
									JobDialog jobDialog = new JobDialog(
											JobDetailAct.this);
									jobDialog.show();
									// The email is read from the field at click time.
									jobDialog.setEmail(jobEntity.email);
								}
							});
				}

			}

			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				// The retry re-runs the whole request with the same id.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						getRecruitDetail();
					}
				});
			}

			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						getRecruitDetail();
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.GET_RECRUIT_DETAIL, params);
	}

	/**
	 * Nothing to wire here; the only listener is added once the detail has loaded.
	 */
	@Override
	protected void initEvent() {
	}

}
