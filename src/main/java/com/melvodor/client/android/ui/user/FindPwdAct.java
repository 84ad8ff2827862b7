/*
 * Password recovery by phone number. It reuses the registration layout and relabels its texts and
 * button. The captcha button checks the phone and asks CaptchaUtils to send a code. A later
 * CaptchaEvent shows a notice and tells CaptchaUtils the code was sent. The reset button checks
 * the phone, captcha and new password, then posts them in one request and, on success, finishes
 * with RESULT_OK. doCheck holds a two-step path that verifies the captcha first and opens
 * FindPwd2Act for request code 1; onActivityResult passes that screen's success back to this
 * screen's caller.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CaptchaEvent;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CaptchaUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.InfoDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FindPwdAct extends BaseAct implements View.OnClickListener{
	
	@ViewInject(id=R.id.et_username)
	private EditText et_username; 
	@ViewInject(id=R.id.et_captcha)
	private EditText et_captcha;
	@ViewInject(id=R.id.et_password)
	private EditText et_password;
	@ViewInject(id=R.id.btn_get_captcha)
    private Button btn_get_captcha;
	@ViewInject(id=R.id.iv_pwd_visible)
    private ImageView iv_pwd_visible;
	@ViewInject(id=R.id.btn_register)
    private Button btn_register;
	@ViewInject(id=R.id.tv_bind_label)
    TextView tv_bind_label;
	@ViewInject(id=R.id.tv_bind_label1)
    TextView tv_bind_label1;
	private CaptchaUtils captchaUtils;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initData() {
		tv_bind_label.setText("忘记密码？");
		tv_bind_label1.setText("请输入您的电话号码以找回密码");
		// CaptchaUtils is bound to the captcha button here; the same instance is used by
		// sendCaptcha2, sentSuccess and getCaptchaKey, so it must exist before any click.
		captchaUtils = new CaptchaUtils(this,btn_get_captcha);
		btn_register.setText("重置密码");
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.close).setOnClickListener(this);
		btn_get_captcha.setOnClickListener(this);
	    iv_pwd_visible.setOnClickListener(this);
	    btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.close:
            onBackPressed();
            break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_get_captcha:
			if(!AppUtil.isFastClick()){
				String username = ViewHelper.getTextViewContent(et_username);
			    // checkUsername shows its own toast on failure, so a false result needs no extra
			    // message here.
			    if(checkUsername(username)){
			    	AjaxParams ajaxParams = new AjaxParams();
			    	Map<String,String> map = new HashMap<>();
			    	map.put("phone",username);
			    	// The captcha request wraps a String map with RequestParamsUtil.getHttpParams
			    	// under the "params" key, while the reset request uses getHttpParamsV2 with an
			    	// Object map.
			    	ajaxParams.put("params", RequestParamsUtil.getHttpParams(map));
			        captchaUtils.sendCaptcha2(ajaxParams);
			    }
			}
			break;
		case R.id.iv_pwd_visible:
			// The icon's selected state is the single source of truth for visibility: it is
			// toggled first, then passed to LoginAction.setPasswordVisible.
			iv_pwd_visible.setSelected(!iv_pwd_visible.isSelected());
		    LoginAction.setPasswordVisible(et_password, iv_pwd_visible.isSelected());
		    break;
		case R.id.btn_register:
            if (!AppUtil.isFastClick()) {
                resetPassword();
            }
            break;
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword(){
		String username = ViewHelper.getTextViewContent(et_username);
        String captcha = ViewHelper.getTextViewContent(et_captcha);
        String pwd =ViewHelper.getTextViewContent2(et_password);
        
        // Only the first failing check is reported. isPassword and the length-under-6 check share
        // the same invalid-password message, so a five-character password that isPassword accepts
        // is still rejected by the length check.
        if (StringUtil.isEmpty(username)) {
            ToastUtil.show(this, R.string.tel_not_null);
        } else if (StringUtil.isEmpty(captcha)) {
            ToastUtil.show(this, R.string.captcha_not_null);
        } else if (StringUtil.isEmpty(pwd)) {
            ToastUtil.show(this, R.string.pwd_not_null);
        }else if(!ViewHelper.isPassword(pwd)){
        	ToastUtil.show(this, R.string.pwd_invalid);
        }else if (pwd.length() < 6) {
            ToastUtil.show(this, R.string.pwd_invalid);
        }else{
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("phone",username);
        	map.put("password", pwd);
        	map.put("captcha", captcha);
        	AjaxParams params = new AjaxParams();
        	// Phone, password and captcha go in a single "params" value built by getHttpParamsV2,
        	// and the request goes as a POST to FIND_PWD_FJ.
        	params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        	new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					ToastUtil.show(FindPwdAct.this,R.string.makerstar_register_reset_password);
					// RESULT_OK is set before finish so the caller learns the reset succeeded.
					FindPwdAct.this.setResult(RESULT_OK);
			        FindPwdAct.this.finish();
				}
			}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FIND_PWD_FJ, params);
        }
	}
	
	/**
	 * This runs when a CaptchaEvent arrives. It reads the phone field again at that moment, so the
	 * message depends on the field's current content: a mobile number gives the SMS text and
	 * anything else gives the email text.
	 */
	public void onEvent(CaptchaEvent event) {
		String username = ViewHelper.getTextViewContent(et_username);
        String showText;
        if(ViewHelper.isMobileNO(username)){
    		showText = getResources().getString(R.string.makerstar_register_send_mobile);
    	}else{
    		showText = "短信验证码已发送至邮箱，请查看并输入验证码";
    	}
        InfoDialog dialog = new InfoDialog(this,null);
        dialog.show();
        dialog.setContentText(showText);
        // sentSuccess is called only after the notice dialog is shown, once the send has been
        // reported.
        captchaUtils.sentSuccess();
	}
	
	
	/**
	 * Returns true only for a non-empty value that ViewHelper.isMobileNO accepts, and shows a
	 * toast for each rejected case.
	 */
	private boolean checkUsername(String username) {
        boolean result = false;
        if (StringUtil.isEmpty(username)) {
            ToastUtil.show(this, R.string.tel_not_null);
        } else if (!ViewHelper.isMobileNO(username)) {
            ToastUtil.show(this, R.string.tel_invalid);
        } else {
            result = true;
        }
        return result;
    }
	
	@Deprecated
	private void doCheck(){
		final String username = ViewHelper.getTextViewContent(et_username);
		String captcha = ViewHelper.getTextViewContent(et_captcha);
        if (checkUsername(username)) {
            if ( StringUtil.isEmpty(captcha)) {
                ToastUtil.show(this, R.string.captcha_not_null);
            }  else {
            	// The captcha check sends the login name, the typed captcha and the key held by
            	// captchaUtils. That key comes from an earlier captcha send through the same
            	// instance.
            	AjaxParams params = HttpParamsBuilder.begin()
            			.add("login_name", username)
            			.add("captcha", captcha)
            			.add("captchaKey", captchaUtils.getCaptchaKey())
            			.end();
            	new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){

					@Override
					public void onBusinessSuccess(JSONObject resp,
							Bundle extras) {
						Intent intent = new Intent(FindPwdAct.this, FindPwd2Act.class);
						intent.putExtra("loginName", username);
						// Request code 1 is the value that onActivityResult checks for.
						startActivityForResult(intent, 1);
					}
            	}).configMethod(CommonHttp.Method.GET).sendRequest(Constant.REQ_RESET_PWD, params);
                
            }
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from request code 1 is passed on; any other result leaves this screen
		// open.
		if(resultCode == RESULT_OK && requestCode == 1){
			setResult(RESULT_OK);
	        finish();
		}
	}
	
	 protected String getCustomTitle(){
    	 return getString(R.string.find_pwd);
     }

}
