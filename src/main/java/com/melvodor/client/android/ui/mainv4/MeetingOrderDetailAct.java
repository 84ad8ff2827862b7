/*
 * Shows a meeting-room reservation confirmation screen and sends the reservation either straight
 * to the server or on to a payment screen. initData copies the booking details from the launching
 * Intent into the views. showView then picks the visible payment rows and the price from
 * reserve_type: "0" is free, "1" is paid in points, and "2" and "3" are paid in money and also
 * start validate and getMemberFund. Those two requests, when they reply, change which payment rows
 * show and how much company fund covers the total, keeping the result in amount, payMoney,
 * meetFund and isUseMeetFund. onClick switches the payment method and fund use against that shared
 * state, and the submit button calls submitOrder or toPay depending on reserve_type and the amount
 * still due.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.user.MeetingDetailReserveAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约信息
 */
public class MeetingOrderDetailAct extends BaseAct implements android.view.View.OnClickListener{
	/** 支付方式 */
	String payType = "4";
	/**
	 * Selection markers for the four payment rows. Clicking a row selects its own marker, clears
	 * the other three and sets payType: WeChat "0", Alipay "1", bag "2", points "3". The default
	 * "4" is kept only for free reservations.
	 */
	@ViewInject(id = R.id.iv_pay_wechat)
	private ImageView iv_pay_wechat;
	@ViewInject(id = R.id.iv_pay_alipay)
	private ImageView iv_pay_alipay;
	@ViewInject(id = R.id.iv_pay_score)
	private ImageView iv_pay_score;
	@ViewInject(id = R.id.iv_pay_bag)
	private ImageView iv_pay_bag;

	@ViewInject(id = R.id.user_name)
	private TextView user_name;
	@ViewInject(id = R.id.user_phone)
	private TextView user_phone;
	@ViewInject(id = R.id.station_name)
	private TextView station_name;
	@ViewInject(id = R.id.use_time)
	private TextView use_time;
	@ViewInject(id = R.id.meeting_number)
	private TextView meeting_number;
	@ViewInject(id = R.id.meeting_address)
	private TextView meeting_address;
	@ViewInject(id = R.id.meeting_device)
	private TextView meeting_device;
	@ViewInject(id = R.id.meeting_name)
	private TextView meeting_name;
	@ViewInject(id = R.id.ll_pay_alipay)
	private ViewGroup ll_pay_alipay;
	@ViewInject(id = R.id.ll_pay_score)
	private ViewGroup ll_pay_score;
	@ViewInject(id = R.id.ll_pay_bag)
	private ViewGroup ll_pay_bag;
	@ViewInject(id = R.id.text_pay)
	private TextView text_pay;
	@ViewInject(id = R.id.score_text)
	private TextView score_text;
	@ViewInject(id = R.id.alipay_line)
	private View alipay_line;
    @ViewInject(id = R.id.wechat_line)
    private View wechat_line;
	@ViewInject(id = R.id.bag_line)
	private View bag_line;
	@ViewInject(id = R.id.ll_pay_wechat)
	private ViewGroup ll_pay_wechat;
	@ViewInject(id = R.id.pay_amount)
	private TextView pay_amount;
	@ViewInject(id = R.id.pay_txt)
	TextView pay_txt;
	@ViewInject(id = R.id.pay_layout)
	private ViewGroup pay_layout;
    @ViewInject(id=R.id.et_remark)
    EditText et_remark;
    @ViewInject(id=R.id.alert)
    ImageView alert;
	@ViewInject(id=R.id.alert_layout)
	private ViewGroup alert_layout;
    @ViewInject(id=R.id.alert_txt)
    TextView alert_txt;
	/**总量*/
	@ViewInject(id=R.id.total)
	TextView total;
	/**剩余M币*/
	@ViewInject(id=R.id.bag_info)
	TextView bag_info;
	/**剩余企业M豆*/
	@ViewInject(id=R.id.fund_text)
	TextView fund_text;
	/**企业M豆*/
	@ViewInject(id=R.id.fund_money)
	TextView fund_money;
	/**是否使用企业M豆*/
	@ViewInject(id=R.id.fund_pay)
	ImageView fund_pay;
	/**提交订单*/
	@ViewInject(id = R.id.submit)
	Button submit;
	@ViewInject(id=R.id.fund_layout)
	ViewGroup fund_layout;
	/**提示*/
	@ViewInject(id=R.id.info)
	TextView info;

	/**
	 * Id returned by the reserve request. It is handed to MeetingDetailReserveAct as "id".
	 */
	String reserve_id;
	/**
	 * Flag from the BAG_PREMISSION reply. When it is "0" the bag row stays hidden.
	 */
	String has_pay;
	/**
	 * Raw strings from the launching Intent. useHour, priceHours, points and point are parsed as
	 * numbers when used, so for reserve types 1 to 3 they must hold numeric text or parsing throws
	 * NumberFormatException.
	 */
	private String meeting_id, useHour, useDate, start, end, priceHours ,member_type,reserve_type,points,point;
	/**是否使用会议室基金*/
	private int isUseMeetFund;
	/**
	 * Full price before any company fund: the whole number of half-hour units times priceHours, or
	 * times points for point payment. For example, useHour "1.5" and priceHours "50" give (int)3.0
	 * = 3 units, so 150. A useHour of "1.7" also gives (int)3.4 = 3 units.
	 */
	private Double amount = 0d;
	/**
	 * Part of amount still due after company fund. It starts equal to amount in showView, and
	 * getMemberFund's success handler may lower it.
	 */
	double payMoney;
	/**
	 * Text form of the amount currently shown as due. It is sent to the payment screen as "money".
	 */
	private String real_money;
	/**
	 * Fund portion applied to this order, set by getMemberFund: the whole amount when the fund
	 * covers it, otherwise the whole available fund.
	 */
	private double meetFund=0d;
	/**
	 * Copy of meetFund that is zeroed while the fund switch is off and restored when it is turned
	 * back on. toPay sends this value rather than meetFund.
	 */
	private double tempMeetFund=0d;
	/**
	 * Notice choice returned from MeetingAlertAct. Every request sends "0" while it is empty or
	 * null.
	 */
	String noticeType;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_meeting_order_detail);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_sure));
		// Each value below must be supplied by the caller's Intent. A missing extra is null here
		// and later parsing or text concatenation uses it as is.
		meeting_id = getIntent().getStringExtra("meeting_id");
		useHour = getIntent().getStringExtra("useHour");
		useDate = getIntent().getStringExtra("useDate");
		start = getIntent().getStringExtra("start");
		end = getIntent().getStringExtra("end");
		priceHours = getIntent().getStringExtra("priceHours");
		member_type=getIntent().getStringExtra("member_type");
		reserve_type=getIntent().getStringExtra("reserve_type");
		points=getIntent().getStringExtra("points");
		point=getIntent().getStringExtra("point");

		meeting_name.setText(getIntent().getStringExtra("meeting_name"));
		station_name.setText(getIntent().getStringExtra("station_name"));
		String s  = getIntent().getStringExtra("user_name");
		String ss = getIntent().getStringExtra("user_phone");
        // 设置用户和电话颜色
        if(StringUtil.isNotEmpty(ss)) {
            // Colours only the phone part. The span starts after the name plus five spaces, so a
            // 3-character name puts the start at index 8 and the end at the full string length.
            user_name.setText(StringUtil.setSpan(this, s+ "     " +ss,(s+ "     ").length(), (s + "     " + ss).length(), R.color.main_btn_nor));
        } else {
            user_name.setText(s);
        }
		meeting_address.setText(getResources().getString(R.string.address)+"："+getIntent().getStringExtra("meeting_address"));
		meeting_device.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_device) + "：" + getIntent().getStringExtra("meeting_device"));
		// The device line is filled first and then hidden when the extra is empty, so an empty
		// device never shows a bare label.
		meeting_device.setVisibility(StringUtil.isEmpty(getIntent().getStringExtra("meeting_device"))?View.GONE:View.VISIBLE);
		String ss0 = getResources().getString(R.string.makerstar_tab4_member_use_count_unit);
		String ss1 = String.format(ss0,	getIntent().getStringExtra("meeting_number"));
		meeting_number.setText(ss1);
		// Builds text such as date, weekday, then start-end and the hour count with its unit in
		// parentheses. The weekday is derived from useDate by ViewHelper.
		use_time.setText(useDate+" " + ViewHelper.getWeekOfDate(this, useDate)+" " + start + "-" + end + "("+ useHour + getResources().getString(R.string.makerstar_tab4_member_meeting_time_unit) + ")");
		showView();
	}

	/**
	 * Configures the payment area from reserve_type and fixes the starting amount. Nothing changes
	 * when reserve_type is empty, which leaves amount and payMoney at 0.
	 */
	private void showView() {
		if (!StringUtil.isEmpty(reserve_type)) {
			pay_txt.setVisibility(View.VISIBLE);
			if (TextUtils.equals(reserve_type, "0")) {
				// Free reservation: the payment block and price are hidden and payType keeps "4",
				// so submit goes straight to submitOrder.
				pay_layout.setVisibility(View.GONE);
				pay_amount.setVisibility(View.INVISIBLE);
				payType="4";
				pay_txt.setVisibility(View.GONE);
				text_pay.setText(getResources().getString(R.string.makerstar_meeting_free_info));
			} else if (TextUtils.equals(reserve_type, "1")) {
				// Point reservation: only the points row stays visible. It starts selected with
				// payType "3", and no server requests are made.
				iv_pay_score.setSelected(true);
				payType="3";
				pay_layout.setVisibility(View.VISIBLE);
				ll_pay_alipay.setVisibility(View.GONE);
				alipay_line.setVisibility(View.GONE);
				ll_pay_wechat.setVisibility(View.GONE);
                wechat_line.setVisibility(View.GONE);
				ll_pay_bag.setVisibility(View.GONE);
				bag_line.setVisibility(View.GONE);
				ll_pay_score.setVisibility(View.VISIBLE);
				if(Integer.parseInt(point)>=Integer.parseInt(points)) {
					score_text.setText("(可用积分" + point +"积分)");
				} else {
					score_text.setText("(可用积分" + point +"积分)");
				}
				// Points cost per half-hour unit. For example, useHour "2" and points "10" give 4
				// × 10 = 40. The displayed text repeats the product in integer arithmetic.
				amount = (int)(Double.parseDouble(useHour)*2)*Double.parseDouble(points);
				String s  = (int)(Double.parseDouble(useHour)*2)*(Integer.parseInt(points)) +getResources().getString(R.string.integral);;
				pay_amount.setText(s);
				real_money = amount+"";
				text_pay.setText(getResources().getString(R.string.makerstar_meeting_free_info));
			} else if (TextUtils.equals(reserve_type, "2")) {
				// Money reservation: Alipay is preselected, both in this screen and in the shared
				// PayHelper.payType. The bag and points rows are decided later by validate's
				// reply.
				iv_pay_alipay.setSelected(true);
				PayHelper.payType =PayHelper.PayType.ALIPAY;
				payType="1";
				pay_layout.setVisibility(View.VISIBLE);
				ll_pay_alipay.setVisibility(View.VISIBLE);
				alipay_line.setVisibility(View.VISIBLE);
                ll_pay_wechat.setVisibility(View.VISIBLE);
				amount = (int)(Double.parseDouble(useHour) * 2) * Double.parseDouble(priceHours);
				String s  = ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit);
				pay_amount.setText(s);
				real_money = amount+"";
				text_pay.setText(getResources().getString(R.string.makerstar_meeting_free_info));
				// Both requests run after amount is set because each reads it: validate sends it
				// and getMemberFund compares the fund against it.
				validate();
				getMemberFund();
			} else if (TextUtils.equals(reserve_type, "3")) {
				iv_pay_alipay.setSelected(true);
				PayHelper.payType =PayHelper.PayType.ALIPAY;
				payType="1";
				pay_layout.setVisibility(View.VISIBLE);
				ll_pay_alipay.setVisibility(View.VISIBLE);
				alipay_line.setVisibility(View.VISIBLE);
				ll_pay_wechat.setVisibility(View.VISIBLE);
				amount = (int)(Double.parseDouble(useHour)*2)*Double.parseDouble(priceHours);
				String s = ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit);
				pay_amount.setText(s);
				real_money = amount + "";
				if(Integer.parseInt(point)>=Integer.parseInt(points)) {
					score_text.setText("(可用积分" + point + "积分)");
				} else {
					score_text.setText("(可用积分" + point + "积分)");
				}
				text_pay.setText(getResources().getString(R.string.makerstar_meeting_free_info));
				validate();
				getMemberFund();
			}
			// Any reserve_type outside 1 to 3, not only "0", hides the payment block.
			if (!TextUtils.equals(reserve_type, "1") && !TextUtils.equals(reserve_type, "2") && !TextUtils.equals(reserve_type, "3"))
				pay_layout.setVisibility(View.GONE);
			// Before the fund reply arrives, the amount due equals the full price.
			payMoney=amount;
		}

	}

	@Override
	protected void initEvent() {
		alert.setOnClickListener(this);
		submit.setOnClickListener(this);
		alert_layout.setOnClickListener(this);
		findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
		findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
		findViewById(R.id.ll_pay_bag).setOnClickListener(this);
		findViewById(R.id.ll_pay_score).setOnClickListener(this);
		findViewById(R.id.fund_pay).setOnClickListener(this);
	}

	/**
	 * Handles payment-row choice, fund toggling, the notice picker and submit. Every money row
	 * recomputes amount from priceHours, and the points row recomputes it from points.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pay_alipay:
			iv_pay_bag.setSelected(false);
			iv_pay_wechat.setSelected(false);
			iv_pay_alipay.setSelected(true);
			iv_pay_score.setSelected(false);
            PayHelper.payType =PayHelper.PayType.ALIPAY;
            payType="1";
			// Recomputing amount here does not touch payMoney, so a fund split computed earlier
			// keeps its value after the user switches method.
			amount = (int)(Double.parseDouble(useHour)*2)*Double.parseDouble(priceHours);
			String s = ViewHelper.getShowPrice(amount)+"元";
			pay_amount.setText(s);
			submit.setEnabled(true);
			break;
		case R.id.ll_pay_wechat:
			iv_pay_bag.setSelected(false);
			iv_pay_wechat.setSelected(true);
			iv_pay_alipay.setSelected(false);
			iv_pay_score.setSelected(false);
            PayHelper.payType =PayHelper.PayType.WX;
			payType="0";
			amount = (int)(Double.parseDouble(useHour)*2)*Double.parseDouble(priceHours);
			String s1 = ViewHelper.getShowPrice(amount)+ getResources().getString(R.string.unit);
			pay_amount.setText(s1);
			submit.setEnabled(true);
			break;
		case R.id.ll_pay_bag:
			iv_pay_bag.setSelected(true);
			iv_pay_wechat.setSelected(false);
			iv_pay_alipay.setSelected(false);
			iv_pay_score.setSelected(false);
			payType="2";
			amount = (int)(Double.parseDouble(useHour)*2)*Double.parseDouble(priceHours);
			String s2= ViewHelper.getShowPrice(amount)+"元";
			pay_amount.setText(s2);
			submit.setEnabled(true);
			break;
		case R.id.submit:
			// Submission needs a click that isFastClick does not reject. When the shared
			// PayHelper.payType is WX, it also needs WeChat to be installed and supported. Only
			// the Alipay and WeChat rows set that shared value.
			if (!AppUtil.isFastClick()) {
                if(PayHelper.payType != PayHelper.PayType.WX || AppUtil.isWXAppInstalledAndSupported(this)) {
						// Amount due: the full price when the fund is off, otherwise the remainder
						// after the fund.
						if (isUseMeetFund == 0)
							money = amount;
						else
							money =payMoney;
						// Free and point reservations are always submitted directly. Money
						// reservations go to the payment screen only while something is still due,
						// so a fund that covers everything (payMoney 0) submits directly.
						if(TextUtils.equals(reserve_type, "0")||TextUtils.equals(reserve_type, "1")) {
							submitOrder();
						}else {
							if (money>0){
								toPay();
							} else{
								submitOrder();
							}
						}

				}
			}
			break;
		case R.id.alert:
		case R.id.alert_layout:
	        if (!AppUtil.isFastClick()) {
	            Intent in = new Intent(this, MeetingAlertAct.class);
	            // Request code 10 is not checked on return; any result carrying data updates the
	            // notice.
	            startActivityForResult(in, 10);
	        }
	        break;
	    case R.id.fund_pay:
	    	// Toggles fund use. For example, with amount 150 and a fund of 100, on shows 50 with
	    	// the pay label, and off shows 150. The button reads "order" instead whenever the
	    	// shown figure is 0.
	    	fund_pay.setSelected(!fund_pay.isSelected());
	    	if(fund_pay.isSelected()){
	    		isUseMeetFund=1;
				pay_amount.setText(ViewHelper.getShowPrice(payMoney) + getResources().getString(R.string.unit));
				real_money = payMoney + "";
				if(payMoney>0)
	    		submit.setText(getResources().getString(R.string.makerstar_meeting_pay));
				else
				submit.setText(getResources().getString(R.string.makerstar_meeting_order));
				tempMeetFund=meetFund;
	    	}else{
	    		isUseMeetFund=0;
				tempMeetFund=0d;
	    		pay_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
	    		real_money = amount + "";
				if(amount>0)
					submit.setText(getResources().getString(R.string.makerstar_meeting_pay));
				else
				submit.setText(getResources().getString(R.string.makerstar_meeting_order));
	    	}
	    	break;
		case R.id.ll_pay_score:
			iv_pay_bag.setSelected(false);
			iv_pay_wechat.setSelected(false);
			iv_pay_alipay.setSelected(false);
			iv_pay_score.setSelected(true);
			payType="3";
			// Points price. For example, useHour "1.5" and points "20" give 3 × 20 = 60 points.
			amount = (int)(Double.parseDouble(useHour)*2)*Double.parseDouble(points);
			String ss = (int)(Double.parseDouble(useHour)*2)*Integer.parseInt(points) + "积分";
			pay_amount.setText(ss);
			// The button is enabled when the point balance reaches the total in ss.
			if(Integer.parseInt(point)>=amount) {
				submit.setEnabled(true);
			} else {
				submit.setEnabled(false);
			}
			break;
		}

	}

	/**
	 * Posts the reservation. The full price goes in amount and the fund share in meetFund. Times
	 * are converted by getShowTime, so "9:30" is sent as "9.5".
	 */
	void submitOrder() {

		if (isUseMeetFund == 0)
			money = amount;
		else
			money = payMoney;

		AjaxParams params = HttpParamsBuilder
				.begin().add("noticeType", StringUtil.isEmpty(noticeType)?"0":noticeType)
				.add("pay_type", payType)
				.add("amount", amount)
				.add("meetId", meeting_id)
				.add("useDate", useDate)
				.add("start",getShowTime(start))
				.add("remarks", et_remark.getText().toString())
				.add("isUseMeetFund", isUseMeetFund)
				.add("meetFund", meetFund)
				.add("end", getShowTime(end)).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Only errorCode "0000" counts as success; other codes inside onBusinessSuccess do
				// nothing.
				if (resp.optString("errorCode").equals("0000")) {
					Gson g = new Gson();
					// The lottery coupon is parsed from the same reply. It is passed on only when
					// is_prize_winning is anything but "0".
					LuckDrawEntity entity = g.fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
					JSONObject js = resp.optJSONObject("data");
					if (js != null) {
						reserve_id = js.optString("reserve_id");
						if (StringUtil.isNotEmpty(reserve_id)) {
							// The event is posted before opening the detail screen. This
							// activity's onEvent finishes it on receiving that event.
							App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
							Intent in =new Intent(MeetingOrderDetailAct.this, MeetingDetailReserveAct.class);
							in.putExtra("id", reserve_id);
							if (entity != null && !TextUtils.equals("0", entity.getIs_prize_winning())) {
								in.putExtra("entity", entity);
							}
							startActivity(in);
						}
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.SUBMIT_RESERVE,params);
	}

	/**
	 * Fetches the member's company fund balance. On business failure or connection error the fund
	 * block is hidden, and the price stays as showView set it.
	 */
	void getMemberFund() {
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParams(new HashMap()));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				fund_layout.setVisibility(View.GONE);
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				fund_layout.setVisibility(View.GONE);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                pay_amount.setVisibility(View.VISIBLE);
				JSONObject jsonObject = resp.optJSONObject("data");
				if(jsonObject!=null){
				// org.json returns NaN for a missing "fund". NaN fails every comparison below, so
				// it reaches the final else and only hides bag_info, while the fund block stays
				// visible.
				double fundData = jsonObject.optDouble("fund");
				// 设置会议室余额显示信息
				fund_layout.setVisibility(View.GONE);
				if(fundData<=0){
					fund_layout.setVisibility(View.GONE);
				}
				else {
					fund_layout.setVisibility(View.VISIBLE);
					String s = jsonObject.optString("meet_fund_reserve_remark");

					info.setText(s);
					// A positive balance turns fund use on by default.
					fund_pay.setSelected(true);
					isUseMeetFund=1;

					String s6 = getResources().getString(R.string.makerstar_meeting_order_price);
					String s7 = String.format(s6,ViewHelper.getShowPrice(amount));
					total.setText(s7);
					double ava = Double.valueOf(fundData);
					bag_info.setVisibility(View.VISIBLE);
					String ss0 = getResources().getString(R.string.makerstar_meeting_order_price_surplus);
					String ss1 = String.format(ss0,	ViewHelper.getShowPrice(ava));
					bag_info.setText(ss1);
					// Fund covers everything: for example, fund 200 and amount 150 give meetFund
					// 150 and payMoney 0, and the button reads "order".
					if (ava>=amount) {
						String s4 = getResources().getString(R.string.makerstar_meeting_enterprise_price);
						String s5 = String.format(s4, ViewHelper.getShowPrice(amount));
						fund_money.setText("  |" + s5);
						String s2 = getResources().getString(R.string.makerstar_meeting_enterprise_price_surplus);
						String s3 = String.format(s2, ViewHelper.getShowPrice(amount));
						fund_text.setText(s3);

						meetFund=amount;
						payMoney = 0d;
						pay_amount.setText(ViewHelper.getShowPrice(payMoney)+ getResources().getString(R.string.unit));
						real_money = payMoney + "";
						submit.setText(getResources().getString(R.string.makerstar_meeting_order));
					} else if (ava<amount&&ava>0){
						String s4 = getResources().getString(R.string.makerstar_meeting_enterprise_price);
						String s5 = String.format(s4, ViewHelper.getShowPrice(ava));
						fund_money.setText("  |" + s5);

						String s2 = getResources().getString(R.string.makerstar_meeting_enterprise_price_surplus);
						String s3 = String.format(s2, ViewHelper.getShowPrice(ava));
						fund_text.setText(s3);
						meetFund = ava;
						payMoney = amount - ava;
						real_money = payMoney + "";
						pay_amount.setText(ViewHelper.getShowPrice(payMoney)+ getResources().getString(R.string.unit));
						submit.setText(getResources().getString(R.string.makerstar_meeting_pay));
					}
					else {
						bag_info.setVisibility(View.GONE);
					}
				}
			}else{
				fund_layout.setVisibility(View.GONE);
			}
				// Free reservations never show the fund block, whatever the reply.
				if(!StringUtil.isEmpty(reserve_type)){
					if(TextUtils.equals(reserve_type, "0"))
						fund_layout.setVisibility(View.GONE);
				}
				// Keeps the value sent by toPay in step with the fund just computed. It is 0 when
				// no fund was applied.
				tempMeetFund =meetFund;
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.MEET_FUND,params);
	}

	double money;
	/**
	 * Asks the server whether the bag payment row may be offered for this amount. It only changes
	 * row visibility, never the price.
	 */
	void validate() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("amount", amount);
		map.put("noticeType",StringUtil.isEmpty(noticeType)?"0":noticeType);
		params.put("params", RequestParamsUtil.getHttpParamsV3(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				try {
					// A reply without "data" throws JSONException, which is caught and leaves the
					// rows unchanged. A missing has_pay becomes "", which takes the permitted
					// branch.
					has_pay = resp.getJSONObject("data").optString("has_pay");
					if (has_pay.equals("0")) {
						if (TextUtils.equals(reserve_type, "2")) {
							wechat_line.setVisibility(View.GONE);
							ll_pay_bag.setVisibility(View.GONE);
							bag_line.setVisibility(View.GONE);
							ll_pay_score.setVisibility(View.GONE);
						} else if(TextUtils.equals(reserve_type, "3")){
							wechat_line.setVisibility(View.VISIBLE);
							ll_pay_bag.setVisibility(View.GONE);
							bag_line.setVisibility(View.GONE);
							ll_pay_score.setVisibility(View.VISIBLE);
						}
					} else {
						if (TextUtils.equals(reserve_type, "2")) {
							wechat_line.setVisibility(View.VISIBLE);
							ll_pay_bag.setVisibility(View.VISIBLE);
							bag_line.setVisibility(View.GONE);
							ll_pay_score.setVisibility(View.GONE);
						} else if(TextUtils.equals(reserve_type, "3")){
							wechat_line.setVisibility(View.VISIBLE);
							ll_pay_bag.setVisibility(View.VISIBLE);
							bag_line.setVisibility(View.VISIBLE);
							ll_pay_score.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.BAG_PREMISSION, params);
	}

	//去付款
	void toPay() {
		// Passes everything the payment screen needs. realMoney is payMoney while the fund switch
		// is on, otherwise the full amount. isUseMeetFund and meetFund are sent as strings.
		Intent in = new Intent(this, MeetingPayAct.class);
		in.putExtra("amount", amount);
		in.putExtra("realMoney", fund_pay.isSelected()?payMoney:amount.doubleValue());
		in.putExtra("pay_type", payType);
		in.putExtra("money", real_money);
		in.putExtra("noticeType", StringUtil.isEmpty(noticeType)?"0":noticeType);
		in.putExtra("meetId", meeting_id);
		in.putExtra("useDate", useDate);
		in.putExtra("start", getShowTime(start));
		in.putExtra("bussiness_type", "5");
		in.putExtra("end", getShowTime(end));
		in.putExtra("remarks", et_remark.getText().toString());
		in.putExtra("isUseMeetFund", ""+isUseMeetFund);
		in.putExtra("meetFund", ""+tempMeetFund);
		in.putExtra("memberId", App.getInstance().user.getId());
		in.putExtra("meeting_name", station_name.getText().toString());
		startActivity(in);
	}
	void createOrder() {
		double money;
		if (isUseMeetFund == 0)
			money = amount;
		else
			money = payMoney;
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("amount", amount);
		map.put("pay_type", payType);
		map.put("noticeType", StringUtil.isEmpty(noticeType)?"0":noticeType);
		map.put("meetId", meeting_id);
		map.put("useDate", useDate);
		map.put("start", getShowTime(start));
		map.put("bussiness_type", "5");
		map.put("end", getShowTime(end));
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("remarks", et_remark.getText().toString());
		map1.put("isUseMeetFund", ""+isUseMeetFund);
		map1.put("meetFund", ""+meetFund);
		map1.put("meetId", meeting_id);
		map1.put("useDate", useDate);
		map1.put("start", getShowTime(start));
		map1.put("end", getShowTime(end));
		map1.put("noticeType", StringUtil.isEmpty(noticeType)?"0":noticeType);
		map1.put("memberId", App.getInstance().user.getId());
		map.put("version_code", AppUtil.getVersionCode(this));
		map.put("version_name", AppUtil.getVersionName(this));
		map.put("device_os_type", "02");
		map.put("bussiness_data", map1);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
		LogUtil.e(TAG, "data======" + RequestParamsUtil.getHttpParamsV3(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				try {
					String order_id = resp.getJSONObject("data").optString("order_id");
                    PayHelper.payBusiness =PayHelper.PayBusiness.MEETING;
					LogUtil.e(TAG, "nnn=======" +station_name.getText().toString());
					PayHelper.excute11(MeetingOrderDetailAct.this, order_id, payType, station_name.getText().toString() + ":" + getResources().getString(R.string.meeting_order_title), "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CREATE_ORDER, params);
	}

	/**
	 * 将时间点转为小时数表示，如 9:00 转为 9，9:30 转为 9.5
	 */
	private String getShowTime(String time) {
		// Returns "" for any time whose minutes are neither ":00" nor ":30". For example, "9:15"
		// becomes "".
		String t = "";
		if (time.endsWith(":00")) {
			t = time.substring(0, time.length() - 3);
		} else if (time.endsWith(":30")) {
			t = time.substring(0, time.length() - 3) + ".5";
		}
		return t;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A null result means the picker closed without a choice, so the current notice is kept.
	    if (data != null) {
	        alert_txt.setText(data.getStringExtra("name"));
			noticeType = data.getStringExtra("type");
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 支付成功关闭该页面
	 */
	public void onEvent(PayResultEvent e) {
		// Closes this screen once payment or reservation completes.
		finish();
	}
}
