/*
 * Second step of a password reset: the user enters the new password twice, and it is sent together
 * with the login name passed in the intent. On a business success the activity returns RESULT_OK
 * and finishes, which the calling screen can use to close itself too.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FindPwd2Act extends BaseAct implements View.OnClickListener{
	
	@ViewInject(id=R.id.et_new_pwd)
	private EditText et_new_pwd;
	@ViewInject(id=R.id.et_new_pwd2)
	private EditText et_new_pwd2;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_find_pwd_2);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		// The title comes from the protected getCustomTitle, so a subclass can change it without
		// touching initEvent.
		initTextTitle(getCustomTitle());
		initLeftIv();
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			if(!AppUtil.isFastClick()){
				doReset();
			}
			break;
		default:
			break;
		}
	}
	private void doReset(){
		String newP = ViewHelper.getTextViewContent(et_new_pwd);
		String newP2 = ViewHelper.getTextViewContent(et_new_pwd2);
		
		// Checks run in a fixed order and only the first failure is reported. For example, "abc12"
		// typed twice gives the invalid-password message, while "abcdef" and "abcdeg" pass the
		// length check and give the mismatch message.
		if(StringUtil.isEmpty(newP)){
			ToastUtil.show(this, R.string.pwd_not_null);
		}else if(StringUtil.isEmpty(newP2)){
			ToastUtil.show(this, "请再次输入密码");
		}else if(newP.length()<6 || newP2.length()<6){
			ToastUtil.show(this, R.string.pwd_invalid);
		}else if(!TextUtils.equals(newP, newP2)){
			ToastUtil.show(this, R.string.pwd_not_equal);
		}else{
			// loginName is read at submit time from the "loginName" extra set by the screen that
			// launched this one.
			String loginName = getIntent().getStringExtra("loginName");
			AjaxParams params = HttpParamsBuilder.begin()
					.add("loginName", loginName)
					.add("newPwd", newP)
					.end();
			new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){

				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					ToastUtil.show(FindPwd2Act.this, "密码重置成功");
					// RESULT_OK is set before finish so the launching activity's onActivityResult
					// sees the success.
					FindPwd2Act.this.setResult(RESULT_OK);
					FindPwd2Act.this.finish();
				}
				
			}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REQ_RESET_PWD_2, params);
		}
	}
	
	protected String getCustomTitle(){
		return "重置密码";
	}
	
	
}
