/*
 * Binds Feed posts into rows of a scrollable feed and wires every tap in those rows to a screen
 * change or a server call. getView inflates a row once, caches its child views in a ViewHolder,
 * and convert then rebinds all of them for the current Feed: shortened text with tappable links,
 * likers as tappable names, the group link, one media layout (share card, image grid, or single
 * image/video), an optional voice clip and up to four replies. The shared click listeners read
 * their Feed, Share or String from the tapped view's tag, so convert must set each tag along with
 * its listener. The manager menu, liking and deleting post to the server, then update the Feed in
 * place or ask the host activity to refresh.
 */
package com.melvodor.client.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.entity.Like;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.entity.Reply;
import com.melvodor.client.android.entity.Share;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.app.CommonUrlAct;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.FeedDetailAct;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.cms.CMSListAct;
import com.melvodor.client.android.ui.cms.WebViewAct2;
import com.melvodor.client.android.ui.crowdsourcing.CrowdsourceAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.entrepreneurship.VoteAct;
import com.melvodor.client.android.ui.entrepreneurship.VoteDetailAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentDetailAct;
import com.melvodor.client.android.ui.property.RepairDetailAct;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ChooseItemDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.SoundPlayer;
import com.melvodor.client.android.widget.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Backed by the list passed to the constructor, read through getItem in getView; the
 * textViewResourceId goes only to the superclass, because getView always inflates group_feed_item
 * itself.
 */
public class GroupFeedAdapter extends ArrayAdapter<Feed> {

	/**
	 * Matches an http, https or ftp address, or a bare "www" form, with a dotted host ending in 2
	 * to 4 letters, an optional port and an optional path from a fixed character set. A space or
	 * any character outside that set ends the match, so a link followed by a space or by CJK text
	 * is cut off cleanly.
	 */
	public static final String URL_PATTERN = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)"; // 网址正则表达式

	/**
	 * Cast to Activity in the constructor and in several click paths, so the adapter must be
	 * created with an Activity.
	 */
	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Target widths for single media: mWidth1 for landscape sources and mWidth2 for portrait or
	 * square ones, both set in the constructor from the screen width.
	 */
	private int mWidth1, mWidth2;

	/**
	 * Compared against "1" in convert to show the manager button on every row; stays 0 until
	 * setIs_manager is called.
	 */
	private int is_manager;

	/**
	 * Re-read from App on each bind and on construction; the like handler uses it for the current
	 * user's id and display name.
	 */
	private User user;

	/**
	 * Sent as group_id by toTop; null until setIs_manager supplies it.
	 */
	String mgroup_id;

	/**
	 * Compiled once from URL_PATTERN in the constructor and reused by setContent for every row.
	 */
	private Pattern urlPattern;

	/**
	 * Created without an explicit Looper, so it runs on the thread that built the adapter. The
	 * voice-clip click posts to it from a worker thread, and playback then starts here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 1 is the only one handled; it is sent by the player click listener in
			// convert with a VoiceHelper as obj.
			case 1:
				VoiceHelper voiceHelper = (VoiceHelper) msg.obj;
				if (voiceHelper != null) {
					SoundPlayer mplayer = SoundPlayer.getInstance();
					// Gives the shared SoundPlayer the tapped row's player image before starting,
					// so the player works with the row that was tapped.
					mplayer.setSoundImage(voiceHelper.getImage());
					// Voice paths are stored relative, so the image host prefix is prepended
					// before playback.
					String s = Config.IMG_URL_PRE + voiceHelper.getPath();
					mplayer.playerSound(s);
				}
				break;

			}
		}

	};

	/**
	 * Opens the pin/delete menu for the Feed that convert put in the manager button's tag.
	 */
	private View.OnClickListener managerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap that AppUtil.isFastClick() flags is dropped, so rapid taps do not stack
			// dialogs; the other listeners use the same guard.
			if (AppUtil.isFastClick() == true) {
				return;
			}
			Feed f = (Feed) v.getTag();
			showDialog(f);
		}
	};

	/**
	 * Attached to reply author names; the tag is a member id String set in convert. Logged-out
	 * users go to the login screen, and an empty id does nothing.
	 */
	private View.OnClickListener memberClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppUtil.isFastClick() == true) {
				return;
			}
			Activity act = (Activity) mContext;
			if (LoginAction.isLogin(mContext)) {
				String reply_member_id = (String) v.getTag();
				if (StringUtil.isEmpty(reply_member_id))
					return;
				Intent intent = new Intent(mContext, MemberCenterActV2.class);
				intent.putExtra("id", reply_member_id);
				// Request code 1 returns the result to the hosting activity's onActivityResult.
				act.startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(mContext, LoginAct.class);
				act.startActivity(intent);
			}
		}
	};

	/**
	 * The tag is a one-character kind prefix followed by a path: convert sets "1" plus the video
	 * URL or "2" plus the image path. For "2a/b.jpg", url2 is "a/b.jpg" and a single-image viewer
	 * opens; any other prefix shows the under-construction toast. A tag of just "2" is skipped by
	 * the length check.
	 */
	private View.OnClickListener imgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AppUtil.isFastClick() == true) {
				return;
			}
			String url = (String) v.getTag();
			// Taken before the prefix test so both branches share it; for a one-character tag it
			// is empty.
			String url2 = url.substring(1, url.length());
			if (url.startsWith("2")) {
				if (url.length() > 1) {
					new ImageScrollDialog(mContext, new String[] { Config.IMG_URL_PRE + url2 },
							0).show();
				}
			} else {
				if (url.length() > 1) {
					ToastUtil.show(mContext, "此功能正在建设中");
				}
			}
		}
	};

	/**
	 * Grid item click; the GridView's tag is the Feed (set in convert) and position is the image
	 * opened first. The viewer gets full-size images, falling back to the thumbnail at the same
	 * index when imgs is shorter. Example: thumbnails "a,b,c" and imgs "A,B" give prefix+A,
	 * prefix+B, prefix+c.
	 */
	private AdapterView.OnItemClickListener imgItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (AppUtil.isFastClick() == true) {
				return;
			}
			Feed f = (Feed) parent.getTag();
			String[] mImgs = null;
			String[] mImgs2 = null;
			if (StringUtil.isNotEmpty(f.getImgs_thumbnails())
					|| StringUtil.isNotEmpty(f.getImgs())) {
				if (StringUtil.isNotEmpty(f.getImgs_thumbnails())) {
					mImgs = f.getImgs_thumbnails().split(",");
				}
				if (StringUtil.isNotEmpty(f.getImgs())) {
					mImgs2 = f.getImgs().split(",");
				}
				// A feed with full images but no thumbnails uses the full list for both.
				if (mImgs == null) {
					mImgs = mImgs2;
				}
				int i;
				List<String> mList = new ArrayList<String>();
				List<String> mList2 = new ArrayList<String>();
				for (i = 0; i < mImgs.length; i++) {
					mList.add(Config.IMG_URL_PRE + mImgs[i]);
					mList2.add(Config.IMG_URL_PRE
							+ (mImgs2 != null && i < mImgs2.length ? mImgs2[i] : mImgs[i]));
				}
				String[] newlist = new String[mList2.size()];
				for (i = 0; i < mList2.size(); i++) {
					newlist[i] = mList2.get(i);
				}
				// Feeds with a video show the toast instead of the image viewer.
				if (StringUtil.isEmpty(f.getVideo_url())) {
					new ImageScrollDialog(mContext, newlist, position).show();
				} else {

					ToastUtil.show(mContext, "此功能正在建设中");
				}
			}
		}
	};

	/**
	 * Avatar tap; the tag is the row's Feed. Logged-in users open the poster's member page
	 * (request code 1), others go to login; an empty member id does nothing.
	 */
	private View.OnClickListener iconClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LoginAction.isLogin(mContext)) {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				Activity act = (Activity) mContext;
				Feed f = (Feed) v.getTag();
				if (StringUtil.isEmpty(f.getMember_id()))
					return;
				Intent intent = new Intent(mContext, MemberCenterActV2.class);
				intent.putExtra("id", f.getMember_id());
				act.startActivityForResult(intent, 1);
			} else {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				Activity act = (Activity) mContext;
				Intent intent = new Intent(mContext, LoginAct.class);
				act.startActivity(intent);
			}
		}
	};

	/**
	 * Long press on the post text offers copying it. The tag holds the full, untruncated content
	 * set in convert, not the shortened text shown. The view is tinted while the dialog is up, and
	 * every exit path clears the tint.
	 */
	private View.OnLongClickListener longClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(final View view) {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.main_line));
			// setContentView comes after show() because AlertDialog installs its own layout when
			// first shown, which would replace a layout set earlier.
			final Dialog dialog = new AlertDialog.Builder(mContext).create();
			dialog.show();
			dialog.setContentView(R.layout.alert_dialog);
			dialog.setCanceledOnTouchOutside(true);
			TextView tv = (TextView) dialog.findViewById(R.id.copy);
			tv.setOnClickListener(new View.OnClickListener() { // 调用系统方法复制
						@Override
						public void onClick(View v) {
							String s = (String) view.getTag();
							ClipboardManager cmb = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(s);
							view.setBackgroundColor(mContext.getResources()
									.getColor(R.color.transparent));
							dialog.dismiss();
						}
					});
			TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
			cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							view.setBackgroundColor(mContext.getResources()
									.getColor(R.color.transparent));
						}
					});
			// Covers back-press and outside-touch dismissals, which bypass both buttons, so the
			// highlight is always cleared.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					view.setBackgroundColor(mContext.getResources().getColor(
							R.color.transparent));
				}
			});
			// Returning true consumes the long press, so the row text's own click listener (open
			// detail) does not also fire.
			return true;
		}
	};

	/**
	 * Toggles the like on the Feed in the tag. The request sends type "1" when islike is 0 and "0"
	 * otherwise. On success the Feed is changed in place and notifyDataSetChanged redraws the rows
	 * from it.
	 */
	private View.OnClickListener likeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LoginAction.isLogin(mContext)) {
				final Feed feed = (Feed) v.getTag();
				if (AppUtil.isFastClick() == true) {

					return;
				}
				AjaxParams params = new AjaxParams();
				Map<String, String> map = new HashMap<String, String>();
				map.put("feed_id", feed.getId());
				// Same rule as the server flag: islike 0 means "like now", any other value means
				// "unlike".
				map.put("type", feed.getIslike() == 0 ? "1" : "0");
				params.put("params", RequestParamsUtil.getHttpParams(map));
				new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						List<Like> mLikeList = feed.getLikelist();
						// When the feed carries no like list, the server call still happens but
						// nothing local changes and no redraw is triggered.
						if (mLikeList != null) {
							if (feed.getIslike() == 0) {
								feed.setIslike(1);
								feed.setLike_count(feed.getLike_count() + 1);
								Like like = new Like();
								// The new Like's nickname is the user's name, or, when empty, the
								// anonymous label plus characters 8 to 10 of the mobile string
								// (the last three of an 11-character number).
								like.setNick_name(StringUtil
										.isNotEmpty(user.getName()) ? user
										.getName() : mContext
										.getResources()
										.getString(
												R.string.makerstar_circle_anonymous)
										+ user.getMobile().substring(8, 11));
								like.setMember_id(user.getId());
								mLikeList.add(like);
								ToastUtil
										.show(mContext,
												R.string.makerstar_circle_prise);
							} else if (feed.getIslike() == 1) {
								feed.setIslike(0);
								feed.setLike_count(feed.getLike_count() - 1);
								// Walks backwards so removing an entry does not shift the indexes
								// still to be checked; every entry with the current user's id is
								// removed.
								for (int i = mLikeList.size() - 1; i >= 0; i--) {
									if (TextUtils.equals(mLikeList.get(i)
											.getMember_id(), user.getId())) {
										mLikeList.remove(i);
									}
								}
								ToastUtil
										.show(mContext,
												R.string.makerstar_circle_cancle_prise);
							}
							notifyDataSetChanged();
							// Only these two host screens get a LikeEvent on the activity event
							// bus.
							if (mContext instanceof MemberCenterActV2
									|| mContext instanceof SpaceDetailV3Act) {
								App.EVENTBUS_ACTIVITY.post(
										new EventNotify.LikeEvent());
							}
						}
					}
				}).configMethod(CommonHttp.Method.POST).showDialog(true)
						.sendRequest(Constant.FEED_LIKE, params);
			} else {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				Activity act = (Activity) mContext;
				Intent intent = new Intent(mContext, LoginAct.class);
				act.startActivity(intent);
			}
		}
	};

	/**
	 * Opens the item a shared-content card points to. The destination depends on Share.getType():
	 * codes "0" to "13" each map to one screen, and any other code or a null Share does nothing.
	 * Login and the fast-click guard come first.
	 */
	private View.OnClickListener shareClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LoginAction.isLogin(mContext)) {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				Share share = (Share) v.getTag();
				if (share != null) {
					String type = share.getType();
					LogUtil.e("dfdkhf", "type===========" + type);
					if (TextUtils.equals("1", type)) {
						Intent intent = new Intent(mContext,
								CrowdsourceAct.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if (TextUtils.equals("2", type)) {
						Intent intent = new Intent(mContext,
								ResourceDetailV4Act.class);
						intent.putExtra("id", share.getId());
						intent.putExtra("title", share.getDesc());
						intent.putExtra("image", share.getImgUrl());
						toNext(intent);
					} else if (TextUtils.equals("3", type)) {
						Intent intent = new Intent(mContext,
								MarkersDetailV4Act.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if (TextUtils.equals("4", type)) {
						Intent intent = new Intent(mContext,
								EventDetailAct.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if (TextUtils.equals("5", type)) {
						// Type "5" opens a list screen whose URL is ENTRYDETAIL with the share id
						// as the id query parameter.
						Intent intent = new Intent(mContext, CMSListAct.class);
						intent.putExtra("name", share.getDesc());
						String url = Constant.ENTRYDETAIL + "?id="
								+ share.getId();
						intent.putExtra("url", url);
						toNext(intent);
					} else if (TextUtils.equals("6", type)) {
						// Type "6": the Share's title goes out as the "id" extra and feeds
						// CMSUtils.getArticleAction, while the Share's id goes as "articleId".
						Intent intent = new Intent(mContext,
								CMSDetailAct.class);
						intent.putExtra("title", share.getDesc());
						String url = CMSUtils.getArticleAction(
								share.getTitle(), share.getId());
						intent.putExtra("type", "info");
						intent.putExtra("url", url);
						intent.putExtra("imgUrl", share.getImgUrl());
						intent.putExtra("id", share.getTitle());
						intent.putExtra("articleId", share.getId());
						toNext(intent);
					} else if ((TextUtils.equals("7", type))) {
						Intent intent = new Intent(mContext,
								EntrepreneurshipMainAct.class);
						intent.putExtra("title", share.getTitle());
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if (TextUtils.equals("0", type)) {
						Intent intent = new Intent(mContext, WebViewAct.class);
						intent.putExtra("url", share.getLink());
						toNext(intent);
					} else if ((TextUtils.equals("8", type))) {
						Intent intent = new Intent(mContext, VoteAct.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if ((TextUtils.equals("9", type))) {
						Intent intent = new Intent(mContext,
								VoteDetailAct.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if ((TextUtils.equals("10", type))) { // 故障
						Intent intent = new Intent(mContext,
								RepairDetailAct.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					} else if ((TextUtils.equals("11", type))) { // 公寓详情
						Intent intent = new Intent(mContext,
								ApartmentDetailAct.class);
						intent.putExtra("id", share.getId());
						intent.putExtra("location", share.getTitle());
						toNext(intent);
					} else if ((TextUtils.equals("12", type))) { // Web页
						// Type "12" passes only the logged-in user's token, with no id or link
						// from the Share.
						Intent intent = new Intent(mContext, WebViewAct2.class);
						intent.putExtra("token", App.getInstance().user
								.getToken());
						toNext(intent);
					} else if ((TextUtils.equals("13", type))) { // 答疑详情页
						Intent intent = new Intent(mContext,
								AnswerDetailAct.class);
						intent.putExtra("id", share.getId());
						toNext(intent);
					}
				}
			} else {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				Activity act = (Activity) mContext;
				Intent intent = new Intent(mContext, LoginAct.class);
				act.startActivity(intent);
			}
		}
	};

	/**
	 * Avatar options: rounded corners with radius meeting_name_h, default avatar for loading,
	 * failure and empty URI, memory and disk cache.
	 */
	private DisplayImageOptions dio;
	/**
	 * Share-card image options with the img_default01 placeholder for every state.
	 */
	private DisplayImageOptions dio2;

	/**
	 * Single image/video options with a transparent placeholder; no empty-URI image is set.
	 */
	private DisplayImageOptions dio3;

	/**
	 * Needs an Activity context: it is cast here to read the screen width. Widths multiply before
	 * dividing to keep integer precision: on a 1080-pixel screen mWidth1 is 678 and mWidth2 is
	 * 501; on a 720-pixel screen they are 452 and 334.
	 */
	public GroupFeedAdapter(Context context, int textViewResourceId,
			List<Feed> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		// Captures the current user for the like handler; convert refreshes it on every bind.
		this.user = App.getInstance().user;
		mInflater = LayoutInflater.from(context);
		int r = mContext.getResources().getDimensionPixelSize(
				R.dimen.meeting_name_h);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.build();
		dio2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.img_default01)
				.showImageOnLoading(R.drawable.img_default01)
				.showImageForEmptyUri(R.drawable.img_default01).build();
		dio3 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.transparent)
				.showImageOnLoading(R.drawable.transparent).build();
		int screenWidth = ViewHelper.getScreenWidth((Activity) context);
		mWidth1 = screenWidth * 678 / 1080;
		mWidth2 = screenWidth * 501 / 1080;
		urlPattern = Pattern.compile(URL_PATTERN);

	}

	/**
	 * Sets the manager flag and the group id used when pinning. It does not call
	 * notifyDataSetChanged, so rows already on screen keep their old manager-button visibility
	 * until they are rebound.
	 */
	public void setIs_manager(int is_manager, String group_id) {
		this.is_manager = is_manager;
		this.mgroup_id = group_id;
	}

	/**
	 * ViewHolder pattern: a new row is inflated and its children looked up once; a recycled
	 * convertView returns its holder from the tag. Because recycled rows keep the previous feed's
	 * state, convert must reset every view it touches.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.group_feed_item, parent,
					false);
			holder = new ViewHolder();

			holder.manager = convertView.findViewById(R.id.manager);
			holder.item_view = (ViewGroup) convertView
					.findViewById(R.id.item_view);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.item_content = (TextView) convertView
					.findViewById(R.id.item_content);
			holder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.item_location = (TextView) convertView
					.findViewById(R.id.item_location);
			holder.item_reply_count = (TextView) convertView
					.findViewById(R.id.item_reply_count);
			holder.item_like_count = (TextView) convertView
					.findViewById(R.id.item_like_count);
			holder.like_names = (TextView) convertView
					.findViewById(R.id.like_names);
			holder.item_icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.item_content_root = (ViewGroup) convertView
					.findViewById(R.id.item_content_root);
			holder.reply_root = (ViewGroup) convertView
					.findViewById(R.id.reply_root);
			holder.see_more = (TextView) convertView
					.findViewById(R.id.see_more);
			// 分享布局
			holder.feed_content_1 = (ViewGroup) convertView
					.findViewById(R.id.feed_content_1);
			// 九宫格布局
			holder.feed_content_2 = (GridView) convertView
					.findViewById(R.id.feed_content_2);
			// 单图或视频布局
			holder.feed_content_3 = (ViewGroup) convertView
					.findViewById(R.id.feed_content_3);
			holder.image_one = (ImageView) holder.feed_content_3
					.findViewById(R.id.img_one);
			holder.ico_video = (ImageView) holder.feed_content_3
					.findViewById(R.id.ico_video);
			holder.player = (ViewGroup) convertView.findViewById(R.id.player);
			holder.item_line = convertView.findViewById(R.id.item_line);
			holder.player_time = (TextView) convertView
					.findViewById(R.id.player_time);
			holder.player_image = (ImageView) convertView
					.findViewById(R.id.player_image);
			// 分享布局
			holder.share_img = (ImageView) convertView
					.findViewById(R.id.share_img);
			holder.share_text = (TextView) convertView
					.findViewById(R.id.share_text);
			holder.top = (ImageView) convertView.findViewById(R.id.top);
			holder.all = (TextView) convertView.findViewById(R.id.all);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All binding, including per-feed click listeners, happens in convert for both new and
		// recycled rows.
		convert(holder, getItem(position));

		return convertView;
	}

	/**
	 * Rebinds one row from Feed t. Anonymous listeners capture t, while the shared field listeners
	 * read tags set here, so each tag is written on every bind, replacing values left by a
	 * recycled row's earlier feed.
	 */
	@SuppressLint("NewApi")
	public void convert(final ViewHolder holder, final Feed t) {
		// Equivalent to is_manager == 1.
		if (TextUtils.equals(is_manager + "", "1")) {
			holder.manager.setVisibility(View.VISIBLE);
		} else {
			holder.manager.setVisibility(View.GONE);
		}

		if (TextUtils.equals(t.getIs_top() + "", "1")) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}

		// Picked up on each bind so later like actions use whoever is logged in now.
		user = App.getInstance().user;
		holder.item_name.setText(t.getName());
		holder.all.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				toDetail(t.getId());
			}
		});
		// The "all" link appears on exactly the posts that setContent shortens, so the full text
		// stays reachable.
		if (t.getContent() != null && t.getContent().length() > 70) {
			holder.all.setVisibility(View.VISIBLE);
		} else {
			holder.all.setVisibility(View.GONE);
		}
		setContent(holder.item_content, t);
		// The full content goes into the tag for the long-press copy, while setContent may show a
		// shortened form.
		holder.item_content.setTag(t.getContent());
		holder.item_content.setOnLongClickListener(longClick);
		holder.item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtil.isFastClick() == true) {
					return;
				}
				toDetail(t.getId());
			}
		});
		holder.item_time
				.setText(TimeUtils.formatTime3(mContext, new Date().getTime(),
						t.getCreate_time()));
		// A zero count shows a label string instead of "0"; the same applies to likes below.
		if (t.getReply_count() == 0)
			holder.item_reply_count.setText(mContext.getResources().getString(
					R.string.event_comment));
		else
			holder.item_reply_count.setText(String.valueOf(t.getReply_count()));

		if (t.getLike_count() == 0) {
			holder.item_like_count.setText(mContext.getResources().getString(
					R.string.event_praise));
		} else {
			holder.item_like_count.setText(String.valueOf(t.getLike_count()));
		}
		if (t.getLike_count() == 0) {
			holder.item_line.setVisibility(View.GONE);
		} else {
			holder.item_line.setVisibility(View.VISIBLE);
		}

		// Names and ids are joined with " , " in matching order, then the last separator is cut.
		// Example: likers Ann and Bo give "Ann , Bo , " which becomes "Ann , Bo"; addClickablePart
		// splits both strings back by index. An empty list leaves nameSb empty and hides the view.
		if (t.getLikelist() != null) {
			StringBuffer nameSb = new StringBuffer();
			StringBuffer idSb = new StringBuffer();
			for (int i = 0; i < t.getLikelist().size(); i++) {
				nameSb.append(t.getLikelist().get(i).getNick_name() + " , ");
				idSb.append(t.getLikelist().get(i).getMember_id() + " , ");
			}
			if (nameSb.length() > 0) {
				String nameSbString = nameSb.substring(0,
						nameSb.lastIndexOf(" , ")).toString();
				String idSbString = idSb.substring(0,
						idSb.lastIndexOf(" , ")).toString();
				holder.like_names.setVisibility(View.VISIBLE);
				// Without a movement method the ClickableSpans on the names would never receive
				// taps.
				holder.like_names
						.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
				holder.like_names.setText(addClickablePart(nameSbString,
						idSbString));
			} else {
				holder.like_names.setVisibility(View.GONE);
			}

		} else {
			holder.like_names.setVisibility(View.GONE);
		}

		holder.item_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toDetail(t.getId());
			}
		});
		// Without a group id the location is plain text. Otherwise only the part after the prefix
		// is tappable and opens the group. Example: a 2-character prefix and location "abc" give a
		// span from 2 to 5.
		if (StringUtil.isEmpty(t.getGroup_id())) {
			holder.item_location.setText(mContext.getResources().getString(
					R.string.makerstar_circle_from)
					+ t.getLocation());
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder(); // 文字部分点击
																		// 跳转到
																		// 圈子
																		// 详情
			ssb.append(mContext.getResources().getString(
					R.string.makerstar_circle_from)
					+ t.getLocation());
			ssb.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (AppUtil.isFastClick() == true) {
						return;
					}
					Intent intent = new Intent(mContext, GroupDetailAct.class);
					intent.putExtra("id", t.getGroup_id());
					intent.putExtra("name", t.getLocation());
					mContext.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(mContext.getResources().getColor(
							R.color.main_btn_nor));
					ds.setUnderlineText(false);
				}
			},
					mContext.getResources().getString(
							R.string.makerstar_circle_from).length(),
					mContext.getResources().getString(
							R.string.makerstar_circle_from).length()
							+ t.getLocation().length(), 0);
			holder.item_location.setMovementMethod(LinkMovementMethod
					.getInstance()); // 开始响应点击事件
			holder.item_location.setText(ssb);
		}

		ImageLoader.getInstance().displayImage(
				Config.IMG_URL_PRE + t.getIcon(), holder.item_icon, dio,
				new ImageListener());
		holder.item_icon.setTag(t);
		holder.item_icon.setOnClickListener(iconClick);
		// All three media containers are hidden first, since a recycled row may still show another
		// feed's card, grid or image; at most one is reopened below.
		holder.feed_content_1.setVisibility(View.GONE);
		holder.feed_content_2.setVisibility(View.GONE);
		holder.feed_content_3.setVisibility(View.GONE);
		// A voice clip shows the player with voice_time followed by an apostrophe.
		if (StringUtil.isNotEmpty(t.getVoice_path())) {
			holder.player.setVisibility(View.VISIBLE);
			holder.player_time.setText(t.getVoice_time() + "'");
			holder.player.setTag(t);
			holder.player.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Feed comes from the tag at tap time, not from t, so it matches whatever
					// this recycled row currently shows.
					final Feed feed = (Feed) v.getTag();
					if (AppUtil.isFastClick() == true) {
						return;
					}
					// The worker thread only builds and sends the message; mHandler starts
					// playback on its own thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage(1);
							msg.obj = new VoiceHelper(feed.getVoice_path(),
									holder.player_image);
							msg.sendToTarget();
						}
					}).start();

				}
			});
		} else {
			holder.player.setVisibility(View.GONE);
		}
		// A share card takes precedence over images and video; if share_object is set, the media
		// branch is skipped. The JSON is parsed with Gson on every bind.
		if (StringUtil.isNotEmpty(t.getShare_object())) {
			holder.feed_content_1.setVisibility(View.VISIBLE);
			holder.feed_content_2.setVisibility(View.GONE);
			holder.feed_content_3.setVisibility(View.GONE);
			Share share = new Gson().fromJson(t.getShare_object(), Share.class);
			String imgUrl = share.getImgUrl();
			// Types "1" and "10", or an empty image URL, use the app launcher icon instead of a
			// loaded image.
			if (TextUtils.equals("1", share.getType())
					|| TextUtils.equals("10", share.getType())
					|| (StringUtil.isEmpty(imgUrl))) {
				holder.share_img.setImageResource(R.drawable.ic_launcher2);
			} else {
				// Relative image paths get the image host prefix; absolute http or https URLs are
				// used unchanged.
				if (StringUtil.isNotEmpty(imgUrl)
						&&!( (imgUrl.startsWith("http://") ||imgUrl.startsWith("https://")))) {
					imgUrl = Config.IMG_URL_PRE + imgUrl;
				}
				ImageLoader.getInstance().displayImage(imgUrl,
						holder.share_img, dio2, new ImageListener());
			}

			// For bounty descriptions with a "元", the highlighted span runs from index 1 through the
			// first "元" inclusive.
			if (StringUtil.isNotEmpty(share.getDesc())
					&& share.getDesc().contains("赏金") && share.getDesc().contains("元")) {
				String desc = share.getDesc();
				holder.share_text
						.setText(StringUtil.setSpan(mContext, desc, 1,
								desc.indexOf("元") + 1,
								R.color.color_fe7437));
			} else {
				holder.share_text.setText(share.getDesc());
			}

			holder.feed_content_1.setTag(share);
			holder.feed_content_1.setOnClickListener(shareClick);
		} else if (StringUtil.isNotEmpty(t.getImgs_thumbnails())
				|| StringUtil.isNotEmpty(t.getImgs())
				|| StringUtil.isNotEmpty(t.getVideo_url())) {
			String[] mImgs = null;
			String[] mImgs2 = null;
			if (StringUtil.isNotEmpty(t.getImgs_thumbnails())) {
				mImgs = t.getImgs_thumbnails().split(",");
			}
			if (StringUtil.isNotEmpty(t.getImgs())) {
				mImgs2 = t.getImgs().split(",");
			}
			if (mImgs == null) {
				mImgs = mImgs2;
			}
			if (StringUtil.isNotEmpty(t.getVideo_url())) {
				// The video cover comes from video_img with newlines stripped and is sized from
				// video_scale; the tag "1" plus the video URL makes imgClick show the toast.
				ImageLoader.getInstance().displayImage(
						Config.IMG_URL_PRE
								+ t.getVideo_img().replace("\n", ""),
						holder.image_one, dio3, new ImageListener());
				setVideoImgSize(t, holder.image_one);
				holder.ico_video.setVisibility(View.VISIBLE);
				holder.feed_content_3.setVisibility(View.VISIBLE);
				holder.feed_content_3.setTag("1" + t.getVideo_url());
				holder.feed_content_3.setOnClickListener(imgClick);
			} else {
				// The length can be 0 even for a non-empty field, because String.split drops
				// trailing empty strings: a value of "," splits to an empty array and nothing is
				// shown.
				if (mImgs != null && mImgs.length > 0) {
					if (mImgs.length == 1) {
						holder.feed_content_1.setVisibility(View.GONE);
						holder.feed_content_2.setVisibility(View.GONE);
						holder.feed_content_3.setVisibility(View.VISIBLE);
						holder.ico_video.setVisibility(View.GONE);
						if (StringUtil.isNotEmpty(mImgs[0])) {
							ImageLoader.getInstance()
									.displayImage(
											Config.IMG_URL_PRE + mImgs[0],
											holder.image_one, dio3,
											new ImageListener());
						}
						// Displays the thumbnail but tags the full image (when imgs exists), so a
						// tap opens the larger version.
						holder.feed_content_3.setTag("2"
								+ (mImgs2 != null ? mImgs2[0] : mImgs[0]));
						holder.feed_content_3.setOnClickListener(imgClick);
						setImgSize(t, holder.image_one);
					} else {
						holder.feed_content_1.setVisibility(View.GONE);
						holder.feed_content_2.setVisibility(View.VISIBLE);
						holder.feed_content_3.setVisibility(View.GONE);
						List<String> mList = new ArrayList<String>();
						for (int i = 0; i < mImgs.length; i++) {
							mList.add(Config.IMG_URL_PRE + mImgs[i]);
						}
						// A new grid adapter is built on each bind from the thumbnail URLs; the
						// GridView's tag lets imgItemClick rebuild the full-size list.
						FeedImageGridAdapter adapter = new FeedImageGridAdapter(
								mContext, R.layout.image_grid_item, mList,
								true, 3, true);
						holder.feed_content_2.setAdapter(adapter);
						holder.feed_content_2.setTag(t);
						holder.feed_content_2.setOnItemClickListener(imgItemClick);
					}
				} else {
					holder.feed_content_3.setVisibility(View.GONE);
					holder.ico_video.setVisibility(View.GONE);
				}
			}
		}

		holder.item_like_count.setTag(t);
		holder.item_like_count.setOnClickListener(likeClick);
		if (t.getIslike() == 1) {
			holder.item_like_count.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.group_member_dynamic_ico_zan02, 0, 0, 0);
		} else {

			holder.item_like_count.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.group_member_dynamic_ico_zan01, 0, 0, 0);
		}

		// Reply views are created on every bind, so the container is cleared first to drop views
		// from a previous feed.
		holder.reply_root.removeAllViews();
		List<Reply> mReplyList = t.getReplylist();
		if (mReplyList != null) {
			int count = mReplyList.size();
			// The count in the text is computed from the full size before capping; it is shown
			// only when there are more than 4. Example: 7 replies show 4 rows and the text
			// mentions 3.
			holder.see_more.setText(mContext.getResources().getString(
					R.string.makerstar_circle_see)
					+ (mReplyList.size() - 4)
					+ mContext.getResources().getString(
							R.string.makerstar_circle_comment));
			boolean showMore = false;
			if (count > 4) {
				count = 4;
				showMore = true;
			}

			for (int i = 0; i < count; i++) {
				View view = mInflater.inflate(R.layout.item_feed_reply,
						holder.reply_root, false);
				TextView reply_member_name = (TextView) view
						.findViewById(R.id.reply_member_name);
				TextView reply_content = (TextView) view
						.findViewById(R.id.reply_content);
				TextView reply_time = (TextView) view
						.findViewById(R.id.reply_time);
				TextView reply_member_text = (TextView) view
						.findViewById(R.id.reply_member_text);
				TextView reply_member_name2 = (TextView) view
						.findViewById(R.id.reply_member_name2);
				reply_member_name.setText(mReplyList.get(i).getName());
				reply_time.setText(mReplyList.get(i).getCreate_time());
				reply_time.setVisibility(View.GONE);
				// Clears any ellipsizing and allows up to 100 lines, so reply text is shown in
				// full.
				reply_content.setEllipsize(null);
				reply_content.setMaxLines(100);
				reply_content.setText(mReplyList.get(i).getContent());
				// Type 2 replies also show a second member name, the person replied to, with its
				// own member id tag for memberClick.
				if (mReplyList.get(i).getType() == 2) {
					reply_member_text.setVisibility(View.VISIBLE);
					reply_member_name2.setVisibility(View.VISIBLE);
					reply_member_name2.setText((mReplyList.get(i)
							.getReply_member_name()));
					reply_member_name2.setTag(mReplyList.get(i)
							.getReply_member_id());
					reply_member_name2.setOnClickListener(memberClick);
				} else {
					reply_member_text.setVisibility(View.GONE);
					reply_member_name2.setVisibility(View.GONE);
				}
				reply_member_name.setTag(mReplyList.get(i).getMember_id());
				reply_member_name.setOnClickListener(memberClick);
				holder.reply_root.addView(view);
			}
			holder.see_more.setVisibility(showMore ? View.VISIBLE : View.GONE);
		}
		holder.manager.setTag(t);
		holder.manager.setOnClickListener(managerClick);

	}

	/**
	 * Builds a two-item menu: pin or unpin, depending on is_top being 0 or 1, and delete. The
	 * choice is dispatched by comparing the item's name with the delete string, not by its type.
	 * Each choice then opens a ConfirmDialog.
	 */
	void showDialog(final Feed f) {
		NameType item1 = new NameType();
		if (f.getIs_top() == 0) {
			item1.setName(mContext.getResources().getString(
					R.string.makerstar_circle_top));
		} else if (f.getIs_top() == 1) {
			item1.setName(mContext.getResources().getString(
					R.string.makerstar_circle_top_cancel));
		}
		item1.setType(f.getIs_top());
		NameType item2 = new NameType();
		item2.setName(mContext.getResources().getString(
				R.string.makerstar_circle_del));
		item2.setType(1);

		List<NameType> typeList = new ArrayList<NameType>();
		typeList.add(item1);
		typeList.add(item2);
		ChooseItemDialog<NameType> dialog = new ChooseItemDialog<NameType>(
				mContext, new ChooseItemDialog.ChooseItemListener<NameType>() {

					@Override
					public void itemSelect(NameType t) {
						if (!TextUtils
								.equals(t.getName(),
										mContext.getResources()
												.getString(R.string.makerstar_circle_del))) {
							// For pin/unpin the action is wired to onCancel and onConfirm does
							// nothing; the button texts are set to match, with makerstar_dialog_ok
							// or makerstar_circle_cancel_sure given as the cancel text.
							final ConfirmDialog dialog = new ConfirmDialog(
									mContext,
									new ConfirmDialog.OnConfirmEvent() {

										@Override
										public void onConfirm() {

										}

										@Override
										public void onCancel() {
											toTop(f);
										}
									});
							dialog.show();
							// The item name is compared to the pin string to choose the wording;
							// unpin uses the name itself as the dialog content.
							if (TextUtils
									.equals(t.getName(),
											mContext.getResources()
													.getString(
															R.string.makerstar_circle_top))) {
								dialog.setContentText(mContext
										.getResources()
										.getString(R.string.makerstar_dialog_ok)
										+ t.getName());
								dialog.setOkText(mContext
										.getResources()
										.getString(
												R.string.makerstar_tab4_member_cancle));
								dialog.setCancelText(mContext
										.getResources()
										.getString(
												R.string.makerstar_dialog_ok));
							} else {
								dialog.setContentText(t.getName());
								dialog.setOkText(mContext
										.getResources()
										.getString(
												R.string.makerstar_circle_top_continue));
								dialog.setCancelText(mContext
										.getResources()
										.getString(
												R.string.makerstar_circle_cancel_sure));
							}
						} else {
							// Delete uses the usual pairing: onConfirm runs delFeed.
							final ConfirmDialog dialog = new ConfirmDialog(
									mContext,
									new ConfirmDialog.OnConfirmEvent() {

										@Override
										public void onConfirm() {
											delFeed(f);
										}

										@Override
										public void onCancel() {

										}
									});
							dialog.show();
							dialog.setContentText(mContext.getResources()
									.getString(
											R.string.makerstar_circle_del_post));
						}

					}
				}, typeList);
		dialog.show();
	}

	/**
	 * 删除该条feed
	 */
	private void delFeed(final Feed feed) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("feed_id", feed.getId());
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				if (mContext instanceof GroupDetailAct) {
					((GroupDetailAct) mContext).update();
				}
				App.EVENTBUS.post(new EventNotify.Compaign());

				ToastUtil
						.show(mContext, mContext.getResources().getString(
								R.string.makerstar_circle_del_success));
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.DEL_FEED, params);
	}

	/**
	 * Posts feed_id, the group id from setIs_manager and type "1" to pin (is_top 0) or "0" to
	 * unpin. The Feed is not changed locally, so the success toast reads the old is_top and the
	 * row is refreshed only through GroupDetailAct.update().
	 */
	private void toTop(final Feed feed) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("feed_id", feed.getId());
		map.put("group_id", mgroup_id);
		map.put("type", feed.getIs_top() == 0 ? "1" : "0");
		// 0:取消置顶 1: 置顶
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				if (TextUtils.equals(feed.getIs_top() + "", "0")) {
					ToastUtil
							.show(mContext, R.string.makerstar_circle_top_success);
				} else {
					ToastUtil
							.show(mContext, R.string.makerstar_circle_del_top_success);
				}
				if (mContext instanceof GroupDetailAct) {
					((GroupDetailAct) mContext).update();
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true)
				.sendRequest(Constant.SET_TOP, params);
	}

	/**
	 * Starts the activity on mContext; shareClick sends every destination through here.
	 */
	private void toNext(Intent intent) {
		mContext.startActivity(intent);
	}

	// 设置视频视图的宽和高
	private void setVideoImgSize(final Feed t, final ImageView item_img) {
		if (!StringUtil.isEmpty(t.getVideo_scale())) {
			String[] size = t.getVideo_scale().replaceAll("\r\n", "")
					.split("\\*");
			if (size != null && size.length == 2) {
				// Non-numeric parts throw NumberFormatException from Integer.parseInt, and a width
				// of 0 in the portrait branch throws ArithmeticException; neither is caught here.
				int w = Integer.parseInt(size[0].replaceAll(" ", ""));
				int h = Integer.parseInt(size[1].replaceAll(" ", ""));
				int new_w, new_h;
				if (w > h) {
					new_w = mWidth1;
					new_h = mWidth1 * h / w;
				} else {
					new_w = mWidth2;
					new_h = mWidth2 * h / w;
					if (new_h > new_w * 5) {
						new_h = new_w;
					}
				}
				ViewGroup.LayoutParams ps = item_img.getLayoutParams();
				ps.width = new_w;
				ps.height = new_h;
				item_img.setLayoutParams(ps);
			}
		}
	}

	// 设置图片视图的宽和高
	private void setImgSize(final Feed t, final ImageView item_img) {
		// Same sizing rule as setVideoImgSize, applied to imgs_thumbnails_scale, but without
		// stripping spaces or line breaks, so those make Integer.parseInt throw.
		if (!StringUtil.isEmpty(t.getImgs_thumbnails_scale())) {
			String[] size = t.getImgs_thumbnails_scale().split("\\*");
			if (size != null && size.length == 2) {
				int w = Integer.parseInt(size[0]);
				int h = Integer.parseInt(size[1]);
				int new_w, new_h;
				if (w > h) {
					new_w = mWidth1;
					new_h = mWidth1 * h / w;
				} else {
					new_w = mWidth2;
					new_h = mWidth2 * h / w;
					if (new_h > new_w * 5) {
						new_h = new_w;
					}
				}
				ViewGroup.LayoutParams ps = item_img.getLayoutParams();
				ps.width = new_w;
				ps.height = new_h;
				item_img.setLayoutParams(ps);
			}
		}
	}

	/**
	 * Turns the joined liker names into one text with a tappable span per name, each opening that
	 * member's page, or the login screen when logged out. str and str2 must hold the same number
	 * of " , "-separated parts in matching order.
	 */
	private SpannableStringBuilder addClickablePart(final String str,
			final String str2) {
		String[] likeUsers = str.split(" , ");
		String[] likeUserids = str2.split(" , ");
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(str);
		if (likeUsers.length > 0) {
			int pos = 0;
			for (int i = 0; i < likeUsers.length; i++) {
				final String name = likeUsers[i];
				final String member_id = likeUserids[i];
				// The span starts at the occurrence of the name after the previous name in the joined
				// text, and the flag 0 is passed as the span flags.
				int start = str.indexOf(name, pos);
				// Searching from pos gives repeated names their own spans: in "Ann , Ann" the
				// first is found at 0, pos becomes 3, and the second is found at 6.
				pos = start + name.length();
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (AppUtil.isFastClick() == true) {
							return;
						}
						if (LoginAction.isLogin(mContext)) {
							Intent intent = new Intent(mContext,
									MemberCenterActV2.class);
							intent.putExtra("id", member_id);
							mContext.startActivity(intent);
						} else {
							Activity act = (Activity) mContext;
							Intent intent = new Intent(mContext, LoginAct.class);
							act.startActivity(intent);
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mContext.getResources().getColor(
								R.color.main_btn_nor));
						ds.setUnderlineText(false);
					}
				}, start, start + name.length(), 0);
			}
		}
		return ssb;
	}

	/**
	 * Hides the view for empty content. Content over 70 characters keeps its first 67 and gains
	 * "...", so it shows exactly 70. URL matches in the shown text become TextClickableSpans, so a
	 * link cut by the shortening opens only its visible part.
	 */
	private void setContent(TextView tv, Feed feed) {
		if (StringUtil.isEmpty(feed.getContent())) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			String s = feed.getContent();
			if (feed.getContent().length() > 70) {
				s = s.substring(0, 67);
				s = s + "...";
			}
			Matcher matcher = urlPattern.matcher(s);
			SpannableString ss = new SpannableString(s);
			while (matcher.find()) {
				ss.setSpan(new TextClickableSpan(mContext, matcher.group()),
						matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置链接点击
			}
			tv.setText(ss);
			// The movement method comes from TextViewFixTouchConsume rather than the plain
			// LinkMovementMethod used for like names and location.
			tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			tv.setHighlightColor(0);// 点击超链接后的颜色，设置为透明

		}
	}

	/**
	 * Opens the feed detail with request code 1 so the host activity gets the result; logged-out
	 * users go to login instead.
	 */
	public void toDetail(String id) {
		if (LoginAction.isLogin(mContext)) {
			Intent intent = new Intent(mContext, FeedDetailAct.class);
			intent.putExtra("feed_id", id);
			((Activity) mContext).startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(mContext, LoginAct.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Child views of one inflated row, stored in the row's tag by getView so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		View manager;
		ViewGroup item_view;
		TextView item_name;
		TextView item_location;
		TextView item_content;
		TextView item_time;
		TextView item_reply_count;
		TextView item_like_count;
		TextView like_names;
		ImageView item_icon;
		ViewGroup item_content_root;
		ViewGroup reply_root;
		TextView see_more;
		ViewGroup feed_content_1;
		GridView feed_content_2;
		ViewGroup feed_content_3;
		ImageView image_one;
		ImageView ico_video;
		ViewGroup player;
		View item_line;
		TextView player_time;
		ImageView player_image;
		ImageView share_img;
		TextView share_text;
		ImageView top;
		TextView all;
	}

	/**
	 * Carries the voice path and the tapped row's player image from the worker thread to mHandler
	 * in Message.obj.
	 */
	public static class VoiceHelper {
		private String path;
		private ImageView image;

		public VoiceHelper(String path, ImageView image) {
			super();
			this.path = path;
			this.image = image;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

	}

	/**
	 * Link span for URLs found in post text. A tap opens CommonUrlAct with the matched text as
	 * given, so a bare "www" match has no scheme added; links are drawn in a fixed blue without
	 * underline.
	 */
	public static class TextClickableSpan extends ClickableSpan {

		private Context mContext;
		private String mUrl;

		public TextClickableSpan(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			if (AppUtil.isFastClick() == true) {
				return;
			}
			Intent intent = new Intent(mContext,
					CommonUrlAct.class);
			intent.putExtra("url", mUrl);
			mContext.startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#4197ff"));
		}
	}

}
