/*
 * Shows a full-screen dialog on a translucent background with a title, a body text and two buttons
 * whose click actions the caller supplies. The text and button setters write to views that
 * onCreate looks up, so they must be called after the dialog is created. Each button-text setter
 * also makes its button visible. onClick routes each tap to the first or second listener, and
 * those listeners decide for themselves whether to dismiss the dialog.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class LimitedDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView firstBtn;
	private TextView secondBtn;
	private TextView text;
	private TextView title;
	public  SecondBtnClickListener secondClick;
	public  FirstBtnClickListener firstClick;

	public LimitedDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_limited);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		// When the stored width is 0, the screen is measured through the context, which must then
		// be an Activity.
		int width = App.getInstance().appData.getWidth();
		if (width == 0) {
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);// 走此方法解决，app界面弹窗闪退
			width = App.getInstance().appData.getWidth();
		}
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setBackgroundDrawableResource(R.color.translucence_3);
		firstBtn = (TextView) findViewById(R.id.btn_frist);
		secondBtn = (TextView) findViewById(R.id.btn_second);
		text = (TextView) findViewById(R.id.text);
		title = (TextView) findViewById(R.id.title);
		secondBtn.setOnClickListener(this);
		firstBtn.setOnClickListener(this);

	}
	
	public void setTitle(String s) {
		title.setText(s);
	}
	
	
	public void setText()  {

	}
	
	public void setText(String str) {
		text.setText(str);
	}
	
	/**
	 * Takes a SpannableStringBuilder so that the caller can show styled text, such as coloured
	 * ranges, in the body.
	 */
	public void setTextSpan(SpannableStringBuilder str) {
		text.setText(str);
	}
	public void setFristText(String str) {
		firstBtn.setText(str);
		firstBtn.setVisibility(View.VISIBLE);
	}
	public void setSecondText(String str) {
	    secondBtn.setText(str);
	    secondBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * The dialog does not dismiss itself here. Each button calls its listener directly, so the
	 * matching setter has to run before that button is tapped.
	 */
	@Override
	public void onClick(View v) {
    	  switch (v.getId()) {
		  case R.id.btn_second:
			  secondClick.clickListener();
			  break;
		  case R.id.btn_frist:
			  firstClick.clickListener();
			  break;
    	  }
	}
	
    public void setFirstClick(FirstBtnClickListener firstClick){
    	this.firstClick = firstClick;
    }
    
    public void setSecondClick(SecondBtnClickListener secondClick){
    	this.secondClick = secondClick;
    }
	
	/**
	 * Two separate single-method interfaces let each button have its own callback type.
	 */
	public interface SecondBtnClickListener {
		public void clickListener();
	}
	
	public interface FirstBtnClickListener {
		public void clickListener();
	}
}
