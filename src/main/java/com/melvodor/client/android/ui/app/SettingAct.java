/*
 * Runs the settings screen: it hides account-only rows for guests, makes contact texts selectable
 * and lists the bound third-party accounts as icons. Each row click first passes a fast-click
 * guard, and rows that need an account send guests to LoginAct instead. The bound-account list
 * loads once on start through the BindStatus task and again on each UpdateEvent, and each load
 * rebuilds the icon row. Logout is confirmed in a dialog and then carried out from mhander.
 */
package com.melvodor.client.android.ui.app;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.BindOpenUserAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.user.ModifyPwdAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.UpdateManager;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.OpenDoorDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SettingAct extends BaseAct implements View.OnClickListener {
	private UpdateManager updateManager;
	@ViewInject(id = R.id.tv_contact_us)
	private TextView tv_contact_us;
	@ViewInject(id = R.id.iv_version_new)
	private ImageView iv_version_new;
	@ViewInject(id = R.id.btn_logout)
	private ViewGroup btn_logout;
	@ViewInject(id = R.id.tv_wxopen_1)
	private TextView tv_wxopen_1;
	@ViewInject(id = R.id.tv_wxopen_2)
	private TextView tv_wxopen_2;
	@ViewInject(id = R.id.tv_qq_number)
	private TextView tv_qq_number;
	@ViewInject(id = R.id.ll_platform_root)
	private ViewGroup ll_platform_root;
	
	public static final String SHARE_URL = "/member/memberAccount/shareUrl";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initData() {
		updateManager = new UpdateManager(this);

		// Guests get no logout button, and the tr_set_door and v_set_door views are hidden as
		// well.
		if (!LoginAction.isLogin(this)) {
			btn_logout.setVisibility(View.GONE);
			findViewById(R.id.tr_set_door).setVisibility(View.GONE);
			findViewById(R.id.v_set_door).setVisibility(View.GONE);
		}

		// setTextIsSelectable exists from API 11, so older devices skip it and these texts stay
		// unselectable.
		if (AppUtil.getAPILevel(this) >= 11) {
			tv_wxopen_1.setTextIsSelectable(true);
			tv_wxopen_2.setTextIsSelectable(true);
			tv_qq_number.setTextIsSelectable(true);
		}
		

		
		// Starts the first bind-status load; BindStatus only calls getBindStatus from its
		// background method and has no result step.
		new BindStatus().execute();
	}
	
	class BindStatus extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			getBindStatus();
			return null;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	protected void initEvent() {
		initTextTitle(getResources().getString(R.string.setting));
		initLeftIv();

		findViewById(R.id.tr_modify_pwd).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.tr_about).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.ll_contact_us).setOnClickListener(this);
		findViewById(R.id.ll_check_update).setOnClickListener(this);
		findViewById(R.id.tr_set_door).setOnClickListener(this);	
		findViewById(R.id.tr_bind_user).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case checks AppUtil.isFastClick first, so a second tap in quick succession does
		// nothing.
		switch (v.getId()) {
		case R.id.tr_set_door:
			if (!AppUtil.isFastClick()) {
				OpenDoorDialog open = new OpenDoorDialog(this);
				open.show();
			}
			break;
		case R.id.tr_bind_user:
			if (!AppUtil.isFastClick()) {
				if (LoginAction.isLogin(this)) {
					startActivity(BindOpenUserAct.class);
				} else {
					startActivity(LoginAct.class);
				}
				
			}
			break;
		case R.id.tr_modify_pwd:
			if (!AppUtil.isFastClick()) {
				if (LoginAction.isLogin(this)) {
					startActivity(ModifyPwdAct.class);
				} else {
					startActivity(LoginAct.class);
				}
			}
			break;
		case R.id.tr_about:
			if (!AppUtil.isFastClick()) {
				startActivity(AboutAct.class);
			}
			break;

		case R.id.feedback:
			if (!AppUtil.isFastClick()) {
				if (LoginAction.isLogin(this)) {
					startActivity(FeedBackAct.class);
				} else {
					startActivity(LoginAct.class);
				}
			}
			break;
		case R.id.ll_contact_us:
			if (!AppUtil.isFastClick()) {
				// Contact and update taps append an entry such as "contact|<time>," to the shared
				// App.stringBuffer before acting.
				App.stringBuffer.append("contact|"
						+ ViewHelper.getCurrentTime() + ",");
				ViewHelper.toDialView(this,
						ViewHelper.getTextViewContent(tv_contact_us));
			}
			break;
		case R.id.ll_check_update:
			if (!AppUtil.isFastClick()) {
				App.stringBuffer.append("update|"
						+ ViewHelper.getCurrentTime() + ",");
				// App.IS_UPDATE is set before doUpdate runs; when there is no new version only a
				// toast appears.
				if (updateManager.hasNewVersion()) {
					App.IS_UPDATE = true;
					updateManager.doUpdate();
				} else {
					ToastUtil.show(this, R.string.makerstar_version_new);
				}
			}
			break;
		case R.id.btn_logout:
			if (!AppUtil.isFastClick()) {
				// Logout runs only from onConfirm; cancelling closes the dialog with no change.
				ConfirmDialog dialog = new ConfirmDialog(this,
						new ConfirmDialog.OnConfirmEvent() {
							@Override
							public void onConfirm() {
								logout();
							}

							@Override
							public void onCancel() {
							}
						});
				dialog.show();
				dialog.setContentText(getResources().getString(
						R.string.makerstar_setting_logout));
			}
			break;
		}
	}
	
	/**
	 * Any message triggers the logout, since msg.what is not read: the chat client logs out,
	 * RESULT_OK goes to the caller, the activity finishes and then LoginAction.logout runs.
	 */
	Handler mhander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EMClient.getInstance().logout(true);
			setResult(RESULT_OK);
			finish();
			LoginAction.logout(SettingAct.this);
		}
		
	};

	/**
	 * Reloads the bound-account icons whenever an UpdateEvent is delivered here.
	 */
	public void onEvent(EventNotify.UpdateEvent e){
		getBindStatus();
	}
	/**
	 * 退出登录
	 */
	private void logout(){
		// Posting rather than calling directly runs the logout from the main thread's queue once
		// the current dialog callback has returned.
		mhander.sendEmptyMessage(0);
	}
	
	
	private void getBindStatus() {
		Map<String, Object> map = new HashMap<String, Object>();
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The data member is read as a JSON array of BindOpenUserAct.Entity; a null result
				// only logs a warning and leaves the icon row as it was.
				Type listType = new TypeToken<List<BindOpenUserAct.Entity>>() {}.getType();
				List<BindOpenUserAct.Entity> list = new Gson().fromJson(resp.optString("data"), listType);
				if (list == null) {
					LogUtil.w(TAG, "list is null");
				} else {
					LayoutInflater inflater = LayoutInflater.from(SettingAct.this);

					// Old icons are removed first so repeated loads, such as one after an
					// UpdateEvent, do not stack duplicates.
					ll_platform_root.removeAllViews();

					for (int i = 0; i < list.size(); i ++) {
						// The inflated root is cast straight to ImageView, so open_platform_item
						// must have an ImageView root; attachToRoot is false so that addView adds
						// it exactly once.
						View view = inflater.inflate(R.layout.open_platform_item, ll_platform_root, false);
						ImageView iv = (ImageView) view;
						ll_platform_root.addView(iv);
						iv.setImageResource(list.get(i).getResId());
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.BIND_OPEN_LIST, params);
	}
}
