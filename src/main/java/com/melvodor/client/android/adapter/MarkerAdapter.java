/*
 * Binds a list of EnterpriseShowEntity items to rows of the item_makers layout. Each row shows a
 * circular logo, up to three circular member avatars loaded with Glide, the name, area, counts and
 * description, and support and attention icons driven by "1"/"0" string flags. The adapter is also
 * the click listener for every row's support and fans views. getView stores the entity on the
 * support view and the row index on the fans view, so onClick can find the row's data. Attention
 * clicks send a POST request, and on success the entity in mList is updated and the list is
 * redrawn.
 */
package com.melvodor.client.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpriseShowEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.MemberEntity;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.TagDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * One listener instance serves every row; onClick tells rows apart only by view id and the tag set
 * during binding.
 */
public class MarkerAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Must be an Activity, because the constructor casts it for ShareUtils and a plain Context
	 * would throw ClassCastException there.
	 */
	private Context mContext;
	private DisplayImageOptions dio;
	private DisplayImageOptions dio1;
	/**
	 * Held by reference, not copied, so the caller and this adapter see the same entries; the
	 * attention callbacks edit those entries in place.
	 */
	List<EnterpriseShowEntity> mList;
	int member_support_count;
	int share_randow_count;
	/**
	 * Base of the share link; onClick appends "?enterprise_id=<id>", so it should carry no query
	 * string of its own.
	 */
	String shareUrl;
	/**
	 * Read once when the adapter is built; if App later assigns a different User, this field keeps
	 * the earlier object.
	 */
	User user = App.getInstance().user;
	ShareUtils shareUtils;

	public MarkerAdapter(Context context, List<EnterpriseShowEntity> list) {
		this.mContext = context;
		// The dot_width_2 dimension becomes the corner radius, with img_default01 shown while
		// loading, on failure and for an empty URI.
		int radius = context.getResources().getDimensionPixelSize(R.dimen.dot_width_2);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(radius)).cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.img_default01)
				.showImageOnLoading(R.drawable.img_default01)
				.showImageForEmptyUri(
						R.drawable.img_default01).build();
		int radius1 = mContext.getResources().getDimensionPixelSize(
				R.dimen.title_tab_height);
		dio1 = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(radius1)).cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator).build();
		this.mList = list;

		// Created once and reused for every share, so the URL and image set in onClick overwrite
		// the values from any previous share.
		shareUtils = new ShareUtils((Activity) mContext,null);
	}

	/**
	 * Call before a user can finish a tag dialog, since shareUrl is concatenated into the share
	 * link; until then it is null and the link starts with the text "null".
	 */
	public void setMember_support_count(int member_support_count, int share_randow_count,String url) {
		this.member_support_count = member_support_count;
		this.share_randow_count = share_randow_count;
		this.shareUrl = url;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null and 0 for every position, so callers must read entities from the list they
		// passed in rather than through the adapter.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// Listeners and the holder are attached only when a row is inflated; recycled rows keep
		// them, which works because the per-row data lives in the tags reset at the end of
		// getView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_makers, viewGroup, false);

			holder = new ViewHolder(convertView);
			holder.support.setOnClickListener(this);
			holder.fans.setOnClickListener(this);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final EnterpriseShowEntity bean = mList.get(positon);
		// Avatars are bound before the logo; see fillImage for which member goes into which slot.
		fillImage(holder,bean.getSupport_members());
        LogUtil.e("MakerAdapter",bean.getName()+"=========111===" + bean.getImg());
		ImageView iv = holder.iv_makers_logo;
		if (mContext!=null) {
			// Image paths are relative and get Config.IMG_URL_PRE in front. The logo is cropped to
			// a circle with a 1000 ms cross-fade, and SOURCE disk caching keeps the original
			// download.
			Glide.with(mContext).load(Config.IMG_URL_PRE + bean.getImg())
					.crossFade(1000)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.error(R.drawable.img_default01)
					.placeholder(R.drawable.img_default01)
					.bitmapTransform(new CropCircleTransformation(mContext))
					.into(iv);
		}

		holder.count.setText(bean.getSupport_count() + "");
		// Only the exact string "1" shows the marker; null, empty, "0" or any other value hides
		// it. The icon choices below follow the same rule.
		if (!TextUtils.isEmpty(bean.getIs_facilitator())&&TextUtils.equals(bean.getIs_facilitator(), "1"))
			holder.marker.setVisibility(View.VISIBLE);
		else
			holder.marker.setVisibility(View.GONE);
		holder.company_name.setText(bean.getName());
		holder.area.setText(bean.getCity_and_industry());
		holder.count1.setText(bean.getAttention_count() + "");
		holder.count.setText(bean.getSupport_count() + "");
		// An empty description falls back to a fixed resource string, so the text view is never
		// left showing a recycled row's text.
		if (StringUtil.isEmpty(bean.getDesc())) {
			holder.description.setText(mContext.getResources()
					.getString(R.string.makerstar_team_no_description));
		} else {
			holder.description.setText(bean.getDesc());
		}
		if (!TextUtils.isEmpty(bean.getIs_attention()) && TextUtils.equals(bean.getIs_attention(),"1"))
			holder.iv_fans.setImageResource(R.drawable.index_team_focus_press);
		else
			holder.iv_fans.setImageResource(R.drawable.index_team_focus);
		if (!TextUtils.isEmpty(bean.getIs_support()) && TextUtils.equals(bean.getIs_support(),"1"))
			holder.iv_support.setImageResource(R.drawable.index_team_support_press);
		else
			holder.iv_support.setImageResource(R.drawable.index_team_support);

		// The support view carries the entity itself and the fans view carries the Integer index;
		// onClick casts each tag to exactly these types, so changing one side means changing the
		// matching cast.
		holder.support.setTag(bean);
		holder.fans.setTag(positon);
		return convertView;
	}

	/**
	 * Fills the slots in reverse order. With members A, B, C, D the slots get img1=C, img2=B,
	 * img3=A, and D is not shown. With two members, img1=B and img2=A; with one, img1=A. datas
	 * must be non-null because size() is read first.
	 */
	void fillImage(final ViewHolder holder, List<MemberEntity> datas) {
		if (datas.size() >= 3) {
			holder.img3.setVisibility(View.VISIBLE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			if (mContext!=null) {
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + datas.get(2).getImg())
						.crossFade(1000)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.group_member_index_img_avator)
						.placeholder(R.drawable.group_member_index_img_avator)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(new GlideDrawableImageViewTarget(holder.img1) {
							// Sets the loaded drawable directly on the holder's view instead of
							// calling the superclass implementation.
							@Override
							public void onResourceReady(GlideDrawable resource,
														GlideAnimation<? super GlideDrawable> glideAnimation) {
								holder.img1.setImageDrawable(resource);
							}
						});
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + datas.get(1).getImg())
						.crossFade(1000)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.group_member_index_img_avator)
						.placeholder(R.drawable.group_member_index_img_avator)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(new GlideDrawableImageViewTarget(holder.img2) {
							@Override
							public void onResourceReady(GlideDrawable resource,
														GlideAnimation<? super GlideDrawable> glideAnimation) {
								holder.img2.setImageDrawable(resource);
							}
						});
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + datas.get(0).getImg())
						.crossFade(1000)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.group_member_index_img_avator)
						.placeholder(R.drawable.group_member_index_img_avator)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(new GlideDrawableImageViewTarget(holder.img3) {
							@Override
							public void onResourceReady(GlideDrawable resource,
														GlideAnimation<? super GlideDrawable> glideAnimation) {
								holder.img3.setImageDrawable(resource);
							}
						});
			}

		} else if (datas.size() >= 2) {
			holder.img3.setVisibility(View.GONE);
			holder.img2.setVisibility(View.VISIBLE);
			holder.img1.setVisibility(View.VISIBLE);
			if (mContext!=null) {
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + datas.get(1).getImg())
						.crossFade(1000)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.group_member_index_img_avator)
						.placeholder(R.drawable.group_member_index_img_avator)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(new GlideDrawableImageViewTarget(holder.img1) {
							@Override
							public void onResourceReady(GlideDrawable resource,
														GlideAnimation<? super GlideDrawable> glideAnimation) {
								holder.img1.setImageDrawable(resource);
							}
						});
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + datas.get(0).getImg())
						.crossFade(1000)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.group_member_index_img_avator)
						.placeholder(R.drawable.group_member_index_img_avator)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(new GlideDrawableImageViewTarget(holder.img2) {
							@Override
							public void onResourceReady(GlideDrawable resource,
														GlideAnimation<? super GlideDrawable> glideAnimation) {
								holder.img2.setImageDrawable(resource);
							}
						});
			}

		} else if (datas.size() >= 1) {
			holder.img3.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img1.setVisibility(View.VISIBLE);
			if (mContext!=null) {
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + datas.get(0).getImg())
						.crossFade(1000)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.group_member_index_img_avator)
						.placeholder(R.drawable.group_member_index_img_avator)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.into(new GlideDrawableImageViewTarget(holder.img1) {
							@Override
							public void onResourceReady(GlideDrawable resource,
														GlideAnimation<? super GlideDrawable> glideAnimation) {
								holder.img1.setImageDrawable(resource);
							}
						});
			}
		} else {
			// With no members every avatar slot is hidden, so a recycled row cannot show a
			// previous row's faces.
			holder.img3.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img1.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the findViewById lookups once per inflated row so rebinding a recycled row does no
	 * view searches.
	 */
	class ViewHolder {
		ImageView marker;
		View fans;// 粉丝
		TextView count1;
		TextView company_name;
		TextView area;
		TextView count;
		TextView description;
		TextView supprot_text;
		ImageView iv_makers_logo;
		View content1;
		View content2;
		View content3;
		View support;// 点赞
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView iv_support;
		ImageView iv_fans;
		public ViewHolder(View v) {

			marker = (ImageView) v.findViewById(R.id.marker);
			fans = v.findViewById(R.id.fans);// 粉丝
			count1 = (TextView) v.findViewById(R.id.count1);
			company_name = (TextView) v.findViewById(R.id.company_name);
			area = (TextView) v.findViewById(R.id.area);
			count = (TextView) v.findViewById(R.id.count);
			description = (TextView) v.findViewById(R.id.description);
			supprot_text = (TextView) v.findViewById(R.id.supprot_text);
			iv_makers_logo = (ImageView) v.findViewById(R.id.iv_makers_logo);
			support = v.findViewById(R.id.support);// 点赞
			img1 = (ImageView) v.findViewById(R.id.img1);
			img2 = (ImageView) v.findViewById(R.id.img2);
			img3 = (ImageView) v.findViewById(R.id.img3);
			iv_support = (ImageView) v.findViewById(R.id.iv_support);
			iv_fans = (ImageView) v.findViewById(R.id.iv_fans);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//投票
			case R.id.support:
			case R.id.vote:
				// When isFastClick reports a repeat tap, the click is dropped entirely, including
				// the login redirect.
				if (!AppUtil.isFastClick()) {
					// A logged-out user is only sent to the login screen; the tapped action is not
					// resumed afterwards.
					if (!LoginAction.isLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginAct.class);
						mContext.startActivity(intent);
					} else {
						// Relies on the entity tag set in getView; any view reaching this branch,
						// including one with the vote id, must carry an EnterpriseShowEntity tag
						// or the cast throws.
						final EnterpriseShowEntity bean = (EnterpriseShowEntity) view.getTag();
						// TextUtils.equals is null-safe, so a null value does not throw here. Only
						// "0" opens the tag dialog. Every other value opens the detail screen
						// instead.
						if (TextUtils.equals(bean.getIs_support(), "0")) {
							TagDialog dialog = new TagDialog(mContext, bean.getId());
							dialog.show();
							// The listener is attached after show() and runs only when the dialog
							// reports completion.
							dialog.setCompleteListener(new TagDialog.OnCompleteListener() {
								@Override
								public void onComplete() {
									// Subscribers to TeamRefresh reload their team data; the share
									// dialog is then configured with this entity's link and logo.
									App.EVENTBUS.post(new EventNotify.TeamRefresh());
									String user_name = user.getName();
									if (TextUtils.isEmpty(user_name)) {

									}
									mContext.getResources()
											.getString(
													R.string.makerstar_team_friend);
									shareUtils
											.setShareTitle("");
									mContext.getResources()
											.getString(R.string.makerstar_team_count);
									shareUtils.setShareText("");
									// For shareUrl "S" and id "42" the link becomes
									// "S?enterprise_id=42".
									shareUtils.setShareUrl(shareUrl+"?enterprise_id="+bean.getId());
									shareUtils.setShareImage(Config.IMG_URL_PRE + bean.getImg());
									shareUtils.showMakerDialog(false);

									shareUtils
											.setOnResultSuccess(new ShareUtils.OnResultSuccess() {

												@Override
												public void success() {
												}
											});

								}
							});


						} else {
							// The detail screen receives the entity id under the extra key "id".
							Intent in=new Intent(mContext,MarkersDetailV4Act.class);
							in.putExtra("id",bean.getId());
							mContext.startActivity(in);
						}
					}
				}

				break;
//			粉丝
			case R.id.fans:
				if (!AppUtil.isFastClick()) {
					if (!LoginAction.isLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginAct.class);
						mContext.startActivity(intent);
					} else {
						// The index is the row's mList position at bind time; if mList changes
						// without notifyDataSetChanged, it can point at a different entity.
						Integer p = (Integer) view.getTag();
						int position = Integer.valueOf(p);
						EnterpriseShowEntity bean = mList.get(position);
						// "0" sends a follow request; any other value, null included, sends an
						// unfollow request.
						if (TextUtils.equals(bean.getIs_attention(), "0")) {
							attention(bean.getId(), position);
						} else {
							canleattention(bean.getId(), position);
						}

					}
				}
				break;
		}

	}

	@SuppressLint("ResourceAsColor")
	void cancelSupport(final String id) {
		ConfirmDialog dialog = new ConfirmDialog(mContext,
				new ConfirmDialog.OnConfirmEvent() {

					@Override
					public void onConfirm() {

					}

					@Override
					public void onCancel() {
						// The request body is a single "params" field holding the enterprise_id
						// map as encoded by RequestParamsUtil.getHttpParamsV2.
						final Map<String, Object> map = new HashMap<String, Object>();
						map.put("enterprise_id", id);
						AjaxParams params = new AjaxParams();
						params.put("params", RequestParamsUtil.getHttpParamsV2(map));
						CommonHttp request = new CommonHttp(
								mContext,
								new CommonHttp.HttpResultHandlerImpl() {
									@Override
									public void onBusinessSuccess(
											JSONObject resp,
											Bundle extras) {
										ToastUtil.show(
												mContext,
												mContext.getResources()
														.getString(
																R.string.makerstar_team_cancle_support));
										App.EVENTBUS
												.post(new EventNotify.TeamRefresh());
									}
								});
						request.configMethod(CommonHttp.Method.POST)
								.showDialog(true).sendRequest(Constant.CANCEL_SUPPORT, params);
					}
				});
		dialog.show();
		dialog.setContentText(mContext.getResources().getString(
				R.string.makerstar_team_cancle_support_sure));
		dialog.setCancelText(mContext.getResources().getString(
				R.string.makerstar_dialog_ok));

		dialog.setOkText(mContext.getResources().getString(
				R.string.makerstar_team_next));
		dialog.setCancelColor(R.color.text_555);
	}
	/**
	 * On success the entity's flag becomes "1" and its attention count string is incremented, so
	 * "7" turns into "8". The count must hold a decimal integer, or Integer.valueOf throws inside
	 * the callback.
	 */
	public void attention(String id,final int position) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id",id);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		CommonHttp request = new CommonHttp(
				mContext,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						ToastUtil.show(
								mContext,
								mContext.getResources().getString(
										R.string.makerstar_team_attetioned));
						// The position is captured when the request is sent and mList is read
						// again when the reply arrives, so a list reordered in between gets the
						// update at that index.
						mList.get(position).setIs_attention("1");
						String c=mList.get(position).getAttention_count();
						int cc=Integer.valueOf(c);
						cc++;
						mList.get(position).setAttention_count(""+cc);
						// Rebinding makes getView pick the pressed focus icon and the new count
						// from the edited entity.
						notifyDataSetChanged();
					}
				});

		request.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.ATTENTION,
				params);
	}
	/**
	 * Mirror of attention: on success the flag becomes "0" and the count drops by one, e.g. "8" to
	 * "7". There is no lower bound, so "0" would become "-1".
	 */
	void canleattention(String id,final int position) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		CommonHttp request = new CommonHttp(
				mContext,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						ToastUtil
								.show(mContext,
										mContext.getResources()
												.getString(
                                                        R.string.makerstar_team_cancle_attetion));

						mList.get(position).setIs_attention("0");
						String c=mList.get(position).getAttention_count();
						int cc=Integer.valueOf(c);
						cc--;
						mList.get(position).setAttention_count(""+cc);
						notifyDataSetChanged();
					}
				});
		// Same request shape as attention, sent to the CANCEL_ATTENTION endpoint.
		request.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CANCEL_ATTENTION, params);
	}
}
