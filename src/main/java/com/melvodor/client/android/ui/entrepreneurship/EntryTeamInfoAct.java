/*
 * Drives the first page of a sign-up form: it loads an existing application by apply_id, lets the
 * user edit six contact and company fields and attach one ID-card image and one business-licence
 * image, then posts them and opens SignUpSecondAct. getDetail fills signUpDetailEntity, and the
 * edit, image and submit paths then read and write that entity. Each image grid has two lists: one
 * for display and one holding only the local paths newly chosen for upload. The chooser sets
 * clickId and tempUri, which onActivityResult later reads. Form state is cached through SignUpUtil
 * when the page is destroyed, unless a SubmitEvent has arrived.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.SignUpDetailEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.SignUpUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.melvodor.client.android.widget.ImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 报名入口页面.
 */

public class EntryTeamInfoAct extends BaseAct implements View.OnClickListener{

	@ViewInject(id = R.id.btn_next)
	private Button btn_next;

	@ViewInject(id = R.id.et_team_name)
	private EditText et_team_name;

	@ViewInject(id = R.id.et_team_phone)
	private EditText et_team_phone;

	@ViewInject(id = R.id.et_team_email)
	private EditText et_team_email;

	@ViewInject(id = R.id.et_company_name)
	private EditText et_company_name;

	@ViewInject(id = R.id.et_organization_code)
	private EditText et_organization_code;

	@ViewInject(id = R.id.et_company_email)
	private EditText et_company_email;

	@ViewInject(id = R.id.member_arrow)
	private ImageView member_arrow;

	@ViewInject(id = R.id.pccard_image_root)
	private GridView pccard_image_root;

	@ViewInject(id = R.id.cefcate_image_root)
	private GridView cefcate_image_root;

	private List<String> mList1;
	private ImageGridAdapter mAdapter1;

	/**
	 * Display list for the business-licence grid, with the same entry forms as mList1.
	 */
	private List<String> mList2;
	private ImageGridAdapter mAdapter2;

	public static boolean flag = true;

	/**
	 * URI of the camera output file, created in fromCamera and read back for request code 13; it
	 * survives recreation through the saved-state bundle.
	 */
	private Uri tempUri;

	/**
	 * Stays null until getDetail succeeds, so submit, saveData and onDestroy do nothing before
	 * then.
	 */
	private SignUpDetailEntity signUpDetailEntity;

	/**
	 * Local file paths to send as identity_card_img; it holds at most one path and is emptied
	 * whenever a server image is shown, so an image that is already uploaded is not sent again.
	 */
	private List<String> uploadFileList1;

	private List<String> uploadFileList2;

	private String apply_id;

	private String activity_id;

	/**
	 * Caches the form entity per activity_id between visits; getDetail falls back to it when the
	 * server has no applyInfo.
	 */
	private SignUpUtil signUpUtil;

	/**
	 * Set once the later pages have cached the final entity, so this page no longer saves its copy.
	 */
	private boolean submitted;

	private String path_prefix;

	/**
	 * Records which grid opened the chooser, because the activity result does not say which grid
	 * the image is for; addImg treats anything other than the ID-card grid as the licence grid.
	 */
	private int clickId;
	/**
	 * 跳转到第二页携带的参数
	 */
	private String entered_money;
	private String to_email;
	private String url_honesty;
	private String url_invesright;
	private String match_addshow_url;
	private String url_honesty_and_invesright;


	@Override
	protected void initView() {
		setContentView(R.layout.activity_entry_team_info);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("基本信息");
		setRequestInit();
		// setData must run after the views are injected, because it attaches adapters to both
		// GridViews.
		setData();
	}

	/**
	 * Reads the intent extras, builds both grids with only the placeholder entry, then starts the
	 * detail request that fills in the real values.
	 */
	private void setData() {
		apply_id = getIntent().getStringExtra("apply_id"); // 报名ID
		activity_id = getIntent().getStringExtra("activity_id"); // 赛事ID
		signUpUtil = new SignUpUtil(this, activity_id);
		path_prefix = ViewHelper.getFileSavePath(this);

		entered_money = getIntent().getStringExtra("entered_money");
		to_email = getIntent().getStringExtra("to_email");
		url_honesty = getIntent().getStringExtra("url_honesty");
		url_invesright = getIntent().getStringExtra("url_invesright");
		match_addshow_url = getIntent().getStringExtra("match_addshow_url");
		url_honesty_and_invesright = getIntent().getStringExtra("url_honesty_and_invesright");

		// "drawable://..." entry is the add-image placeholder tile
		mList1 = new ArrayList<>();
		mList1.add("drawable://2130837829");
		mAdapter1 = new ImageGridAdapter(this, R.layout.image_grid_item, mList1, 1);
		pccard_image_root.setAdapter(mAdapter1);
		uploadFileList1 = new ArrayList<>();

		mList2 = new ArrayList<>();
		mList2.add("drawable://2130837829");
		mAdapter2 = new ImageGridAdapter(this, R.layout.image_grid_item, mList2, 2);
		cefcate_image_root.setAdapter(mAdapter2);
		uploadFileList2 = new ArrayList<>();

		// The form stays at its defaults until this asynchronous request returns and calls
		// initParams.
		getDetail();
	}

	/**
	 * Each grid ends up with exactly one entry: the server image path when the entity has one,
	 * otherwise the placeholder.
	 */
	private void initParams(SignUpDetailEntity signUpDetailEntity) {
		if (signUpDetailEntity != null) {
			if (StringUtil.isNotEmpty(signUpDetailEntity.getIdentity_card_img())) {
				mList1.remove("drawable://2130837829");
				mList1.clear();
				mList1.add(signUpDetailEntity.getIdentity_card_img());
				// Clearing the upload list means an image loaded from the server is shown but not
				// uploaded again on submit.
				uploadFileList1.clear();
				mAdapter1.notifyDataSetChanged();
			} else {
				mList1.clear();
				mList1.add("drawable://2130837829");
				uploadFileList1.clear();
				mAdapter1.notifyDataSetChanged();
			}

			if (StringUtil.isNotEmpty(signUpDetailEntity.getBusiness_license_img())) {
				mList2.remove("drawable://2130837829");
				mList2.clear();
				mList2.add(signUpDetailEntity.getBusiness_license_img());
				uploadFileList2.clear();
				mAdapter2.notifyDataSetChanged();
			} else {
				mList2.clear();
				mList2.add("drawable://2130837829");
				uploadFileList2.clear();
				mAdapter2.notifyDataSetChanged();
			}

			LogUtil.e(TAG,"联系人============"+signUpDetailEntity.getEntered_linkman());
			// Text fields are overwritten even with null values, so cached or empty fields replace
			// whatever was typed before the load finished.
			et_team_name.setText(signUpDetailEntity.getEntered_linkman());
			et_team_phone.setText(signUpDetailEntity.getEntered_tel());
			et_team_email.setText(signUpDetailEntity.getEntered_email());
			et_company_name.setText(signUpDetailEntity.getCompany_name());
			et_organization_code.setText(signUpDetailEntity.getOrganization_code());
			et_company_email.setText(signUpDetailEntity.getCompany_email());
		}
	}

	@Override
	protected void initEvent() {
		btn_next.setOnClickListener(this);

		// isFastClick filters repeated taps; the placeholder opens the chooser, and any other
		// entry opens a full-size preview.
		pccard_image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppUtil.isFastClick()) {
					String imageUrl = mList1.get(position);
					LogUtil.e(TAG, "imageUrl======" + imageUrl);
					if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
						clickId = R.id.pccard_image_root;
						showChooseDialog();
					} else {
						// Entries containing /Android/data/ are passed as they are; all others are
						// treated as relative server paths and prefixed with Config.IMG_URL_PRE.
						if (imageUrl.contains("/Android/data/")) {
							new ImageDialog(EntryTeamInfoAct.this, imageUrl, R.drawable.shape_image_def).show();
						} else {
							new ImageDialog(EntryTeamInfoAct.this, Config.IMG_URL_PRE +
									imageUrl, R.drawable.shape_image_def).show();
						}
					}
				}
			}
		});

		cefcate_image_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppUtil.isFastClick()) {
					String imageUrl = mList2.get(position);
					if (TextUtils.equals(imageUrl, "drawable://2130837829")) {
						clickId = R.id.cefcate_image_root;
						showChooseDialog();
					} else {
						if (imageUrl.contains("/Android/data/")) {
							new ImageDialog(EntryTeamInfoAct.this, imageUrl, R.drawable.shape_image_def).show();
						} else {
							new ImageDialog(EntryTeamInfoAct.this, Config.IMG_URL_PRE +
									imageUrl, R.drawable.shape_image_def).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Copies the trimmed text of all six fields into the entity and caches it. Image paths are not
	 * read here because addImg and deleteImage already write them into the entity.
	 */
	private void saveData() {
		if (signUpDetailEntity != null) {
			// activity_id comes from the launching intent, so the entity always carries the
			// current event's id, whatever the server returned.
			signUpDetailEntity.setActivity_id(activity_id);

			String team_name = et_team_name.getText().toString().trim();
			signUpDetailEntity.setEntered_linkman(team_name);
			String team_phone = et_team_phone.getText().toString().trim();
			signUpDetailEntity.setEntered_tel(team_phone);
			String team_email = et_team_email.getText().toString().trim();
			signUpDetailEntity.setEntered_email(team_email);
			String company_name = et_company_name.getText().toString().trim();
			signUpDetailEntity.setCompany_name(company_name);
			String organization_code = et_organization_code.getText().toString().trim();
			signUpDetailEntity.setOrganization_code(organization_code);
			String company_email = et_company_email.getText().toString().trim();
			signUpDetailEntity.setCompany_email(company_email);
			signUpUtil.setData(signUpDetailEntity);
		}
	}

	/**
	 * Keeps unsent edits by caching the form when the page closes, but only if a SubmitEvent has
	 * not already cached the later pages' version.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!submitted && signUpDetailEntity != null) {
			saveData();
			signUpUtil.setData(signUpDetailEntity);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera capture that outlives the activity would return with tempUri null
		// and the photo path would be lost.
		if (tempUri != null) {
			outState.putString("tempUriString", tempUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String tempUriString = savedInstanceState.getString("tempUriString");
		if (StringUtil.isNotEmpty(tempUriString)) {
			tempUri = Uri.parse(tempUriString);
		}
	}

	/**
	 * Results other than RESULT_OK are ignored, as are request codes other than 11 and 13.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e(TAG, requestCode + "===========" + resultCode);
		if (resultCode == RESULT_OK) {
			String path;
			switch (requestCode) {
				case 11:
					// Code 11 reads the image from the result Intent's data URI, so a missing
					// Intent ends handling.
					if (data == null) {
						LogUtil.i(TAG, "data is null");
						return;
					}
					path = WidgetHelper.getChooseImage(this, data.getData(), true);
					LogUtil.e(TAG, "pic===========" + path);
					addImg(path);
					break;
				case 13:
					// Code 13 ignores the Intent and reads the file at tempUri, which only
					// fromCamera or restored state sets.
					path = WidgetHelper.getChooseImage(this, tempUri, true);
					addImg(path);
					break;
			}
		}
	}

	private void addImg(String path) {
		if(clickId==R.id.pccard_image_root) {
			mList1.remove("drawable://2130837829");
			mList1.clear();
			mList1.add("file://" + path);
			if (mList1.size() < 1) {
				mList1.add("drawable://2130837829");
			}
			// The ID-card branch replaces the whole list, so the grid shows only the new picture.
			signUpDetailEntity.setIdentity_card_img(path);
			mAdapter1.notifyDataSetChanged();
			// The upload list is reset to this single path, so a submit sends only the most
			// recently chosen image.
			uploadFileList1.clear();
			uploadFileList1.add(path);
			LogUtil.e(TAG, uploadFileList1.size() + "========uploadFileList1======str====" + path);
		}else{
			// The licence branch removes the placeholder and appends the new entry instead of
			// clearing the list.
			mList2.remove("drawable://2130837829");
			mList2.add("file://" + path);
			if (mList2.size() < 1) {
				mList2.add("drawable://2130837829");
			}
			signUpDetailEntity.setBusiness_license_img(path);
			mAdapter2.notifyDataSetChanged();
			uploadFileList2.clear();
			uploadFileList2.add(path);
			LogUtil.e(TAG, uploadFileList2.size() + "========uploadFileList2======str====" + path);
		}
	}

	/**
	 * An index of 1 clears the ID-card upload and entity path; any other index clears the licence.
	 * Clearing the entity path makes the submit check ask for that image again.
	 */
	public void deleteImage(String s,int index) {
		if(index == 1){
			uploadFileList1.clear();
			signUpDetailEntity.setIdentity_card_img(null);
		}else{
			uploadFileList2.clear();
			signUpDetailEntity.setBusiness_license_img(null);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	/**
	 * Checks run in a fixed order, and the first one that fails shows its toast and stops: company
	 * name, licence image, founder name, phone, email, then ID-card image.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				if (!AppUtil.isFastClick()) {
					if (signUpDetailEntity != null) {
						String company_name = et_company_name.getText().toString().trim();
						if (StringUtil.isEmpty(company_name)) {
							ToastUtil.show(this, "请填写公司名称");
							return;
						}else{
							// Length is counted after trimming: "AB" passes, while "A" or a
							// 31-character name is rejected.
							if(company_name.length()<2||company_name.length()>30){
								ToastUtil.show(this, "公司名称字数为2-30字");
								return;
							}
						}
						// Both image checks read the entity path rather than the upload lists, so
						// an image already stored on the server satisfies them.
						if (TextUtils.isEmpty(signUpDetailEntity.getBusiness_license_img())) {
							ToastUtil.show(this, "请上传营业执照");
							return;
						}
						String team_name = et_team_name.getText().toString().trim();
						if (StringUtil.isEmpty(team_name)) {
							ToastUtil.show(this, "请填写项目创始人姓名");
							return;
						}
						String team_phone = et_team_phone.getText().toString().trim();
						if (StringUtil.isEmpty(team_phone)) {
							ToastUtil.show(this, "请填写项目创始人手机号");
							return;
						}else{
							if(!ViewHelper.isMobileNO(team_phone)){
								ToastUtil.show(this, "项目创始人电话格式不正确");
								return;
							}
						}
						String team_email = et_team_email.getText().toString().trim();
						if (StringUtil.isEmpty(team_email)) {
							ToastUtil.show(this, "请填写项目创始人邮箱");
							return;
						}else{
							if(!ViewHelper.isEmail(team_email)){
								ToastUtil.show(this, "项目创始人邮箱格式不正确");
								return;
							}
						}
						if (TextUtils.isEmpty(signUpDetailEntity.getIdentity_card_img())) {
							ToastUtil.show(this, "请上传身份证");
							return;
						}
						// saveData must come before doSubmit, because doSubmit reads the text
						// values from the entity, not from the EditTexts.
						saveData();
						doSubmit();
						flag = true;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Both chooser paths start an activity whose result returns through onActivityResult. clickId
	 * must already be set by the grid listener.
	 */
	private void showChooseDialog() {
		ChooseImageDialog dialog = new ChooseImageDialog(this, new ChooseImageDialog.ChooseImageListener() {
					@Override
					public void fromGallery() {
						WidgetHelper.getImageFromGallery(EntryTeamInfoAct.this);
					}
					@Override
					public void fromCamera() {
						// The temp URI is created before launching the capture so the result
						// handler knows where the photo was written.
						tempUri = ViewHelper.getImageTempUri(EntryTeamInfoAct.this, path_prefix);
						WidgetHelper.startTakePhoto(EntryTeamInfoAct.this, tempUri);
					}
				}
				);
		dialog.show();
	}

	/**
	 * Handles a SubmitEvent by caching the entity sent from a later page, marking the flow as
	 * submitted so onDestroy does not overwrite that cache, and closing this page.
	 */
	public void onEvent(EventNotify.SubmitEvent e) {
		signUpUtil.setData(e.msignUpDetailEntity);
		submitted = true;
		LogUtil.e(TAG, signUpUtil.getData() + "======onEvent========" + e.msignUpDetailEntity.getProject_name());
		finish();
	}

	/**
	 * Posts apply_id to APPLY_DETAIL. On a business or connection failure, the retry listener
	 * simply calls this method again.
	 */
	private void getDetail() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("apply_id", apply_id); // 报名ID
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						getDetail();
					}
				});
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						getDetail();
					}
				});
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				// The response is read as data.applyInfo, a JSON string that Gson maps onto
				// SignUpDetailEntity.
				JSONObject obj = resp.optJSONObject("data");
				LogUtil.e(TAG, resp.optString("data") + "=====11111111111=========" + obj.optString("applyInfo"));
				signUpDetailEntity = new Gson().fromJson(obj.optString("applyInfo"), SignUpDetailEntity.class);
				if (signUpDetailEntity != null) {
					initParams(signUpDetailEntity);
				} else {
					// When the server has no applyInfo (optString yields an empty string, which
					// Gson parses to null), the locally cached entity is used, or a new empty one.
					signUpDetailEntity = signUpUtil.getData();
					if (signUpDetailEntity == null) {
						signUpDetailEntity = new SignUpDetailEntity();
					}
					initParams(signUpDetailEntity);
				}
			}
		}).configMethod(CommonHttp.Method.POST)
				.showDialog(true)
				.sendRequest(Constant.APPLY_DETAIL, params);
	}

	/**
	 * Sends the six text fields as one encoded "params" value and the two images as separate
	 * stream parts built from the upload lists, which may be empty.
	 */
	private void doSubmit() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("apply_id", apply_id); // 报名ID
		map.put("activity_id", signUpDetailEntity.getActivity_id()); // 赛事ID
		map.put("company_name", signUpDetailEntity.getCompany_name());
		map.put("company_email", signUpDetailEntity.getCompany_email());
		map.put("organization_code", signUpDetailEntity.getOrganization_code());
		map.put("entered_linkman", signUpDetailEntity.getEntered_linkman());
		map.put("entered_tel", signUpDetailEntity.getEntered_tel());
		map.put("entered_email", signUpDetailEntity.getEntered_email());

		// An empty upload list still adds the image key, so the request always carries both image
		// parts.
		if (!uploadFileList1.isEmpty()) {
			params.put("identity_card_img", WidgetHelper.mergeStream(this, uploadFileList1));
		} else {
			uploadFileList1.clear();
			params.put("identity_card_img", WidgetHelper.mergeStream(this, uploadFileList1));
		}

		if (!uploadFileList2.isEmpty()) {
			params.put("business_license_img", WidgetHelper.mergeStream(this, uploadFileList2));
		} else {
			uploadFileList2.clear();
			params.put("business_license_img", WidgetHelper.mergeStream(this, uploadFileList2));
		}

		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(EntryTeamInfoAct.this, "保存成功");
				JSONObject obj = resp.optJSONObject("data");
				if (obj != null) {
					Intent intent = new Intent(EntryTeamInfoAct.this, SignUpSecondAct.class);
					// A new application has no apply_id yet, so the id returned in the response is
					// kept and passed on to the next page.
					if (TextUtils.isEmpty(apply_id)) {
						apply_id = obj.optString("apply_id");
					}
					intent.putExtra("apply_id", apply_id);
					intent.putExtra("activity_id", activity_id);
					intent.putExtra("signUpDetailEntity", signUpDetailEntity);

					intent.putExtra("entered_money", entered_money);
					intent.putExtra("to_email", to_email);
					intent.putExtra("url_honesty", url_honesty);
					intent.putExtra("url_invesright", url_invesright);
					intent.putExtra("match_addshow_url", match_addshow_url);
					intent.putExtra("url_honesty_and_invesright", url_honesty_and_invesright);

					// The casts hold because setData created both upload lists as ArrayList.
					intent.putStringArrayListExtra("pcardList", (ArrayList<String>) uploadFileList1);

					intent.putStringArrayListExtra("license_List", (ArrayList<String>) uploadFileList2);
					// Request code 3 starts the second page for a result. onActivityResult only
					// handles codes 11 and 13, so that result is not processed here.
					startActivityForResult(intent, 3);
				}
			}
		}).configMethod(CommonHttp.Method.POST)
				.showDialog(true)
				.sendRequest(Constant.APPLY, params);
	}


}
