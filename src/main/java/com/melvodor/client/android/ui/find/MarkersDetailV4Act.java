/*
 * Shows one enterprise's detail page from the "id" intent extra: getData posts that id, parses the
 * reply into bean, and then rebuilds container from five section builders in a fixed order. The
 * fifth section sends its own request through requstData, and that request runs again whenever an
 * UpdateEvent or FundEvent reaches onEvent. A bottom bar of five tabs handles leaving the page,
 * supporting, funding, following and sharing. Tabs 2 to 4 send logged-out users to LoginAct with
 * request code 100, and onActivityResult answers that code by refreshing user and reloading the
 * page. Support and attention replies update bean's flags and the tab selection locally and post
 * bus events, instead of reloading.
 */
package com.melvodor.client.android.ui.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.StartAct;
import com.melvodor.client.android.adapter.DynamicMakerImageGridAdapter;
import com.melvodor.client.android.adapter.PeopleLogoAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Comment;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.EventNotify.Compaign;
import com.melvodor.client.android.entity.Impression;
import com.melvodor.client.android.entity.NewsEntity;
import com.melvodor.client.android.entity.ProjectEntity;
import com.melvodor.client.android.entity.ShowMakerDetailEntity;
import com.melvodor.client.android.entity.SupportEntity;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.ShareUtils.OnResultSuccess;
import com.melvodor.client.android.util.ShareUtils.OnTouchListener;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ConfirmDialog.OnConfirmEvent;
import com.melvodor.client.android.widget.CustWebView;
import com.melvodor.client.android.widget.CustWebView.onSingleClickListener;
import com.melvodor.client.android.widget.FlowLayout;
import com.melvodor.client.android.widget.MyPagerAdapter;
import com.melvodor.client.android.widget.ScrollViewExtend;
import com.melvodor.client.android.widget.TagDialog;
import com.melvodor.client.android.widget.TagDialog.OnCompleteListener;
import com.melvodor.client.android.widget.WrapViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

// 第四版
public class MarkersDetailV4Act extends BaseAct implements OnClickListener{
	/**
	 * Bottom-bar tabs wired to onClick in initEvent; the selected states of tabs 2 and 4 mirror
	 * bean's support and attention flags after every load and toggle.
	 */
	@ViewInject(id = R.id.main_tab_1)
	ImageView main_tab_1;
	@ViewInject(id = R.id.main_tab_2)
	ImageView main_tab_2;
	@ViewInject(id = R.id.main_tab_3)
	ImageView main_tab_3;
	@ViewInject(id = R.id.main_tab_4)
	ImageView main_tab_4;
	@ViewInject(id = R.id.main_tab_5)
	ImageView main_tab_5;

	/**
	 * Receives the five section views; it is emptied and refilled on every successful detail load.
	 */
	@ViewInject(id = R.id.container)
	LinearLayout container;
	private DisplayImageOptions imageOptions;
	/**
	 * Enterprise id from the "id" extra; it is sent as enterprise_id by getData, cancelSupport,
	 * attention and canleattention, and passed on to TagAct and FundAct.
	 */
	String id;
	/**
	 * Null until the first successful load, which is why tabs 2 to 5 check it; the support and
	 * attention handlers edit its flags in place so the next click sends the opposite request.
	 */
	ShowMakerDetailEntity bean;
	/**
	 * Read when the activity is built; onActivityResult reads it again after the login request
	 * returns.
	 */
	User user = App.getInstance().user;
	/**
	 * Set to true when the support dialog path starts and false when tab 5 shares;
	 * onActivityResult opens TagAct on request codes 10103 or 10104 only while it is true.
	 */
	boolean flag = true;
	private List<Fragment> mData;
	/**
	 * Starts as the dot_width_2 dimension; fillData later replaces it with title_tab_height, so
	 * each rebuild of imageOptions uses whichever value was set last.
	 */
	int cornerRadius;
	String rank;
	@ViewInject(id = R.id.scrollView)
	ScrollViewExtend scrollView;
	/**
	 * shareData is the JSON built at the end of each successful load; isMain equal to "1" makes
	 * tab 1 just finish.
	 */
	private String shareData,isMain;
	ShareUtils shareUtils;
	/**
	 * The value "start" makes tab 1 open StartAct before finishing.
	 */
	String start;
	/**
	 * Root of the fifth section, kept so the event handlers can request and refill it in place.
	 */
	View view5;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_markers_detail_v4);
		
	}

	@Override
	protected void initData() {
		cornerRadius = getResources().getDimensionPixelSize(R.dimen.dot_width_2);
		// One ShareUtils serves the whole page; it is released in onDestroy and gets every
		// activity result first.
		shareUtils = new ShareUtils(this, null);
		DensityUtil.parserInfo(this);
		id = this.getIntent().getStringExtra("id");
		rank = this.getIntent().getStringExtra("rank");
		start=getIntent().getStringExtra("start");
		statistics("6", id);
		// The page goes into its loading state before the request; the retry listener in getData
		// repeats this same pair.
		setRequestInit();
		// Passing false means no progress dialog on the first load; the parameter only reaches
		// showDialog and hides the field of the same name.
		getData(false);
		isMain = this.getIntent().getStringExtra("isMain");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shareUtils!=null){
			shareUtils.onDestroy();
		}
	}
	@Override
	protected void initEvent() {
		main_tab_1.setOnClickListener(this);
		main_tab_2.setOnClickListener(this);
		main_tab_3.setOnClickListener(this);
		main_tab_4.setOnClickListener(this);
		main_tab_5.setOnClickListener(this);
	}

	/**
	 * Wraps {enterprise_id: id} with RequestParamsUtil under the single "params" key and posts it
	 * to ENTERPRISE_SHOW_DETAIL; the other requests in this class use the same parameter shape.
	 */
	private void getData(boolean flag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// On a business failure the page shows its failure state, and the retry it offers
				// resets the loading state and fetches again without a dialog.
				setRequestFailure(new RefreshListener() {
					
					@Override
					public void onRefresh() {
						setRequestInit();
						getData(false);
					}
				});
				super.onBusinessFail(resp, extras);
			}
			
			@Override
			public void onConnectError(Bundle extras) {
				// Connection errors get the same retry path as business failures.
				setRequestFailure(new RefreshListener() {
					
					@Override
					public void onRefresh() {
						setRequestInit();
						getData(false);
					}
				});
				super.onConnectError(extras);
			}
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				// The whole entity is replaced from the reply's "data" field, so the flags that
				// tabs 2 and 4 edited locally are overwritten by server values.
				bean = new Gson().fromJson(resp.optString("data"), ShowMakerDetailEntity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bean);
				// Clearing first keeps a reload, for example after login, from stacking a second
				// set of sections; the addView order is the on-screen order.
				container.removeAllViews();
				container.addView(fillPager1(container));
				container.addView(fillPager2(container));
				container.addView(fillPager3(container));
				container.addView(fillPager4(container));
				// Building the fifth section also sends the support-impression request for it.
				container.addView(fillPager5(container));
				// After the rebuild the page returns to the top.
				scrollView.scrollTo(0, 0);
				// Only the exact value "0" counts as not supported; any other value selects the
				// tab.
				if (bean.getIs_support().equals("0")) {
					main_tab_2.setSelected(false);
				} else {
					main_tab_2.setSelected(true);
				}

				if (bean.getIs_attention().equals("0")) {
					main_tab_4.setSelected(false);
				} else {
					main_tab_4.setSelected(true);
				}
				
				// Share payload with fixed type "3" plus the enterprise id, description and image
				// path; tab 5 attaches it.
				JSONObject jo = new JSONObject();
				JSONUtil.putJsonString(jo, "type", "3");
				JSONUtil.putJsonString(jo, "id", bean.getId());
				JSONUtil.putJsonString(jo, "desc", bean.getDesc());
				JSONUtil.putJsonString(jo, "imgUrl", bean.getImg());
				shareData=jo.toString();
			}
		}).configMethod(Method.POST).showDialog(flag).showToast(false).sendRequest(Constant.ENTERPRISE_SHOW_DETAIL, params);
	}

	@Override
	public void onClick(View v) {
		// Each branch is debounced by isFastClick, and tabs 2 to 5 do nothing until bean has
		// loaded.
		switch (v.getId()) {
		case R.id.main_tab_1:
			if (!AppUtil.isFastClick()) {
				// The start extra wins over isMain: "start" opens StartAct and finishes, isMain
				// "1" only finishes, and any other case uses the normal back behaviour.
				if (!TextUtils.isEmpty(start)&&start.equals("start")) {
					startActivity(StartAct.class);
					finish();

				} else if (!TextUtils.isEmpty(isMain)&&isMain.equals("1")) {
					finish();
				} else {
					onBackPressed();
				}
			}
			break;
		case R.id.main_tab_2:
			if (!AppUtil.isFastClick() && bean != null) {
				// A logged-in user toggles support here; a logged-out user goes to LoginAct with
				// code 100, and its result reloads the page.
				if (LoginAction.isLogin(this)) {
					if (bean.getIs_support().equals("0")) {
						// Arms the TagAct jump in onActivityResult for shares that start from the
						// dialog below.
						flag = true;
						TagDialog dialog = new TagDialog(MarkersDetailV4Act.this, bean.getId());
						dialog.show();
						// The listener is attached after show(); onComplete marks the enterprise
						// as both supported and followed, posts three bus events, then offers the
						// maker share dialog.
						dialog.setCompleteListener(new OnCompleteListener() {

							@Override
							public void onComplete() {
								App.EVENTBUS_ACTIVITY.post(new EventNotify.UpdateEvent());
								App.EVENTBUS_ACTIVITY.post(new EventNotify.AttentionEvent());
								App.EVENTBUS.post(new Compaign());
								bean.setIs_attention("1");
								main_tab_4.setSelected(true);
								bean.setIs_support("1");
								main_tab_2.setSelected(true);
								String name=user.getName();
								if (TextUtils.isEmpty(name)) {
								}
								String title=getResources().getString(R.string.makerstar_team_friend);
								// Title and text are set to empty strings here; only the URL and
								// image come from bean.
								shareUtils.setShareTitle("");
								String text=getResources().getString(R.string.makerstar_team_count);
								shareUtils.setShareText("");
								shareUtils.setShareUrl(bean.getShare_url());
								shareUtils.setShareImage(Config.IMG_URL_PRE + bean.getImg());
								shareUtils.showMakerDialog(true);
								// Both the touch callback and the share success callback open
								// TagAct for this enterprise.
								shareUtils.setListener(new OnTouchListener() {
									@Override
									public void OnTouchListener() {
										Intent in = new Intent(MarkersDetailV4Act.this, TagAct.class);
										in.putExtra("id", bean.getId());
										startActivity(in);
									}
								});
								shareUtils.setOnResultSuccess(new OnResultSuccess() {
									@Override
									public void success() {
										Intent in = new Intent(MarkersDetailV4Act.this, TagAct.class);
										in.putExtra("id", bean.getId());
										startActivity(in);
									}
								});
							}
						});
					} else {
						// Already supported, so the same tab now asks to withdraw support.
						cancelSupport();
					}
				} else {
					Intent in = new Intent(MarkersDetailV4Act.this, LoginAct.class);
					startActivityForResult(in,100);
				}
			}
			break;
		case R.id.main_tab_3:
			if (!AppUtil.isFastClick() && bean != null) {
				if (LoginAction.isLogin(this)) {
					// The whole bean goes along as a Serializable extra, together with the intent
					// id and rank.
					Intent in = new Intent(MarkersDetailV4Act.this, SupportFundAct.class);
					in.putExtra("data", bean);
					in.putExtra("id", id);
					in.putExtra("rank", rank);
					startActivity(in);
				} else {
					Intent in = new Intent(MarkersDetailV4Act.this, LoginAct.class);
					startActivityForResult(in,100);
				}
			}
			break;
		case R.id.main_tab_4:
			if (!AppUtil.isFastClick() && bean != null) {
				if (LoginAction.isLogin(this)) {
					// The current attention flag picks the request: "0" follows, and anything else
					// unfollows.
					if (bean.getIs_attention().equals("0")) {
						attention();
					} else {
						canleattention();
					}
				} else {
					Intent in = new Intent(MarkersDetailV4Act.this, LoginAct.class);
					startActivityForResult(in,100);
				}
			}
			break;
		case R.id.main_tab_5:
			if (!AppUtil.isFastClick() && bean != null) {
				// Keeps onActivityResult from opening TagAct after a plain share.
				flag = false;
				if (LoginAction.isLogin(this)) {
					// A logged-in title is the user's name, or a fallback phrase when the name is
					// empty, followed by the recommend phrase and the enterprise name; logged out
					// it is a different phrase plus the name.
					String s=user.getName();
					if(TextUtils.isEmpty(s)) {
						s=getResources().getString(R.string.makerstar_team_your_friend);
					}
					shareUtils.setShareTitle(s+getResources().getString(R.string.makerstar_team_recommend_people)+ bean.getName());
				} else {
					shareUtils.setShareTitle(getResources().getString(R.string.makerstar_team_recommend)+bean.getName());
				}
				shareUtils.setShareText(bean.getDesc());
				shareUtils.setShareUrl(bean.getShare_url());
				shareUtils.setShareImage(Config.IMG_URL_PRE + bean.getImg());
				// Only this share path attaches the JSON payload built in getData.
				shareUtils.setShareData(shareData);
				shareUtils.showDialog(true);
				// Registers a no-op success callback for this share.
				shareUtils.setOnResultSuccess(new OnResultSuccess() {
					
					@Override
					public void success() {
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	void cancelSupport() {
		ConfirmDialog dialog = new ConfirmDialog(this, new OnConfirmEvent() {

			@Override
			public void onConfirm() {
			}

			@Override
			public void onCancel() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("enterprise_id", id);
				AjaxParams params = new AjaxParams();
				params.put("params", RequestParamsUtil.getHttpParamsV2(map));
				new CommonHttp(MarkersDetailV4Act.this, new HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						ToastUtil.show(MarkersDetailV4Act.this, R.string.makerstar_team_cancle_support);
						main_tab_2.setSelected(false);
						bean.setIs_support("0");
						App.EVENTBUS_ACTIVITY.post(new EventNotify.UpdateEvent());
						App.EVENTBUS.post(new Compaign());
					}
				}).configMethod(Method.POST).showDialog(true).sendRequest(Constant.CANCEL_SUPPORT, params);;
			}
		});
		dialog.show();
		dialog.setContentText(getResources().getString(R.string.makerstar_team_cancle_support_sure));
		dialog.setCancelText(getResources().getString(R.string.makerstar_dialog_ok));
		dialog.setOkText(getResources().getString(R.string.makerstar_team_next));
		dialog.setCancelColor(R.color.text_555);
	}

	/**
	 * Follows the enterprise with the same parameter shape against ATTENTION; on success the tab
	 * and bean flag flip to followed and three bus events go out.
	 */
	void attention() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				main_tab_4.setSelected(true);
				bean.setIs_attention("1");
				ToastUtil.show(MarkersDetailV4Act.this, R.string.makerstar_team_attetioned);
				App.EVENTBUS.post(new Compaign());
				App.EVENTBUS_ACTIVITY.post(new EventNotify.AttentionEvent());
				App.EVENTBUS_ACTIVITY.post(new EventNotify.TeamRefresh());
			}
		}).configMethod(Method.POST).showDialog(true).sendRequest(Constant.ATTENTION, params);
	}

	/**
	 * Mirror of attention against CANCEL_ATTENTION, setting the flag back to "0".
	 */
	void canleattention() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				main_tab_4.setSelected(false);
				ToastUtil.show(MarkersDetailV4Act.this, R.string.makerstar_team_cancle_attetion);
				bean.setIs_attention("0");
				App.EVENTBUS.post(new Compaign());

				App.EVENTBUS_ACTIVITY.post(new EventNotify.AttentionEvent());
				App.EVENTBUS_ACTIVITY.post(new EventNotify.TeamRefresh());
			}
		}).configMethod(Method.POST).showDialog(true).sendRequest(Constant.CANCEL_ATTENTION, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ShareUtils sees every result first, before the codes handled below.
		if(shareUtils!=null) {
			shareUtils.onActivityResult(requestCode, resultCode, data);
		}
		// Only the codes 10103 and 10104 are checked here; the TagAct jump then depends on flag,
		// which the support path sets and tab 5 clears.
		if (requestCode == 10103 || requestCode == 10104) {
			if (flag) {
				Intent in = new Intent(MarkersDetailV4Act.this, TagAct.class);
				in.putExtra("id", bean.getId());
				startActivity(in);
			}
		}	
		// Code 100 comes from the login screen opened by tabs 2 to 4; user is re-read from App
		// because the field was captured at construction, and then the whole page reloads without
		// a dialog.
		if(requestCode==100){
			user = App.getInstance().user;
			getData(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Both events reload the support section into the view kept in view5.
	 */
	public void onEvent(EventNotify.UpdateEvent e) {
		requstData(view5);
	}
	
	public void onEvent(EventNotify.FundEvent e) {
		requstData(view5);
	}

	/**
	 * Builds the header section; inside this method main_tab_1 to main_tab_3 are local TextViews
	 * of the inflated layout, not the bottom-bar fields.
	 */
	View fillPager1(ViewGroup parent) {
		
		// Passing parent with false gives the view its layout params without attaching it;
		// onBusinessSuccess adds it.
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_marker_11, parent, false);
		imageOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(cornerRadius)).cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator).showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator).build();
		final ImageView iv_makers_logo = (ImageView) view.findViewById(R.id.iv_makers_logo);
		TextView main_tab_1 = (TextView) view.findViewById(R.id.main_tab_1);
		ImageView marker = (ImageView) view.findViewById(R.id.marker);
		TextView main_tab_2 = (TextView) view.findViewById(R.id.main_tab_2);
		TextView main_tab_3 = (TextView) view.findViewById(R.id.main_tab_3);
		CustWebView aboutView = (CustWebView) view.findViewById(R.id.aboutView);
		TextView area = (TextView) view.findViewById(R.id.area);
		TextView ta = (TextView) view.findViewById(R.id.ta);
		View clickView = view.findViewById(R.id.clickView);
		TextView company_name = (TextView) view.findViewById(R.id.company_name);
		ImageView img_1 = (ImageView) view.findViewById(R.id.img_1);
		if (bean != null) {
			// A single tap on the about web view opens about_url in WebViewAct with type "maker".
			aboutView.setOnSingleClickListener(new onSingleClickListener() {
				
				@Override
				public void onSingleClick() {
					if (!AppUtil.isFastClick()) {
						Intent in = new Intent(MarkersDetailV4Act.this, WebViewAct.class);
						in.putExtra("url", bean.getAbout_url());
						in.putExtra("type", "maker");
						startActivity(in);
					}
				}
			});
			ta.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!AppUtil.isFastClick()) {
						Intent intent = new Intent(MarkersDetailV4Act.this, ResourceDetailV4Act.class);
						intent.putExtra("id", bean.getId());
						startActivity(intent);
					}
				}
			});
			// Glide.with rejects an activity that is already destroyed, and a late reply could
			// arrive after that, so loads are skipped then.
			if (!isDestroyed()) {
				Glide.with(this).load(Config.IMG_URL_PRE + bean.getImg()).crossFade(1000).error(R.drawable.group_member_index_img_avator).placeholder(R.drawable.group_member_index_img_avator)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new RoundedCornersTransformation(this, 5, 0)).into(new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						iv_makers_logo.setImageDrawable(resource);
					}
				});
			}
			// Only the exact value "1" shows the badge and the resource link; null, empty or any
			// other value hides both.
			if(!TextUtils.isEmpty(bean.getIs_facilitator())&&TextUtils.equals(bean.getIs_facilitator(), "1")) {
				marker.setVisibility(View.VISIBLE);
				ta.setVisibility(View.VISIBLE);
			}else{
				ta.setVisibility(View.GONE);
				marker.setVisibility(View.GONE);
			}
			// With no overview text the tap overlay and section image are hidden and the web view
			// gets no content.
			if(StringUtil.isEmpty(bean.getAbout_us_overview())) {
				clickView.setVisibility(View.GONE);
				img_1.setVisibility(View.GONE);
			}else{
				CMSUtils.setWebViewData(aboutView, bean.getAbout_us_overview());
			}
			area.setText(bean.getCity_industry_scale());
			company_name.setText(bean.getName());
			// Only the number after the label is coloured: for a label 3 characters long and a
			// count of 42, s has length 5 and the span covers characters 3 to 5.
			String s = getResources().getString(R.string.makerstar_team_browse) + bean.getBrowse_count();
			main_tab_1.setText(
					StringUtil.setSpan(this, s, getResources().getString(R.string.makerstar_team_browse).length(), s.length(), R.color.text_333));
			String s2 = getResources().getString(R.string.makerstar_team_concer) + bean.getAttention_count();
			main_tab_2.setText(
					StringUtil.setSpan(this, s2, getResources().getString(R.string.makerstar_team_concer).length(), s2.length(), R.color.text_333));
			String s3 = getResources().getString(R.string.makerstar_team_support) + bean.getSupport_count();
			main_tab_3.setText(
					StringUtil.setSpan(this, s3, getResources().getString(R.string.makerstar_team_support).length(), s3.length(), R.color.text_333));
		}
		
		return view;
	}

	/**
	 * Builds the project carousel, one page and one dot per project, with a dot row that follows
	 * the current page.
	 */
	View fillPager2(ViewGroup parent) {
		imageOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(cornerRadius)).cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.img_def).showImageOnLoading(R.drawable.img_def)
				.showImageForEmptyUri(R.drawable.img_def).build();
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_marker_2, parent, false);
		final WrapViewPager viewpager = (WrapViewPager) view.findViewById(R.id.viewpager);
		ImageView img_2 = (ImageView) view.findViewById(R.id.img_2);
		View f2 = view.findViewById(R.id.f2);
		final LinearLayout dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
		if (bean != null) {
			List<View> list = new ArrayList<View>();
			final List<ProjectEntity> projects = bean.getProjects();
			if (projects != null&&!projects.isEmpty()) {
				// The offscreen limit equals the project count, so every page stays built once
				// created.
				viewpager.setOffscreenPageLimit(projects.size());
				viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// For 3 projects, moving to position 1 selects dot 1 and clears dots 0 and
						// 2.
						int count = dot_layout.getChildCount();
						for (int i = 0; i < count; i++) {
							dot_layout.getChildAt(i).setSelected((i == position));
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				for (int i = 0; i < projects.size(); i++) {
					// This loop variable hides the bean field, which is why the click handler
					// below names MarkersDetailV4Act.this.bean explicitly.
					final ProjectEntity bean = projects.get(i);
					View view1 = LayoutInflater.from(this).inflate(R.layout.fragment_projects, viewpager, false);
					TextView title = (TextView) view1.findViewById(R.id.title);
					final ImageView img = (ImageView) view1.findViewById(R.id.img);
					TextView desc = (TextView) view1.findViewById(R.id.desc);
					title.setText(bean.getTitle());
					desc.setText(bean.getOverview());
					if (!isDestroyed()) {
						Glide.with(this).load(Config.IMG_URL_PRE + bean.getPic()).error(R.drawable.img_def).bitmapTransform(new RoundedCornersTransformation(this, 5, 0)).placeholder(R.drawable.img_def)
						.crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
							@Override
							public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
								img.setImageDrawable(resource);
							}
						});
					}	
					list.add(view1);
					View dotView = LayoutInflater.from(this).inflate(R.layout.dot_marker, dot_layout, false);
					dot_layout.addView(dotView);
					// The first dot starts selected to match the pager's initial page 0.
					dotView.setSelected((i == 0));
					view1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!AppUtil.isFastClick()) {
								// The project is read from the pager's current item, not from the
								// loop index, so the URL matches the page on screen.
								final int i = viewpager.getCurrentItem();
								Intent in = new Intent(MarkersDetailV4Act.this, WebViewAct.class);
								in.putExtra("url", MarkersDetailV4Act.this.bean.getProjects().get(i).getProject_url());
								in.putExtra("type", "maker");
								startActivity(in);
							}
						}
					});
				}
				viewpager.setAdapter(new MyPagerAdapter(list));
			}else{
				// With no projects, the section frame and its header image are hidden.
				f2.setVisibility(View.GONE);
				img_2.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Builds the member carousel, with one BuddyView page per group of members and a matching dot
	 * row.
	 */
	View fillPager3(ViewGroup parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_marker_31, parent, false);
		WrapViewPager viewpager =(WrapViewPager) view.findViewById(R.id.viewpager);
		final LinearLayout dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
		ImageView img_3 = (ImageView) view.findViewById(R.id.img_3);
		if (bean != null) {
			// A null or empty member list hides both the pager and the header image, and no dots
			// are added.
			if (bean.getEnterprise_members()==null||bean.getEnterprise_members().isEmpty()) {
				viewpager.setVisibility(View.GONE);
				img_3.setVisibility(View.GONE);
			}else{	
				viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						int count = dot_layout.getChildCount();
						for (int i = 0; i < count; i++) {
							dot_layout.getChildAt(i).setSelected((i == position));
						}
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				if (bean.getEnterprise_members().size()>=1) {
					
					List<View> list = new ArrayList<View>();
					int pager = 0;
					// three members per page
					pager = (bean.getEnterprise_members().size()-1)/3+1;
					viewpager.setOffscreenPageLimit(pager);
					for (int i=0;i<pager;i++) {
						// Each page gets the enterprise id and its zero-based page index as a
						// string.
						BuddyView buddy = new BuddyView(this,bean.getId(),i+"");
						list.add(buddy);
						View dotView = LayoutInflater.from(this).inflate(R.layout.dot_marker, dot_layout, false);
						dot_layout.addView(dotView);
						dotView.setSelected((i == 0));
					}
					viewpager.setAdapter(new MyPagerAdapter(list));
				}
			}
		}
		return view;
	}

	/**
	 * Builds the news timeline, with a transparent overlay over the list that opens news_url.
	 */
	View fillPager4(ViewGroup parent) {
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_marker_41, parent, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		ImageView img_4 = (ImageView) view.findViewById(R.id.img_4);
		View clickView1 = view.findViewById(R.id.clickView1);
		View f4 = view.findViewById(R.id.f4);
		if (bean != null&&bean.getNews()!=null) {
			// A no-op listener still makes the overlay clickable, so taps are absorbed before news
			// is known; it is replaced below when there is news.
			clickView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			if (bean.getNews().size() > 0) {
				DynamicAdapter adpter = new DynamicAdapter(this, R.layout.dynamic_maker_item, bean.getNews());
				listView.setAdapter(adpter);
				// The overlay is given the list's full computed height so a tap anywhere over the
				// timeline opens the news page.
				int height = StringUtil.getTotalHeightofListView(listView);
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
				clickView1.setLayoutParams(ll);
				clickView1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!AppUtil.isFastClick()) {
							Intent in = new Intent(MarkersDetailV4Act.this, WebViewAct.class);
							in.putExtra("url", bean.getNews_url());
							in.putExtra("type", "maker");
							startActivity(in);
						}
					}
				});
			}else{
				// An empty news list hides the section just like a null list does.
				img_4.setVisibility(View.GONE);
				f4.setVisibility(View.GONE);
			}
		}else{
			img_4.setVisibility(View.GONE);
			f4.setVisibility(View.GONE);
		}
		return view;
	}

	View fillPager5(ViewGroup parent) {
		// The root is stored before the request so later events can refill the same view.
		view5 = LayoutInflater.from(this).inflate(R.layout.fragment_marker_51, parent, false);
		requstData(view5);
		return view5;
	}
	
	/**
	 * Posts the loaded bean's id, not the intent id, to SUPPORT_IMPRESSION without a dialog, so
	 * bean must already be set; a reply with null data leaves the view unchanged.
	 */
	public void requstData(final View v) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", bean.getId());
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// This local SupportEntity hides the bean field for the rest of the handler.
				SupportEntity bean = new Gson().fromJson(resp.optString("data"), SupportEntity.class);
				if(bean!=null) {
					fillData(bean, v);
				}
			}
		}).configMethod(Method.POST).showDialog(false).sendRequest(Constant.SUPPORT_IMPRESSION, params);
	}
	
	void fillData(final SupportEntity bean,View v) {
		// Overwrites the shared radius; builds of imageOptions after this, including on a reload,
		// use this larger value.
		cornerRadius = getResources().getDimensionPixelSize(R.dimen.title_tab_height);
		imageOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(cornerRadius)).cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator).showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator).build();
		TextView supporting = (TextView) v.findViewById(R.id.supporting);
		TextView total = (TextView) v.findViewById(R.id.total);
		GridView support_people = (GridView) v.findViewById(R.id.support_people);
		if(bean!=null) {
			
			String s = getResources().getString(R.string.makerstar_team_support_count);
			// The support count fills the placeholder in the makerstar_team_support_count format
			// string.
			String ss = String.format(s, bean.getSupport_count());
			supporting.setText(ss);
			total.setText("已获得支持基金总额：" + bean.getSupport_fund_total() + "贝利");
			// Both counters are underlined and drawn in #ff7800, and taps on them open TagAct and
			// FundAct.
			supporting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			supporting.setTextColor(Color.parseColor("#ff7800"));
			total.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			total.setTextColor(Color.parseColor("#ff7800"));
			// Keeps the grid from taking focus inside the scrolling page.
			support_people.setFocusable(false);
			support_people.setFocusableInTouchMode(false);
			support_people.setAdapter(new PeopleLogoAdapter(this, R.layout.item_people, bean.getSupport_members()));
			final List<Impression> impressions = bean.getSupport_impressions();
			// Tags and comments are only rebuilt when their lists have entries; each helper clears
			// its container first, so an event-driven reload replaces rows instead of appending
			// them.
			if(!impressions.isEmpty()&&impressions.size()>0) {
				getImperssion(impressions, v);
			}
			final List<Comment> comments = bean.getSupport_comments();
			if(!comments.isEmpty()&&comments.size()>0) {
				getComment(comments, v);
			}
			supporting.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!AppUtil.isFastClick()) {
						Intent in = new Intent(MarkersDetailV4Act.this, TagAct.class);
						in.putExtra("id", id);
						startActivity(in);
					}
				}
			});
			total.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!AppUtil.isFastClick()) {
						Intent in = new Intent(MarkersDetailV4Act.this, FundAct.class);
						// FundAct gets the total shown here plus the intent id.
						in.putExtra("total", bean.getSupport_fund_total());		
						in.putExtra("id", id);
						startActivity(in);
					}
				}
			});
		}
	}
	
	/**
	 * Adds one row per comment in list order, with a circle-cropped avatar, the member name and
	 * the comment text.
	 */
	private void getComment(List<Comment> comments,View v1) {
		LinearLayout content_layer = (LinearLayout) v1.findViewById(R.id.content_layer);
		content_layer.removeAllViews();
		for(int i=0;i<comments.size();i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_comment1, content_layer, false);
			content_layer.addView(v);
			TextView tv1 = (TextView) v.findViewById(R.id.name);
			TextView tv2 = (TextView) v.findViewById(R.id.content);
			ImageView logo = (ImageView) v.findViewById(R.id.logo);
			if (!isDestroyed()) {
				Glide.with(this).load(Config.IMG_URL_PRE + comments.get(i).getMemberPic()).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.group_member_index_img_avator).placeholder(R.drawable.group_member_index_img_avator)
				.bitmapTransform(new CropCircleTransformation(this)).into(logo);
			}
			tv1.setText(comments.get(i).getMemberName());			
			tv2.setText(comments.get(i).getComment());
		}
	}
	/**
	 * Adds one tag per impression, shown as content, two spaces, then count, for example "Creative
	 * 5".
	 */
	private void getImperssion(List<Impression> impressions,View v) {
		FlowLayout support_tag = (FlowLayout) v.findViewById(R.id.support_tag);
		support_tag.removeAllViews();
		for(int i=0;i<impressions.size();i++) {
			TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tag, support_tag, false);
			support_tag.addView(tv);
			tv.setText(impressions.get(i).getContent() + "  " + impressions.get(i).getCount());
		}
	}
	/**
	 * Renders one news row of the timeline; CommonAdapter calls convert for each visible item.
	 */
	class DynamicAdapter extends CommonAdapter<NewsEntity> {
		Context mContext;

		public DynamicAdapter(Context context, int layoutId, List<NewsEntity> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, NewsEntity t) {
			holder.setText(R.id.photo_time, t.getEvent_time());
			holder.setText(R.id.step, t.getNews_type());
			holder.setText(R.id.desc, t.getContent());
			GridView gv = holder.getView(R.id.item_imgs);
			gv.setFocusable(false);
			gv.setFocusableInTouchMode(false);
			View line_top = holder.getView(R.id.line_top);
			ImageView line_icon = holder.getView(R.id.line_icon);
			// The first row hides its upper connector and uses the start icon; every later row
			// shows the connector and the process icon.
			if (holder.getPosition() == 0) {
				line_top.setVisibility(View.INVISIBLE);
				line_icon.setImageDrawable(
						mContext.getResources().getDrawable(R.drawable.group_member_photo_ico_circlestart));
			} else {
				line_top.setVisibility(View.VISIBLE);
				line_icon.setImageDrawable(
						mContext.getResources().getDrawable(R.drawable.group_member_photo_ico_circleprocess));
			}
			// imgs holds comma-separated image paths, each prefixed with IMG_URL_PRE; for example
			// "a.jpg,b.jpg" gives a grid of two URLs.
			if (!TextUtils.isEmpty(t.getImgs())) {
				String[] mImgs = t.getImgs().split(",");
				if (mImgs.length > 0) {
					List<String> mList = new ArrayList<String>();
					mList.clear();
					for (int i = 0; i < mImgs.length; i++) {
						mList.add(Config.IMG_URL_PRE+mImgs[i]);
					}
					DynamicMakerImageGridAdapter mAdapter = new DynamicMakerImageGridAdapter(mContext,
							R.layout.image_grid_item, mList, true,3);
					gv.setAdapter(mAdapter);
				}
			}
		}
	}
	/**
	 * Each item string is both the web view content passed to setWebViewProp and the URL opened in
	 * WebViewAct on a single tap.
	 */
	class AboutAdapter extends CommonAdapter<String> {
		public AboutAdapter(Context context, int layoutId, List<String> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder helper, final String t) {
			CustWebView webview = helper.getView(R.id.webview);
			CMSUtils.setWebViewProp(webview, t);
			webview.setOnSingleClickListener(new onSingleClickListener() {

				@Override
				public void onSingleClick() {
					Intent in = new Intent(MarkersDetailV4Act.this, WebViewAct.class);
					in.putExtra("url", t);
					in.putExtra("type", "maker");
					startActivity(in);
				}
			});
		}
	}
}
