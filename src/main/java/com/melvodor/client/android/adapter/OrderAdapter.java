/*
 * Binds a list of OrderEntity rows to order_item views and turns each order's status strings into
 * the label or action buttons shown on that row. getView reuses views through ViewHolder, hides
 * the three action buttons, then walks an if/else chain over orderState, orderPay and
 * orderAuditing in which the first matching branch decides what is shown. Cancel, pay and refund
 * taps each open a ConfirmDialog. On confirm, cancel and refund POST to the server and, on
 * business success, rewrite the item's orderState in place and call notifyDataSetChanged so the
 * row is rebound. Pay instead fills PayHelper's static fields and starts ChooseModeAct, and the
 * index field set through setData is sent with each request and picks the pay business and some
 * wording.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.Intent;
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

public class OrderAdapter extends BaseAdapter {

    Context ctx;
    /**
     * Held by reference. getCount and getView read it directly and the request callbacks change
     * its items in place, so callers that change the list must call notifyDataSetChanged.
     */
    List<OrderEntity> datas;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor: a transparent drawable stands in while loading, on failure
     * and for an empty URI, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    /**
     * Business selector: 1 selects PayHelper APARTMENT and the 入住 wording, and any other value
     * selects SPACE and the 入驻 wording. It starts at 2 and is sent as orderType in cancel and
     * refund requests and in the pay intent.
     */
    int index = 2;

    public OrderAdapter(Context context, List<OrderEntity> data) {
        ctx = context;
        datas = data;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.transparent)
                .showImageOnFail(R.drawable.transparent).showImageOnLoading(R.drawable.transparent).cacheOnDisk(true).build();
    }

    /**
     * Only stores the value and does not call notifyDataSetChanged, so rows already on screen keep
     * the old wording until they are next bound.
     */
    public void setData(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the row takes no layout params from the list.
            view = LayoutInflater.from(ctx).inflate(R.layout.order_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Declared final so the click listeners and dialog callbacks below can capture it.
        // orderCancel and orderRefund later change this same object.
        final OrderEntity item = datas.get(arg0);

        final String orderState = item.getOrderState();
        final String orderPay = item.getOrderPay();
        final String orderAuditing = item.getOrderAuditing();
        holder.order_item_name.setText(item.getOrderName());
        holder.order_item_date.setText(ViewHelper.getDisplayDate(item.getOrderDate()));
        holder.order_item_time.setText(ViewHelper.getDisplayTime2(item.getOrderTime()));
        holder.refund.setVisibility(View.GONE);
        // Clearing the refund listener keeps a recycled button that now shows a greyed status from
        // still sending a refund request for an earlier order.
        holder.refund.setOnClickListener(null);
        holder.cancel.setVisibility(View.GONE);
        holder.pay.setVisibility(View.GONE);
        // The URL is Config.IMG_URL_PRE followed by the item's pic path.
        imageLoader.displayImage(Config.IMG_URL_PRE + item.getPic(), holder.image, options, new ImageListener());

        // orderType "0" rows only show the review label and never get cancel, pay or refund
        // actions. The label is cleared first and filled only for rentType "1" or "3" with
        // orderAuditing "0", "1" or "2".
        if (item.getOrderType() != null && item.getOrderType().equals("0")) {
            holder.application.setVisibility(View.VISIBLE);
            holder.application.setText("");
            if (item.getRentType() != null && (item.getRentType().equals("1") || item.getRentType().equals("3"))) {
                if (item.getOrderAuditing() != null && item.getOrderAuditing().equals("0")) {
                    holder.application.setText("待审核");
                } else if (item.getOrderAuditing() != null && item.getOrderAuditing().equals("1")) {
                    holder.application.setText("已审核");
                } else if (item.getOrderAuditing() != null && item.getOrderAuditing().equals("2")) {
                    holder.application.setText("未通过");
                }
            }
        } else {
            // Outside orderType "0" the review label is hidden and the status chain below decides
            // which buttons appear.
            holder.application.setVisibility(View.GONE);

            // 未支付：可取消或支付
            if (TextUtils.equals(orderState, "0") && TextUtils.equals(orderPay, "0")
                    && (TextUtils.equals(orderAuditing, "0") || TextUtils.equals(orderAuditing, "1"))) {

                // This is the only branch that makes cancel and pay visible: orderState "0",
                // orderPay "0" and orderAuditing "0" or "1".
                holder.cancel.setVisibility(View.VISIBLE);
                holder.pay.setVisibility(View.VISIBLE);

                // A new listener is set on every bind and replaces the one from the view's
                // previous row, so it always acts on the current item.
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The dialog opens only when AppUtil.isFastClick() returns false, so a tap
                        // it rejects does nothing.
                        if (!AppUtil.isFastClick()) {

                            ConfirmDialog dialog = new ConfirmDialog(ctx, new ConfirmDialog.OnConfirmEvent() {
                                @Override
                                public void onConfirm() {
                                    // The cancel request is sent only from onConfirm. Dismissing
                                    // the dialog through onCancel sends nothing.
                                    orderCancel(item);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show();
                            dialog.setContentText("确定要取消吗");
                        }
                    }
                });

                holder.pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!AppUtil.isFastClick()) {
                            ConfirmDialog dialog = new ConfirmDialog(ctx, new ConfirmDialog.OnConfirmEvent() {
                                @Override
                                public void onConfirm() {
                                    // If the price string is not a number, the exception is
                                    // printed and price stays 0. That 0 is then stored in
                                    // PayHelper and in the intent.
                                    double price = 0;
                                    try {
                                        price = Double.parseDouble(item.getPrice());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // These static fields are written before ChooseModeAct starts
                                    // and are not cleared here, so they keep the last confirmed
                                    // order's values.
                                    PayHelper.payPrice = price;
                                    PayHelper.orderId = item.getOrderId();
                                    // With index 1 the order is paid as APARTMENT. The default 2,
                                    // or any other value, pays it as SPACE.
                                    if (1 == index) {
                                        PayHelper.payBusiness = PayHelper.PayBusiness.APARTMENT;
                                    } else {
                                        PayHelper.payBusiness = PayHelper.PayBusiness.SPACE;
                                    }
                                    // The intent passes index twice: as the int tabIndex and as
                                    // the string orderType (for example "2"). fromType is always
                                    // "1".
                                    Intent intent = new Intent(ctx, ChooseModeAct.class);
                                    intent.putExtra("payPrice", price);
                                    intent.putExtra("tabIndex", index);
                                    intent.putExtra("orderId",item.getOrderId());
                                    intent.putExtra("orderType",index+"");
                                    intent.putExtra("fromType","1");
                                    ctx.startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show();
                            dialog.setContentText("确定要支付吗");
                        }
                    }
                });

            }

            // 取消订单: “已取消”，订单灰度不可点击
            else if (TextUtils.equals(orderState, "1") && TextUtils.equals(orderPay, "0")
                    && (TextUtils.equals(orderAuditing, "0") || TextUtils.equals(orderAuditing, "1"))) {
                // The greyed branches set only text, colour and background. Because the refund
                // listener was cleared above, tapping these buttons does nothing.
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("已取消");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }

            // 未审核：“已取消”，订单灰度不可点击
            else if (TextUtils.equals(orderState, "5") && TextUtils.equals(orderPay, "0")
                    && TextUtils.equals(orderAuditing, "0")) {
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("已取消");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }

            // 已支付：“申请退款”，点击后确认申请退款
            else if (TextUtils.equals(orderState, "0") && TextUtils.equals(orderPay, "1") && !TextUtils.equals(orderAuditing, "2")) {
                // The check is "not 2" rather than a list of allowed values, so a null
                // orderAuditing also passes. For example, state "0", pay "1" and auditing null
                // shows 申请退款.
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("申请退款");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.order_text));
                holder.refund.setBackgroundResource(R.drawable.shape_cancel_order);

                // Like cancel, the refund request is sent only after the confirm dialog's
                // onConfirm.
                holder.refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!AppUtil.isFastClick()) {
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
            }

            // 审核未通过：“审核失败”，订单灰度显示，无法点击
            else if (TextUtils.equals(orderState, "6") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "2")) {
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("审核失败");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }

            // 退款中：退款中，不可点击
            else if (TextUtils.equals(orderState, "3") && TextUtils.equals(orderPay, "1") && !TextUtils.equals(orderAuditing, "2")) {
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("退款中");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }

            // 已退款：
            else if (TextUtils.equals(orderState, "4") && TextUtils.equals(orderPay, "2")) {
                // This branch ignores orderAuditing: state "4" with pay "2" always shows 已退款.
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("已退款");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }
            // 退款失败
            else if (TextUtils.equals(orderState, "7") && TextUtils.equals(orderPay, "1")
                    || TextUtils.equals(orderState, "1") && TextUtils.equals(orderPay, "3")) {
                // The condition reads as (state "7" and pay "1") or (state "1" and pay "3"),
                // because && binds tighter than ||. orderAuditing is not checked.
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText("退款失败");
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }
            //待入住
            else if (TextUtils.equals(orderState, "3") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "1")) {
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText(
                        1 == index ? "待入住" : "待入驻"
                );
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }
            //入住失败
            else if (TextUtils.equals(orderState, "6") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "1")) {
                // Index 1 shows 入住失败 and any other index shows 入驻失败. orderAuditing must be "1",
                // because the "2" case was caught earlier as 审核失败.
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText(
                        1 == index ? "入住失败" : "入驻失败"
                );
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            }
            //入住完成
            else if (TextUtils.equals(orderState, "9") && TextUtils.equals(orderPay, "1") && TextUtils.equals(orderAuditing, "1")) {
                holder.refund.setVisibility(View.VISIBLE);
                holder.refund.setText(
                        1 == index ? "已入住" : "已入驻"
                );
                holder.refund.setTextColor(ctx.getResources().getColor(R.color.text_888));
                holder.refund.setBackgroundResource(R.drawable.shape_unable_btn);
            } else {
                // Any combination the chain does not list lands here with no buttons. For example,
                // state "2" written by orderCancel matches no branch, so a cancelled row loses its
                // buttons on rebind.
                holder.refund.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                holder.pay.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Holds one row's child views so getView can rebind a recycled view without repeated lookups.
     */
    class ViewHolder {
        Button application;
        TextView order_item_name;
        TextView order_item_date;
        TextView order_item_time;
        Button cancel;
        Button pay;
        Button refund;
        ImageView image;

        public ViewHolder(View v) {
            application = (Button) v.findViewById(R.id.application);
            order_item_name = (TextView) v.findViewById(R.id.order_item_name);
            order_item_time = (TextView) v.findViewById(R.id.order_item_time);
            image = (ImageView) v.findViewById(R.id.image);

            order_item_date = (TextView) v.findViewById(R.id.order_item_date);
            cancel = (Button) v.findViewById(R.id.cancel);
            pay = (Button) v.findViewById(R.id.pay);
            refund = (Button) v.findViewById(R.id.refund);
            // The cancel label never changes, so it is set once per inflated view instead of on
            // every bind.
            cancel.setText("取消订单");
        }
    }

    /**
     * Sends the token, orderId and index as orderType to CANCEL_ORDER by POST. Only the
     * business-success callback is overridden here, so the row changes only on that outcome.
     */
    private void orderCancel(final OrderEntity item) {
        LogUtil.e("requestData", "id===" + item.getOrderId());

        AjaxParams params = HttpParamsBuilder
                .begin()
                .addToken()
                .add("orderId", item.getOrderId())
                .add("orderType", index)
                .end();
        new CommonHttp(ctx, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(ctx, "取消成功");
                // The local state is updated instead of reloading the list. State "2" matches no
                // branch in getView, so the rebind hides all of the row's buttons.
                item.setOrderState("2");
                notifyDataSetChanged();
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CANCEL_ORDER, params);
    }

    /**
     * Same request shape as orderCancel, sent to ORDER_REFUND. The row changes only when the
     * business-success callback runs.
     */
    private void orderRefund(final OrderEntity item) {
        AjaxParams params = HttpParamsBuilder
                .begin()
                .addToken()
                .add("orderId", item.getOrderId())
                .add("orderType", index)
                .end();
        new CommonHttp(ctx, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(ctx, "申请成功，已进入退款流程，请耐心等待");
                // With orderPay still "1" and orderAuditing not "2", state "3" makes getView show
                // the greyed 退款中 label on rebind.
                item.setOrderState("3");
                notifyDataSetChanged();

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.ORDER_REFUND, params);
    }

}
