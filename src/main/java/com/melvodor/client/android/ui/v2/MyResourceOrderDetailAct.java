/*
 * Shows the detail of one product order and the actions that fit its state. initData reads
 * "order_id" from the launching Intent and calls getProductOrderDetail, which posts it to the
 * server. On success, parseReuslt turns the "data" string into productOrderDetail with Gson and
 * sets every section and button from it: address, products, coupon, points, payment, remarks and
 * comment. The cancel, refund, write-off and delete-comment actions each post to their own
 * endpoint after a ConfirmDialog, then call refresh, which sets RESULT_OK and reloads the order.
 * The onEvent methods either reload the order or close the screen.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductOrderDetail;
import com.melvodor.client.android.entity.ProductOrderDetail.Comment;
import com.melvodor.client.android.entity.ProductOrderDetail.Coupon;
import com.melvodor.client.android.entity.ProductOrderDetail.Product;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ConfirmDialog.OnConfirmEvent;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的资源订单详情
 */
public class MyResourceOrderDetailAct extends BaseAct implements OnClickListener {
    @ViewInject(id = R.id.tv_order_id)
    private TextView   tv_order_id;//订单编号
    @ViewInject(id = R.id.tv_pay_type)
    private TextView   tv_pay_type;//支付类型
    @ViewInject(id = R.id.tv_create_time)
    private TextView   tv_create_time;//支付时间
    @ViewInject(id = R.id.tv_remarks)
    private TextView   tv_remarks;//备注
    @ViewInject(id = R.id.order_favorable_amount)
    private TextView   order_favorable_amount;//实付款
    @ViewInject(id = R.id.btn_pay)
    private ViewGroup  btn_pay;//去支付
    @ViewInject(id = R.id.btn_rebuy)
    private ViewGroup  btn_rebuy;//再次购买
    /**
     * Dials the order's linkmans value, but only after the fast-click check and login check in
     * onClick.
     */
    @ViewInject(id = R.id.btn_call)
    private TextView   btn_call;
    @ViewInject(id = R.id.btn_comment)
    private ViewGroup  btn_comment;//评论
    @ViewInject(id = R.id.btn_use)
    private ViewGroup  btn_use;//立即使用
    /**
     * Unlike btn_call, this dials a fixed number string, not a value from the order.
     */
    @ViewInject(id = R.id.order_call_ovu)
    private ViewGroup  order_call_ovu;//拨打400电话


    /**
     * parseReuslt shows this row only when contact name, contact number and detail address are all
     * non-empty; if any one is missing, the whole row is hidden.
     */
    @ViewInject(id=R.id.address_layout)
    private ViewGroup address_layout;//地址栏
    @ViewInject(id=R.id.tv_user_name)
    private TextView tv_user_name;//联系人
    @ViewInject(id=R.id.tv_user_address)
    private TextView tv_user_address;//联系人地址

    /**
     * Cleared and refilled on every parse, with one inflated item_product row per entry of the
     * product list.
     */
    @ViewInject(id=R.id.product_layout)
    private ViewGroup product_layout;



    /**
     * The coupon line and layout are shown together, only when the order carries a Coupon object.
     */
    @ViewInject(id = R.id.coupon_line)
    private View       coupon_line;//优惠券线
    @ViewInject(id = R.id.coupon_layout)
    private ViewGroup  coupon_layout;//优惠券布局
    @ViewInject(id = R.id.coupon_amount)
    private TextView   coupon_amount;//优惠券金额
    @ViewInject(id = R.id.coupon_info)
    private TextView   coupon_info;//优惠券说明

    /**
     * Shown, together with point_line and point_amount, only when the deduction amount is above
     * zero.
     */
    @ViewInject(id = R.id.point_layout)
    private ViewGroup  point_layout;//积分布局
    @ViewInject(id = R.id.point_line)
    private View       point_line;//积分线
    @ViewInject(id = R.id.point_amount)
    private TextView   point_amount;//积分金额


    /**
     * Visible only for paid orders whose is_refund is "1", where it shows the favorable amount as
     * the written-off amount.
     */
    @ViewInject(id = R.id.write_off_layout)
    private ViewGroup write_off_layout;//核销布局
    @ViewInject(id = R.id.tv_write_off_amount)
    private TextView  tv_write_off_amount;//核销金额

    /**
     * Shared library singleton, used here for the enterprise picture. The comment avatar calls
     * getInstance() directly instead.
     */
    private ImageLoader imageLoader=ImageLoader.getInstance();
    @ViewInject(id = R.id.order_amount)
    private TextView   order_amount;

    @ViewInject(id = R.id.order_company_picture)private ImageView order_company_picture;
    @ViewInject(id = R.id.order_enterprise_name)private TextView order_enterprise_name;


    /**
     * Built in initData with rounded corners and one default drawable for loading, failure and
     * empty URI. parseReuslt uses it for the company picture.
     */
    private DisplayImageOptions   options;

    @ViewInject(id = R.id.btn_delete_comment)
    private TextView   btn_delete_comment;//删除评论

    /**
     * Shown only when the order detail contains a Comment.
     */
    @ViewInject(id = R.id.comment_layout)
    private ViewGroup comment_layout;
    @ViewInject(id = R.id.comment_icon)
    private ImageView comment_icon;//头像
    @ViewInject(id = R.id.comment_ratingBar)
    private RatingBar comment_ratingBar;//星级
    @ViewInject(id = R.id.comment_name)
    private TextView  comment_name;//评论人名称
    @ViewInject(id = R.id.comment_time)
    private TextView  comment_time;//评论时间
    @ViewInject(id = R.id.comment_content)
    private TextView  comment_content;//评论说明
    /**
     * After a parse, its tag holds the displayed Comment, which imgItemClick reads back to rebuild
     * the image URL list.
     */
    @ViewInject(id = R.id.comment_imgs)
    private GridView  comment_imgs;//评论图片
    @ViewInject(id = R.id.enterprise_reply_layout)
    private ViewGroup enterprise_reply_layout;//入驻商回复布局
    @ViewInject(id = R.id.reply_content)
    private TextView reply_content;//入驻商回复内容

    @ViewInject(id = R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(id = R.id.tv_remarks_tips)
    TextView tv_remarks_tips;
    @ViewInject(id=R.id.remarks_layout)
    private ViewGroup remarks_layout;


    /**
     * Taken from the Intent extra "order_id" and sent by the detail, cancel and refund requests.
     * writeOffOrder and the comment button use the order id from the response instead.
     */
    private String order_id;
    /**
     * Null until the first successful response, then replaced on every reload. The click handlers
     * and delComment read whatever instance is current.
     */
    private ProductOrderDetail  productOrderDetail;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_resource_order_detail);
    }

    /**
     * Sets up the title bar, image options and order id, then starts the first load with the full
     * loading state.
     */
    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_detail));
        // The dimension in pixels becomes the corner radius of the rounded displayer, so the
        // enterprise picture gets corners of that size.
        int pr = getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(pr))
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default01)
                .showImageOnFail(R.drawable.img_default01).showImageOnLoading(R.drawable.img_default01).cacheOnDisk(true).build();
        order_id=getIntent().getStringExtra("order_id");
        // The remark label is built from a string resource plus a full-width colon.
        tv_remarks_tips.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_remark)+"：");
        getProductOrderDetail(true);
    }

    /**
     * Loads the order detail for order_id. isFirst decides whether the page is put into its
     * initial loading state before the request.
     */
    private void getProductOrderDetail(boolean isFirst) {
        // Only the first load resets the page through setRequestInit. Reloads from refresh and
        // onEvent pass false so the current content stays up while new data arrives. The retry
        // listeners call setRequestInit themselves before passing false.
        if(	isFirst	)
            setRequestInit();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order_id);
        // The map is wrapped by RequestParamsUtil into a single "params" entry. The other requests
        // in this class build their body the same way.
        params.put("params", RequestParamsUtil.getHttpParams(map));
        // Toast and dialog are turned off for this request, because failures are shown through
        // setRequestFailure with a retry listener instead.
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Marks the page loaded before parsing, so the parsed views are set on a page
                // already in its success state.
                setRequestSuccess();
                parseReuslt(resp);
            }
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras)	{
                super.onBusinessFail(resp, extras);
                // On a business failure the page shows its failure state. Tapping retry resets to
                // loading and requests again without a second reset.
                setRequestFailure(new RefreshListener()	{
                    @Override
                    public void onRefresh()	{
                        setRequestInit();
                        getProductOrderDetail(false);
                    }
                });
            }
            @Override
            public void onConnectError(Bundle extras) {
                // A connection error is handled like a business failure: same failure state, same
                // retry path.
                super.onConnectError(extras);
                setRequestFailure(new RefreshListener(){
                    @Override
                    public void	onRefresh()	{
                        setRequestInit();
                        getProductOrderDetail(false);
                    }
                });
            }
        }).configMethod(Method.POST).showToast(false).showDialog(false).sendRequest(Constant.MY_PRODUCT_ORDER_DETAIL, params);
    }
    /**
     * Parses the response and binds every section of the screen. Each call overwrites
     * productOrderDetail and rebinds all views, so reloads show the newest server state.
     */
    private void parseReuslt(JSONObject obj){
        productOrderDetail=new Gson().fromJson(obj.optString("data"),ProductOrderDetail.class);
        if(StringUtil.isNotEmpty(productOrderDetail.getContact_name())&&StringUtil.isNotEmpty(productOrderDetail.getContact_number())&&
                StringUtil.isNotEmpty(productOrderDetail.getContact_detail_address())){
            address_layout.setVisibility(View.VISIBLE);
            // Name and phone number share one line, separated by a run of spaces.
            tv_user_name.setText(productOrderDetail.getContact_name()
                    +"      "+productOrderDetail.getContact_number());
            tv_user_address.setText(productOrderDetail.getContact_detail_address());
        }else{
            address_layout.setVisibility(View.GONE);
        }

        // Puts the title-bar cancel button back to hidden with a no-op listener before the status
        // switch. Statuses that don't set it, such as closed, then show no cancel button even
        // after a reload that changed the status.
        initRightTwo2(getResources().getString(R.string.makerstar_tab4_member_resource_cancel_order),R.color.text_999,View.GONE, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // order_status	订单状态：0未付款，1已付款，2已关闭
        switch (Integer.parseInt(productOrderDetail.getOrder_status())){
            // Unpaid: shows the cancel button in the title bar, which confirms and then calls
            // cancelOrder. Only the pay button is left visible among the bottom actions. A status
            // string that is not 0, 1 or 2 matches no case and leaves the status text and buttons
            // as they were.
            case 0:		//未付款
                tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_payment));
                initRightTwo2(getResources().getString(R.string.makerstar_tab4_member_resource_cancel_order),R.color.text_999,View.VISIBLE, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog dialog=new ConfirmDialog(MyResourceOrderDetailAct.this, new ConfirmDialog.OnConfirmEvent() {
                            @Override
                            public void onConfirm() {
                                cancelOrder();
                            }
                            @Override
                            public void onCancel() {}
                        });
                        dialog.show();
                        dialog.setContentText(getResources().getString(R.string.makerstar_tab4_member_resource_need_pay_order_cancel_sure));
                    }
                });
                btn_pay.setVisibility(View.VISIBLE);
                btn_rebuy.setVisibility(View.GONE);
                btn_comment.setVisibility(View.GONE);
                btn_use.setVisibility(View.GONE);
                write_off_layout.setVisibility(View.GONE);
                break;
            // Paid: the branch splits first on is_refund, then on is_write_off.
            case 1:
                // Refunded: shown with the closed label and all actions hidden. The write-off row
                // shows the favorable amount passed through ViewHelper.getShowPrice.
                if(TextUtils.equals("1", productOrderDetail.getIs_refund())){
                    tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_close));
                    btn_pay.setVisibility(View.GONE);
                    btn_rebuy.setVisibility(View.GONE);
                    btn_comment.setVisibility(View.GONE);
                    btn_use.setVisibility(View.GONE);
                    write_off_layout.setVisibility(View.VISIBLE);
                    tv_write_off_amount.setText(String.format(getResources().getString(R.string.makerstar_order_write_off_amount),
                            ViewHelper.getShowPrice(productOrderDetail.getFavorable_amount())));
                }else{
                    write_off_layout.setVisibility(View.GONE);
                    // Paid but not yet written off: the title-bar button is set INVISIBLE with a
                    // refund-confirm listener, which hides it while keeping its space. The status
                    // shows the "use" label and all bottom buttons are hidden.
                    if(TextUtils.equals("0", productOrderDetail.getIs_write_off())){
                        initRightTwo2(getResources().getString(R.string.makerstar_tab4_member_resource_cancel_order),R.color.text_999,View.INVISIBLE, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmDialog dialog=new ConfirmDialog(MyResourceOrderDetailAct.this, new ConfirmDialog.OnConfirmEvent() {
                                    @Override
                                    public void onConfirm() {
                                        orderRefund();
                                    }
                                    @Override
                                    public void onCancel() {}
                                });
                                dialog.show();
                                dialog.setContentText(getResources().getString(R.string.makerstar_tab4_member_resource_already_pay_order_cancel_sure));
                            }
                        });

                        tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_use));
                        btn_use.setVisibility(View.GONE);
                        btn_pay.setVisibility(View.GONE);
                        btn_rebuy.setVisibility(View.GONE);
                        btn_comment.setVisibility(View.GONE);
                    }else if(TextUtils.equals("1", productOrderDetail.getIs_write_off())){
                        tv_order_status.setText(getResources().getString(R.string.already_completed));
                        btn_use.setVisibility(View.GONE);
                        btn_pay.setVisibility(View.GONE);
                        btn_rebuy.setVisibility(View.GONE);
                        btn_comment.setVisibility(TextUtils.equals(productOrderDetail.getIs_comment(),"0")?View.VISIBLE:View.GONE);
                    }
                }
                break;
            // Closed: status label set, and the write-off row and all action buttons hidden.
            case 2:
                tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_close));
                write_off_layout.setVisibility(View.GONE);
                btn_pay.setVisibility(View.GONE);
                btn_rebuy.setVisibility(View.GONE);
                btn_comment.setVisibility(View.GONE);
                btn_use.setVisibility(View.GONE);
                break;
        }


        // Picture paths from the server are relative, so Config.IMG_URL_PRE is put in front before
        // loading.
        imageLoader.displayImage(Config.IMG_URL_PRE+productOrderDetail.getCompany_picture(),order_company_picture, options);
        order_enterprise_name.setText(productOrderDetail.getEnterprise_name());
        //产品
        List<Product>			productList=productOrderDetail.getProduct_list();
        // Removing old rows first keeps reloads from stacking duplicates. An order with 2 products
        // still shows 2 rows after any number of refreshes.
        product_layout.removeAllViews();
        for(int i=0;i<productList.size();i++){
            // Inflated with the container as parent but not attached, so the layout params of
            // item_product apply when addView adds the row.
            View			view= LayoutInflater.from(this).inflate(R.layout.item_product,product_layout, false);
            TextView product_name= (TextView) view.findViewById(R.id.product_name);
            TextView product_count= (TextView) view.findViewById(R.id.product_count);
            TextView product_price= (TextView) view.findViewById(R.id.product_price);

            product_name.setText(productList.get(i).getPro_name());
            // The quantity is prefixed with "x", so a buy_num of 3 shows as "x3".
            product_count.setText("x"+productList.get(i).getBuy_num());
            // The line total is shown as returned, followed by the unit string. It does not go
            // through getShowPrice.
            product_price.setText(productList.get(i).getTotal_price()+getResources().getString(R.string.unit));

            product_layout.addView(view);
        }

        //优惠券
        Coupon coupon=productOrderDetail.getCoupon();
        if(coupon!=null){
            coupon_line.setVisibility(View.VISIBLE);
            coupon_layout.setVisibility(View.VISIBLE);
            //类型：1满减，2折扣
            if(TextUtils.equals("1",coupon.getCoupon_type())){
                String	ss=getResources().getString(R.string.makerstar_resource_full_cut);
                String	ss1=String.format(ss
                        ,coupon.getFull_use_money()+""
                        ,coupon.getCoupon_denomination());
                coupon_info.setText(ss1);
            }else if(TextUtils.equals("2",coupon.getCoupon_type())){
                String	 ss=getResources().getString(R.string.makerstar_resource_full_discout);
                String	ss1=String.format(ss
                        ,coupon.getFull_use_money()+""
                        ,coupon.getDiscount());
                coupon_info.setText(ss1);
            }
            // The coupon saving is derived from the totals rather than read from the coupon. With
            // total 100, deduction 10 and favorable 80, the first branch gives 100-10-80 = 10,
            // shown as "-10" plus the unit. With no deduction, total 100 and favorable 85 give
            // 100-85 = 15.
            if(productOrderDetail.getDeduction_amount()>0){
                coupon_amount.setText("-"+ViewHelper.getShowPrice(productOrderDetail.getTotal_amount()
                        -productOrderDetail.getDeduction_amount()-productOrderDetail.getFavorable_amount())
                        +getResources().getString(R.string.unit));
            }else{
                coupon_amount.setText("-"+ViewHelper.getShowPrice(productOrderDetail.getTotal_amount()
                        -productOrderDetail.getFavorable_amount())
                        +getResources().getString(R.string.unit));
            }
        }else{
            coupon_line.setVisibility(View.GONE);
            coupon_layout.setVisibility(View.GONE);
        }
        //积分
        if(productOrderDetail.getDeduction_amount()>0){
            point_layout.setVisibility(View.VISIBLE);
            point_amount.setVisibility(View.VISIBLE);
            point_line.setVisibility(View.VISIBLE);

            point_amount.setText("-"+ViewHelper.getShowPrice(productOrderDetail.getDeduction_amount())
                    +getResources().getString(R.string.unit));
        }else{
            point_layout.setVisibility(View.GONE);
            point_amount.setVisibility(View.GONE);
            point_line.setVisibility(View.GONE);
        }
        // The favorable amount is the amount actually paid. order_amount below shows the same
        // value.
        order_favorable_amount.setText(ViewHelper.getShowPrice(productOrderDetail.getFavorable_amount())
                +getResources().getString(R.string.unit));
        tv_order_id.setText(getResources().getString(R.string.makerstar_tab4_member_resource_order_num)+"："+productOrderDetail.getOrder_no());
        // Maps pay_type codes 0, 1, 3, 4 and 7 to labels. Code 7 uses an inline literal rather
        // than a resource. Any other code, including null, shows the no-payment label.
        if(TextUtils.equals("0",productOrderDetail.getPay_type())){
            tv_pay_type.setText(getResources().getString(R.string.makerstar_pay_wechat_type));
        }else if(TextUtils.equals("1", productOrderDetail.getPay_type())){
            tv_pay_type.setText(getResources().getString(R.string.makerstar_pay_alipay_type));
        }else if(TextUtils.equals("3", productOrderDetail.getPay_type())){
            tv_pay_type.setText(getResources().getString(R.string.makerstar_pay_enterprise_bag_type));
        }else if(TextUtils.equals("4", productOrderDetail.getPay_type())){
            tv_pay_type.setText(getResources().getString(R.string.makerstar_pay_free_type));
        }else if(TextUtils.equals("7", productOrderDetail.getPay_type())){
            tv_pay_type.setText("支付方式：银联");
        }else{
            tv_pay_type.setText(getResources().getString(R.string.makerstar_pay_no_type));
        }
        // The create time of the order is shown under the pay-time label.
        tv_create_time.setText(getResources().getString(R.string.makerstar_tab4_member_resource_paytime)+"："+productOrderDetail.getCreate_time());
        // The remarks row is hidden entirely when there are no remarks, not shown empty.
        if (StringUtil.isEmpty(productOrderDetail.getRemarks())) {
            remarks_layout.setVisibility(View.GONE);
        } else {
            remarks_layout.setVisibility(View.VISIBLE);
            tv_remarks.setText(productOrderDetail.getRemarks());
        }
        order_amount.setText(ViewHelper.getShowPrice(productOrderDetail.getFavorable_amount())
                +getResources().getString(R.string.unit));
        ProductOrderDetail.Comment comment = productOrderDetail.getComment();
        if (comment == null) {
            comment_layout.setVisibility(View.GONE);
        } else {
            comment_layout.setVisibility(View.VISIBLE);
            // The avatar corner radius comes from a dimension resource, and the avatar drawable is
            // used for loading, failure and empty URI.
            int px=getResources().getDimensionPixelSize(R.dimen.meeting_name_h);
            DisplayImageOptions dio = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(px))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.group_member_index_img_avator)
                    .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                    .showImageOnLoading(R.drawable.group_member_index_img_avator).build();
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + comment.getPhoto(), comment_icon,dio);
            // The cast drops the fraction, so a level of 4.5 shows as 4 stars.
            comment_ratingBar.setRating((int) comment.getComment_level());
            comment_name.setText(comment.getNick_name());
            comment_time.setText(comment.getCreate_time());
            comment_content.setText(comment.getContent());
            // The enterprise reply is shown with a label prefix only when it is non-empty.
            if(StringUtil.isNotEmpty(comment.getEnterprise_reply())){
                enterprise_reply_layout.setVisibility(View.VISIBLE);
                reply_content.setText(getResources().getString(R.string.makerstar_resource_enterprise_reply)+comment.getEnterprise_reply());
            }else{
                enterprise_reply_layout.setVisibility(View.GONE);
            }

            // Image paths come as one comma-separated string. "a.jpg,b.jpg" becomes two prefixed
            // URLs. A string of only commas, such as ",", splits to an empty array, which the
            // length check turns into a hidden grid.
            if(StringUtil.isNotEmpty(comment.getImgs())){
                String[] mImgs=comment.getImgs().split(",");
                if(mImgs.length>0){
                    comment_imgs.setVisibility(View.VISIBLE);
                    List<String> mList=new ArrayList<String>();
                    for(int i=0;i<mImgs.length;i++){
                        mList.add(Config.IMG_URL_PRE+mImgs[i]);
                    }
                    FeedImageGridAdapter  adapter=new FeedImageGridAdapter(this,R.layout.image_grid_item,mList,true,3);
                    comment_imgs.setAdapter(adapter);
                    // The Comment is stored on the grid so the item-click listener can rebuild the
                    // same URL list in the same order. That keeps the clicked position matched to
                    // the right image.
                    comment_imgs.setTag(comment);
                    comment_imgs.setOnItemClickListener(imgItemClick);
                }else {
                    comment_imgs.setVisibility(View.GONE);
                }
            }else{
                comment_imgs.setVisibility(View.GONE);
            }
            comment_name.setText(comment.getNick_name());
        }
    }
    /**
     * 	取消订单
     */
    private void cancelOrder(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(MyResourceOrderDetailAct.this, R.string.resource_need_pay_order_cancle_success);
                refresh();
            }
        }).configMethod(Method.POST).showDialog(true).sendRequest(Constant.PRODUCT_CANCEL_ORDER, params);
    }
    /**
     * 退款
     */
    private void	orderRefund(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(MyResourceOrderDetailAct.this, R.string.resource_already_pay_order_cancle_success);
                refresh();
            }
        }).configMethod(Method.POST).showDialog(true).sendRequest(Constant.RESOURCE_ORDER_REFUND, params);
    }

    /**
     * Routes every action view to onClick. The enterprise picture and name share one case there.
     */
    @Override
    protected void initEvent() {
        btn_call.setOnClickListener(this);
        order_call_ovu.setOnClickListener(this);

        btn_pay.setOnClickListener(this);
        btn_rebuy.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        btn_delete_comment.setOnClickListener(this);
        btn_use.setOnClickListener(this);
        order_company_picture.setOnClickListener(this);
        order_enterprise_name.setOnClickListener(this);
    }

    /**
     * Dispatches on view id. The pay, enterprise, rebuy, comment and use cases read
     * productOrderDetail, so they depend on a completed load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Opens payment with from_type "2", the enterprise id and name, the favorable
                // amount as a string, and this screen's order_id.
                Intent intent=new Intent(this,ResourcePayAct.class);
                intent.putExtra("from_type","2");
                intent.putExtra("enterprise_id",productOrderDetail.getEnterprise_id());
                intent.putExtra("enterprise_name",productOrderDetail.getEnterprise_name());
                intent.putExtra("mPayMoney",productOrderDetail.getFavorable_amount()+"");
                intent.putExtra("order_id",order_id);
                startActivity(intent);
                break;
            case R.id.btn_call:
                // Repeated taps are dropped by isFastClick. A logged-out user is sent to LoginAct
                // with type "1" instead of dialing.
                if(!AppUtil.isFastClick()){
                    if (!LoginAction.isLogin(this)) {
                        Intent in = new Intent(this, LoginAct.class);
                        in.putExtra("type", "1");
                        startActivity(in);
                    } else {
                        // Before the detail has loaded, tapping call does nothing.
                        if(productOrderDetail!=null){
                            ViewHelper.toDialView(this, productOrderDetail.getLinkmans());
                        }
                    }
                }
                break;
            case R.id.order_company_picture:
            case R.id.order_enterprise_name:
                Intent	in1=new Intent(this,ResourceDetailV4Act.class);
                in1.putExtra("id",productOrderDetail.getEnterprise_id());
                startActivity(in1);
                break;
            // Same fast-click and login gate as btn_call, but always dials the fixed number string
            // once the detail has loaded.
            case R.id.order_call_ovu:
                if(!AppUtil.isFastClick()){
                    if (!LoginAction.isLogin(this)) {
                        Intent in = new Intent(this, LoginAct.class);
                        in.putExtra("type", "1");
                        startActivity(in);
                    } else {
                        if(productOrderDetail!=null){
                            ViewHelper.toDialView(this, "400-0000-000");
                        }
                    }
                }
                break;
            case R.id.btn_delete_comment:
                // Deleting a comment needs confirmation. Cancelling the dialog does nothing.
                ConfirmDialog dialog=new ConfirmDialog(this, new OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        delComment();
                    }
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                dialog.setContentText(getResources().getString(R.string.makerstar_circle_del_comment)+"?");
                break;
            // Rebuying opens the same enterprise detail screen as tapping the picture or the name.
            case R.id.btn_rebuy:
                Intent	btn_rebuyIntent=new Intent(this,ResourceDetailV4Act.class);
                btn_rebuyIntent.putExtra("id",productOrderDetail.getEnterprise_id());
                startActivity(btn_rebuyIntent);
                break;
            case R.id.btn_comment:
                // Opens the comment screen with the order id taken from the response, not from the
                // Intent.
                Intent	btn_commentIntent=new Intent(this,ProductCommentAct.class);
                btn_commentIntent.putExtra("order_id",productOrderDetail.getOrder_id());
                startActivity(btn_commentIntent);
                break;
            case R.id.btn_use:
                // On confirmation, writes off the order using the id and enterprise name from the
                // current detail.
                ConfirmDialog	dialog1=new ConfirmDialog(this, new OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        writeOffOrder(productOrderDetail.getOrder_id(),productOrderDetail.getEnterprise_name());
                    }
                    @Override
                    public void onCancel() {
                    }
                });
                dialog1.show();
                dialog1.setContentText(getResources().getString(R.string.makerstar_tab4_member_resource_order_use_sure));
                break;

        }

    }
    /**
     * Parameters are final because the anonymous success handler captures them. This order_id
     * parameter shadows the field.
     */
    private void	writeOffOrder(final String order_id,final String enterprise_name){
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // On success, the response's "data" string is passed on as the write-off date. The
                // result screen opens before the reload starts, so this screen refreshes behind
                // it.
                String write_off_date=resp.optString("data");
                Intent intent=new Intent(MyResourceOrderDetailAct.this,OrderUseResultAct.class);
                intent.putExtra("order_id", order_id);
                intent.putExtra("enterprise_name", enterprise_name);
                intent.putExtra("write_off_date", write_off_date);
                startActivity(intent);
                refresh();
            }
        }).configMethod(Method.POST).showDialog(true).sendRequest(Constant.WRITE_OFF_ORDER, params);
    }
    /**
     * 	删除评论
     */
    private void delComment(){
        AjaxParams params = new AjaxParams();
        Map<String, String> map=new HashMap<String, String>();
        map.put("comment_id", productOrderDetail.getComment().getComment_id());
        params.put("params", RequestParamsUtil.getHttpParams(map,false));
        new CommonHttp(this, new HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(MyResourceOrderDetailAct.this,	R.string.makerstar_circle_del_success);
                refresh();
            }
        }).configMethod(Method.POST).showDialog(true).sendRequest(Constant.DEL_COMMENT, params);
    }
    /**
     * Opens a scrollable image viewer at the tapped position. The URLs are rebuilt from the
     * Comment in the grid's tag, with the same prefix and order that parseReuslt used.
     */
    private AdapterView.OnItemClickListener imgItemClick = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            if (!AppUtil.isFastClick()) {
                Comment comment = (Comment) parent.getTag();
                String[] mImgs = comment.getImgs().split(",");
                List<String> mList=new ArrayList<String>();
                int i=0;
                for (; i < mImgs.length; i++) {
                    mList.add(Config.IMG_URL_PRE + mImgs[i]);
                }
                // ImageScrollDialog takes an array, so the list is copied into one of equal size.
                String[] newlist = new String[mList.size()];
                for (i = 0; i < mList.size(); i++) {
                    newlist[i]=mList.get(i);
                }
                new ImageScrollDialog(MyResourceOrderDetailAct.this, newlist, position).show();
            }
        }
    };
    /**
     * RESULT_OK tells the calling activity that the order changed. The reload passes false so the
     * page isn't reset to its loading state.
     */
    private void refresh(){
        setResult(RESULT_OK);
        getProductOrderDetail(false);
    }

    /**
     * An order status event reloads the detail in place.
     */
    public void onEvent(EventNotify.OrderStatusEvent event) {
        getProductOrderDetail(false);
    }

    /**
     * An order write-off event closes this screen.
     */
    public void onEvent(EventNotify.OrderWriteOffEvent event) {
        finish();
    }

    /**
     * A payment result closes this screen, so the user returns to the caller instead of seeing the
     * stale unpaid state.
     */
    public void onEvent(PayResultEvent event) {
        finish();
    }
}
