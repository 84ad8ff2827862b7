/*
 * Shows one group-buy product with a falling price and lets a logged-in user add it to a local
 * cart, favorite it, share it or go on to order confirmation. initData reads the product id and
 * requests the detail. The success callback stores the parsed GroupBuyProduct in mGroupBuyProduct,
 * and parseResult then fills every section from it. Countdown views call getProductDetail again
 * when they end, so the page rebuilds itself from a fresh response. Cart contents live only in
 * carList, are changed by the add-cart dialog and by event callbacks, and are summarised on screen
 * by refresh.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.GroupBuyProduct;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductDetailEntity;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.ui.retailer.OrderConfirmAct;
import com.melvodor.client.android.ui.retailer.ProductCommentListAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CarDialog;
import com.melvodor.client.android.widget.CartCountTextView;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.CountView;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.GroupBuyDialog;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.MyWebView;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.ProductSpecDialog;
import com.melvodor.client.android.widget.WrapViewPager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Views are bound to fields through the ViewInject annotations, so those fields hold their views
 * before initData or initEvent run.
 */
public class GroupBuyProductDetailAct extends BaseAct implements View.OnClickListener {

	// 标题栏
	@ViewInject(id = R.id.iv_right_2)
	private ImageView iv_right_2;
	@ViewInject(id = R.id.iv_right_s)
	private ImageView iv_right_s;
	@ViewInject(id = R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(id = R.id.titleBar)
	private ViewGroup titleBar;
	@ViewInject(id = R.id.sv_product_detail)
	private ObservableScrollView sv_product_detail;

	@ViewInject(id = R.id.vp_img_detail)
	private WrapViewPager vp_img_detail;

	// 商品信息
	@ViewInject(id = R.id.original_price)
	private TextView original_price;
	@ViewInject(id = R.id.fight_status)
	private TextView fight_status;
	// 拼团时间
	@ViewInject(id = R.id.count_view)
	private CountView count_view;

	@ViewInject(id = R.id.price_layout)
	private ViewGroup price_layout;

	@ViewInject(id = R.id.product_name)
	private TextView product_name;
	@ViewInject(id = R.id.max_price)
	private TextView max_price;
	@ViewInject(id = R.id.min_price)
	private TextView min_price;
	@ViewInject(id = R.id.present_price)
	private TextView present_price;

	@ViewInject(id = R.id.progress_bar)
	private ProgressBar progress_bar;

	@ViewInject(id = R.id.fight_name)
	private TextView fight_name;
	@ViewInject(id = R.id.fight_rule)
	private TextView fight_rule;

	// 购物车
	@ViewInject(id = R.id.btn_add_cart)
	private ImageView btn_add_cart;
	@ViewInject(id = R.id.btn_submit)
	private ImageView btn_submit;
	@ViewInject(id = R.id.car_icon)
	private CartCountTextView car_icon;
	/**
	 * Local cart for this screen: add-cart merges into it, a CarEvent replaces it, a
	 * PayResultEvent empties it, and refresh totals it.
	 */
	private List<ProductsAndService> carList;
	@ViewInject(id = R.id.car_layout)
	private ViewGroup car_layout;
	@ViewInject(id = R.id.tv_amount)
	private TextView tv_amount;
	/**
	 * Null until the first successful response; click handlers that read it without a null check
	 * depend on that response having arrived.
	 */
	public GroupBuyProduct mGroupBuyProduct;

	private ShareUtils shareUtils;
	private String shareData;

	@ViewInject(id = R.id.group_buy_rule)
	private TextView group_buy_rule;

	@ViewInject(id = R.id.enterprise_img)
	private ImageView enterprise_img;
	@ViewInject(id = R.id.enterprise_name)
	private TextView enterprise_name;
	@ViewInject(id = R.id.enterprise_distance)
	private TextView enterprise_distance;
	@ViewInject(id = R.id.enterprise_label_name)
	private TextView enterprise_label_name;
	@ViewInject(id = R.id.enterprise_address)
	private TextView enterprise_address;

	@ViewInject(id = R.id.comment_title)
	private TextView comment_title;
	@ViewInject(id = R.id.btn_comment_more)
	private ImageView btn_comment_more;
	@ViewInject(id = R.id.comment_empty_layout)
	private ViewGroup comment_empty_layout;
	@ViewInject(id = R.id.comment_layout)
	private ViewGroup comment_layout;
	@ViewInject(id = R.id.comment_photo)
	private ImageView comment_photo;
	@ViewInject(id = R.id.comment_name)
	private TextView comment_name;
	@ViewInject(id = R.id.comment_time)
	private TextView comment_time;
	@ViewInject(id = R.id.comment_score)
	private RatingBar comment_score;
	@ViewInject(id = R.id.comment_spec)
	private TextView comment_spec;
	@ViewInject(id = R.id.comment_content)
	private TextView comment_content;
	@ViewInject(id = R.id.img_root)
	private GridViewForScrollView img_root;
	@ViewInject(id = R.id.reply_root)
	private ViewGroup reply_root;
	@ViewInject(id = R.id.reply_content)
	private TextView reply_content;

	@ViewInject(id = R.id.enterprise_layout)
	private ViewGroup enterprise_layout;

	@ViewInject(id = R.id.product_detail_web)
	private MyWebView product_detail_web;

	@ViewInject(id = R.id.product_layout)
	private ViewGroup product_layout;
	// 商品更多
	@ViewInject(id = R.id.more_product_layout)
	private ViewGroup more_product_layout;

	/**
	 * Comes from the launching intent and is sent with every detail request and to the comment
	 * list.
	 */
	private String product_id;
	/**
	 * True while the scroll view is past scroll_y; parseResult and cancelCollect read it to pick
	 * the dark or light unfavorited icon.
	 */
	private boolean scroll_down;
	/**
	 * Only passed on unchanged, to OrderConfirmAct and to nested detail pages opened from the
	 * more-products row.
	 */
	private String new_is_delivery;

	/**
	 * Scroll offset in pixels where the title bar switches style, equal to the title bar height
	 * dimension.
	 */
	private int scroll_y;

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_group_buy_product_detail);
	}

	/**
	 * Builds the transparent title bar with light icons, hides the cart bar until the cart holds
	 * something, then starts the first detail request.
	 */
	@Override
	protected void initData() {
		initLeftIv(0, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		initTextTitle("");
		setRequestInit();
		
		// Both extras may be absent; a missing product_id is still placed in the request map as
		// null.
		product_id = getIntent().getStringExtra("product_id");
		new_is_delivery = getIntent().getStringExtra("new_is_delivery");

		View button_view = this.findViewById(R.id.button_view);
		// Tells the scroll view which view is the bottom bar.
		sv_product_detail.setBottomView(button_view);

		iv_right_2.setImageResource(R.drawable.share_white);
		iv_right_s.setImageResource(R.drawable.collect_white);
		iv_back.setImageResource(R.drawable.close_white);
		iv_right_2.setVisibility(View.VISIBLE);
		iv_right_s.setVisibility(View.VISIBLE);

		this.scroll_y = this.getResources().getDimensionPixelSize(R.dimen.top_title_height);
		titleBar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
		car_layout.setVisibility(View.GONE);
		// Created empty here so refresh and the add-cart merge never see a null list before a
		// CarEvent arrives.
		carList = new ArrayList<ProductsAndService>();
		
		getProductDetail();
	}

	/**
	 * POSTs product_id plus the app's current lat and lng, wrapped into a single "params" entry,
	 * with no progress dialog.
	 */
	private void getProductDetail() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", product_id);
		map.put("lat", App.lat + "");
		map.put("lng", App.lng + "");
		// For example, product_id "88" with lat 31.2 and lng 121.4 becomes a map of three strings
		// before RequestParamsUtil encodes it.
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject jo, Bundle extras) {
				// Only the "data" member of the response is parsed; if it is missing, parseResult
				// sees a null product and leaves the page unchanged.
				mGroupBuyProduct = new Gson().fromJson(jo.optString("data"), GroupBuyProduct.class);
				parseResult();
			}
			
			@Override
			public void onBusinessFail(JSONObject jo, Bundle extras) {
				super.onBusinessFail(jo, extras);
				// Business failures and connection errors both show the failure view; its refresh
				// listener first resets to the loading state and then repeats this request.
				setRequestFailure(new RefreshListener() {
					
					@Override
					public void onRefresh() {
						setRequestInit();
						getProductDetail();
					}
				});
			}
			
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				setRequestFailure(new RefreshListener() {
					
					@Override
					public void onRefresh() {
						setRequestInit();
						getProductDetail();
					}
				});
			}

		}).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.PRODUCT_FIGHT_DETAIL, params);

	}

	/**
	 * Fills every section from mGroupBuyProduct: image pager, prices and progress, the countdown
	 * with a status-specific end action, merchant, latest comment, favorite icon, HTML description
	 * and the more-products row. Each section is guarded by a null check on its sub-object, so a
	 * missing section keeps its old or default views.
	 */
	@SuppressWarnings("deprecation")
	private void parseResult() {
		if (mGroupBuyProduct != null) {
			setRequestSuccess();// 隐藏页面加载失败
			// 商品名
			product_name.setText(mGroupBuyProduct.getName());
			List<View> pagerList = new ArrayList<View>();

			// 商品图片
			if (StringUtil.isNotEmpty(mGroupBuyProduct.getImgs())) {
				// Image names are comma-separated and each is prefixed with Config.IMG_URL_PRE; an
				// empty name between commas still yields a page.
				String[] mImgs1 = mGroupBuyProduct.getImgs().split(",");
				for (int i = 0; i < mImgs1.length; i++) {
					ImageView pagerView = (ImageView) LayoutInflater.from(GroupBuyProductDetailAct.this).inflate(R.layout.product_ad_item, vp_img_detail, false);
					// Glide rejects an activity that is already destroyed, and a late response can
					// arrive after that point, so each image load is skipped in that case.
					if (!isDestroyed()) {
						Glide.with(this).load(Config.IMG_URL_PRE + mImgs1[i]).placeholder(R.drawable.img_default01).error(R.drawable.img_default01).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pagerView);
					}
					pagerList.add(pagerView);
				}
				// The auto-advance handler reads adImgCount, and paging is scheduled only when
				// there is more than one image to cycle through.
				adImgCount = pagerList.size();
				if (pagerList.size() > 1) {
					mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
				}
			} else {
				// With no image string, a single placeholder page is shown and no auto-advance is
				// scheduled.
				ImageView pagerView = (ImageView) LayoutInflater.from(GroupBuyProductDetailAct.this).inflate(R.layout.product_ad_item, vp_img_detail, false);
				pagerView.setImageResource(R.drawable.img_default01);
				pagerList.add(pagerView);
			}
			vp_img_detail.setAdapter(new ViewPagerAdapter(pagerList));

			// 原价
			GroupBuyProduct.Specification specification = mGroupBuyProduct.getSpecification_one();
			if (specification != null) {
				original_price.setText("原价："+ViewHelper.getShowPrice(specification.getSpecification_old_price()));
				// Adds the strike-through flag to the existing paint flags with OR so that other
				// flags are kept.
				original_price.getPaint().setFlags(original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// 拼团信息
			final GroupBuyProduct.EnterpriseProductFight enterpriseProductFight = mGroupBuyProduct.getEnterprise_product_fight();
			if (enterpriseProductFight != null) {
				// 倒计时
				if (StringUtil.isNotEmpty(enterpriseProductFight.getDistance_time())) {
					// distance_time is parsed as a long and would throw on non-numeric text; when
					// it is empty the countdown is set to zero.
					count_view.setTime(Long.parseLong(enterpriseProductFight.getDistance_time()));
				}else {
					count_view.setTime(0);
				}
				final String status = enterpriseProductFight.getStatus();
				String setting_rule = enterpriseProductFight.getSetting_rule();

				// 设置价格
				max_price.setText("¥" + ViewHelper.getShowPrice(enterpriseProductFight.getStart_price()));
				min_price.setText("¥" + ViewHelper.getShowPrice(enterpriseProductFight.getFreeze_price()));
				present_price.setText(ViewHelper.getShowPrice(enterpriseProductFight.getCurrent_price()));
				// 设置进度
				group_buy_rule.setText("每销" + enterpriseProductFight.getSetting_num() + "件商品，单价立减" + ViewHelper.getShowPrice(enterpriseProductFight.getSetting_reduce_price()) + "元");
				double start = Double.parseDouble(enterpriseProductFight.getStart_price());
				double freeze = Double.parseDouble(enterpriseProductFight.getFreeze_price());
				// Percentage of the way from the freeze price up to the start price. For example,
				// start 100, freeze 60, current 80 gives (80 - 60) * 100 / 40 = 50; the double
				// result is truncated to an int.
				int progress = (int)((Double.parseDouble(enterpriseProductFight.getCurrent_price())-freeze)*100/(start-freeze));
				progress_bar.setProgress(progress);

				// 拼团规则
				if (TextUtils.equals(setting_rule, "0")) {
					fight_rule.setText("拼团结束后，购买时价格减最终底价返现至我的钱包，更早购买获得更多返利呦！");
				} else if (TextUtils.equals(setting_rule, "1")) {
					fight_rule.setText("拼团结束后，购买时价格减最终底价双倍返现至我的钱包，更早购买获得更多返利呦！");

				}

				// 显示拼团信息
				if (TextUtils.equals(status, "1")) {
					// 活动即将开始
					fight_name.setText("拼团活动即将开始！");
					fight_status.setText("距离开始");
					// For status "1" add-cart gets the disabled image and no listener, and when
					// the countdown ends the whole detail is fetched again so the page can switch
					// to the new status.
					btn_add_cart.setImageResource(R.drawable.icon_cart_add_enable);
					btn_add_cart.setOnClickListener(null);
					count_view.setCountDownData(new CountView.CountDownData() {

						@Override
						public void end() {
							count_view.cancle();
							getProductDetail();
						}
					});

				} else if (TextUtils.equals(status, "3")) {
					// 活动进行中
					btn_add_cart.setImageResource(R.drawable.icon_cart_add_big);
					// Only status "3" wires add-cart to onClick; for the other statuses the button
					// has no listener.
					btn_add_cart.setOnClickListener(this);
					// Plain string comparison, so "80" and "80.00" count as different prices and
					// the freeze-price text would not show.
					if (TextUtils.equals(enterpriseProductFight.getFreeze_price(), enterpriseProductFight.getCurrent_price())) {
						fight_name.setText(enterpriseProductFight.getFight_sel_num() + "件已售\n已降至冰点价");
					} else {
						fight_name.setText(enterpriseProductFight.getFight_sel_num() + "件已售\n还差" + enterpriseProductFight.getNeed_num() + "件减" + ViewHelper.getShowPrice(enterpriseProductFight.getSetting_reduce_price()) + "元");
					}
					fight_status.setText("距离结束");
					// When this countdown ends, a dialog with no cancel button that cannot be
					// dismissed is shown; its confirm is the only action and it closes the
					// activity.
					count_view.setCountDownData(new CountView.CountDownData() {

						@Override
						public void end() {
							count_view.cancle();
							final ConfirmDialog dialog = new ConfirmDialog(GroupBuyProductDetailAct.this, new ConfirmDialog.OnConfirmEvent() {

								@Override
								public void onConfirm() {
									finish();
								}

								@Override
								public void onCancel() {
								}
							});
							dialog.show();
							dialog.setCancelVisible(View.GONE);
							dialog.setContentText("拼团已结束");
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
						}
					});
				} else if (TextUtils.equals(status, "4")) {
					// 拼团活动已结束
					fight_name.setText("拼团活动已结束！");
					fight_status.setText("距离结束");
					btn_add_cart.setImageResource(R.drawable.icon_cart_add_enable);
					// Status "4" disables add-cart and shows the same dialog at once, so the user
					// can only close the page.
					btn_add_cart.setOnClickListener(null);
					count_view.setCountDownData(new CountView.CountDownData() {

						@Override
						public void end() {
							count_view.cancle();
						}
					});
					final ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {

						@Override
						public void onConfirm() {
							finish();
						}

						@Override
						public void onCancel() {
						}
					});
					dialog.show();
					dialog.setCancelVisible(View.GONE);
					dialog.setContentText("拼团已结束");
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
				}
			}

			// 商户信息
			GroupBuyProduct.EnterpriseInfo enterpriseInfo = mGroupBuyProduct.getEnterprise_info();
			if (enterpriseInfo != null) {
				if (!isDestroyed()) {
					Glide.with(this).load(Config.IMG_URL_PRE + enterpriseInfo.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade(1000).bitmapTransform(new RoundedCornersTransformation(this, 15, 0)).error(R.drawable.img_default02).placeholder(R.drawable.img_default02).into(enterprise_img);
				}
				enterprise_name.setText(enterpriseInfo.getName());
				enterprise_distance.setText(getShowDistance(enterpriseInfo.getDistance()));
				// A null or empty label becomes an empty string instead of being passed to
				// setText.
				enterprise_label_name.setText(StringUtil.isNotEmpty(enterpriseInfo.getLabel_name())?enterpriseInfo.getLabel_name():"");
				enterprise_address.setText(enterpriseInfo.getCompany_address());
			}

			// 评价
			GroupBuyProduct.ProductComment productComment = mGroupBuyProduct.getProduct_comment();
			if (productComment != null) {
				// A zero total hides the comment block and the "more" arrow and shows the empty
				// layout; otherwise the block is filled from comment_obj.
				if (productComment.getTotal_count() == 0) {
					comment_title.setText("暂无评价");
					btn_comment_more.setVisibility(View.GONE);
					comment_empty_layout.setVisibility(View.VISIBLE);
					comment_layout.setVisibility(View.GONE);
				} else {
					comment_title.setText("评价(" + productComment.getTotal_count() + ")");
					btn_comment_more.setVisibility(View.VISIBLE);
					comment_empty_layout.setVisibility(View.GONE);
					comment_layout.setVisibility(View.VISIBLE);
					// 评价内容
					GroupBuyProduct.ProductComment.CommentObj commentObj = productComment.getComment_obj();
					// comment_obj is read without a null check, so a non-zero total is expected to
					// come with a comment object.
					if (!isDestroyed()) {
						Glide.with(this).load(Config.IMG_URL_PRE + commentObj.getPhoto()).placeholder(R.drawable.group_member_index_img_avator).error(R.drawable.group_member_index_img_avator).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(this)).crossFade(300).into(comment_photo);
					}
					comment_name.setText(ViewHelper.getShowName(commentObj.getNick_name()));
					comment_time.setText(commentObj.getCreate_time());
					comment_score.setRating(commentObj.getComment_level());

					if (StringUtil.isNotEmpty(commentObj.getContent())) {
						comment_content.setText(commentObj.getContent());
						comment_content.setVisibility(View.VISIBLE);
					} else {
						comment_content.setVisibility(View.GONE);
					}
					// 回复内容
					if (StringUtil.isNotEmpty(commentObj.getEnterprise_reply())) {
						reply_root.setVisibility(View.VISIBLE);
						reply_content.setText(commentObj.getEnterprise_reply());
					} else {
						reply_root.setVisibility(View.GONE);
					}
					// 评论图片
					if (StringUtil.isNotEmpty(commentObj.getImgs())) {
						String[] mImgs = commentObj.getImgs().split(",");
						if (mImgs != null && mImgs.length > 0) {
							final List<String> imgList = new ArrayList<String>();
							for (int i = 0; i < mImgs.length; i++) {
								imgList.add(Config.IMG_URL_PRE + mImgs[i]);
							}
							FeedImageGridAdapter imgAdapter = new FeedImageGridAdapter(this, R.layout.image_grid_item, imgList, true, 3, true);
							img_root.setAdapter(imgAdapter);

							// imgList was just filled from a non-empty split, so in practice this
							// check takes the visible branch.
							if (imgList == null || imgList.isEmpty()) {
								img_root.setVisibility(View.GONE);
							} else {
								img_root.setVisibility(View.VISIBLE);
							}

							// Tapping a grid image copies imgList into an array and opens the
							// full-screen viewer at that position; fast repeat taps are ignored.
							img_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (!AppUtil.isFastClick()) {
										ViewHelper.hideSoftInputFromWindow(GroupBuyProductDetailAct.this);
										String[] newlist = new String[imgList.size()];
										for (int i = 0; i < imgList.size(); i++) {
											newlist[i] = imgList.get(i);
										}

										ImageScrollDialog dialog = new ImageScrollDialog(GroupBuyProductDetailAct.this, newlist, position);
										dialog.show();
									}
								}
							});
						}

					}

					// Specification names are joined with four spaces, and trim removes the
					// trailing separator; for example "Red" and "L" become "Red    L".
					StringBuilder sb = new StringBuilder();
					if (commentObj.getProduct_specification_list() != null && !commentObj.getProduct_specification_list().isEmpty()) {
						for (int i = 0; i < commentObj.getProduct_specification_list().size(); i++) {
							sb.append(commentObj.getProduct_specification_list().get(i).getPro_specification_name());
							sb.append("    ");
						}
					}
					comment_spec.setText(sb.toString().trim());
				}
			}
			// Unlike the scroll listener, this reads scroll_down so that a refetch while scrolled
			// down keeps the dark icon; a favorite of "1" always uses the filled icon.
			if (TextUtils.equals("0", mGroupBuyProduct.getIs_favorite())) {
				iv_right_s.setImageResource(scroll_down ? R.drawable.collect_black : R.drawable.collect_white);
			} else if (TextUtils.equals("1", mGroupBuyProduct.getIs_favorite())) {
				iv_right_s.setImageResource(R.drawable.collect_pre);
			}

			// The description is handed to CMSUtils to render into the web view.
			CMSUtils.setWebViewData(product_detail_web, mGroupBuyProduct.getDescription());
			// 更多商品
			List<GroupBuyProduct.ProductFight> list = mGroupBuyProduct.getProduct_fight_list();
			if (list != null && !list.isEmpty()) {
				product_layout.setVisibility(View.VISIBLE);
				// Rows are cleared first because parseResult runs again on every refetch, and the
				// same products would otherwise be appended again.
				more_product_layout.removeAllViews();
				final int w = App.getInstance().appData.getWidth();
				// Two columns: card width is half of the screen width minus 40 dp, and the square
				// icon is half of the width minus 42 dp. For example, 1080 px at density 3 gives
				// (1080 - 120) / 2 = 480 and (1080 - 126) / 2 = 477.
				final int w1 = (w - DensityUtil.dip2px(this, 40))/2;
				final int w2 = (w - DensityUtil.dip2px(this, 42))/2;
				for (int i = 0; i < list.size(); i++) {
					View view = LayoutInflater.from(GroupBuyProductDetailAct.this).inflate(R.layout.item_product_more, more_product_layout, false);
					View product_line = view.findViewById(R.id.product_line);
					ViewGroup product_view = (ViewGroup)view.findViewById(R.id.product_view);
					ImageView product_icon = (ImageView) view.findViewById(R.id.product_icon);
					TextView product_name = (TextView) view.findViewById(R.id.product_name);
					TextView product_price = (TextView) view.findViewById(R.id.product_price);
					final CountView count_view = (CountView) view.findViewById(R.id.count_view);
					LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w1, ViewGroup.LayoutParams.WRAP_CONTENT);
					product_view.setLayoutParams(ps1);
					ViewGroup.LayoutParams ps2 = product_icon.getLayoutParams();
					ps2.width = w2;
					ps2.height = w2;
					product_icon.setLayoutParams(ps2);
					// Only the last row shows its product_line.
					product_line.setVisibility(i == list.size()-1 ? View.VISIBLE : View.GONE);
					if (!isDestroyed()) {
						Glide.with(GroupBuyProductDetailAct.this).load(Config.IMG_URL_PRE+list.get(i).getPic()).placeholder(R.drawable.img_default01).error(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(300).into(product_icon);
					}
					product_name.setText(list.get(i).getName());
					product_price.setText("¥" + ViewHelper.getShowPrice(list.get(i).getCurrent_price()));
					if (TextUtils.equals(list.get(i).getStatus(), "1")) {
						if (StringUtil.isNotEmpty(list.get(i).getDistance_time()) && StringUtil.isNotEmpty(list.get(i).getDuration())) {
							// Status "1" rows start with distance_time and a second value equal to
							// duration multiplied by 3600; both strings must parse as longs. When
							// the row's countdown ends, the page is refetched unless it has been
							// destroyed.
							count_view.begin(Long.parseLong(list.get(i).getDistance_time()), Long.parseLong(list.get(i).getDuration()) * 60 * 60);
							count_view.setCountDownData(new CountView.CountDownData() {
								
								@Override
								public void end() {
									count_view.cancle();
									if (!isDestroyed()) {
										getProductDetail();
									}
								}
							});
						}else{
							count_view.setTime(0);
						}
						
					} else if (TextUtils.equals(list.get(i).getStatus(), "3")) {
						// Status "3" rows count down distance_time and trigger the same guarded
						// refetch; rows with any other status get no countdown setup.
						if (StringUtil.isNotEmpty(list.get(i).getDistance_time())) {
							count_view.setTime(Long.parseLong(list.get(i).getDistance_time()));
							count_view.setCountDownData(new CountView.CountDownData() {
								
								@Override
								public void end() {
									count_view.cancle();
									if (!isDestroyed()) {
										getProductDetail();
									}
								}
							});
						}else{
							count_view.setTime(0);
						}
					}

					// The row's enterprise_product_id is stored in the tag and read back at click
					// time, so the listener needs no captured index.
					view.setTag(list.get(i).getEnterprise_product_id());
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Opens a new instance of this same screen for the tapped product,
							// carrying new_is_delivery along.
							Intent intent = new Intent(GroupBuyProductDetailAct.this, GroupBuyProductDetailAct.class);
							intent.putExtra("new_is_delivery", new_is_delivery);
							intent.putExtra("product_id", (String)view.getTag());
							startActivity(intent);
						}
					});
					more_product_layout.addView(view);
				}
			}else{
				product_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Routes the page's buttons to onClick, switches the title bar style at scroll_y, and restarts
	 * the pager timer around user swipes.
	 */
	@Override
	protected void initEvent() {

		btn_submit.setOnClickListener(this);
		car_icon.setOnClickListener(this);
		price_layout.setOnClickListener(this);
		iv_right_s.setOnClickListener(this);
		iv_right_2.setOnClickListener(this);
		btn_comment_more.setOnClickListener(this);
		enterprise_layout.setOnClickListener(this);
		sv_product_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

				// Past the threshold the bar gets a solid background, dark icons and the title
				// text; at or above it, it goes back to transparent with white icons and no title.
				if (y > scroll_y) {
					scroll_down = true;
					titleBar.setBackgroundResource(R.color.top_bg2);
					iv_back.setImageResource(R.drawable.close_black);
					iv_right_2.setImageResource(R.drawable.share_black);
					initTextTitle("商品详情");
					if (mGroupBuyProduct != null) {
						if (TextUtils.equals("0", mGroupBuyProduct.getIs_favorite())) {
							iv_right_s.setImageResource(R.drawable.collect_black);
						} else if (TextUtils.equals("1", mGroupBuyProduct.getIs_favorite())) {
							iv_right_s.setImageResource(R.drawable.collect_pre);
						}
					}

				} else {
					initTextTitle("");
					scroll_down = false;
					titleBar.setBackgroundResource(R.color.transparent);
					iv_back.setImageResource(R.drawable.close_white);
					iv_right_2.setImageResource(R.drawable.share_white);
					if (mGroupBuyProduct != null) {
						if (TextUtils.equals("0", mGroupBuyProduct.getIs_favorite())) {
							iv_right_s.setImageResource(R.drawable.collect_white);
						} else if (TextUtils.equals("1", mGroupBuyProduct.getIs_favorite())) {
							iv_right_s.setImageResource(R.drawable.collect_pre);
						}
					}

				}
			}
		});

		// The OnPageChangeListener is registered with setOnPageChangeListener, so it is the only
		// listener on the pager.
		vp_img_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentPager) {
				// Any page change, automatic or manual, cancels the pending advance and schedules
				// a new one, so each page stays for a full PAGER_INTERVAL.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int action) {
				// Dragging cancels the advance so the pager does not jump under the finger; going
				// back to idle schedules it again.
				if (action == ViewPager.SCROLL_STATE_DRAGGING) {
					mHandler.removeMessages(1);
				} else if (action == ViewPager.SCROLL_STATE_IDLE) {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
				}
			}
		});

	}

	/**
	 * Removes the favorite using the same fType and fId as requestCollect but a different
	 * endpoint. Only on success is the model set to "0", the icon reset and the shared count
	 * lowered by one.
	 */
	private void cancelCollect() {
		AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise_detail_show").add("fId", mGroupBuyProduct.getId()).end();

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject jo, Bundle extras) {
				mGroupBuyProduct.setIs_favorite("0");
				ToastUtil.show(GroupBuyProductDetailAct.this, getResources().getString(R.string.cancle_collect));
				iv_right_s.setImageResource(scroll_down ? R.drawable.collect_black : R.drawable.collect_white);
				LoginAction.setCollectCount(-1);

			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITEPOST, params);

	}

	/**
	 * Adds the favorite; on success it marks the model as "1", shows the filled icon and raises
	 * the shared count by one. Failures leave the model and icon as they were.
	 */
	private void requestCollect() {
		AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise_detail_show").add("fId", mGroupBuyProduct.getId()).end();

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject jo, Bundle extras) {
				mGroupBuyProduct.setIs_favorite("1");
				ToastUtil.show(GroupBuyProductDetailAct.this, getResources().getString(R.string.collect_success));
				iv_right_s.setImageResource(R.drawable.collect_pre);
				LoginAction.setCollectCount(1);

			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITE, params);

	}

	/**
	 * The incoming event's list replaces carList (the same list object, not a copy), and refresh
	 * then recomputes the cart bar.
	 */
	public void onEvent(EventNotify.CarEvent e) {
		carList = e.data;
		refresh(-1);

	}

	/**
	 * Same hand-off to OrderConfirmAct as the submit button, but without the login check; an empty
	 * cart only shows a toast.
	 */
	public void onEvent(EventNotify.CarBuyEvent e) {
		if (carList == null || carList.isEmpty()) {
			ToastUtil.show(this, "购物车为空");
			return;
		}
		Intent intent = new Intent(this, OrderConfirmAct.class);
		intent.putExtra("enterprise_name", mGroupBuyProduct.getEnterprise_info().getName());
		intent.putExtra("enterprise_id", mGroupBuyProduct.getEnterprise_id());
		intent.putExtra("product_list", (Serializable)carList);
		intent.putExtra("new_is_delivery", new_is_delivery);
		intent.putExtra("product_fight_id", mGroupBuyProduct.getEnterprise_product_fight().getId());
		startActivity(intent);
	}

	// 广告
	private int adImgCount;
	/**
	 * Milliseconds each pager page stays before the handler advances it.
	 */
	private static final int PAGER_INTERVAL = 3000;
	/**
	 * Created with the no-argument Handler constructor, so it uses the creating thread's looper;
	 * onDestroy removes its pending messages.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				int currentPager = vp_img_detail.getCurrentItem();
				// On the last page it jumps back to page 0 without animation; otherwise it scrolls
				// forward one page. For example, with three images, page 2 goes to 0 and page 1
				// goes to 2.
				if (currentPager >= adImgCount - 1) {
					vp_img_detail.setCurrentItem(0, false);
				} else {
					vp_img_detail.setCurrentItem(currentPager + 1);
				}
			}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// AppUtil.isFastClick filters rapid repeat taps. A user who is not logged in is sent
			// to LoginAct with type "1" instead.
			if (!AppUtil.isFastClick()) {
				if (!LoginAction.isLogin(this)) {
					Intent intent = new Intent(this, LoginAct.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {
					// The cart must hold something before the order screen opens; the enterprise,
					// cart list and fight id are all passed to it.
					if (carList == null || carList.isEmpty()) {
						ToastUtil.show(this, "购物车为空");
						return;
					}
					Intent intent = new Intent(this, OrderConfirmAct.class);
					intent.putExtra("enterprise_name", mGroupBuyProduct.getEnterprise_info().getName());
					intent.putExtra("enterprise_id", mGroupBuyProduct.getEnterprise_id());
					intent.putExtra("product_list", (Serializable)carList);
					intent.putExtra("new_is_delivery", new_is_delivery);
					intent.putExtra("product_fight_id", mGroupBuyProduct.getEnterprise_product_fight().getId());
					startActivity(intent);
				}
			}
			break;
		// Tapping the price block only shows the group-buy explanation dialog.
		case R.id.price_layout: {
			final GroupBuyDialog dialog = new GroupBuyDialog(this);
			dialog.show();
			break;
		}
		case R.id.btn_add_cart:
			// Needs a loaded product with specification_one; otherwise the tap is ignored without
			// any message.
			if (!AppUtil.isFastClick() && mGroupBuyProduct != null && mGroupBuyProduct.getSpecification_one() != null) {
				if (!LoginAction.isLogin(this)) {
					Intent intent = new Intent(this, LoginAct.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {

					// The dialog gets a single synthetic specification copied from
					// specification_one, but priced at the current group-buy price rather than the
					// normal price; both prices are parsed from strings as doubles.
					List<ProductDetailEntity.Specification> list = new ArrayList<ProductDetailEntity.Specification>();
					list.clear();
					ProductDetailEntity.Specification specification = new ProductDetailEntity.Specification();
					specification.setId(mGroupBuyProduct.getSpecification_one().getId());
					specification.setSpecification_inventory(mGroupBuyProduct.getSpecification_one().getSpecification_inventory());
					specification.setSpecification_name(mGroupBuyProduct.getSpecification_one().getSpecification_name());
					specification.setSpecification_old_price(Double.parseDouble(mGroupBuyProduct.getSpecification_one().getSpecification_old_price()));
					specification.setSpecification_price(Double.parseDouble(mGroupBuyProduct.getEnterprise_product_fight().getCurrent_price()));
					list.add(specification);

					// last_select_count is passed in so the dialog reopens with the quantity last
					// added, which starts at 1.
					ProductSpecDialog dialog = new ProductSpecDialog(GroupBuyProductDetailAct.this, list, mGroupBuyProduct.getPic(), mGroupBuyProduct.getId(), last_select_count, new ProductSpecDialog.OnClickEvent() {

						@Override
						public void onChangeSpec(ProductDetailEntity.Specification mSpecification, int num) {
						}

						@Override
						public void onAddCart(ProductDetailEntity.Specification mSpecification, int count, String id) {
							// A null specification adds nothing. A match is by specification id;
							// without one, a new cart entry built from the product's id, picture
							// and name is appended.
							if (mSpecification != null) {
								last_select_count = count;
								boolean has_cart = false;
								if (carList != null && !carList.isEmpty()) {
									for (int i = 0; i < carList.size(); i++) {
										if (TextUtils.equals(carList.get(i).getSpecification().getId(), mSpecification.getId())) {
											has_cart = true;
											// For an existing entry, the inventory check comes
											// before the 99 cap. For example, with 5 in the cart,
											// 4 added and inventory 8, 9 > 8 shows the stock toast
											// and keeps the count at 5; with 98 in the cart, 5
											// added and ample stock, the count is capped at 99.
											if (carList.get(i).getSelect_count() + count > carList.get(i).getSpecification().getSpecification_inventory()) {
												ToastUtil.show(GroupBuyProductDetailAct.this, "库存不足");
												carList.get(i).setSelect_count(carList.get(i).getSelect_count());
											} else if (carList.get(i).getSelect_count() + count > 99) {
												carList.get(i).setSelect_count(99);
											} else {
												carList.get(i).setSelect_count(carList.get(i).getSelect_count() + count);
											}
											break;
										}
									}
									if (!has_cart) {
										ProductsAndService pass = new ProductsAndService();
										pass.setId(mGroupBuyProduct.getId());
										pass.setPic(mGroupBuyProduct.getPic());
										pass.setName(mGroupBuyProduct.getName());
										pass.setSelect_count(count);
										pass.setSpecification(mSpecification);
										carList.add(pass);
									}
								} else {
									// An empty cart never reaches the merge loop, so the first
									// item is always appended directly.
									ProductsAndService pass = new ProductsAndService();
									pass.setId(mGroupBuyProduct.getId());
									pass.setPic(mGroupBuyProduct.getPic());
									pass.setName(mGroupBuyProduct.getName());
									pass.setSelect_count(count);
									pass.setSpecification(mSpecification);
									carList.add(pass);
								}

								// Recomputes the badge, the amount and the cart bar visibility
								// after every successful add.
								refresh(-1);
							}

						}
					});
					dialog.show();
				}
			}
			break;

		// Tapping the merchant block closes this screen.
		case R.id.enterprise_layout:
			if (!AppUtil.isFastClick()) {
				finish();
			}
			break;

		case R.id.btn_comment_more:
			if (!AppUtil.isFastClick()) {
				Intent intent = new Intent(this, ProductCommentListAct.class);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
			}
			break;

		// Shows the cart dialog over the same carList object, for logged-in users only.
		case R.id.car_icon:
			if (!AppUtil.isFastClick()) {
				if (!LoginAction.isLogin(this)) {
					Intent intent = new Intent(this, LoginAct.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {
					final CarDialog dialog = new CarDialog(this, carList);
					dialog.show();
				}
			}
			break;

		case R.id.iv_right_2:
			if (!AppUtil.isFastClick() && mGroupBuyProduct != null) {

				final GroupBuyProduct.Share share = mGroupBuyProduct.getShare();

				JSONObject jo = new JSONObject();
				// Share payload JSON: a fixed type value, an id of the form
				// "enterpriseId,productId", and the share description and image name.
				JSONUtil.putJsonString(jo, "type", "14");
				JSONUtil.putJsonString(jo, "id", mGroupBuyProduct.getEnterprise_id()+ "," + mGroupBuyProduct.getId());
				JSONUtil.putJsonString(jo, "desc", share.getDesc());
				JSONUtil.putJsonString(jo, "imgUrl", share.getImage());

				shareData = jo.toString();
				// Records a statistics entry before the share dialog opens.
				statisticsItem("1", "30", "0");

				shareUtils = new ShareUtils(this, null);
				shareUtils.setShareTitle(share.getTitle());
				shareUtils.setShareText(share.getDesc());
				// The share URL and image are built by prefixing the server path strings with the
				// request and image base URLs.
				shareUtils.setShareUrl(Config.REQ_URL_REQ + share.getUrl());
				shareUtils.setShareData(shareData);
				shareUtils.setShareImage(Config.IMG_URL_PRE + share.getImage());
				shareUtils.showDialog(true);
			}

			break;
		case R.id.iv_right_s:
			if (!AppUtil.isFastClick() && mGroupBuyProduct != null) {
				if (!LoginAction.isLogin(this)) {
					Intent intent = new Intent(this, LoginAct.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {
					// Any value other than "0", including null, is treated as favorited, so the
					// tap cancels.
					if (TextUtils.equals("0", mGroupBuyProduct.getIs_favorite())) {
						requestCollect();
					} else {
						cancelCollect();
					}
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sums the select counts of entries with a positive count, and adds count × price only where
	 * the price is positive. For example, 2 × 12.5 plus 1 × 0 gives a badge of 3 and an amount of
	 * 25.0.
	 */
	public void refresh(int index) {
		int count = 0;
		double amount = 0.00;
		for (int i = 0; i < carList.size(); i++) {
			if (carList.get(i).getSelect_count() > 0) {
				count += carList.get(i).getSelect_count();
				if (carList.get(i).getSpecification().getSpecification_price() > 0) {
					amount += carList.get(i).getSelect_count() * carList.get(i).getSpecification().getSpecification_price();
				}

			}
		}
		car_icon.setMessageCount(count);
		// The amount text is hidden but still set when the count is zero, and the whole cart bar
		// is removed from the layout.
		tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
		if (count == 0) {
			car_layout.setVisibility(View.GONE);
		} else {
			car_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Formats a distance string: empty, null or "0" gives "", fewer than four characters is shown
	 * as metres, and longer values are divided by 1000 and rounded half-up to two decimals as
	 * kilometres.
	 */
	private static String getShowDistance(String dis) {
		String s;
		if (StringUtil.isEmpty(dis)) {
			s = "";
		} else {
			if (TextUtils.equals(dis, "0")) {
				s = "";
			} else {
				// Length, not value, picks the unit, so "850" gives "850m" and "1234" gives
				// "1.23km" (1.234 rounded); a non-numeric string of four or more characters makes
				// BigDecimal throw.
				if (dis.length() < 4) {
					s = dis + "m";
				} else {
					BigDecimal bd = new BigDecimal(dis);
					// Dividing by 1000 always gives an exact decimal, so divide without a scale
					// cannot throw here before setScale rounds.
					BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
					s = result.toString() + "km";
				}
			}
		}
		return s;

	}

	/**
	 * Countdown timers are cancelled before the superclass teardown; the pager handler's queue is
	 * cleared afterwards so no further page advance runs.
	 */
	@Override
	protected void onDestroy() {
		countDestroy();
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);

	}

	/**
	 * Quantity from the last successful add, handed back to the next ProductSpecDialog.
	 */
	private int last_select_count = 1;

	/**
	 * 销毁计时器
	 */
	private void countDestroy() {
		// Stops the main countdown and then the countdown inside each more-products row, so that
		// no end callback can refetch after destroy.
		if (count_view != null) {
			count_view.cancle();
		}
		// Each child of more_product_layout is a row inflated from item_product_more, so each one
		// holds a count_view.
		final int count = more_product_layout.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				CountView count_view = (CountView) more_product_layout.getChildAt(i).findViewById(R.id.count_view);
				count_view.cancle();
			}
		}

	}
	
	/**
	 * After a payment result the cart is emptied and the screen closes.
	 */
	public void onEvent(PayResultEvent e) {
		carList.clear();
		finish();
	}
	
	/**
	 * A product timeout event simply closes the screen.
	 */
	public void onEvent(EventNotify.ProductTimeoutEvent e) {
		finish();
	}

}
