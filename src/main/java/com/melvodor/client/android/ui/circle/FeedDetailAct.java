/*
 * Shows one circle post with its author, text, media, shared item, likes and replies, and lets the
 * logged-in user like it, reply to it or to another reply, delete their own post or reply, report
 * someone else's post, copy the text and share it. initData reads the intent extras and sets up
 * the top bar and input panel, and getFeedDetail then fetches the post and builds every view from
 * the returned FeedDetail. Like toggles change local state before their request is sent, while new
 * and deleted replies change it only after the server succeeds; both redraw through
 * refreshLikeView and refreshReplyView. The reply_reply_* fields hold the current reply target,
 * and a Timer hides the soft keyboard one second after certain starts and resumes.
 */
package com.melvodor.client.android.ui.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.FeedDetail;
import com.melvodor.client.android.entity.Like;
import com.melvodor.client.android.entity.Reply;
import com.melvodor.client.android.entity.Share;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.app.WebViewAct;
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
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ConfirmDialog.OnConfirmEvent;
import com.melvodor.client.android.widget.FeedInputLayout;
import com.melvodor.client.android.widget.FeedInputLayout.ChatInputMenuListener;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.SoundPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * The activity is itself the click listener that initEvent registers on the avatar, like area,
 * reply area and send button; its onClick acts on the avatar, like and reply areas.
 */
public class FeedDetailAct extends BaseAct implements OnClickListener {
    private LayoutInflater inflater;
    private User user;
    /**
     * Null until the first successful detail response. Click handlers check it before acting,
     * while refreshLikeView and refreshReplyView read it without a check, so they are only reached
     * after a load.
     */
    private FeedDetail feedDetail;
    /**
     * Starts as an empty list in initData and is then replaced by the reply list from each detail
     * response; refreshReplyView appends to it, removes from it and renders from it.
     */
    private List<Reply> mReplyList;
    /**
     * Starts empty and is replaced by the like list from each detail response; feedLike adds and
     * removes the current user's entry here.
     */
    private List<Like> mLikeList;
    @ViewInject(id = R.id.feed_icon)
    private ImageView feed_icon;
    @ViewInject(id = R.id.feed_enterprise_name)
    private TextView feed_enterprise_name;
    @ViewInject(id = R.id.feed_post_name)
    private TextView feed_post_name;
    @ViewInject(id = R.id.feed_name)
    private TextView feed_name;
    @ViewInject(id = R.id.feed_location)
    private TextView feed_location;
    @ViewInject(id = R.id.feed_content)
    private TextView feed_content;
    @ViewInject(id = R.id.feed_img)
    private ImageView feed_img;
    @ViewInject(id = R.id.feed_imgs)
    private GridView feed_imgs;
    @ViewInject(id = R.id.ico_video)
    ImageView ico_video;
    //语音
    @ViewInject(id = R.id.player)
    private ViewGroup player;
    @ViewInject(id = R.id.player_image)
    private ImageView player_image;
    @ViewInject(id = R.id.player_time)
    private TextView player_time;
    @ViewInject(id = R.id.share_content)
    private ViewGroup share_content;
    @ViewInject(id = R.id.share_img)
    private ImageView share_img;
    @ViewInject(id = R.id.share_text)
    private TextView share_text;
    private FeedImageGridAdapter imgAdapter;
    /**
     * Full URLs of the grid thumbnails; imgList2 holds, at the same index, the URL of the larger
     * image the viewer opens.
     */
    private List<String> imgList;
    private List<String> imgList2;
    @ViewInject(id = R.id.feed_like_count)
    private TextView feed_like_count;
    @ViewInject(id = R.id.feed_reply_count)
    private TextView feed_reply_count;
    @ViewInject(id = R.id.feed_time)
    private TextView feed_time;

    @ViewInject(id = R.id.feed_like_icon)
    private ImageView feed_like_icon;
    @ViewInject(id = R.id.feed_reply_icon)
    private ImageView feed_reply_icon;

    @ViewInject(id = R.id.like_layout)
    private ViewGroup like_layout;
    @ViewInject(id = R.id.reply_layout)
    private ViewGroup reply_layout;
    @ViewInject(id = R.id.reply_root)
    private ViewGroup reply_root;
    @ViewInject(id = R.id.like_names)
    private TextView like_names;
    @ViewInject(id = R.id.like_names_layout)
    private ViewGroup like_names_layout;
    @ViewInject(id = R.id.input_menu)
    private FeedInputLayout inputMenu;
    @ViewInject(id = R.id.btn_send)
    private ImageView btn_send;
    @ViewInject(id = R.id.edit_content)
    private EditText edit_content;

    /**
     * Id of the most recently tapped reply, set by deleteClick on every tap; delFeedReply sends it
     * and refreshReplyView(1) removes the entries that match it.
     */
    private String del_reply_id;


    /**
     * Text of the comment being sent; set in sendMessage, then read by feedReply for the request
     * and by refreshReplyView(0) when it builds the local Reply.
     */
    private String content;

    /**
     * Image names split from the detail response: mImgs holds thumbnails, or the full images when
     * there are no thumbnails, and mImgs2 holds the full images or null.
     */
    private String mImgs[];
    private String mImgs2[];

    private String feed_id;
    /**
     * Target widths for single images and video covers, scaled from the screen width in initData;
     * mWidth1 is used when the source is wider than tall, mWidth2 otherwise.
     */
    private int mWidth1;
    private int mWidth2;
    /**
     * Intent extra; when it equals "1", onBackPressed posts CircleEvent and calls finish instead
     * of the default back handling.
     */
    private String isMain;

    /**
     * Id the reply request returns in its data field; it becomes the id of the locally appended
     * Reply, so a later delete tap on that row can match it.
     */
    private String reply_id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feed_detail);
    }

    /**
     * Its onStart may return a JSON object whose projectId replaces feed_id and triggers a reload;
     * onStop is forwarded to it as well.
     */
    private XGViewHelper xgViewHelper;
    private ShareUtils shareUtils;
    /**
     * The reply being answered. The id is sent with the next comment, and a non-empty name and
     * member id together make the appended reply type 2. Filled from intent extras or by tapping
     * another member's reply, emptied by a tap on the reply area or, partly, after a send.
     */
    private String reply_reply_id;
    private String reply_reply_name;
    private String reply_reply_member_id;
    /**
     * Created at the end of initData and cancelled in onDestroy; setTimerTask schedules
     * keyboard-hiding tasks on it.
     */
    private Timer mTimer;
    /**
     * Set when the share dialog opens so that the next onResume schedules a keyboard hide;
     * onResume clears it again once it has done so.
     */
    boolean is_share =false;

    @Override
    @SuppressLint("NewApi")
    protected void initData() {
        // Read first so onBackPressed can use it even if the detail request never succeeds.
        isMain = this.getIntent().getStringExtra("isMain");

        user = App.getInstance().user;
        // Without a logged-in user the screen backs out and opens LoginAct; initData continues to
        // the end either way.
        if (!LoginAction.isLogin(this)) {
            onBackPressed();
            startActivity(LoginAct.class);
        }
        inflater = LayoutInflater.from(this);

        // The cached width can be 0, in which case AppUtil.getScreenSize is called and the width
        // is read again from app data.
        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize(this);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // Worked values: on a 1080-pixel-wide screen mWidth1 = 1080*678/1080 = 678 and mWidth2 =
        // 501; on a 720-pixel screen integer division gives 720*678/1080 = 452 and 720*501/1080 =
        // 334.
        mWidth1 = screenWidth * 678 / 1080;
        mWidth2 = screenWidth * 501 / 1080;

        xgViewHelper = new XGViewHelper(FeedDetailAct.this);
        initLeftIv(0, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps here and in most other click handlers, so a
                // double tap acts only once.
                if (!AppUtil.isFastClick()) {
                    onBackPressed();
                }
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_circle_detail));
        initRightTwo(R.drawable.ico_share, null, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    // Sharing needs the loaded post: the text is the share content with tags
                    // removed, the title is the poster's name plus a fixed string, the URL is
                    // share_url appended to Config.REQ_URL_REQ, and an image is added only when
                    // the post has a photo.
                    if (feedDetail != null) {
                        // Marks that the share dialog was opened so onResume, when this screen
                        // comes back, schedules the delayed keyboard hide.
                        is_share = true;
                        statisticsItem("1", "34", "0");
                        shareUtils = new ShareUtils(FeedDetailAct.this, null);
                        shareUtils.setShareText(ViewHelper.getNoTagString(feedDetail.getShare_content()));
                        shareUtils.setShareTitle(feedDetail.getName() + getResources().getString(R.string.makerstar_circle_said));
                        shareUtils.setShareUrl(Config.REQ_URL_REQ + feedDetail.getShare_url());
                        if (StringUtil.isNotEmpty(feedDetail.getPhoto())) {
                            shareUtils.setShareImage(Config.IMG_URL_PRE + feedDetail.getPhoto());
                        }
                        shareUtils.showDialog();
                    }
                }
            }
        });
        // Both right-side top bar controls stay hidden until getFeedDetail succeeds, which makes
        // them visible again.
        findViewById(R.id.iv_right_s).setVisibility(View.GONE);
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);

        feed_content.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // The content is tinted while the copy dialog is open; every way of closing the
                // dialog resets it to transparent.
                feed_content.setBackgroundColor(getResources().getColor(R.color.main_line));
                final Dialog dialog = new AlertDialog.Builder(FeedDetailAct.this).create();
                dialog.show();
                // The custom layout is set after show(), and the copy and cancel views are looked
                // up from the dialog only after that.
                dialog.setContentView(R.layout.alert_dialog);
                dialog.setCanceledOnTouchOutside(true);

                TextView tv = (TextView) dialog.findViewById(R.id.copy);
                tv.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses android.text.ClipboardManager; the copied text is the post content
                        // after ViewHelper.getNoTagString removes its tags, not the spanned text
                        // on screen.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        //将文本内容放到系统剪贴板里。
                        cmb.setText(ViewHelper.getNoTagString(feedDetail.getContent()));

                        feed_content.setBackgroundColor(getResources().getColor(R.color.transparent));
                        dialog.dismiss();
                    }
                });

                TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
                cancle.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Runs for the copy button, the cancel button and a touch outside, so the
                // highlight is cleared however the dialog closes.
                dialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        feed_content.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                });

                // Returning true marks the long press as handled.
                return true;
            }
        });


        // 接收底下输入面板
        inputMenu.init(null);
        // Only the send callback acts; the press-to-speak touch reports it was not handled and big
        // emoji clicks are ignored.
        inputMenu.setChatInputMenuListener(new ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                sendMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return false;
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {

            }
        });

        // The reply target comes from intent extras, so this screen can open ready to answer a
        // specific reply.
        feed_id = getIntent().getStringExtra("feed_id");
        reply_reply_id = getIntent().getStringExtra("re_id");
        reply_reply_name = getIntent().getStringExtra("re_member_name");
        reply_reply_member_id = getIntent().getStringExtra("re_member_id");
        // A target is used only when its name is present and it is not the current user: the input
        // is prefilled with the name and the keyboard is shown. Otherwise the input is cleared and
        // the keyboard hidden.
        if (StringUtil.isNotEmpty(reply_reply_name) && !TextUtils.equals(reply_reply_member_id, user.getId())) {
            inputMenu.cleanEdit(0, reply_reply_name);
            InputMethodManager imm = (InputMethodManager) edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit_content, 0);
        } else {
            LogUtil.e(TAG,"弹出软键盘=========");
            inputMenu.cleanEdit(0, "");
            ViewHelper.hideSoftInputFromWindow(FeedDetailAct.this);
        }

        mReplyList = new ArrayList<Reply>();
        mLikeList = new ArrayList<Like>();

        // The post is loaded only when a feed_id extra is present; onStart can also load it from
        // xgViewHelper's JSON.
        if (StringUtil.isNotEmpty(feed_id)) {
            getFeedDetail();
        }

        mTimer = new Timer();
    }

    /**
     * Called by the input panel's send callback; the text is stored in the content field before
     * the checks because feedReply and refreshReplyView(0) read it from there.
     */
    protected void sendMessage(String content2) {
        if (!AppUtil.isFastClick()) {
            content = content2;
            if (StringUtil.isEmpty(content)) {
                ToastUtil.show(FeedDetailAct.this, getResources().getString(R.string.makerstar_circle_input_comment));
            } else if (!StringUtil.hasSensitiveword(this, content)) {
                feedReply();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null JSON result carries a projectId that replaces feed_id, and the post is
        // fetched again for it.
        JSONObject jo = xgViewHelper.onStart();
        if (jo != null) {
            feed_id = jo.optString("projectId");
            getFeedDetail();
        }
        getCurrentFocus();

        // The delayed keyboard hide is scheduled only when there is no target name and the target
        // member id equals the user's id; TextUtils.equals treats two nulls as equal, so an absent
        // extra matches only a null user id.
        if (StringUtil.isEmpty(reply_reply_name) && TextUtils.equals(reply_reply_member_id, user.getId())) {
            if (mTimer != null) {
                setTimerTask();
            }
        }
    }

    @Override
    protected void onResume() {
        // After returning from the share dialog, one keyboard hide is scheduled and the flag is
        // cleared so later resumes do not repeat it.
        if(is_share){
            if (mTimer != null) {
                is_share = false;
                setTimerTask();
            }
        }
        super.onResume();
    }

    /**
     * The task runs about 1000 ms later on the Timer's own background thread, not the main thread;
     * each call adds one more task to the same Timer.
     */
    private void setTimerTask() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ViewHelper.hideSoftInputFromWindow(FeedDetailAct.this);
            }
        }, 1000);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    @Override
    public void onBackPressed() {
        ViewHelper.hideSoftInputFromWindow(FeedDetailAct.this);
        App.EVENTBUS_ACTIVITY.post(new EventNotify.RefreshNewCircleEvent());
        if (!TextUtils.isEmpty(isMain) && isMain.equals("1")) {
            App.EVENTBUS_ACTIVITY.post(new EventNotify.CircleEvent());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the post and, on success, fills every part of the screen. Both failure paths show a
     * retry state whose refresh calls this method again, and setRequestInit runs before each
     * attempt.
     */
    private void getFeedDetail() {
        setRequestInit();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        // Paging is fixed at page 0 with size 10 and is sent together with feed_id in the single
        // params entry built by RequestParamsUtil.
        map.put("pageNo", "0");
        map.put("pageSize", "10");
        map.put("feed_id", feed_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // The top bar controls and the text input stay hidden until the first successful
                // load and are shown here.
                findViewById(R.id.iv_right_s).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_right_text).setVisibility(View.VISIBLE);
                edit_content.setVisibility(View.VISIBLE);

                // The data field of the response is parsed into FeedDetail; everything below, and
                // all later actions, work on this object.
                feedDetail = new Gson().fromJson(resp.optString("data"), FeedDetail.class);
                feed_name.setText(feedDetail.getName());

                // Post name and enterprise name are each hidden when empty, so no blank line is
                // left in the header.
                if (StringUtil.isEmpty(feedDetail.getPost_name())) {
                    feed_post_name.setVisibility(View.GONE);
                } else {
                    feed_post_name.setVisibility(View.VISIBLE);
                    feed_post_name.setText(feedDetail.getPost_name());
                }
                if (StringUtil.isEmpty(feedDetail.getEnterprise_name())) {
                    feed_enterprise_name.setVisibility(View.GONE);
                } else {
                    feed_enterprise_name.setVisibility(View.VISIBLE);
                    feed_enterprise_name.setText(feedDetail.getEnterprise_name());
                }

                ViewHelper.setContent(FeedDetailAct.this, feed_content, feedDetail.getContent());
                // The age text is formatted from the current time and the post's create time.
                feed_time.setText(TimeUtils.formatTime3(FeedDetailAct.this, new Date().getTime(), feedDetail.getCreate_time()));
                // Without a group id the location is plain text, or empty when there is none. With
                // a group id the location becomes a tappable link to GroupDetailAct carrying the
                // group id and the location as its name.
                if (StringUtil.isEmpty(feedDetail.getGroup_id())) {
                    if (StringUtil.isEmpty(feedDetail.getLocation())) {
                        feed_location.setText("");
                    } else {
                        feed_location.setText(getResources().getString(R.string.makerstar_circle_from) + feedDetail.getLocation());
                        feed_location.setSingleLine(true);
                    }
                } else {
                    // The span starts right after the prefix and ends after the location; with a
                    // 3-character prefix and the location "Lab", it covers indices 3 to 6.
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getResources().getString(R.string.makerstar_circle_from) + feedDetail.getLocation());
                    /*设置第一个超链接*/
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            //响应第一个超链接.
                            Intent intent = new Intent(FeedDetailAct.this,
                                    GroupDetailAct.class);
                            intent.putExtra("id", feedDetail.getGroup_id());
                            intent.putExtra("name", feedDetail.getLocation());
                            startActivity(intent);
                        }

                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(
                                    R.color.text_color_1577c7));
                            ds.setUnderlineText(false);
                        }
                    }, getResources().getString(R.string.makerstar_circle_from).length(), getResources().getString(R.string.makerstar_circle_from).length() + feedDetail.getLocation().length(), 0);
                    // LinkMovementMethod is what lets the ClickableSpan receive taps inside the
                    // TextView.
                    feed_location.setMovementMethod(LinkMovementMethod.getInstance());
                    feed_location.setText(ssb);
                    feed_location.setSingleLine(true);
                }

                // Glide refuses to start a load for a destroyed activity, so each image load in
                // this callback is skipped once the screen is gone.
                if (!isDestroyed()) {
                    Glide.with(FeedDetailAct.this)
                            .load(Config.IMG_URL_PRE + feedDetail.getPhoto())
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.drawable.group_member_index_img_avator)
                            .placeholder(R.drawable.group_member_index_img_avator)
                            .bitmapTransform(new CropCircleTransformation(FeedDetailAct.this))
                            .into(feed_icon);
                }

                // The voice player is shown only when a voice path exists. The tap reads the post
                // from the view tag and posts message 1 with the path from a new thread; mHandler
                // then starts playback on the thread it was created on.
                if (StringUtil.isNotEmpty(feedDetail.getVoice_path())) {
                    player.setVisibility(View.VISIBLE);
                    player_time.setText(feedDetail.getVoice_time() + "'");
                    player.setTag(feedDetail);
                    player.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtil.isFastClick()) {
                                final FeedDetail feedDetail = (FeedDetail) v.getTag();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = mHandler.obtainMessage(1);
                                        msg.obj = feedDetail.getVoice_path();
                                        msg.sendToTarget();
                                    }
                                }).start();
                            }
                        }
                    });
                } else {
                    player.setVisibility(View.GONE);
                }
                // A shared object replaces all image and video content: its JSON is parsed into
                // Share, stored as the view's tag for shareClick, and drawn as an icon plus a
                // description.
                if (StringUtil.isNotEmpty(feedDetail.getShare_object())) {
                    feed_img.setVisibility(View.GONE);
                    feed_imgs.setVisibility(View.GONE);
                    share_content.setVisibility(View.VISIBLE);
                    Share share = new Gson().fromJson(feedDetail.getShare_object(), Share.class);
                    share_content.setTag(share);
                    share_content.setOnClickListener(shareClick);
                    String imgUrl = share.getImgUrl();
                    // Types "1" and "10", or a missing image URL, use the launcher icon instead of
                    // loading a picture.
                    if (TextUtils.equals("1", share.getType()) || TextUtils.equals("10", share.getType()) || StringUtil.isEmpty(imgUrl)) {
                        share_img.setImageResource(R.drawable.ic_launcher2);
                    } else {
                        if (StringUtil.isNotEmpty(imgUrl) && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                            imgUrl = Config.IMG_URL_PRE + imgUrl;
                        }
                        if (!isDestroyed()) {
                            Glide.with(FeedDetailAct.this)
                                    .load(imgUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .error(R.drawable.ic_launcher2)
                                    .placeholder(R.drawable.ic_launcher2)
                                    .crossFade(1000)
                                    .into(share_img);
                        }
                    }
                    // When the description mentions "赏金" and "元", characters from index 1 through the
                    // first "元" are coloured. For "【赏金200元】", indexOf("元") is 6, so the span
                    // covers indices 1 to 7, which is "赏金200元".
                    if (StringUtil.isNotEmpty(share.getDesc()) && share.getDesc().contains("赏金") && share.getDesc().contains("元")) {
                        String desc = share.getDesc();
                        share_text.setText(StringUtil.setSpan(FeedDetailAct.this, desc, 1, desc.indexOf("元") + 1, R.color.color_fe7437));
                    } else if (StringUtil.isNotEmpty(share.getDesc())) {
                        share_text.setText(share.getDesc());
                    } else {
                        share_text.setText(StringUtil.isEmpty(share.getTitle()) ? "" : share.getTitle());
                    }
                } else {
                    // Images and videos are handled only when at least one of thumbnails, full
                    // images or a video cover is present; otherwise the single image and the video
                    // icon are hidden.
                    if (StringUtil.isNotEmpty(feedDetail.getImgs_thumbnails()) ||
                            StringUtil.isNotEmpty(feedDetail.getImgs()) ||
                            StringUtil.isNotEmpty(feedDetail.getVideo_img())) {
                        share_content.setVisibility(View.GONE);
                        mImgs = null;
                        mImgs2 = null;
                        // Both lists are comma-separated names. When there are no thumbnails,
                        // mImgs falls back to the full images, so mImgs is null only when both
                        // fields are empty.
                        if (StringUtil.isNotEmpty(feedDetail.getImgs_thumbnails())) {
                            mImgs = feedDetail.getImgs_thumbnails().split(",");
                        }
                        if (StringUtil.isNotEmpty(feedDetail.getImgs())) {
                            mImgs2 = feedDetail.getImgs().split(",");
                        }
                        if (mImgs == null) {
                            mImgs = mImgs2;
                        }
                        if (mImgs != null && mImgs.length > 0) {
                            ico_video.setVisibility(View.GONE);
                            if (mImgs.length == 1) {
                                // The scale has the form "width*height"; the split is on a literal
                                // asterisk and resizing happens only with exactly two parts.
                                // Non-numeric parts make Integer.parseInt throw.
                                if (StringUtil.isNotEmpty(feedDetail.getImgs_thumbnails_scale())) {
                                    String[] size = feedDetail.getImgs_thumbnails_scale().split("\\*");
                                    if (size != null && size.length == 2) {
                                        int w = Integer.parseInt(size[0]);
                                        int h = Integer.parseInt(size[1]);

                                        int new_w;
                                        int new_h;

                                        // With mWidth1 = 678 and mWidth2 = 501: "400*300" gives
                                        // 678 x 508; "300*2000" gives 501 x 3340, which is more
                                        // than 5*501 = 2505, so the height becomes 501. A square
                                        // source goes through the portrait branch.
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

                                        ViewGroup.LayoutParams ps = feed_img.getLayoutParams();
                                        ps.width = new_w;
                                        ps.height = new_h;
                                        feed_img.setLayoutParams(ps);
                                    }
                                }

                                // The single image always loads the first thumbnail entry; the tap
                                // handler below opens the full image.
                                if (!isDestroyed()) {
                                    Glide.with(FeedDetailAct.this)
                                            .load(Config.IMG_URL_PRE + mImgs[0])
                                            .crossFade(1000)
                                            .error(R.drawable.transparent)
                                            .placeholder(R.drawable.transparent)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(feed_img);
                                }
                                feed_img.setVisibility(View.VISIBLE);
                                feed_imgs.setVisibility(View.GONE);

                                // When the post has a video URL a toast is shown; otherwise the
                                // viewer opens the first full image, or the first thumbnail when
                                // there are no full images.
                                feed_img.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //视频
                                        if (feedDetail != null && StringUtil.isNotEmpty(feedDetail.getVideo_url())) {
                                            ToastUtil.show(FeedDetailAct.this, "此功能正在建设中");
                                        } else {
                                            new ImageScrollDialog(FeedDetailAct.this, new String[]{Config.IMG_URL_PRE + (mImgs2 != null && mImgs2.length > 0 ? mImgs2[0] : mImgs[0])}, 0).show();
                                        }
                                    }
                                });
                            } else {
                                feed_img.setVisibility(View.GONE);
                                feed_imgs.setVisibility(View.VISIBLE);

                                // Several images go to the grid: imgList holds the thumbnail URLs
                                // for the adapter and imgList2 the larger URLs for the viewer.
                                imgList = new ArrayList<String>();
                                imgList2 = new ArrayList<String>();
                                imgList.clear();
                                imgList2.clear();
                                for (int i = 0; i < mImgs.length; i++) {
                                    imgList.add(Config.IMG_URL_PRE + mImgs[i]);
                                    // Full images are matched by index and fall back to the
                                    // thumbnail past the end of mImgs2; with 3 thumbnails and 2
                                    // full images, index 2 opens its thumbnail.
                                    imgList2.add(Config.IMG_URL_PRE + (mImgs2 != null && i < mImgs2.length ? mImgs2[i] : mImgs[i]));
                                }
                                imgAdapter = new FeedImageGridAdapter(
                                        FeedDetailAct.this, R.layout.image_grid_item, imgList, true, 3, true);
                                feed_imgs.setAdapter(imgAdapter);

                                feed_imgs.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        // The viewer receives every larger URL and opens at the
                                        // tapped position, so swiping moves through the same order
                                        // as the grid.
                                        if (!AppUtil.isFastClick()) {
                                            ViewHelper.hideSoftInputFromWindow(FeedDetailAct.this);
                                            String[] newlist = new String[imgList2.size()];
                                            for (int i = 0; i < imgList2.size(); i++) {
                                                newlist[i] = imgList2.get(i);
                                            }
                                            new ImageScrollDialog(FeedDetailAct.this,
                                                    newlist, position).show();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Reached when neither thumbnails nor full images exist, so only the
                            // video cover brought the code here.
                            ico_video.setVisibility(View.GONE);
                            feed_img.setVisibility(View.GONE);
                            //缩放
                            if (feedDetail != null && StringUtil.isNotEmpty(feedDetail.getVideo_scale())) {
                                // Spaces are removed before parsing: "720 * 1280" becomes 720 and
                                // 1280, a portrait source, giving 501 x (501*1280/720) = 501 x
                                // 890, below the 2505 cap.
                                String[] size = feedDetail.getVideo_scale().replaceAll(" ", "").split("\\*");
                                if (size != null && size.length == 2) {
                                    int w = Integer.parseInt(size[0].replaceAll(" ", ""));
                                    int h = Integer.parseInt(size[1].replaceAll(" ", ""));

                                    int new_w;
                                    int new_h;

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

                                    ViewGroup.LayoutParams ps = feed_img.getLayoutParams();
                                    ps.width = new_w;
                                    ps.height = new_h;
                                    feed_img.setLayoutParams(ps);
                                }
                            }

                            // The cover and its play icon are shown only when a cover image
                            // exists; line breaks inside the cover path are removed before
                            // loading.
                            if (StringUtil.isNotEmpty(feedDetail.getVideo_img())) {
                                ico_video.setVisibility(View.VISIBLE);
                                feed_img.setVisibility(View.VISIBLE);
                                if (!isDestroyed()) {
                                    Glide.with(FeedDetailAct.this)
                                            .load(Config.IMG_URL_PRE +
                                                    feedDetail.getVideo_img().replace("\n", ""))
                                            .error(R.drawable.transparent)
                                            .placeholder(R.drawable.transparent)
                                            .crossFade(1000)
                                            .into(feed_img);
                                }
                            } else {
                                feed_img.setVisibility(View.GONE);
                                ico_video.setVisibility(View.GONE);
                            }

                            feed_imgs.setVisibility(View.GONE);

                            // The cover's tap shows a toast only when a video URL exists and
                            // otherwise does nothing.
                            feed_img.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //视频
                                    if (feedDetail != null && StringUtil.isNotEmpty(feedDetail.getVideo_url())) {
                                        ToastUtil.show(FeedDetailAct.this, "此功能正在建设中");
                                    }
                                }
                            });
                        }
                    } else {
                        feed_img.setVisibility(View.GONE);
                        ico_video.setVisibility(View.GONE);
                    }
                }

                // Each list is emptied and then replaced by the server's list. feedLike edits
                // mLikeList while refreshLikeView iterates feedDetail.getLikelist(), so both names
                // need to refer to the list assigned here.
                mReplyList.clear();
                mReplyList = feedDetail.getReplylist();
                mLikeList.clear();
                mLikeList = feedDetail.getLikelist();

                refreshLikeView();
                // 3 matches neither add nor remove in refreshReplyView, so this call only redraws
                // the count and rows.
                refreshReplyView(3);
                // The poster gets a delete icon that confirms and calls delFeed; anyone else gets
                // a report icon that confirms and calls feedWhistleblowing.
                if (TextUtils.equals(user.getId(), feedDetail.getMember_id())) {
                    initRightOne(R.drawable.topbar_ico_delete, new OnClickListener() {
                        public void onClick(View arg0) {
                            if (!AppUtil.isFastClick()) {
                                if (feedDetail != null) {
                                    ConfirmDialog dialog = new ConfirmDialog(
                                            FeedDetailAct.this,
                                            new OnConfirmEvent() {
                                                public void onConfirm() {
                                                    delFeed();
                                                }

                                                public void onCancel() {
                                                }
                                            });
                                    dialog.show();
                                    dialog.setContentText(getResources().getString(R.string.makerstar_circle_del_post));
                                }
                            }
                        }
                    });
                } else {
                    initRightOne(R.drawable.topbar_ico_report, new OnClickListener() {
                        public void onClick(View arg0) {
                            if (!AppUtil.isFastClick()) {
                                if (feedDetail != null) {
                                    ConfirmDialog dialog = new ConfirmDialog(
                                            FeedDetailAct.this,
                                            new OnConfirmEvent() {
                                                public void onConfirm() {
                                                    feedWhistleblowing();
                                                }

                                                public void onCancel() {
                                                }
                                            });
                                    dialog.show();
                                    dialog.setContentText(getResources().getString(R.string.makerstar_circle_sure));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // Both failure handlers install a retry callback; the connect-error one calls
                // setRequestInit itself, and getFeedDetail calls it again at its start.
                super.onBusinessFail(resp, extras);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        getFeedDetail();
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
                        getFeedDetail();
                    }
                });
            }
        }).configMethod(Method.POST).showToast(true).showDialog(false)
                .sendRequest(Constant.FEED_DETAIL, params);
    }

    @Override
    protected void initEvent() {
        btn_send.setOnClickListener(this);
        reply_layout.setOnClickListener(this);
        like_layout.setOnClickListener(this);
        feed_icon.setOnClickListener(this);
        edit_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Whitespace-only text counts as empty and keeps the plain send icon; any other
                // text switches to the pressed icon.
                if (edit != null && edit.toString().trim().length() > 0) {
                    btn_send.setImageDrawable(getResources().getDrawable(R.drawable.comment_post_press));
                } else {
                    btn_send.setImageDrawable(getResources().getDrawable(R.drawable.comment_post));
                }
            }
        });
    }

    /**
     * Toggles the like locally, redraws, then tells the server. Example: is_like 0 with 4 likes
     * sends type "1" and shows 5 likes with the user appended; is_like 1 sends "0" and removes the
     * user's entries.
     */
    private void feedLike() {
        if (feedDetail != null) {
            String type;
            if (feedDetail.getIs_like() == 0) {
                type = "1";
            } else {
                // Any is_like other than 0 sends type "0", but only the value 1 changes the local
                // state below.
                type = "0";
            }
            if (feedDetail.getIs_like() == 0) {
                feedDetail.setIs_like(1);
                feedDetail.setLike_count(feedDetail.getLike_count() + 1);

                Like like = new Like();
                // Without a user name, the like shows a fixed anonymous label plus characters 8 to
                // 10 of the mobile number, so the number needs at least 11 characters; for an
                // 11-digit number these are its last three digits.
                like.setNick_name(StringUtil.isNotEmpty(user.getName()) ? user.getName() : getResources().getString(R.string.makerstar_circle_anonymous) + user.getMobile().substring(8, 11));
                like.setMember_id(user.getId());
                mLikeList.add(like);
            } else if (feedDetail.getIs_like() == 1) {
                feedDetail.setIs_like(0);
                feedDetail.setLike_count(feedDetail.getLike_count() - 1);

                // Walks backwards so removing an entry does not shift the indexes still to be
                // checked, and removes every like carrying the user's id.
                for (int i = mLikeList.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(mLikeList.get(i).getMember_id(), user.getId())) {
                        mLikeList.remove(i);
                    }
                }
            }
            // The screen is updated before the request is sent; only success triggers a LikeEvent
            // and RESULT_OK, and showToast(false) keeps failures silent.
            refreshLikeView();

            AjaxParams params = new AjaxParams();
            Map<String, String> map = new HashMap<String, String>();
            map.put("feed_id", feedDetail.getId());
            map.put("type", type);
            params.put("params", RequestParamsUtil.getHttpParams(map));
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    App.EVENTBUS_ACTIVITY.post(new EventNotify.LikeEvent());
                    setResult(RESULT_OK);
                }
            }).configMethod(Method.POST).showDialog(false).showToast(false)
                    .sendRequest(Constant.FEED_LIKE, params);
        }
    }

    /**
     * Sends the stored content and, when a reply target id is set, that id too. On success the new
     * reply id is kept and refreshReplyView(0) appends the reply locally instead of reloading the
     * post.
     */
    private void feedReply() {
        if (feedDetail != null) {
            AjaxParams params = new AjaxParams();
            Map<String, String> map = new HashMap<String, String>();
            map.put("feed_id", feedDetail.getId());
            map.put("content", content);
            if (StringUtil.isNotEmpty(reply_reply_id)) {
                map.put("reply_id", reply_reply_id);
            }
            params.put("params", RequestParamsUtil.getHttpParams(map));
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    setResult(RESULT_OK);
                    App.EVENTBUS.post(new EventNotify.Compaign());
                    ToastUtil.show(FeedDetailAct.this, getResources().getString(R.string.makerstar_circle_comment_success));
                    reply_id = resp.optString("data");
                    refreshReplyView(0);
                }
            }).configMethod(Method.POST).showDialog(true).sendRequest(Constant.FEED_REPLY_V2,
                    params);
        }
    }

    /**
     * Reads feedDetail without a null check; its only caller is the confirm dialog opened after
     * feedDetail was checked. On success the screen leaves through onBackPressed.
     */
    private void delFeed() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("feed_id", feedDetail.getId());
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setResult(RESULT_OK);
                App.EVENTBUS.post(new EventNotify.Compaign());
                ToastUtil.show(FeedDetailAct.this, getResources().getString(R.string.makerstar_circle_del_success));
                onBackPressed();
            }
        }).configMethod(Method.POST).showDialog(true).sendRequest(Constant.DEL_FEED,
                params);
    }

    /**
     * Deletes the reply whose id deleteClick stored in del_reply_id; on success
     * refreshReplyView(1) removes it from the list and lowers the count.
     */
    private void delFeedReply() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("feed_id", feedDetail.getId());
        map.put("reply_id", del_reply_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setResult(RESULT_OK);
                App.EVENTBUS.post(new EventNotify.Compaign());
                ToastUtil.show(FeedDetailAct.this, getResources().getString(R.string.makerstar_circle_del_success));
                refreshReplyView(1);
            }
        }).configMethod(Method.POST).showDialog(true)
                .sendRequest(Constant.DEL_FEED_REPLY, params);
    }

    /**
     * Reports the post; success only shows a toast and nothing on screen changes.
     */
    private void feedWhistleblowing() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("feed_id", feedDetail.getId());
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(FeedDetailAct.this, getResources().getString(R.string.makerstar_circle_report_success));
            }
        }).configMethod(Method.POST).showDialog(true)
                .sendRequest(Constant.WHISTLEBLOWING, params);
    }

    private void refreshLikeView() {


        // The icon follows is_like 0 or 1, and a count of 0 shows the generic praise label instead
        // of the number.
        if (feedDetail.getIs_like() == 0) {
            feed_like_icon.setImageDrawable(getResources().getDrawable(R.drawable.group_member_dynamic_ico_zan01));
        } else if (feedDetail.getIs_like() == 1) {
            feed_like_icon.setImageDrawable(getResources().getDrawable(R.drawable.group_member_dynamic_ico_zan02));
        }
        if (feedDetail.getLike_count() == 0) {
            feed_like_count.setText(getResources().getString(R.string.event_praise));
        } else {
            feed_like_count.setText(String.valueOf(feedDetail.getLike_count()));
        }

        // 赞过列表
        StringBuffer nameSb = new StringBuffer();
        StringBuffer idSb = new StringBuffer();
        // Names and ids are joined with " , " in the same order. For likes by Ann and Bob, "Ann ,
        // Bob , " is cut at its last separator to "Ann , Bob", and the ids are cut the same way.
        for (int i = 0; i < feedDetail.getLikelist().size(); i++) {
            nameSb.append(feedDetail.getLikelist().get(i).getNick_name() + " , ");
            idSb.append(feedDetail.getLikelist().get(i).getMember_id() + " , ");
        }
        if (nameSb.length() > 0) {
            String nameSbString = nameSb.substring(0, nameSb.lastIndexOf(" , ")).toString();
            String idSbString = idSb.substring(0, idSb.lastIndexOf(" , ")).toString();
            like_names.setVisibility(View.VISIBLE);
            like_names_layout.setVisibility(View.VISIBLE);
            like_names.setMovementMethod(LinkMovementMethod.getInstance());
            like_names.setText(addClickablePart(nameSbString, idSbString));
        } else {
            like_names.setVisibility(View.GONE);
            like_names_layout.setVisibility(View.GONE);
        }

    }

    /**
     * 0 appends the reply just sent, 1 removes the reply in del_reply_id, any other value changes
     * nothing; every call then redraws the count and rebuilds all reply rows.
     */
    private void refreshReplyView(int i) {
        switch (i) {
            case 0:
                Reply reply = new Reply();
                reply.setId(reply_id);
                reply.setMember_id(user.getId());
                reply.setContent(content);
                reply.setCreate_time(ViewHelper.getCurrentTime());
                // The name falls back to the anonymous label plus the mobile number's characters 8
                // to 10, as in feedLike.
                reply.setName(StringUtil.isNotEmpty(user.getName()) ? user.getName() : getResources().getString(R.string.makerstar_circle_anonymous) + user.getMobile().substring(8, 11));
                // The new reply is shown as answering someone only when both the target name and
                // target member id are non-empty.
                if (StringUtil.isNotEmpty(reply_reply_name) && StringUtil.isNotEmpty(reply_reply_member_id)) {
                    reply.setType(2);
                    reply.setReply_member_name(reply_reply_name);
                    reply.setReply_member_id(reply_reply_member_id);
                }
                feedDetail.setReply_count(feedDetail.getReply_count() + 1);
                mReplyList.add(reply);
                inputMenu.cleanEdit(0, "");
                // Id and member id of the target are cleared but the name is not; with the member
                // id empty, the next appended reply fails the type-2 check unless a new target is
                // chosen.
                reply_reply_id = "";
                reply_reply_member_id = "";
                break;
            case 1:
                // Iterates backwards and removes every reply whose id equals del_reply_id; the
                // count is lowered by one whatever the number removed.
                for (int k = mReplyList.size() - 1; k >= 0; k--) {
                    if (TextUtils.equals(mReplyList.get(k).getId(), del_reply_id)) {
                        mReplyList.remove(k);
                    }
                }
                feedDetail.setReply_count(feedDetail.getReply_count() - 1);
                break;
        }

        // A count of 0 shows the generic comment label instead of the number.
        if (feedDetail.getReply_count() == 0) {
            feed_reply_count.setText(getResources().getString(R.string.event_comment));
        } else {
            feed_reply_count.setText(String.valueOf(feedDetail.getReply_count()));
        }
        // All rows are removed and inflated again from mReplyList on every call, so each row's
        // tags and listeners always match the current list.
        reply_root.removeAllViews();
        if (mReplyList != null && !mReplyList.isEmpty()) {
            reply_root.setVisibility(View.VISIBLE);
            for (int j = 0; j < mReplyList.size(); j++) {
                View view = inflater.inflate(R.layout.feed_reply, reply_root,
                        false);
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

                reply_member_name.setText(mReplyList.get(j).getName());
                reply_time.setText(mReplyList.get(j).getCreate_time());
                // The time text is set but the view is hidden.
                reply_time.setVisibility(View.GONE);
                reply_content.setEllipsize(null);
                // No ellipsis and up to 100 lines let long replies show in full; EaseSmileUtils
                // turns the content into a Spannable so emoji markup renders.
                reply_content.setMaxLines(100);
                Spannable span = EaseSmileUtils.getSmiledText(this, mReplyList.get(j).getContent());
                reply_content.setText(span, TextView.BufferType.SPANNABLE);

                // Type 2 rows show the answered member's name, which opens that member's page
                // through memberClick.
                if (mReplyList.get(j).getType() == 2) {
                    reply_member_text.setVisibility(View.VISIBLE);
                    reply_member_name2.setVisibility(View.VISIBLE);
                    reply_member_name2.setText(mReplyList.get(j).getReply_member_name());
                    reply_member_name2.setTag(mReplyList.get(j).getReply_member_id());
                    reply_member_name2.setOnClickListener(memberClick);
                } else {
                    reply_member_text.setVisibility(View.GONE);
                    reply_member_name2.setVisibility(View.GONE);
                }

                reply_member_name.setTag(mReplyList.get(j).getMember_id());
                reply_member_name.setOnClickListener(memberClick);
                reply_root.addView(view);
                // The row is tagged with its Reply so deleteClick can read it.
                view.setTag(mReplyList.get(j));

                view.setOnClickListener(deleteClick);
            }
        } else {
            reply_root.setVisibility(View.GONE);
        }
    }

    /**
     * Opens MemberCenterActV2 for the member id stored in the tapped view's tag; empty ids are
     * ignored.
     */
    private OnClickListener memberClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                String reply_member_id = (String) v.getTag();
                if (!StringUtil.isEmpty(reply_member_id)) {
                    Intent intent = new Intent(FeedDetailAct.this, MemberCenterActV2.class);
                    intent.putExtra("id", reply_member_id);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * A tap on someone else's reply makes it the reply target, prefills the input with its author
     * and shows the keyboard. A tap on the user's own reply clears the input and asks to confirm
     * deleting it.
     */
    private OnClickListener deleteClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                final Reply re = (Reply) v.getTag();
                // The tapped id is stored before the ownership check, so it changes on every tap,
                // not only on delete taps.
                del_reply_id = re.getId();
                if (feedDetail != null) {

                    if (!TextUtils.equals(re.getMember_id(), user.getId())) {
                        inputMenu.cleanEdit(1, re.getName());
                        InputMethodManager imm = (InputMethodManager) edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edit_content, 0);
                        reply_reply_id = re.getId();
                        reply_reply_name = re.getName();
                        reply_reply_member_id = re.getMember_id();
                    } else {
                        edit_content.setHint(getResources().getString(R.string.makerstar_circle_write_comment));
                        inputMenu.cleanEdit(0, "");
                        ConfirmDialog dialog = new ConfirmDialog(FeedDetailAct.this,
                                new OnConfirmEvent() {
                                    public void onConfirm() {
                                        delFeedReply();
                                    }

                                    public void onCancel() {
                                    }
                                });
                        dialog.show();
                        dialog.setContentText(getResources().getString(R.string.makerstar_circle_del_comment));
                    }
                }
            }
        }
    };

    /**
     * Opens a different screen for each share type string using the Share stored in the view's
     * tag; types not listed here do nothing.
     */
    private OnClickListener shareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                Share share = (Share) v.getTag();

                if (share != null) {
                    String type = share.getType();
                    if (TextUtils.equals("1", type)) {
                        Intent intent = new Intent(FeedDetailAct.this, CrowdsourceAct.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("2", type)) {
                        Intent intent = new Intent(FeedDetailAct.this, ResourceDetailV4Act.class);
                        intent.putExtra("id", share.getId());
                        intent.putExtra("title", share.getDesc());
                        intent.putExtra("image", share.getImgUrl());
                        startActivity(intent);
                    } else if (TextUtils.equals("3", type)) {
                        Intent intent = new Intent(FeedDetailAct.this, MarkersDetailV4Act.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("4", type)) {
                        Intent intent = new Intent(FeedDetailAct.this, EventDetailAct.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("5", type)) {//标签-入驻看板
                        Intent intent = new Intent(FeedDetailAct.this, CMSListAct.class);
                        intent.putExtra("name", share.getDesc());
                        String url = Constant.ENTRYDETAIL + "?id=" + share.getId();
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if (TextUtils.equals("6", type)) {//标签-文章
                        Intent intent = new Intent(FeedDetailAct.this, CMSDetailAct.class);
                        intent.putExtra("title", share.getDesc());
                        String url = CMSUtils.getArticleAction(share.getTitle(), share.getId());
                        intent.putExtra("type", "info");
                        intent.putExtra("url", url);
                        intent.putExtra("id", share.getTitle());
                        intent.putExtra("imgUrl", share.getImgUrl());
                        intent.putExtra("articleId", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("7", type)) {//标签-创业之星
                        Intent intent = new Intent(FeedDetailAct.this, EntrepreneurshipMainAct.class);
                        intent.putExtra("title", share.getTitle());
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("8", type)) {//标签-创业之星投票列表
                        Intent intent = new Intent(FeedDetailAct.this, VoteAct.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("9", type)) {//标签-创业之星投票详情
                        Intent intent = new Intent(FeedDetailAct.this, VoteDetailAct.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("0", type)) {//标签-网页文章
                        Intent intent = new Intent(FeedDetailAct.this, WebViewAct.class);
                        intent.putExtra("url", share.getLink());
                        startActivity(intent);
                    } else if (TextUtils.equals("10", type)) {
                        Intent intent = new Intent(FeedDetailAct.this, RepairDetailAct.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("11", type)) {
                        Intent intent = new Intent(FeedDetailAct.this, ApartmentDetailAct.class);
                        intent.putExtra("id", share.getId());
                        intent.putExtra("location", share.getTitle());
                        startActivity(intent);
                    } else if (TextUtils.equals("12", type)) {
                        // Type "12" passes only the current user's token and no id from the share.
                        Intent intent = new Intent(FeedDetailAct.this, WebViewAct2.class);
                        intent.putExtra("token", App.getInstance().user.getToken());
                        startActivity(intent);
                    } else if (TextUtils.equals("13", type)) {//问答考试
                        Intent intent = new Intent(FeedDetailAct.this, AnswerDetailAct.class);
                        intent.putExtra("id", share.getId());
                        startActivity(intent);
                    } else if (TextUtils.equals("14", type)) {//资源订单
                        Intent intent = new Intent(FeedDetailAct.this, ResourceDetailV4Act.class);
                        if (StringUtil.isNotEmpty(share.getId())) {
                            // Type "14" ids have the form "id,product_id"; the screen opens only
                            // when splitting on the comma gives exactly two parts.
                            String id[] = share.getId().split(",");
                            if (id.length == 2) {
                                intent.putExtra("id", id[0]);
                                intent.putExtra("product_id", id[1]);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * ImageSpan that resizes its drawable on every getDrawable call, scaled to the screen against
     * a 720 x 1080 base; addClickablePart uses it for the icon before the like names.
     */
    public class iconimage extends ImageSpan {
        private Drawable mDrawable;

        public iconimage(Drawable d) {
            super(d, ALIGN_BOTTOM);
            mDrawable = d;
        }

        @Override
        public Drawable getDrawable() {
            // On a 1080 x 1920 screen the bounds become left 0, top round(3*1.5) = 5, right 60,
            // bottom 60.
            Rect mRect = new Rect(0, getSize(3), getSize(40), getSize(40));
            mDrawable.setBounds(mRect);
            return mDrawable;
        }

        /**
         * Scales a base size by the smaller of width/720 and height/1080; for 1080 x 1920 the
         * ratios are 1.5 and about 1.78, so getSize(40) returns 60.
         */
        public int getSize(int size) {
            DisplayMetrics dm = FeedDetailAct.this.getResources().getDisplayMetrics();
            int mScreenWidth = dm.widthPixels;
            int mScreenHeight = dm.heightPixels;
            float ratioWidth = mScreenWidth / (float) 720;
            float ratioHeight = mScreenHeight / (float) 1080;
            float ratioMetrics = Math.min(ratioWidth, ratioHeight);
            return Math.round(size * ratioMetrics);
        }
    }

    /**
     * Turns the joined names and ids into text where each name opens that member's page. The names
     * and ids must split into the same number of parts, because ids are read at the same index as
     * names.
     */
    private SpannableStringBuilder addClickablePart(String str, String str2) {
        // The leading space gives the like icon its own character at index 0, and the first name
        // after splitting keeps that space.
        final String s = " " + str;
        final String[] likeUsers = s.split(" , ");
        final String[] likeUserids = str2.split(" , ");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(s);
        // For "Ann , Bob" s is " Ann , Bob", which splits into " Ann" and "Bob"; the first span
        // covers 0 to 4, then the search starts at 4 and finds "Bob" at 7, so the second span
        // covers 7 to 10.
        if (likeUsers.length > 0) {
            int pos = 0;
            for (int i = 0; i < likeUsers.length; i++) {
                final String name = likeUsers[i];
                final String member_id = likeUserids[i];
                // Each link span starts at the occurrence of the name in s after the previous name
                // and runs for the length of the name.
                int start = s.indexOf(name, pos);
                pos = start + name.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!AppUtil.isFastClick()) {
                            Intent intent = new Intent(FeedDetailAct.this,
                                    MemberCenterActV2.class);
                            intent.putExtra("id", member_id);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(
                                R.color.text_color_1577c7));
                        ds.setUnderlineText(false);
                    }
                }, start, name.length() + start, 0);
            }
            // The icon covers index 0, the leading space, which is also the first character of the
            // first name's link span.
            ssb.setSpan(new iconimage(getResources().getDrawable(R.drawable.group_member_dynamic_ico_zan02)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // A result code of 100 from any screen started for a result, such as the avatar's profile
        // screen, also closes this screen.
        if (arg1 == 100) {
            finish();
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Created as a field with the no-argument constructor, so it handles messages on the thread
     * that built the activity. Message 1 carries a voice path that is prefixed with
     * Config.IMG_URL_PRE and played, with player_image passed to the player.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String path = (String) msg.obj;
                    if (StringUtil.isNotEmpty(path)) {
                        SoundPlayer mplayer = SoundPlayer.getInstance();
                        mplayer.setSoundImage(player_image);
                        String s = Config.IMG_URL_PRE + path;
                        mplayer.playerSound(s);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_icon:
                if (!AppUtil.isFastClick()) {
                    if (feedDetail != null) {
                        Intent intent = new Intent(
                                this,
                                com.melvodor.client.android.ui.circle.MemberCenterActV2.class);
                        intent.putExtra("id", feedDetail.getMember_id());
                        // Opens the poster's profile for a result with request code 10;
                        // onActivityResult acts on the result code only.
                        startActivityForResult(intent, 10);
                    }
                }
                break;

            case R.id.like_layout:
                if (!AppUtil.isFastClick()) {
                    feedLike();
                }
                break;

            // A tap on the reply area clears the input and the whole reply target, so the next
            // comment answers the post itself.
            case R.id.reply_layout:
                if (!AppUtil.isFastClick()) {
                    inputMenu.cleanEdit(0, "");
                    reply_reply_id = "";
                    reply_reply_name = "";
                    reply_reply_member_id = "";
                }
                break;
        }
    }

    /**
     * Receives the FinishAct event and closes the screen.
     */
    public void onEvent(EventNotify.FinishAct s) {
        finish();
    }

    /**
     * Receives the InfoNotExistEvent and closes the screen.
     */
    public void onEvent(EventNotify.InfoNotExistEvent s) {
        finish();
    }
}
