/*
 * Turns a list of order entities into list rows that show the order's name, date, time and
 * picture, plus action buttons chosen by the order's codes. Rows whose order type is "0" show the
 * long-order label and an audit badge. All other rows show either a cancel/pay pair or one status
 * button, picked by checking the state, pay and auditing codes together. Cancel and refund first
 * ask for confirmation, then POST to the server; on success they change the entity's state in
 * place and redraw the list. Pay writes the price, order id and business into PayHelper's static
 * fields and then starts ChooseModeAct; index selects wording, business and orderType throughout.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.OrderEntity;
import com.melvodor.client.android.ui.pay.ChooseModeAct;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SpaceOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: getCount and getItem read it directly, and orderCancel and
	 * orderRefund change its entities in place.
	 */
	List<OrderEntity> datas;
	Context ctx;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	/**
	 * Tab selector. A value of 1 picks the apartment payment business and the 入住 wording; any
	 * other value picks space and 入驻. It is also sent as orderType in requests and in the pay
	 * intent. It defaults to 2 until setData is called.
	 */
	int index = 2;
	
	public SpaceOrderAdapter(Context ctx, List<OrderEntity> data){
		this.ctx = ctx;
		this.datas = data;
		
		 // A transparent drawable covers empty URIs, failed loads and loading, so a recycled row's
		 // old picture is cleared while the new one loads.
		 options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.showImageOnLoading(R.drawable.transparent)
				.cacheOnDisk(true)
				.build();
	}
	/**
	 * This only replaces index and does not call notifyDataSetChanged, so rows already shown keep
	 * their old wording until they are bound again.
	 */
	public void setData(final int index) {
		this.index = index;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int pos) {
		return datas.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when datas is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.order_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderEntity item = datas.get(position);
		final String orderState = item.getOrderState();
		final String orderPay = item.getOrderPay();
		final String orderAuditing = item.getOrderAuditing();
		holder.order_item_name.setText(item.getOrderName());
		holder.order_item_date.setText(ViewHelper.getDisplayDate(item.getOrderDate()));
		holder.order_item_time.setText(ViewHelper.getDisplayTime2(item.getOrderTime()));
		
		// Recycled rows may still show a previous row's buttons or its refund listener. Everything
		// is hidden here, and each branch below turns on only what it needs.
		holder.refund.setVisibility(View.GONE);
		holder.refund.setOnClickListener(null);
		holder.cancel.setVisibility(View.GONE);
		holder.pay.setVisibility(View.GONE);
		imageLoader.displayImage(Config.IMG_URL_PRE + item.getPic(), holder.image, options, new ImageListener());
		// TextUtils.equals is null-safe, so an order with a null type takes the else branch.
		if(TextUtils.equals(item.getOrderType(), "0")) {
			holder.tv_long_order.setVisibility(View.VISIBLE);
			holder.application.setVisibility(View.VISIBLE);
			// This restores the defaults the ViewHolder captured from the layout, so a recycled
			// row does not keep another order's audit text or colours.
			holder.application.setText(holder.defaultAppText);
			holder.application.setTextColor(holder.defaultAppColors);
			holder.application.setBackgroundDrawable(holder.defaultAppBg);
			
			// With no rent type the audit badge keeps the text the layout gave it.
			if(item.getRentType() == null)
				return convertView;
			
			// Only rent types "1" and "3" change the badge. For other rent types, or auditing
			// codes outside "0" to "2", the badge keeps the defaults restored above.
			if(item.getRentType().equals("1") || item.getRentType().equals("3")) {
				if(item.getOrderAuditing() != null && item.getOrderAuditing().equals("0")) {
					holder.application.setText("待审核");
					holder.application.setTextColor(ctx.getResources().getColor(R.color.order_text));
					holder.application.setBackgroundResource(R.drawable.shape_cancel_order);
				}else if(item.getOrderAuditing() != null && item.getOrderAuditing().equals("1")) {
					holder.application.setText("已审核");
					holder.application.setTextColor(ctx.getResources().getColor(R.color.order_text));
					holder.application.setBackgroundResource(R.drawable.shape_cancel_order);
				}else if(item.getOrderAuditing() != null && item.getOrderAuditing().equals("2")) {
					holder.application.setText("审核未通过");
					holder.application.setTextColor(ctx.getResources().getColor(R.color.text_888));
					holder.application.setBackgroundResource(R.drawable.shape_unable_btn);
				} 
			}
		} else {
			holder.tv_long_order.setVisibility(View.GONE);
			holder.application.setVisibility(View.GONE);
			
			// An unpaid open order whose auditing is "0" or "1" gets both cancel and pay. For
			// example, state "0", pay "0", auditing "1" shows both buttons; the same order with
			// auditing "2" matches no branch and ends in the final else with everything hidden.
			if(TextUtils.equals(orderState, "0") && TextUtils.equals(orderPay, "0") && (TextUtils.equals(orderAuditing, "0") || TextUtils.equals(orderAuditing, "1"))) {
				holder.cancel.setVisibility(View.VISIBLE);
				holder.pay.setVisibility(View.VISIBLE);
				// The listeners are attached on every bind so that they capture this row's item
				// rather than the one the recycled view last showed.
				holder.cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps for which AppUtil.isFastClick() returns true are ignored.
						if(!AppUtil.isFastClick()) {
							ConfirmDialog dialog = new ConfirmDialog(ctx, new ConfirmDialog.OnConfirmEvent() {
								
								@Override
								public void onConfirm() {
									orderCancel(item);
								}
								
								@Override
								public void onCancel() {
									
								}
							});
							dialog.show();
							dialog.setContentText("确定要取消订单吗？");
						}
					}
				});
				holder.pay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!AppUtil.isFastClick()) {
							// If the price string will not parse, the caught exception leaves
							// price at 0, so payment continues with a zero amount.
							double price = 0;
							try {
								price = Double.parseDouble(item.getPrice());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							
							// 付款统一入口
							PayHelper.payPrice = price;
							// The same price and order id are also put into the intent extras
							// below, so ChooseModeAct gets them both ways.
							PayHelper.orderId = item.getOrderId();
							if (1 == index) {
								PayHelper.payBusiness = PayHelper.PayBusiness.APARTMENT;
							} else {
								PayHelper.payBusiness = PayHelper.PayBusiness.SPACE;
							}
							Intent intent = new Intent(ctx, ChooseModeAct.class);
							intent.putExtra("payPrice", price);
							intent.putExtra("tabIndex", index);
							intent.putExtra("orderId", item.getOrderId());
							// The index is sent as a string, so index 1 gives orderType "1".
							intent.putExtra("orderType", "" + index);
							intent.putExtra("fromType", "1");
							ctx.startActivity(intent);
						}
					}
				});
			} else if(TextUtils.equals(orderState, "1") && TextUtils.equals(orderPay, "0") && (TextUtils.equals(orderAuditing, "0") || TextUtils.equals(orderAuditing, "1"))) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("已取消");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "5") && TextUtils.equals(orderPay, "0") && TextUtils.equals(orderAuditing, "0")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("已取消");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "0") && TextUtils.equals(orderPay, "1") && !TextUtils.equals(orderAuditing, "2")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("申请退款");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.order_text));
				holder.refund.setBackgroundResource(R.drawable.shape_cancel_order);
				holder.refund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!AppUtil.isFastClick()) {
							ConfirmDialog dialog = new ConfirmDialog(ctx, new ConfirmDialog.OnConfirmEvent() {
								
								@Override
								public void onConfirm() {
									orderRefund(item);
								}
								
								@Override
								public void onCancel() {
									
								}
							});
							dialog.show();
							dialog.setContentText("确定要申请退款吗");
						}
					}
				});
			} else if(TextUtils.equals(orderState, "6") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "2")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("审核失败");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "3") && TextUtils.equals(orderPay, "1") && !TextUtils.equals(orderAuditing, "2")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("已支付");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "4") && TextUtils.equals(orderPay, "2")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("已退款");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if((TextUtils.equals(orderState, "7") && TextUtils.equals(orderPay, "1")) || 
					(TextUtils.equals(orderState, "1") && TextUtils.equals(orderPay, "3"))) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText("退款失败");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "3") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "1")){
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText(1 == index ? "待入住" : "已支付");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "6") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "1")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText(1 == index ? "入住失败" : "入驻失败");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else if(TextUtils.equals(orderState, "9") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "1")) {
				holder.refund.setVisibility(View.VISIBLE);
				holder.refund.setText(1 == index ? "已入住" : "已入驻");
				holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
				holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
			} else {
				// Any other code combination shows no action button at all.
				holder.refund.setVisibility(View.GONE);
				holder.cancel.setVisibility(View.GONE);
				holder.pay.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Posts the token, the orderId and orderType = index. On business success it sets the local
	 * state to "1". Because this order had pay "0" and auditing "0" or "1", the next bind goes to
	 * the cancelled branch and the cancel/pay pair disappears.
	 */
	private void orderCancel(final OrderEntity item) {
		LogUtil.e("requestData", "id===" + item.getOrderId());
		AjaxParams params = HttpParamsBuilder.begin().addToken().add("orderId", item.getOrderId()).add("orderType", index).end();
		new CommonHttp(ctx, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject json, Bundle b) {
				ToastUtil.show(ctx, "取消成功");
				item.setOrderState("1");
				notifyDataSetChanged();
			}

		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CANCEL_ORDER, params);
	}
	
	private void orderRefund(final OrderEntity item) {
		// This uses the same parameters as cancel. On success the state becomes "3"; with pay "1"
		// and auditing not "2", the next bind shows the disabled paid label instead of the refund
		// button.
		AjaxParams params = HttpParamsBuilder.begin().addToken().add("orderId", item.getOrderId()).add("orderType", index).end();
		new CommonHttp(ctx, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject json, Bundle b) {
				ToastUtil.show(ctx, "申请成功，已进入退款流程，请耐心等待");
				item.setOrderState("3");
				notifyDataSetChanged();
			}

		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.ORDER_REFUND, params);
	}
	
	/**
	 * Holds the row's views, looked up once per inflated view. It also keeps the audit button's
	 * original text, colours and background so getView can restore them on recycled rows.
	 */
	class ViewHolder {
		Button application;
		TextView order_item_name;
		TextView order_item_time;
		ImageView image;
		TextView order_item_date;
		Button cancel;
		Button pay;
		Button refund;
		TextView tv_long_order;
		CharSequence defaultAppText;
		ColorStateList defaultAppColors;
		Drawable defaultAppBg;
		
		public ViewHolder(View v) {
			application = (Button) v.findViewById(R.id.application);
			// These are read right after lookup, before any bind changes the button, so they hold
			// the values the layout defined.
			defaultAppText = application.getText();
			defaultAppColors = application.getTextColors();
			defaultAppBg = application.getBackground();
			order_item_name = (TextView) v.findViewById(R.id.order_item_name);
			order_item_time = (TextView) v.findViewById(R.id.order_item_time);
			image = (ImageView) v.findViewById(R.id.image);
			order_item_date = (TextView) v.findViewById(R.id.order_item_date);
			cancel = (Button) v.findViewById(R.id.cancel);
			pay = (Button) v.findViewById(R.id.pay);
			refund = (Button) v.findViewById(R.id.refund);
			// The cancel text is set once per inflated view, because getView never changes it.
			cancel.setText("取消订单");
			tv_long_order = (TextView) v.findViewById(R.id.tv_long_order);
		}
	}

}
