/*
 * Shows one reward post and its list of submitted answers. It loads the post by id from the
 * intent, or, when only a payment id is given, first resolves that id through an order-status
 * request. initData picks the path; requestData posts the id and hands the returned data object to
 * parseResult, which builds a Crowdsource entity, fills the header views and share payload, and
 * calls showInfo to inflate one row per answer. The fields entity, info, reward_id and hasStrore
 * carry the loaded state into later clicks: liking, paying for an answer, collecting, reporting,
 * sharing, and the publisher's selection mode, in which up to five answers are marked and their
 * member ids are posted to distribute the reward. Child screens return through onActivityResult,
 * which reloads the detail and marks a result to pass back.
 */
package com.melvodor.client.android.ui.answer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Crowdsource;
import com.melvodor.client.android.entity.Crowdsource.Info;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.XGViewHelper;
import com.melvodor.client.android.widget.ChooseItemDialog;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 众包悬赏
 */
public class AnswerDetailAct extends BaseAct implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Each field with a ViewInject annotation refers to the view with that id in the layout set by
     * initView. initData, initEvent and the request callbacks all rely on these being bound.
     */
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(id = R.id.btn_share)
    private ImageView btn_share;
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    @ViewInject(id = R.id.item_photo)
    private ImageView item_photo;
    @ViewInject(id = R.id.item_name)
    private TextView item_name;
    @ViewInject(id = R.id.item_time)
    private TextView item_time;
    @ViewInject(id = R.id.item_price)
    private TextView item_price;
    @ViewInject(id = R.id.item_unit)
    private TextView item_unit;
    @ViewInject(id = R.id.item_unit1)
    private TextView item_unit1;
    @ViewInject(id = R.id.item_info)
    private TextView item_info;
    @ViewInject(id = R.id.item_content)
    private TextView item_content;
    /**
     * Container that showInfo empties and refills with one inflated row per answer on every
     * redraw.
     */
    @ViewInject(id = R.id.info_layout)
    private ViewGroup info_layout;
    /**
     * Empty-state block, shown when the answer list is null or empty and hidden as soon as answers
     * exist.
     */
    @ViewInject(id = R.id.info_empty)
    private ViewGroup info_empty;
    @ViewInject(id = R.id.info_title)
    private TextView info_title;

    /**
     * A new ShareUtils is created on every share tap and configured from the currently loaded
     * entity.
     */
    private ShareUtils shareUtils;
    /**
     * Null until the first successful load, then replaced on every reload by parseResult. The
     * share, avatar and submit handlers check it for null before reading it.
     */
    private Crowdsource entity;
    @ViewInject(id = R.id.btn_wallet)
    private ImageView btn_wallet;
    @ViewInject(id = R.id.btn_submit_info)
    private ImageView btn_submit_info;
    @ViewInject(id = R.id.btn_report)
    private ImageView btn_report;

    /**
     * Id of the reward being shown. It comes from the intent extra "id", from obj_id after a
     * successful order-status check, or from the projectId returned in onStart. requestData sends
     * nothing while it is empty.
     */
    private String reward_id;

    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.btn_ok)
    private TextView btn_ok;
    /**
     * JSON text built in parseResult (type, id, desc, optional imgUrl) and handed to ShareUtils
     * when the share button is tapped.
     */
    private String shareData;
    /**
     * Answer list taken from the entity. Its Info objects also hold the per-row selection flags,
     * and showInfo, showClickListener, toNext, checkMember and prise all index into it by
     * position.
     */
    private List<Crowdsource.Info> info;
    @ViewInject(id = R.id.reward_layout)
    ViewGroup reward_layout;
    @ViewInject(id = R.id.reward_money)
    TextView reward_money;
    @ViewInject(id = R.id.sv)
    ObservableScrollView sv;
    private DisplayImageOptions dio;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @ViewInject(id = R.id.btn_collect)
    ImageView btn_collect;
    /**
     * Number of currently selected answers. showClickListener recounts it from the flags on every
     * tap instead of keeping a running total.
     */
    private int count;
    private XGViewHelper xgViewHelper;
    private String payId;
    /**
     * Set after a submit (code 1) or distribution (code 2) screen returns RESULT_OK, so that
     * onBackPressed reports RESULT_OK to the caller.
     */
    private boolean needRefresh;
    @ViewInject(id = R.id.group_name)
    TextView group_name;
    /**
     * Favorite state as text, taken from is_favorite and flipped to "1" or "0" by the collect
     * requests. It stays null before the first load, which makes the collect button do nothing
     * until then.
     */
    String hasStrore;
    @ViewInject(id = R.id.info_empty_text)
    private TextView info_empty_text;
    @ViewInject(id = R.id.order_layout)
    ViewGroup order_layout;
    @ViewInject(id = R.id.item_empty)
    private TextView item_empty;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_crowd_resource);
    }

    /**
     * Runs on every start, not only the first. Whenever XGViewHelper.onStart returns an object,
     * its projectId replaces reward_id and the detail is reloaded without a dialog. A null return
     * leaves the current data untouched.
     */
    @Override
    public void onStart() {
        super.onStart();
        JSONObject jo = xgViewHelper.onStart();
        if (jo != null) {
            reward_id = jo.optString("projectId");
            requestData(false);
        }
    }

    @Override
    protected void initData() {
        // The top-bar actions stay hidden until a load succeeds, because requestData's success
        // callback is what makes them visible. This keeps share, report and collect from acting on
        // an entity that is not loaded yet.
        btn_collect.setVisibility(View.GONE);
        btn_share.setVisibility(View.GONE);
        btn_report.setVisibility(View.GONE);
        // Pulling the refresh layout calls this activity's onRefresh, which reloads the detail.
        ViewHelper.setRefreshData(refresh_layout, this);
        xgViewHelper = new XGViewHelper(this);
        setRequestInit();
        // Pixel radius for the rounded avatar displayer, read from a dimension resource.
        int r = getResources().getDimensionPixelSize(R.dimen.meeting_name_h);

        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator).showImageForEmptyUri(R.drawable.group_member_index_img_avator).showImageOnLoading(R.drawable.group_member_index_img_avator).build();
        reward_id = getIntent().getStringExtra("id");
        payId = getIntent().getStringExtra("payId");
        // A non-empty payId means the reward id must first be resolved from the order status, and
        // requestData then runs only from that callback. Otherwise the intent id is loaded
        // directly, without a progress dialog.
        if (StringUtil.isNotEmpty(payId)) {
            getRewardId(payId);
        } else {
            requestData(false);
        }

    }


    /**
     * Posts the payment id to the order-status endpoint. Only a trade_status of "1" continues:
     * obj_id from the data becomes reward_id, and the detail loads with flag true so that a
     * progress dialog is shown. A missing data object or any other status closes the screen.
     * Business failures and connection errors go only to the base handler, so the screen stays in
     * its initial state.
     */
    private void getRewardId(String pay_id) {
        AjaxParams ap = new AjaxParams();
        Map<String, String> params = new HashMap<>();
        params.put("pay_id", pay_id);
        // The parameter map is wrapped by RequestParamsUtil into a single "params" entry. Every
        // request in this class that uses AjaxParams follows the same pattern.
        ap.put("params", RequestParamsUtil.getHttpParams(params));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jsonObject = resp.optJSONObject("data");
                if (jsonObject == null) {
                    finish();
                } else {
                    if (TextUtils.equals(jsonObject.optString("trade_status"), "1")) {
                        LogUtil.e(TAG, "支付成功");
                        reward_id = resp.optJSONObject("data").optString("obj_id");
                        requestData(true);
                    } else {
                        LogUtil.e(TAG, "支付成功失败");
                        finish();
                    }
                }
            }


            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GET_ORDER_STATUS, ap);
    }

    /**
     * Loads the reward detail for reward_id; with an empty id no request is sent. flag controls
     * only whether a progress dialog appears and is passed on to parseResult. Toasts are turned
     * off, so failures show through setRequestFailure, whose retry listener resets the screen and
     * reloads with flag false. Every outcome stops the swipe spinner, so a pull refresh never
     * stays spinning.
     */
    private void requestData(boolean flag) {
        if (!StringUtil.isEmpty(reward_id)) {
            AjaxParams ap = new AjaxParams();
            Map<String, String> params = new HashMap<>();
            params.put("reward_id", reward_id);
            ap.put("params", RequestParamsUtil.getHttpParams(params));
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessFail(JSONObject resp, Bundle extras) {
                    ViewHelper.setRefreshing(refresh_layout, false);
                    setRequestFailure(new BaseAct.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requestData(false);
                        }
                    });
                    super.onBusinessFail(resp, extras);
                }

                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    // A successful response reveals the top-bar buttons that initData hid.
                    btn_collect.setVisibility(View.VISIBLE);
                    btn_share.setVisibility(View.VISIBLE);
                    btn_report.setVisibility(View.VISIBLE);
                    ViewHelper.setRefreshing(refresh_layout, false);
                    setRequestSuccess();
                    JSONObject jsonObject = resp.optJSONObject("data");
                    // A success without a data object keeps whatever content was already on
                    // screen.
                    if (jsonObject != null) {
                        parseResult(jsonObject, flag);
                    }
                }

                @Override
                public void onConnectError(Bundle extras) {
                    ViewHelper.setRefreshing(refresh_layout, false);
                    setRequestFailure(new BaseAct.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            requestData(false);
                        }
                    });
                    super.onConnectError(extras);
                }
            }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(flag).sendRequest(Constant.CROWDSOURCE_DETAIL_V101, ap);
        }
    }

    /**
     * Asks for confirmation before reporting. Only onConfirm posts reward_id to the tip-off
     * endpoint, and a toast appears on business success. Cancelling sends nothing.
     */
    private void reportData() {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                AjaxParams ap = new AjaxParams();
                Map<String, String> params = new HashMap<>();
                params.put("reward_id", reward_id);
                ap.put("params", RequestParamsUtil.getHttpParams(params));
                new CommonHttp(AnswerDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        ToastUtil.show(AnswerDetailAct.this, R.string.makerstar_circle_report_success);
                    }
                }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.TIP_OFFS, ap);
            }


            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        dialog.setContentText(getResources().getString(R.string.makerstar_circle_sure));
    }

    /**
     * Rebuilds the whole header from one response. Gson maps the data object to a Crowdsource, and
     * then the method sets the share payload, avatar and name, favorite icon, group link, price,
     * content, time, answer count, empty-state text and status-dependent views, and finally draws
     * the answer rows.
     */
    protected void parseResult(JSONObject jsonObject, boolean flag) {
        entity = new Gson().fromJson(jsonObject.toString(), Crowdsource.class);
        JSONObject jo = new JSONObject();
        // The share payload gets type "13", the reward id, and a desc made of a localized label,
        // the reward money and the unit in parentheses, followed by the content.
        JSONUtil.putJsonString(jo, "type", "13");
        JSONUtil.putJsonString(jo, "id", entity.getReward_id());
        JSONUtil.putJsonString(jo, "desc", "(" + getResources().getString(R.string.makerstar_answer_reward_detail) + entity.getReward_money() + getResources().getString(R.string.unit) + ")" + entity.getContent()
        );
        // imgUrl is added only when the real photo is non-empty. When is_cryptonym is "1", the
        // anonymous photo is put in its place.
        if (StringUtil.isNotEmpty(entity.getPhoto())) {
            // Appending "" turns the field into text, so the comparison with "1" works whatever
            // numeric or string type the getter returns. The same idiom is used for every flag in
            // this class.
            if (TextUtils.equals(entity.getIs_cryptonym() + "", "1")) {
                JSONUtil.putJsonString(jo, "imgUrl", entity.getCryptonym_photo());
            } else {
                JSONUtil.putJsonString(jo, "imgUrl", entity.getPhoto());
            }
        }
        shareData = jo.toString();
        // When is_cryptonym is "1", the anonymous photo and nickname are shown instead of the
        // publisher's real ones.
        if (TextUtils.equals(entity.getIs_cryptonym() + "", "1")) {
            // The response can arrive after the activity has been destroyed. Glide.with would
            // reject a destroyed activity, so the image load is skipped in that case.
            if (!isDestroyed()) {
                Glide.with(this)
                        .load(Config.IMG_URL_PRE + entity.getCryptonym_photo())
                        .bitmapTransform(new CropCircleTransformation(this))
                        .error(R.drawable.group_member_index_img_avator)
                        .placeholder(R.drawable.group_member_index_img_avator)
                        .crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(item_photo);
            }
            item_name.setText(entity.getCryptonym_nick_name());
        } else {
            if (!isDestroyed()) {
                Glide.with(this)
                        .load(Config.IMG_URL_PRE + entity.getPhoto())
                        .bitmapTransform(new CropCircleTransformation(this))
                        .error(R.drawable.group_member_index_img_avator)
                        .placeholder(R.drawable.group_member_index_img_avator)
                        .crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(item_photo);
            }

            item_name.setText(entity.getNick_name());
        }
        // Only "1" shows the filled icon. The collect click treats "0" as not favorited and any
        // other non-empty value as favorited.
        hasStrore = entity.getIs_favorite() + "";
        if (TextUtils.equals(hasStrore, "1")) {
            btn_collect.setImageResource(R.drawable.activity_details_03fav_sel);
        } else {
            btn_collect.setImageResource(R.drawable.topbar_ico_collect);
        }
        group_name.setText(entity.getGroup_name());
        // The group id is stored as the tag, and the group_name click casts it to String to open
        // GroupDetailAct.
        group_name.setTag(entity.getGroup_id());
        item_price.setText(entity.getReward_money());
        // A non-empty reward_money must parse as a float, for example "12.5" becomes 12.5 before
        // formatting into the reply label. Float.valueOf throws NumberFormatException on other
        // text.
        if (StringUtil.isNotEmpty(entity.getReward_money())) {
            String s = getResources().getString(R.string.makerstar_answer_reward_reply);
            String str = String.format(s, Float.valueOf(entity.getReward_money()));

            reward_money.setText(str);
        }
        item_content.setText(entity.getContent());
        // A long press tints the content and opens a copy/cancel dialog. Copy, cancel and the
        // dismiss listener each restore the transparent background, so tapping outside the dialog
        // also clears the tint. Returning true consumes the press so that no click follows.
        item_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                item_content.setBackgroundColor(getResources().getColor(R.color.main_line));
                final Dialog dialog = new AlertDialog.Builder(AnswerDetailAct.this).create();
                dialog.show();
                dialog.setContentView(R.layout.alert_dialog);
                dialog.setCanceledOnTouchOutside(true);
                TextView tv = (TextView) dialog.findViewById(R.id.copy);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the full content string from the entity to the clipboard, using
                        // the older android.text ClipboardManager.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(entity.getContent());
                        item_content.setBackgroundColor(getResources().getColor(R.color.transparent));
                        dialog.dismiss();
                    }
                });
                TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        item_content.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        item_content.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                });
                return true;
            }
        });
        // The current time in milliseconds is passed together with the creation time, so the
        // displayed time depends on when the page was loaded.
        item_time.setText(TimeUtils.formatTime3(this, new Date().getTime(), entity.getCreate_time()));
        info = entity.getInfo_member_list();
        // The answer count is shown only when it is non-empty and not "0". For example, "0" hides
        // the number and its unit and shows the item_empty text instead.
        if (StringUtil.isNotEmpty(entity.getInfo_count()) && !TextUtils.equals(entity.getInfo_count(), "0")) {
            item_info.setText(entity.getInfo_count());
            item_info.setVisibility(View.VISIBLE);
            item_unit1.setVisibility(View.VISIBLE);
            item_empty.setVisibility(View.GONE);
        } else {
            item_info.setVisibility(View.GONE);
            item_unit1.setVisibility(View.GONE);
            item_empty.setVisibility(View.VISIBLE);
        }
        // The empty-state wording depends on whether the logged-in user is the publisher, which is
        // decided by comparing the user id with pub_member_id.
        if (TextUtils.equals(entity.getPub_member_id(), App.getInstance().user.getId())) {
            info_empty_text.setText(getResources().getString(R.string.makerstar_answer_share_frend)
            );
        } else {
            info_empty_text.setText(getResources().getString(
                    R.string.makerstar_answer_one_share));
        }
        // The visibility changes are keyed on status. In 0, the wallet is hidden and the reward
        // entry is shown only to users who are not the publisher. In 1, the submit button and the
        // reward entry are hidden. Any other status leaves these views as they were.
        switch (entity.getStatus()) {
            case 0:
                item_price.setVisibility(View.VISIBLE);
                item_unit.setVisibility(View.VISIBLE);
                btn_wallet.setVisibility(View.GONE);
                if (TextUtils.equals(entity.getPub_member_id(), App.getInstance().user.getId())) {
                    reward_layout.setVisibility(View.GONE);

                } else {
                    reward_layout.setVisibility(View.VISIBLE);

                }
                break;
            case 1:
                item_price.setVisibility(View.VISIBLE);
                item_unit.setVisibility(View.VISIBLE);
                btn_submit_info.setVisibility(View.GONE);
                reward_layout.setVisibility(View.GONE);

                break;

            default:
                break;
        }

        // With no answers, the empty block is shown, except to a user who is not the publisher
        // when the status is 1, in which case it is hidden too. The order layout is hidden in both
        // branches.
        if (info == null || info.isEmpty()) {
            info_layout.setVisibility(View.GONE);
            info_title.setVisibility(View.GONE);
            info_empty.setVisibility(View.VISIBLE);
            if (!TextUtils.equals(entity.getPub_member_id(), App.getInstance().user.getId())) {
                if (entity.getStatus() == 1) {
                    info_empty.setVisibility(View.GONE);

                }
            }
            order_layout.setVisibility(View.GONE);

        } else {
            info_layout.setVisibility(View.VISIBLE);
            info_empty.setVisibility(View.GONE);
            order_layout.setVisibility(View.GONE);

            // Passing false draws the rows in normal mode, which also clears any selection flags
            // left from an earlier selection.
            showInfo(info, false);
        }

    }

    /**
     * Rebuilds every answer row from scratch, looping over the info field. With flag_choose true
     * (the publisher's selection mode), rows get showClickListener and the selection flags are
     * kept. With false, each is_select is cleared and row clicks are removed. Because it runs
     * again on every selection tap, the rows hold no state of their own, and everything is read
     * back from the Info objects.
     */
    private void showInfo(final List<Info> listInfo, boolean flag_choose) {
        info_layout.removeAllViews();
        for (int i = 0; i < info.size(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.item_resource_detail, info_layout, false);
            // The loop index is copied to a final local so that the like listener can pass the row
            // position to prise.
            final int j = i;
            View question_layout = view.findViewById(R.id.question_layout);
            final TextView is_already_reward = (TextView) view
                    .findViewById(R.id.is_already_reward);
            ImageView info_icon = (ImageView) view.findViewById(R.id.info_icon);
            TextView count = (TextView) view.findViewById(R.id.count);
            TextView question_name = (TextView) view.findViewById(R.id.question_name);
            TextView question_name1 = (TextView) view.findViewById(R.id.question_name1);
            question_name.setText(getResources().getString(R.string.makerstar_answer_question_prise));
            question_name1.setText(getResources().getString(R.string.makerstar_answer_question_prise1));
            // question_layout appears when the publisher has liked this answer, and prise toggles
            // it when the publisher likes or unlikes.
            if (TextUtils.equals(info.get(i).getLandlord_is_like() + "", "1")) {
                question_layout.setVisibility(View.VISIBLE);
            } else {
                question_layout.setVisibility(View.GONE);
            }
            // Only answers flagged as best show their reward money, formatted into the get-money
            // label.
            if (TextUtils.equals(info.get(i).getIs_best_info() + "", "1")) {
                count.setVisibility(View.VISIBLE);
                String s = getResources().getString(R.string.makerstar_answer_get_money);
                String str = String.format(s, info.get(i).getReward_money() + "");
                count.setText(str);
            } else {
                count.setVisibility(View.GONE);
            }
            TextView info_name = (TextView) view.findViewById(R.id.info_name);
            TextView info_time = (TextView) view.findViewById(R.id.info_time);
            TextView info_answer = (TextView) view.findViewById(R.id.info_answer);
            // Rewarded answers get an icon beside their text, and the drawable is cleared for the
            // rest. Both branches hide is_already_reward.
            if (TextUtils.equals(info.get(i).getIs_already_reward() + "", "1")) {

                is_already_reward.setVisibility(View.GONE);
                info_answer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.answer_ico_rewarded, 0, 0, 0);

            } else {
                info_answer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                is_already_reward.setVisibility(View.GONE);

            }
            View info_line = view.findViewById(R.id.info_line);
            View seek_layout = view.findViewById(R.id.seek_layout);
            TextView seek_rewards = (TextView) view.findViewById(R.id.seek_rewards);
            TextView item_like_count = (TextView) view.findViewById(R.id.item_like_count);
            TextView item_reply_count = (TextView) view.findViewById(R.id.item_reply_count);
            ViewGroup bg = (ViewGroup) view.findViewById(R.id.bg);
            item_like_count.setText(info.get(i).getLike_count() + "");
            item_reply_count.setText(info.get(i).getReply_count() + "");
            // The Info is attached as the tag so that the single shared click listener knows which
            // answer was tapped.
            bg.setTag(info.get(i));
            bg.setOnClickListener(click);
            // The like listener reads the Info from this tag. It sends type 1 when is_like is 0
            // and type 0 otherwise, blocks answers whose is_need_cost is not "0" with a toast, and
            // sends logged-out users to login.
            item_like_count.setTag(info.get(i));
            // An is_like value other than 0 or 1 leaves the layout's default icon in place.
            if (info.get(i).getIs_like() == 1) {
                item_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_member_dynamic_ico_zan02, 0, 0, 0);

            } else if (info.get(i).getIs_like() == 0) {
                item_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_member_dynamic_ico_zan01, 0, 0, 0);
            }
            item_like_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginAction.isLogin(AnswerDetailAct.this)) {
                        Info obj = (Info) v.getTag();

                        if (TextUtils.equals(obj.getIs_need_cost() + "", "0")) {
                            prise(j, obj.getAnswer_id(),
                                    obj.getIs_like() == 0 ? 1 : 0,
                                    item_like_count, question_layout);

                        } else {
                            ToastUtil.show(AnswerDetailAct.this, R.string.makerstar_answer_a_reward);
                        }

                    } else {
                        startActivity(LoginAct.class);
                    }
                }
            });
            // Free answers (is_need_cost "0") show their text. Others hide it and show a pay
            // prompt with the award amount, whose click goes to rewardClickListener through the
            // Info stored as its tag.
            if (TextUtils.equals(info.get(i).getIs_need_cost() + "", "0")) {
                seek_layout.setVisibility(View.GONE);
                info_answer.setVisibility(View.VISIBLE);
            } else {
                seek_layout.setVisibility(View.VISIBLE);
                info_answer.setVisibility(View.GONE);

                String s = getResources().getString(R.string.makerstar_answer_get_answer);
                String str = String.format(s, info.get(i).getAward_amount() + "");
                seek_rewards.setText(str);
                seek_layout.setTag(info.get(i));
                seek_layout.setOnClickListener(rewardClickListener);
            }
            // The anonymous or real avatar and name are chosen per answer with the same
            // is_cryptonym rule as the header.
            if (TextUtils.equals(info.get(i).getIs_cryptonym() + "", "1")) {
                if (!isDestroyed()) {
                    Glide.with(this)
                            .load(Config.IMG_URL_PRE + "" + info.get(i).getCryptonym_photo())
                            .bitmapTransform(new CropCircleTransformation(this))
                            .error(R.drawable.group_member_index_img_avator)
                            .placeholder(R.drawable.group_member_index_img_avator)
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(info_icon);
                }
                info_name.setText(info.get(i).getCryptonym_nick_name());
            } else {
                if (!isDestroyed()) {
                    Glide.with(this)
                            .load(Config.IMG_URL_PRE + info.get(i).getPhoto())
                            .bitmapTransform(new CropCircleTransformation(this))
                            .error(R.drawable.group_member_index_img_avator)
                            .placeholder(R.drawable.group_member_index_img_avator)
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(info_icon);
                }
                info_name.setText(info.get(i).getNick_name());

            }
            // The Info is stored under the key R.id.info_icon rather than as the plain tag.
            // Tapping the avatar opens the member center only when is_cryptonym is "0", so
            // anonymous avatars ignore taps.
            info_icon.setTag(R.id.info_icon, info.get(i));
            info_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Info entity = (Info) v.getTag(R.id.info_icon);
                    if (TextUtils.equals(entity.getIs_cryptonym() + "", "0")) {
                        Intent in = new Intent(AnswerDetailAct.this, MemberCenterActV2.class);
                        in.putExtra("id", entity.getMember_id());
                        startActivity(in);
                    }
                }
            });
            info_time.setText(TimeUtils.formatTime3(this, new Date().getTime(), info.get(i).getCreate_time()));
            info_answer.setText(info.get(i).getAnswer());
            // The divider is hidden after the last row only. For example, with three answers, rows
            // 0 and 1 show it and row 2 does not.
            info_line.setVisibility(i == info.size() - 1 ? View.GONE : View.VISIBLE);
            info_layout.addView(view);
            // The row index is stored as an Integer, and showClickListener unboxes it with an int
            // cast.
            view.setTag(i);
            if (flag_choose) {
                // bg fills the row: unclickable, it lets the tap through to the row to select.
                bg.setClickable(false);
                view.setOnClickListener(showClickListener);
            } else {
                // Leaving selection mode clears every flag, so cancelling throws away any
                // selections made.
                info.get(i).setIs_select(false);
                view.setOnClickListener(null);
            }
        }
    }


    /**
     * Opens the reply screen for a free answer, passing its answer id and the reward id with
     * request code 20. Paid answers only show a toast. Code 20 has no branch in onActivityResult,
     * so a new reply refreshes the page through the AnswerReply event instead.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Info bean = (Info) v.getTag();

            if (TextUtils.equals(bean.getIs_need_cost() + "", "0")) {
                String answer_id = bean.getAnswer_id();
                Intent in = new Intent(AnswerDetailAct.this, AnswerReplyAct.class);
                in.putExtra("id", answer_id);
                in.putExtra("reward_id", reward_id);
                startActivityForResult(in, 20);
            } else {
                ToastUtil.show(AnswerDetailAct.this, R.string.makerstar_answer_a_reward_reply);
            }

        }
    };
    /**
     * Opens the payment screen for a paid answer, with the answer id, the award amount as text,
     * type "award" and the answerer's member id. A logged-out user goes to login with code 3, and
     * returning from it always triggers a reload.
     */
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginAction.isLogin(AnswerDetailAct.this)) {
                Info bean = (Info) v.getTag();
                Intent in = new Intent(AnswerDetailAct.this,
                        AnswerPayAct.class);
                in.putExtra("answer_id", bean.getAnswer_id());
                in.putExtra("total_amount", bean.getAward_amount() + "");
                in.putExtra("type", "award");
                in.putExtra("member_id", bean.getMember_id());
                startActivity(in);
            } else {
                startActivityForResult(new Intent(AnswerDetailAct.this,
                        LoginAct.class), 3);
            }
        }
    };
    /**
     * Toggles selection of the tapped row, up to a limit of five. The count is first recomputed
     * from all flags. With five already selected, tapping a selected row turns it off, while
     * tapping an unselected row shows the limit toast and leaves it off. With four or fewer
     * selected, any tap flips the row. The list is then redrawn in selection mode.
     */
    private View.OnClickListener showClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            count = 0;
            int index = (int) v.getTag();
            for (int i = 0; i < info.size(); i++) {
                if (info.get(i).getIs_select()) {
                    count++;
                }
            }
            if (count >= 5) {
                if (!info.get(index).getIs_select()) {
                    ToastUtil.show(AnswerDetailAct.this, "最多可以选择5个最佳情报！");
                }
                info.get(index).setIs_select(false);
            } else {
                info.get(index).setIs_select(!info.get(index).getIs_select());
            }
            showInfo(info, true);
        }
    };
    /**
     * Opens the member center for the member id stored as the view's String tag. The tap is
     * ignored when the id is empty or arrives as a fast repeat, and logged-out users are sent to
     * login.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                if (LoginAction.isLogin(AnswerDetailAct.this)) {
                    String member_id = (String) v.getTag();
                    if (!StringUtil.isEmpty(member_id)) {
                        Intent intent = new Intent(AnswerDetailAct.this, MemberCenterActV2.class);
                        intent.putExtra("id", member_id);
                        startActivity(intent);
                    }
                } else {
                    startActivity(LoginAct.class);
                }
            }
        }
    };

    /**
     * Every button routes to onClick. The scroll listener only records the latest vertical offset
     * in location.
     */
    @Override
    protected void initEvent() {
        btn_submit_info.setOnClickListener(this);
        item_photo.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_report.setOnClickListener(this);
        btn_wallet.setOnClickListener(this);
        reward_layout.setOnClickListener(this);
        order_layout.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        group_name.setOnClickListener(this);
        sv.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                location = y;
            }
        });
    }

    /**
     * Last vertical scroll offset reported by sv.
     */
    int location = 0;

    void showChooseDialog(){
        List<NameType> mList = new ArrayList<>();
        ChooseItemDialog<NameType> dialog = new ChooseItemDialog<NameType>(this, new ChooseItemDialog.ChooseItemListener<NameType>() {
            @Override
            public void itemSelect(NameType nameType) {

            }
        }, mList);
        dialog.show();
    }
    /**
     * Dispatches on view id. Most cases drop rapid repeat taps with AppUtil.isFastClick and check
     * login before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirms the selection made in selection mode and sends it through toNext.
            case R.id.btn_ok:
                if (!AppUtil.isFastClick()) {
                    toNext();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // Leaves selection mode. The rows are redrawn with their flags cleared, and the normal
            // top bar replaces the confirm and cancel buttons.
            case R.id.btn_cancel:
                if (!AppUtil.isFastClick()) {
                    showInfo(info, false);// 关闭选择
                    iv_back.setVisibility(View.VISIBLE);
                    tv_top_title.setVisibility(View.VISIBLE);
                    btn_share.setVisibility(View.VISIBLE);
                    btn_report.setVisibility(View.VISIBLE);
                    btn_ok.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_share:
                if (!AppUtil.isFastClick()) {
                    // The share text is built from a template with the reward money and content
                    // and is used as both title and text. The URL is Config.REQ_URL_REQ plus
                    // share_url, and the image follows the same anonymous-photo rule as
                    // parseResult.
                    if (LoginAction.isLogin(this)) {
                        if (entity != null) {
                            shareUtils = new ShareUtils(this, null);


                            String template = getResources().getString(R.string.makerstar_answer_share);
                            String text = String.format(template, entity.getReward_money() + "", entity.getContent());
                            shareUtils.setShareTitle(text);
                            shareUtils.setShareText(text);
                            shareUtils.setShareUrl(Config.REQ_URL_REQ + entity.getShare_url());
                            shareUtils.setShareData(shareData);
                            if (StringUtil.isNotEmpty(entity.getPhoto())) {
                                if (TextUtils.equals(entity.getIs_cryptonym() + "", "1")) {
                                    shareUtils.setShareImage(Config.IMG_URL_PRE + entity.getCryptonym_photo());

                                } else {
                                    shareUtils.setShareImage(Config.IMG_URL_PRE + entity.getPhoto());

                                }
                            }
                            shareUtils.showDialog(true);
                        }
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.btn_collect:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        // A null or empty hasStrore (before the first load) is ignored. "0" adds a
                        // favorite, and any other value removes it. Login here uses code 100,
                        // which onActivityResult does not handle.
                        if (!TextUtils.isEmpty(hasStrore)) {
                            if (TextUtils.equals("0", hasStrore)) {
                                requestCollect();
                            } else {
                                cancelCollect();
                            }
                        }
                    } else {
                        Intent in = new Intent(this, LoginAct.class);
                        startActivityForResult(in, 100);
                    }
                }
                break;
            case R.id.btn_report:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        reportData();
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.item_photo:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        // The publisher's profile opens only for non-anonymous posts (is_cryptonym
                        // "0").
                        if (entity != null && !StringUtil.isEmpty(entity.getPub_member_id())) {
                            if(TextUtils.equals(entity.getIs_cryptonym() + "", "0")){
                                Intent intent = new Intent(AnswerDetailAct.this, MemberCenterActV2.class);
                                intent.putExtra("id", entity.getPub_member_id());
                                startActivity(intent);
                            }
                        }
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.group_name:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        Intent in = new Intent(this, GroupDetailAct.class);
                        in.putExtra("id", (String) v.getTag());
                        startActivity(in);
                    } else {
                        Intent in = new Intent(this, LoginAct.class);
                        startActivityForResult(in, 100);
                    }
                }
                break;
            case R.id.btn_wallet:
                // Opens the allocation screen for this reward. No result is requested, so
                // returning from it does not reload the page.
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        Intent intent = new Intent(AnswerDetailAct.this,
                                RewardAllotAct.class);
                        intent.putExtra("reward_id", reward_id);
                        startActivity(intent);

                    } else {
                        startActivity(LoginAct.class);

                    }
                }
                break;
            // With status 0, the publisher enters selection mode when there is at least one
            // answer, and the top bar is swapped for confirm and cancel. Any other user opens the
            // submit screen (code 1) when there are no answers or when checkMember finds none of
            // their own. checkMember runs only for a non-empty list and shows its own toast.
            case R.id.btn_submit_info:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        if (entity != null && entity.getStatus() == 0) {
                            if (TextUtils.equals(entity.getPub_member_id(), App.getInstance().user.getId())) {
                                if (info != null && info.size() != 0) {
                                    showInfo(info, true);
                                    iv_back.setVisibility(View.GONE);
                                    tv_top_title.setVisibility(View.GONE);
                                    btn_share.setVisibility(View.GONE);
                                    btn_report.setVisibility(View.GONE);
                                    btn_ok.setVisibility(View.VISIBLE);
                                    btn_cancel.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (info == null || info.isEmpty() || !checkMember()) {

                                    Intent intent = new Intent(AnswerDetailAct.this, AnswerSubmitAct.class);
                                    intent.putExtra("reward_id", entity.getReward_id());
                                    startActivityForResult(intent, 1);
                                }
                            }
                        }
                    } else {
                        startActivityForResult(new Intent(AnswerDetailAct.this,
                                LoginAct.class), 3);

                    }
                }
                break;
            // Uses the same submit path as btn_submit_info, but without the status and publisher
            // checks.
            case R.id.reward_layout://我要悬赏回答
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        if (info == null || info.isEmpty() || !checkMember()) {

                            Intent intent = new Intent(AnswerDetailAct.this, AnswerSubmitAct.class);
                            intent.putExtra("reward_id", entity.getReward_id());
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        startActivityForResult(new Intent(AnswerDetailAct.this,
                                LoginAct.class), 3);

                    }
                }
                break;
            case R.id.order_layout:
                showChooseDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Joins the member ids of the selected rows with commas and strips the trailing comma. For
     * example, selected ids a and c give "a,c". With nothing selected, the buffer is empty and a
     * toast asks for at least one choice.
     */
    private void toNext() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).getIs_select()) {
                sb.append(info.get(i).getMember_id());
                sb.append(",");
            }
        }
        sb.toString();
        if (StringUtil.isNotEmpty(sb) && sb.toString().endsWith(",")) {
            String result = sb.substring(0, sb.length() - 1);
            distributeReward(result);
        } else {
            ToastUtil.show(this, "请至少选择一个最佳情报");
        }
    }

    /**
     * Posts the comma-joined member ids with reward_id. On success, the normal top bar comes back,
     * a toast confirms, and the allocation screen opens with code 2, whose RESULT_OK reloads the
     * detail and sets needRefresh.
     */
    private void distributeReward(String result) {
        AjaxParams ap = new AjaxParams();
        Map<String, String> params = new HashMap<>();
        params.put("member_ids", result);
        params.put("reward_id", reward_id);
        ap.put("params", RequestParamsUtil.getHttpParams(params));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                iv_back.setVisibility(View.VISIBLE);
                tv_top_title.setVisibility(View.VISIBLE);
                btn_share.setVisibility(View.VISIBLE);
                btn_report.setVisibility(View.VISIBLE);
                btn_ok.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                ToastUtil.show(AnswerDetailAct.this, "发放成功");
                Intent intent = new Intent(AnswerDetailAct.this,
                        RewardAllotAct.class);
                intent.putExtra("reward_id", reward_id);
                startActivityForResult(intent, 2);

            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.DISTRIBUTE_REWARD, ap);


    }

    /**
     * Returns true as soon as any answer's member id equals the logged-in user's id, and shows a
     * toast in that case. Returns false otherwise, including when the list is empty. Callers open
     * the submit screen only when it returns false.
     */
    private boolean checkMember() {
        boolean isMine = false;
        for (int i = 0; i < info.size(); i++) {
            if (TextUtils.equals(info.get(i).getMember_id(),
                    App.getInstance().user.getId())) {
                isMine = true;
                ToastUtil.show(AnswerDetailAct.this, R.string.makerstar_answer_submit_answer);
                break;
            }
        }
        return isMine;
    }


    /**
     * Posts the answer id and type (1 to like, 0 to unlike, as chosen by the caller). On success,
     * the local model and the row's views are updated without a reload. The like count moves by
     * one, for example 3 becomes 4 with the filled icon for type 1. When the user is the
     * publisher, the landlord like state and count are toggled as well.
     */
    private void prise(final int position, String obj_id, final int type, final TextView view, final View queation_layout) {
        AjaxParams ap = new AjaxParams();
        Map<String, String> params = new HashMap<>();
        params.put("obj_id", obj_id);
        params.put("type", type + "");
        ap.put("params", RequestParamsUtil.getHttpParams(params));
        new CommonHttp(AnswerDetailAct.this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Info entity = info.get(position);
                String name = entity.getNick_name();
                int count = entity.getLike_count();
                // The publisher's like count is read before any change, so both branches adjust it
                // by one from this value.
                int landlord_like_count = AnswerDetailAct.this.entity.getLandlord_like_count();
                if (TextUtils.equals(entity.getIs_cryptonym() + "", "1")) {
                    name = entity.getCryptonym_nick_name();
                }
                if (TextUtils.equals(App.getInstance().user.getId(), AnswerDetailAct.this.entity.getPub_member_id())) {
                    if (TextUtils.equals(type + "", "1")) {
                        // The information dialog, with only a confirm button, appears only when
                        // the publisher likes an answer while their like count is still "0".
                        if (AnswerDetailAct.this.entity != null && TextUtils.equals(AnswerDetailAct.this.entity.getLandlord_like_count() + "", "0")) {
                            ConfirmDialog dialog = new ConfirmDialog(AnswerDetailAct.this, new ConfirmDialog.OnConfirmEvent() {
                                @Override
                                public void onConfirm() {

                                }


                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                            dialog.setCancelVisible(View.GONE);
                            dialog.setContentText(getResources().getString(
                                    R.string.makerstar_answer_reward_allocation));
                        }
                        queation_layout.setVisibility(View.VISIBLE);
                        AnswerDetailAct.this.entity.setLandlord_like_count(landlord_like_count + 1);
                        info.get(position).setLandlord_is_like(1);
                    } else {
                        queation_layout.setVisibility(View.GONE);
                        info.get(position).setLandlord_is_like(0);
                        AnswerDetailAct.this.entity.setLandlord_like_count(landlord_like_count - 1);
                    }
                }
                if (TextUtils.equals(type + "", "1")) {
                    count++;
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_member_dynamic_ico_zan02, 0, 0, 0);
                    info.get(position).setIs_like(1);
                } else if (TextUtils.equals(type + "", "0")) {
                    count--;
                    info.get(position).setIs_like(0);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_member_dynamic_ico_zan01, 0, 0, 0);

                }
                info.get(position).setLike_count(count);
                view.setText(count + "");
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.REWARD_LIKE, ap);
    }

    /**
     * The back key's down event is handled here. It always sets RESULT_OK and finishes, without
     * going through onBackPressed's needRefresh check. Every other key event goes to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;

    }

    /**
     * Code 3 (login) reloads whatever the result. Codes 1 and 2 act only on RESULT_OK: they post a
     * Compaign event, reload the detail and set needRefresh. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            requestData(false);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    App.EVENTBUS.post(new EventNotify.Compaign());
                    requestData(false);
                    needRefresh = true;

                    break;
                case 2:
                    App.EVENTBUS.post(new EventNotify.Compaign());
                    requestData(false);
                    needRefresh = true;
                    break;
            }
        }
    }

    /**
     * Reached through the back arrow in the top bar. It reports RESULT_OK only when a child screen
     * changed data since the page opened.
     */
    @Override
    public void onBackPressed() {
        if (needRefresh) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }

    /**
     * A swipe pull reloads the detail without a progress dialog. requestData stops the spinner in
     * every outcome.
     */
    @Override
    public void onRefresh() {
        requestData(false);
    }

    /**
     * 悬赏里面的回复成功
     */
    public void onEvent(EventNotify.AnswerReply event) {
        // A reply event reloads the detail without a dialog, the same way a pull refresh does.
        requestData(false);
    }

    /**
     * Posts the token, type and reward id to the favorite-post endpoint. Only errorCode "0000"
     * changes state: hasStrore becomes "0", the icon returns to unfilled, and the global collect
     * count drops by one. Other codes leave everything as it was.
     */
    private void cancelCollect() {
        HttpParamsBuilder params = HttpParamsBuilder.begin().addToken();
        params.add("fType", "crowdsource_reward");
        params.add("fId", reward_id);
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("errorCode").equals("0000")) {
                    ToastUtil.show(AnswerDetailAct.this, getResources().getString(
                            R.string.cancle_collect));
                    hasStrore = "0";
                    btn_collect.setImageResource(R.drawable.topbar_ico_collect);
                    LoginAction.setCollectCount(-1);
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(
                Constant.FAVORITEPOST, params.end()
        );
    }


    /**
     * Mirrors cancelCollect against the favorite endpoint. On errorCode "0000", hasStrore becomes
     * "1", the filled icon is set, and the global collect count rises by one.
     */
    private void requestCollect() {
        HttpParamsBuilder params = HttpParamsBuilder.begin().addToken();
        params.add("fType", "crowdsource_reward");
        params.add("fId", reward_id);
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("errorCode").equals("0000")) {
                    hasStrore = "1";
                    ToastUtil.show(AnswerDetailAct.this, getResources().getString(
                            R.string.collect_success));
                    btn_collect
                            .setImageResource(R.drawable.activity_details_03fav_sel);
                    LoginAction.setCollectCount(1);
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(
                Constant.FAVORITE, params.end()
        );
    } // requestCollect

}
