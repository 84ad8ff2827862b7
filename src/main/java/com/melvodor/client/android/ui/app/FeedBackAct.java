/*
 * Collects up to 200 characters of feedback, shows a live character count and posts the text to
 * Constant.APP_FEEDBACK through CommonHttp. On business success it closes the screen with a
 * thank-you toast. The top bar has a records link to FeedBackOrderAct, and a call button opens the
 * system dialer with a fixed number. A TextWatcher keeps the submit button enabled only for
 * lengths from 1 to 200. onClick checks for empty content again before sending.
 */
package com.melvodor.client.android.ui.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.v3.FeedBackOrderAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FeedBackAct extends BaseAct implements View.OnClickListener {
	
    @ViewInject (id = R.id.edit_content)
    private EditText edit_content;
    
    @ViewInject(id=R.id.btn_sunmit)
    private TextView btn_sunmit;
    
    @ViewInject(id=R.id.tv_count)
    private TextView tv_count;

    @ViewInject (id = R.id.btn_call)
    private TextView btn_call;
  
	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
		// Unlike the other screens, the title bar is set up in initView, right after
		// setContentView, and the title is left blank.
		initLeftIv();
		initTextTitle("");
		initRightTwo2("记录", R.color.text_333, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(FeedBackOrderAct.class);
			}
		});
	}
	
  
	@Override
	protected void initData() {
		FeedBackAct.this.edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// The count shows the raw length against the limit; 37 characters display as
				// 37/200.
				FeedBackAct.this.tv_count.setText(arg0.toString().length() + "/200");
				// Empty text or text over 200 characters disables submit; lengths from 1 to 200
				// enable it.
				if(arg0.length() <= 0 || arg0.length() > 200) {
					FeedBackAct.this.btn_sunmit.setEnabled(false);
				} else {
					FeedBackAct.this.btn_sunmit.setEnabled(true);
				}
			}
		});
	}


	@Override
	protected void initEvent() {
	    btn_sunmit.setOnClickListener(this);
        btn_call.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_call:
			//跳转系统拨号
            if (!AppUtil.isFastClick()) {
                // A tap that AppUtil.isFastClick reports as a fast click is ignored, so the dialer
                // is not opened twice.
                ViewHelper.toDialView(this, "400-0000-000");
            }
			break;
		case R.id.btn_sunmit:
            if (!AppUtil.isFastClick()) {
                // The content is read through ViewHelper and checked again, because the button
                // state reflects only the length.
                String content = ViewHelper.getTextViewContent(edit_content);
                if (StringUtil.isEmpty(content)) {
                    ToastUtil.show(this, R.string.makerstar_feedback_input_there);
                    return;
                }
                submitFeedback(content);
                // Returns instead of breaking; a fast click skips this block and reaches the break
                // with nothing done.
                return;
            }
			break;
		}
	}
	
	/**
	 * 提交反馈意见
	 * @param content 反馈内容
	 */
	private void submitFeedback(String content) {
		// content is the only request parameter.
		AjaxParams params = HttpParamsBuilder.begin()
				.add("content", content)
				.end();
				
		// Only onBusinessSuccess is overridden, so the screen stays open on any other outcome,
		// which is left to HttpResultHandlerImpl's defaults.
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(FeedBackAct.this, R.string.makerstar_feedback_input_thx);
				finish();
			}
		}).sendRequest(Constant.APP_FEEDBACK, params);
	}


}
