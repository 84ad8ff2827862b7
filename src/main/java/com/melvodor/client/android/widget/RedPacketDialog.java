/*
 * Shows a modal card for one red-packet result in three variants (cash, coupon, blessing), chosen
 * from the entity's type code. The window is sized once in onCreate; setData then fills and shows
 * or hides views from the entity. Sharing opens the share sheet and separately posts the packet's
 * log id to the share callback endpoint. Coupon use opens the topic page in WebViewAct. The
 * context is cast to Activity, so it must be one.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.RedPacketEntity;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Cannot be cancelled by back press or outside touch, so the close, again or use buttons are the
 * only ways out.
 */
public class RedPacketDialog extends Dialog implements View.OnClickListener {

	/**
	 * Matches the type codes "1", "2" and "3" in refreshView, in that order.
	 */
	public static enum RedPacketType{
		MONEY,COUPON,BLESSINGS
	}

	private TextView btn_again;
	private ImageView btn_close;
	private TextView btn_share;

	private ImageView btn_use;
	private TextView red_coupon;

	private ImageView red_img;
	private TextView red_money;

	private TextView red_text;
	private TextView red_coupon_name,red_coupon_hint2,red_coupon_hint3;

	private TextView red_title;

	private TextView red_hint,red_hint2,red_hint3;

	private Context mContext;

	private RedPacketEntity mRedPacketEntity;

	private RedPacketType mType;


	/**
	 * Rebuilt on every share click, so each click gets fresh text, URL and image.
	 */
	private ShareUtils shareUtils;
	
	//红包背景
	private String mRedShareImage="http://resources.example/red_bg_share.png";

	/**
	 * Uses the transparent dialog theme, so only the layout's own background shows.
	 */
	public RedPacketDialog(Context context) {
		this(context, R.style.Transparent_Dialog);
	}

	public RedPacketDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_red_packet);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;//居中显示
		int width = App.getInstance().appData.getWidth();
		// A zero width means screen size has not been read yet; getScreenSize is expected to store
		// it in appData, so it is read again.
		if( width == 0 ) {
			AppUtil.getScreenSize((Activity)mContext);
			width = App.getInstance().appData.getWidth();
		}
		// Keeps the layout's 720:884 aspect ratio at any width; for example, width 1080 gives
		// (1080/720)*884 = 1326 px.
		int height = (int)((width/720f)*884);
		window.setLayout(width, height);
		window.setBackgroundDrawableResource(R.color.transparent); //背景透明
		setCancelable(false);//点击外部不可dismiss
		setCanceledOnTouchOutside(false);

		btn_again = (TextView) findViewById(R.id.btn_again);
		btn_share = (TextView) findViewById(R.id.btn_share);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		red_img = (ImageView) findViewById(R.id.red_img);
		red_text = (TextView) findViewById(R.id.red_text);
		red_coupon = (TextView) findViewById(R.id.red_coupon);
		red_coupon_name = (TextView) findViewById(R.id.red_coupon_name);
		red_coupon_hint2 = (TextView) findViewById(R.id.red_coupon_hint2);
		red_coupon_hint3 = (TextView) findViewById(R.id.red_coupon_hint3);
		btn_use = (ImageView) findViewById(R.id.btn_use);
		red_title = (TextView) findViewById(R.id.red_title);
		red_money = (TextView) findViewById(R.id.red_money);
		red_hint = (TextView) findViewById(R.id.red_hint);
		red_hint2 = (TextView) findViewById(R.id.red_hint2);
		red_hint3 = (TextView) findViewById(R.id.red_hint3);


		btn_again.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_use.setOnClickListener(this);
	}

	/**
	 * Must run after onCreate, because the views are bound there and are null before the dialog is
	 * first shown.
	 */
	private void refreshView(){
		if( mRedPacketEntity != null ){
			//type   1-现金红包   2-优惠券红包  3-祝福红包
			String type = mRedPacketEntity.getType();
			// Any type other than "1", "2" or "3" keeps the previous mType; on the first call that
			// is null, so every variant view is hidden and only the title shows.
			if(TextUtils.equals(type, "1")){
				mType = RedPacketType.MONEY;
			}else if(TextUtils.equals(type, "2")){
				mType = RedPacketType.COUPON;
			}else if(TextUtils.equals(type, "3")){
				mType = RedPacketType.BLESSINGS;
			}

			//祝福红包相关
			red_img.setVisibility(mType == RedPacketType.BLESSINGS ? View.VISIBLE : View.GONE);
			red_text.setVisibility(mType == RedPacketType.BLESSINGS ? View.VISIBLE : View.GONE);
			// The title shows for both cash and coupon, so it is the only view the two share.
			red_title.setVisibility(mType != RedPacketType.BLESSINGS ? View.VISIBLE : View.GONE);

			//优惠券红包相关
			red_coupon.setVisibility(mType == RedPacketType.COUPON ? View.VISIBLE: View.GONE);
			red_coupon_name.setVisibility(mType == RedPacketType.COUPON ? View.VISIBLE: View.GONE);
			red_coupon_hint2.setVisibility(mType == RedPacketType.COUPON ? View.VISIBLE: View.GONE);
			red_coupon_hint3.setVisibility(mType == RedPacketType.COUPON ? View.VISIBLE: View.GONE);
			btn_use.setVisibility(mType == RedPacketType.COUPON ? View.VISIBLE: View.GONE);
			//现金红包相关
			red_money.setVisibility(mType == RedPacketType.MONEY ? View.VISIBLE: View.GONE);
			red_hint.setVisibility(mType == RedPacketType.MONEY ? View.VISIBLE: View.GONE);
			red_hint2.setVisibility(mType == RedPacketType.MONEY ? View.VISIBLE: View.GONE);
			red_hint3.setVisibility(mType == RedPacketType.MONEY ? View.VISIBLE: View.GONE);

			// The detail object is dereferenced in every branch without a null check, so the
			// entity must carry lucky_detail.
			RedPacketEntity.LuckyDetail luckyDetail = mRedPacketEntity.getLucky_detail();
			if(mType == RedPacketType.MONEY){
				red_money.setText(luckyDetail.getAmount());
				red_hint.setText(luckyDetail.getText());
			}else if(mType == RedPacketType.COUPON){
				red_coupon.setText(luckyDetail.getCoupon_amount());
				red_coupon_name.setText(luckyDetail.getCoupon_name());
			}else if(mType == RedPacketType.BLESSINGS){
				// Glide needs a non-null context; if it is null the image stays unloaded but the
				// blessing text is still set.
				if(mContext != null) {
					Glide.with(mContext).load(luckyDetail.getImg()).centerCrop().placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
							.into(red_img);
				}
				red_text.setText(luckyDetail.getText());
			}
		}
	}

	/***
	 * 设置红包数据
	 * @param info
	 */
	public void setData(RedPacketEntity info) {
		// Stores the entity first because the click handlers read mRedPacketEntity later for share
		// and topic URLs.
		mRedPacketEntity = info;
		refreshView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Also depends on setData having run, since mRedPacketEntity is read here.
			case R.id.btn_share:
				shareUtils = new ShareUtils((Activity)mContext, null);
				shareUtils.setShareText("我在悦享社区摇到大红包，您还不来试试？");
				shareUtils.setShareTitle("分享");
				shareUtils.setShareUrl(mRedPacketEntity.getLucky_detail().getShare_url());
				shareUtils.setShareImage(mRedShareImage);
				shareUtils.showDialog();
				// Reports the share as soon as the sheet opens, not when the user finishes
				// sharing.
				shareRedEnvelopesCallBack(mRedPacketEntity.getLucky_detail().getLog_id());
				break;
			case R.id.btn_close:
			// Close and again both only dismiss, so the caller decides whether shaking continues.
			case R.id.btn_again:
				//继续摇红包
				dismiss();
				break;
			case R.id.btn_use://使用优惠券
				Intent intent = new Intent(mContext, WebViewAct.class);
				intent.putExtra("url", mRedPacketEntity.getLucky_detail().getTopic_url());
				mContext.startActivity(intent);
				break;
		}
	}

	/**
	 * 分享活动－－分享回调
	 */
	private void shareRedEnvelopesCallBack(String log_id){

		// With an empty log id there is nothing to report, so no request is sent.
		if (!StringUtil.isEmpty(log_id)) {
			AjaxParams ajaxParams = new AjaxParams();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("log_id", log_id);
			ajaxParams.put("params", RequestParamsUtil.getHttpParamsV2(params));
			// Success needs no action; failures and connection errors fall back to the base
			// handler.
			CommonHttp commonHttp = new CommonHttp(mContext,new CommonHttp.HttpResultHandlerImpl() {
				@Override
				public void onBusinessSuccess(JSONObject ob, Bundle bd) {
				}

				@Override
				public void onBusinessFail(JSONObject ob, Bundle bd) {
					super.onBusinessFail(ob, bd);
				}

				@Override
				public void onConnectError(Bundle bd) {
					super.onConnectError(bd);
				}
			});
			// Sent as a POST with no toast and no progress dialog, so the user does not see this
			// report.
			commonHttp.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.SHARE_RED_ENVELOPES_CALL_BACK, ajaxParams);
		}
	}
}
