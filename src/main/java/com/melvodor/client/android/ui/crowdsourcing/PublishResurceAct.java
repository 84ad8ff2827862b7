/*
 * Collects the first page of a crowdsourcing demand: category, name, budget, deadline, duration,
 * contact, description, an optional cropped icon and an SMS captcha for the contact phone. Every
 * click goes through onClick. Category, photo and crop results come back through onActivityResult,
 * which updates the id/name fields, tempUri, outUri and mUri. The next button checks the inputs in
 * a fixed order, verifies the captcha by a POST to VALIDATE_CAPTCHA and, on success, passes every
 * value as intent extras to PublishResurceSecondAct. A broadcast with action finish, which that
 * screen sends after a successful publish, closes this one.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CaptchaEvent;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CaptchaUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;
import com.melvodor.client.android.widget.ChooseImageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PublishResurceAct extends BaseAct implements
		View.OnClickListener {
	@ViewInject(id = R.id.tv_edit)
	private TextView tv_edit;
	@ViewInject(id = R.id.btn_next)
	private Button btn_next;
	@ViewInject(id = R.id.tv_select_type)
	private TextView tv_select_type;
	@ViewInject(id = R.id.et_price)
	private EditText et_price;
	@ViewInject(id = R.id.et_des)
	private EditText et_des;
	@ViewInject(id = R.id.iv_date)
	private ImageView iv_date;// 日历
	@ViewInject(id = R.id.et_number)
	private EditText et_number;
	@ViewInject(id = R.id.tv_end_time)
	private TextView tv_end_time;// 中标时间
	@ViewInject(id = R.id.tv_code)
	private TextView tv_code;// 验证码
	@ViewInject(id = R.id.ed_ref_project)
	private EditText ed_ref_project;
	@ViewInject(id = R.id.tv_select_icon)
	private TextView tv_select_icon;
	@ViewInject(id = R.id.et_need_time)
	private EditText et_need_time; // 需求时长
	@ViewInject(id = R.id.et_tel_name)
    private EditText et_tel_name; // 联系人
	@ViewInject(id = R.id.et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.et_detail_des)
	private EditText et_detail_des;
	@ViewInject(id = R.id.checkbox)
	private CheckBox checkbox;
	@ViewInject(id = R.id.checkbox2)
	private CheckBox checkbox2;
	@ViewInject(id = R.id.iv_icon)
	private ImageView iv_icon;	// 项目icon
	@ViewInject(id = R.id.code)
	TextView code;
	@ViewInject(id = R.id.tv_phone)
	TextView tv_phone;
	/**
	 * Target file for the crop started by cropImage; case 12 of onActivityResult reads the cropped
	 * image from it, so cropImage must have set it before the crop result arrives.
	 */
	private Uri outUri; // 裁剪输出的图片
	/**
	 * Directory from ViewHelper.getFileSavePath in which temporary camera and crop files are
	 * created; set in initData and used by the camera option and by cropImage.
	 */
	private String path_prefix;
	private CaptchaUtils captchaUtils;
	private String mUri;
	/**
	 * Category ids and names for three levels, first read from the launching intent and replaced
	 * when the picker returns with request code 10; shown together as name1-name2-name3 and
	 * forwarded unchanged.
	 */
	String id1;
	String id2;
	String id3;
	String name1;
	String name2;
	String name3;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Logged-in user read once when the activity is constructed; its mobile fills in the phone
	 * field and is used when that field is left empty.
	 */
	User user=App.getInstance().user;

	/**
	 * Closes this form when a broadcast with action finish arrives, so the form does not stay on
	 * the back stack after the demand is published.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("finish".equals(action)) {
				PublishResurceAct.this.finish();
			}
		}
	};

	@Override
	protected void initView() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish");// 广播的是什么类型的，类型是自己定义的，可以发送和接收这个类型。
		// Registered here and unregistered in onDestroy, so the receiver is bound only while this
		// activity exists.
		registerReceiver(mFinishReceiver, intentFilter);
		setContentView(R.layout.activity_publish_resource);
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_crowd_demand_description));
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tempUri names the file the camera writes to; it is saved because the activity can be
		// recreated while the camera app is in front, and case 13 of onActivityResult still needs
		// it afterwards.
		if (tempUri != null) {
			outState.putString("tempUriString", tempUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String tempUriString = savedInstanceState.getString("tempUriString");
		// Restores the camera target only when one was saved, leaving tempUri null otherwise.
		if (StringUtil.isNotEmpty(tempUriString)) {
			tempUri = Uri.parse(tempUriString);
		}
	}
	@Override
	protected void initData() {
		// Missing extras leave these fields null, and string concatenation then prints them as
		// null in the category label.
		id1=getIntent().getStringExtra("id1");
		id2=getIntent().getStringExtra("id2");
		id3=getIntent().getStringExtra("id3");

		name1=getIntent().getStringExtra("name1");
		name2=getIntent().getStringExtra("name2");
		name3=getIntent().getStringExtra("name3");
		LogUtil.e(TAG, code +"======1111====="+tv_phone);
		code.setText(getResources().getString(R.string.captcha)
				+ "\uff1a");
		tv_phone.setText(getResources().getString(R.string.makerstar_crowd_mobile)
				+ "\uff1a");
		tv_select_type.setText(name1 + "-" + name2 + "-" + name3);
		path_prefix = ViewHelper.getFileSavePath(PublishResurceAct.this);
		// The share option starts checked, so is_share is sent as 1 unless the user clears it.
		checkbox2.setChecked(true);
		et_phone.setText(user.getMobile());
		// CaptchaUtils is bound to tv_code, the button that requests a code, and is told of a sent
		// code through onEvent.
		captchaUtils = new CaptchaUtils(this, tv_code);
	}
	private DisplayImageOptions dio;
	@Override
	protected void initEvent() {
		tv_edit.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		iv_date.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_select_icon.setOnClickListener(this);

		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 金额最多保留两位小数
				String temp = s.toString();
				// Index of the first dot; -1 when there is none.
				int posDot = temp.indexOf(".");
				// No dot (-1) or a leading dot (0) leaves the text untouched, so ".123" is not
				// trimmed.
				if (posDot <= 0)
					return;
				// With more than two digits after the dot, the character right after the second
				// decimal is removed: "12.345" has its dot at 2, 6-2-1=3 > 2, so delete(5,6) gives
				// "12.34". Each edit calls this method again, so a longer pasted tail is trimmed
				// one character per call.
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}

			}
		});
	}

	/**
	 * Handles only RESULT_OK. Code 10 is the category picker started from tv_edit; codes 11 and 13
	 * lead into cropImage, and code 12 shows the cropped icon.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				id1=data.getStringExtra("id1");
				id2=data.getStringExtra("id2");
				id3=data.getStringExtra("id3");

				name1=data.getStringExtra("name1");
				name2=data.getStringExtra("name2");
				name3=data.getStringExtra("name3");
				tv_select_type.setText(name1 + "-" + name2 + "-" + name3);
				break;
			case 11:
				// A result without data has no image URI to crop, so it is only logged.
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					break;
				} else {
					Uri selectedImage = data.getData();
					cropImage(selectedImage);
					break;
				}
			case 13:
				// Crops the file prepared in fromCamera, which may have been restored from the
				// saved instance state.
				cropImage(tempUri);
				break;
			case 12:
				// Resolves the crop output in outUri to a local path, keeps it in mUri for the
				// next screen and displays it in iv_icon.
				mUri = WidgetHelper.getChooseImage(PublishResurceAct.this,
						outUri);
				String iconUrl = "file://" + mUri;
				imageLoader.displayImage(iconUrl, iv_icon, dio,
						new ImageListener());
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		// Rapid repeated taps are ignored, which stops double submissions and double dialogs.
		if (AppUtil.isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.tv_edit:
			Intent in = new Intent(PublishResurceAct.this ,PublishCategoryAct.class);
			startActivityForResult(in, 10);
			break;
		case R.id.tv_select_icon: // 选取项目图标
			ChooseImageDialog iconDialog = new ChooseImageDialog(
					PublishResurceAct.this,
					new ChooseImageDialog.ChooseImageListener() {
						@Override
						public void fromCamera() {
							// A fresh temp file is made for each capture and kept in tempUri so
							// the result handler can crop it.
							tempUri = ViewHelper.getImageTempUri(
									PublishResurceAct.this, path_prefix);
							WidgetHelper
									.startTakePhoto(PublishResurceAct.this, tempUri);
						}

						@Override
						public void fromGallery() {
							WidgetHelper
									.getImageFromGallery(PublishResurceAct.this);
						}
					});
			iconDialog.show();
			break;

		case R.id.btn_next: // 下一步
			// Checks stop at the first failure and leave the form as it is; each empty field shows
			// its own toast, while sensitive-word hits break here without one.
			if (TextUtils.isEmpty(tv_select_type.getText().toString())) {
				ToastUtil.show(this,
						R.string.makerstar_crowd_category_not_null);
				break;
			} else if (TextUtils.isEmpty(et_des.getText().toString())) {
				ToastUtil.show(this,
						R.string.makerstar_crowd_name_not_null);
				break;
			} else if (StringUtil.hasSensitiveword(this,
					et_des.getText().toString())) {
				break;
			} else if (TextUtils.isEmpty(et_detail_des.getText().toString())) {
				ToastUtil.show(
						this,
						R.string.makerstar_crowd_description_not_null);
				break;
			} else if (StringUtil.hasSensitiveword(this,
					et_detail_des.getText().toString())) {
				break;
			} else if (et_detail_des.getText().toString().length() < 50) {

			}
			String time = tv_end_time.getText().toString();
			if (TextUtils.isEmpty(time)) {
			}
			if (TextUtils.isEmpty(et_price.getText().toString())) {
				ToastUtil.show(this, R.string.makerstar_crowd_buget_not_null);
				break;
			} else if (TextUtils.isEmpty(et_need_time.getText().toString())) {
				ToastUtil.show(this, R.string.makerstar_crowd_work_not_null);
				break;
			} else {
				try{
					// Duration must parse as an integer from 1 to 999: "0" and "1000" are
					// rejected, and "abc" throws NumberFormatException, which shows the same limit
					// message.
					int need_time = Integer
							.parseInt(ViewHelper.getTextViewContent(et_need_time));
					if(need_time<1||need_time>999){
						ToastUtil.show(this, R.string.makerstar_crowd_work_limit);
						break;
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
					ToastUtil.show(this, R.string.makerstar_crowd_work_limit);
					break;
				}
			}
			if (TextUtils.isEmpty(et_tel_name.getText().toString())) {
				ToastUtil.show(this,
						R.string.makerstar_crowd_link_not_null);
				break;
			} else if (StringUtil.hasSensitiveword(this,
					et_tel_name.getText().toString())) {
				break;
			}
			if (TextUtils.isEmpty(et_number.getText().toString())) {
				ToastUtil.show(this, R.string.captcha_not_null);
				break;
			}
			// An empty phone field falls back to the account's mobile, and that number is checked
			// with the captcha and forwarded as the contact phone.
			String mobile=et_phone.getText().toString();
			if(TextUtils.isEmpty(mobile)){
				mobile=user.getMobile();
			}
			RequstData(mobile, et_number.getText().toString());
			break;

		case R.id.iv_date:
		case R.id.tv_end_time:
			CalendarDialog dialog = new CalendarDialog(PublishResurceAct.this,
					new CalendarDialog.OnDateSelectedListener() {
						@Override
						public void onDateSelected(String date) {
							tv_end_time.setText(date);
						}
					});
			dialog.show();
			break;
		case R.id.tv_code:
			// A captcha is requested for the number in the phone field; the account mobile is not
			// used here, so an empty field just shows the toast.
			final String mobile2 = et_phone.getText().toString();
			if (StringUtil.isEmpty(mobile2)) {
				ToastUtil.show(this, R.string.tel_not_null);
                user.getMobile();
                break;
			}
			AjaxParams params = new AjaxParams();
            Map<String,String> map =new HashMap<>();
            map.put("mobile",mobile2);
        	map.put("type","3");
            params.put("params",RequestParamsUtil.getHttpParams(map));

			captchaUtils.sendCaptcha(params);
			break;
		}
	}
	/**
	 * Posts the mobile and captcha, packed by RequestParamsUtil, to VALIDATE_CAPTCHA; the form
	 * values are read only inside the callback, after the server answers.
	 */
	private void RequstData(final String mobile, final String code) {
		AjaxParams params = new AjaxParams();
        Map<String,String> map =new HashMap<>();
        map.put("mobile",mobile);
        map.put("captcha",code);
        params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(PublishResurceAct.this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						Log.e(TAG,resp+"=======");
						String s = resp.optString("errorCode");
						// Only this errorCode moves on; any other code leaves the user on the form
						// with no message from this handler.
						if (s.equals("0000")) {
							Intent in = new Intent(PublishResurceAct.this , PublishResurceSecondAct.class);
							in.putExtra("phone", mobile); // 接单手机号码
							in.putExtra("id1",id1);
							in.putExtra("id2",id2);
							in.putExtra("id3",id3);
							in.putExtra("name1",name1);
							in.putExtra("name2",name2);
							in.putExtra("name3",name3);
							// Values are read from the views at callback time, so edits made while
							// the request was pending are the ones forwarded.
							in.putExtra("price", et_price.getText().toString()); // 悬赏金额
							in.putExtra("des", et_des.getText().toString());	// 需求名称
							in.putExtra("date", tv_end_time.getText().toString());	// 中标时间
							in.putExtra("ref_project", ed_ref_project.getText().toString());	// 关联项目
							in.putExtra("need_time", et_need_time.getText().toString());	// 需求时长
							in.putExtra("tel_name", et_tel_name.getText().toString());		// 联系人
							in.putExtra("detail_describe", et_detail_des.getText().toString());	// 需求描述
							// Checkbox states are sent as the strings "1" and "0"; the next screen
							// compares is_team with "1" to show the team row.
							in.putExtra("is_team",checkbox.isChecked() ? "1" : "0");
							in.putExtra("is_share",checkbox2.isChecked() ? "1" : "0");
							// Null when no icon was chosen; the next screen then uploads no icon
							// file.
							in.putExtra("outUri",mUri);
							startActivity(in);
						}
					}
				}).configMethod(CommonHttp.Method.POST).sendRequest(
						Constant.VALIDATE_CAPTCHA, //验证手机验证码
						params);
	}

	/**
	 * Runs when a CaptchaEvent is delivered and tells captchaUtils that the code was sent.
	 */
	public void onEvent(CaptchaEvent event) {
		captchaUtils.sentSuccess();
	}

	/**
	 * Every crop writes to a new temp file under path_prefix with a 2:1 aspect, and outUri is
	 * overwritten before the crop starts.
	 */
	private void cropImage(Uri inUri) {
		outUri = ViewHelper.getImageTempUri(PublishResurceAct.this, path_prefix);
		WidgetHelper
				.cropImageUri(PublishResurceAct.this, inUri, 2, 1, outUri);
	}

	/**
	 * Camera output target; set in fromCamera, saved and restored across recreation, and read by
	 * case 13.
	 */
	private Uri tempUri;
}
