/*
 * Shows a centered dialog for contacting managers: either one manager's card or a list of
 * managers, each with call, message and profile actions. Callers show the dialog, which runs
 * onCreate and looks up the views, and then call login with the managers or noLogin for the
 * default card. The call button reads the shared phone field, and the message button reads the
 * ManagerEntity tag that login stores on it. The setRequest methods toggle optional loading and
 * refresh views from the same layout, and a delayed handler message reveals the loading animation.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.ManagerEntity;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommnunityDialog extends Dialog implements
		android.view.View.OnClickListener {

	ImageView btn_close;
	View oneLayout;
	TextView show, call, message, info, title;
	ImageView avator;
	String phone, hxName;

	ImageView loading_image;
	AnimationDrawable animationDrawable;
	/**
	 * Handles any message it receives: it reveals the loading image and starts its animation.
	 * setLoading posts message 1 with an 800 ms delay, so requests that finish quickly never show
	 * the spinner.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading_image.setVisibility(View.VISIBLE);
			animationDrawable.start();
		};
	};

	Context mContext;
	DisplayImageOptions dio;
	ListView lv_lock_list;

	public CommnunityDialog(Context context) {
		super(context);
		mContext = context;

		// 图片加载配置
		int px = AppUtil.dip2px(context, 70f);
		// Rounded, cached avatar options for the list rows loaded through ImageLoader; the failure
		// and empty-URI cases both fall back to cm_avator.
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(px))
				.cacheInMemory(true).showImageOnFail(R.drawable.cm_avator)
				.showImageForEmptyUri(R.drawable.cm_avator).cacheOnDisk(true)
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_manager);
		Window window = this.getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		int h = App.getInstance().appData.getHeight();
		int w = App.getInstance().appData.getWidth();
		// When the cached screen size is still 0, it is measured through the context, which must
		// then be an Activity for the cast to succeed.
		if (h == 0 || w == 0) {
			AppUtil.getScreenSize((Activity) mContext);
			h = App.getInstance().appData.getHeight();
			w = App.getInstance().appData.getWidth();
		}
		// Window width is 80% of the screen width, so w = 1080 gives 864 px; the height follows
		// the content.
		window.setLayout((int) (w * 0.80), LayoutParams.WRAP_CONTENT); // 设置窗口大小

		window.setBackgroundDrawableResource(R.color.transparent);// 去除背景框

		setCanceledOnTouchOutside(true); // 点击外部关闭

		btn_close = (ImageView) findViewById(R.id.btn_close);
		lv_lock_list = (ListView) findViewById(R.id.lv_lock_list);
		oneLayout = findViewById(R.id.oneLayout); // 一个管家 布局
		show = (TextView) findViewById(R.id.show);
		call = (TextView) findViewById(R.id.call);
		message = (TextView) findViewById(R.id.message);
		info = (TextView) findViewById(R.id.info);
		title = (TextView) findViewById(R.id.title);
		avator = (ImageView) findViewById(R.id.avator); // 头像

		call.setOnClickListener(this);
		message.setOnClickListener(this);
		btn_close.setOnClickListener(this);

		// Default number dialed by the call button until login replaces it with a manager's login
		// name.
		phone = "4001234567";

	}

	/**
	 * Shows the single-manager card with the default number and hides the list; it sets no message
	 * tag.
	 */
	public void noLogin() {
		lv_lock_list.setVisibility(View.GONE);
		oneLayout.setVisibility(View.VISIBLE);
		phone = "4001234567";

	}

	/**
	 * Takes the list branch for more than one manager; otherwise it reads list.get(0), so the list
	 * must hold at least one entry.
	 */
	public void login(List<ManagerEntity> list) {
		if (list.size() > 1) {// 多个管家
			lv_lock_list.setVisibility(View.VISIBLE);
			oneLayout.setVisibility(View.GONE);
			show.setVisibility(View.GONE);
			lv_lock_list.setAdapter(new ManagerAdapter(mContext,
					R.layout.item_manager, list));
		} else {
			lv_lock_list.setVisibility(View.GONE);
			oneLayout.setVisibility(View.VISIBLE);
			show.setVisibility(View.VISIBLE);

			final ManagerEntity entity = list.get(0);
			// The message button's onClick reads this tag to find whom to chat with.
			message.setTag(entity);
			message.setText(mContext.getResources().getString(R.string.makerstar_personal_center_private_letter));
			phone = entity.getLogin_name();
			hxName = entity.getHx_username();
			if (mContext != null) {
				// Loads the photo as a circle-cropped image with cm_avator as placeholder and
				// error image; the URL is Config.IMG_URL_PRE followed by the photo path.
				Glide.with(mContext).load(Config.IMG_URL_PRE+entity.getPhoto()).error(R.drawable.cm_avator).placeholder(R.drawable.cm_avator).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext)).into(avator);
			}
			title.setText(entity.getPost_name());
			info.setText(entity.getSigns());
			// Empty fields hide their views, but nothing here shows them again if login runs a
			// second time with filled fields.
			if (StringUtil.isEmpty(entity.getSigns())) // 不显示个性签名
				info.setVisibility(View.GONE);
			if (StringUtil.isEmpty(entity.getPost_name())) // 不显示职位
				title.setVisibility(View.GONE);

			avator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the member page only when a member id is present.
					if (StringUtil.isNotEmpty(entity.getMember_id())) {
						Intent in = new Intent(mContext,
								MemberCenterActV2.class);
						in.putExtra("id", entity.getMember_id());
						mContext.startActivity(in);
						dismiss();
					}
				}
			});

		}

	}

	/**
	 * Dispatches by view id because the close, call and message buttons all share this listener.
	 */
	public void onClick(View v) {// 关闭、电话、私信
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.call:
			if (StringUtil.isNotEmpty(phone)) {
				ViewHelper.toDialView(mContext, phone);
				dismiss();
			}
			break;
		case R.id.message:
			// A user who is not logged in is sent to the login screen instead of the chat screen.
			if (LoginAction.isLogin(mContext)) {
				ManagerEntity t = (ManagerEntity) v.getTag();
				// The tag is null when login never set it, for example after noLogin alone, and
				// that case shows the failure toast.
				if (t != null) {
					if (TextUtils.equals(t.getHx_username(), App.getInstance().user.getHxUsername())) {
						ToastUtil.show(mContext, "您不能给自己发私信");
						// This break leaves the switch, so messaging yourself keeps the dialog
						// open; every other path through this case dismisses it.
						break;
					}
					// The contact's nickname and avatar are saved before ChatActivity starts.
					setUserInfo(t);
					Intent in = new Intent(mContext, ChatActivity.class);
					in.putExtra("userId", t.getHx_username());
					in.putExtra("nick", t.getMember_name());
					in.putExtra("avater", t.getPhoto());
					in.putExtra("userId", t.getHx_username());
					mContext.startActivity(in);
				} else {
					ToastUtil.show(mContext, "网络请求失败");
				}

			} else {
				mContext.startActivity(new Intent(mContext, LoginAct.class));
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Writes the manager's chat name, nickname, avatar and member id to the local user database
	 * with an empty password; a null entity is ignored.
	 */
	void setUserInfo(ManagerEntity t) {
		 //保存昵称头像
		if(t!=null){
			UserApiModel apiModel=new UserApiModel();
			apiModel.setAvatar(t.getPhoto());
			apiModel.setMemberid(t.getMember_id());
			apiModel.setNick(t.getMember_name());
			apiModel.setEaseMobPassword("");
			apiModel.setEaseMobUserName(t.getHx_username());
			DemoDBManager.getInstance().createOrUpdate(apiModel);
		}
		
	}

	/**
	 * Binds one list row per manager, with its own avatar, call and message listeners that capture
	 * that row's entity.
	 */
	class ManagerAdapter extends CommonAdapter<ManagerEntity> {

		public ManagerAdapter(Context context, int layoutId,
				List<ManagerEntity> mDatas) {
			super(context, layoutId, mDatas);
		}

		@Override
		public void convert(ViewHolder holder, final ManagerEntity t) {

			final ImageView iv = (ImageView) holder.getView(R.id.photo);
			ImageLoader.getInstance().displayImage(
					Config.IMG_URL_PRE + t.getPhoto(), iv, dio);

			holder.setText(R.id.item_post_name, t.getPost_name());
			holder.setText(R.id.item_member_name, t.getMember_name());
			holder.setText(R.id.item_signs, t.getSigns());

			final TextView call = (TextView) holder.getView(R.id.call);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, MemberCenterActV2.class);
					in.putExtra("id", t.getMember_id());
					mContext.startActivity(in);
					dismiss();
				}
			});

			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row dials its own manager's login name rather than the shared phone
					// field.
					if (StringUtil.isNotEmpty(t.getLogin_name())) {
						ViewHelper.toDialView(mContext, t.getLogin_name());
						dismiss();
					}
				}
			});

			TextView message = (TextView) holder.getView(R.id.message);
			message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.equals(t.getHx_username(), App.getInstance().user.getHxUsername())) {
						ToastUtil.show(mContext, "您不能给自己发私信");
					}else{
						setUserInfo(t);
						Intent in = new Intent(mContext, ChatActivity.class);
						in.putExtra("userId", t.getHx_username());
						in.putExtra("nick", t.getMember_name());
						in.putExtra("avater", t.getPhoto());
						in.putExtra("userId", t.getHx_username());
						mContext.startActivity(in);
						dismiss();
					}
				}
			});

		}
	}

	public onClick getOnclick() {
		return onclick;
	}

	public void setOnclick(onClick onclick) {
		this.onclick = onclick;
	}

	public onClick onclick;

	public static interface onClick {
		public void click();
	}

	/**
	 * Shows the loading view and hides the refresh view while a request is running.
	 */
	public void setRequestInit() {
		setLoading(View.VISIBLE);
		setRefresh(View.GONE);
	}

	/**
	 * Does nothing when the layout has no progressing view.
	 */
	private void setLoading(int visibility) {
		View v = this.findViewById(R.id.progressing);
		if (v != null) {
			v.setVisibility(visibility);
			// The empty listener consumes taps so that they do not reach views beneath the
			// overlay.
			v.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			loading_image = (ImageView) v.findViewById(R.id.loading_image);
			loading_image.setImageResource(R.drawable.loading);
			loading_image.setVisibility(View.GONE);
			// The cast requires R.drawable.loading to be an animation drawable.
			animationDrawable = (AnimationDrawable) loading_image.getDrawable();
			// Cancels any pending reveal, so repeated calls schedule at most one, and hiding the
			// view stops a scheduled reveal.
			mhandler.removeMessages(1);
			if (visibility == View.VISIBLE && !animationDrawable.isRunning()) {
				mhandler.sendEmptyMessageDelayed(1, 800);
			}
		}
	}

	public static interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * Hides the loading view, shows the refresh view and runs l.onRefresh when it is tapped; a
	 * null listener makes the tap do nothing.
	 */
	public void setRequestFailure(final RefreshListener l) {
		setLoading(View.GONE);
		setRefresh(View.VISIBLE);
		View view = this.findViewById(R.id.refresh);
		if (view != null) {
			view.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null) {
						l.onRefresh();
					}
				}
			});
		}
	}

	private void setRefresh(int visibility) {
		View view = this.findViewById(R.id.refresh);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public void setRequestSuccess() {
		setLoading(View.GONE);
		setRefresh(View.GONE);
	}

}
