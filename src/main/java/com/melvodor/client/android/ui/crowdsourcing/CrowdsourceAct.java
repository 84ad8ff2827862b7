/*
 * Shows the detail page of one crowdsourced demand and lets a logged-in user sign up for it or
 * cancel the sign-up. initData reads the demand id from the intent and calls requestData, which
 * posts it to the detail endpoint, parses the reply into demandDetail and hands off to refreshView
 * for all rendering. refreshView also sets the shared fields shareData and type; the share button
 * reads shareData and the join button's registered call sends type, so neither works as intended
 * before the first successful fetch. After a sign-up or cancel, registered stores the returned
 * detail and re-renders, which flips type for the next tap.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.melvodor.client.android.entity.DemandDetail;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v2.DemandListAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.XGViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sxd.utils.sharedpfrs.SharedPfrsUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 众包详情
 */
public class CrowdsourceAct extends BaseAct implements View.OnClickListener {
    // 头部
    @ViewInject(id = R.id.iv_demand_pic)
    private ImageView iv_demand_pic;
    // 类型
    @ViewInject(id = R.id.iv_demand_type)
    private ImageView iv_demand_type;
    // 时间需求
    @ViewInject(id = R.id.time)
    TextView time;
    // 详细需求
    @ViewInject(id = R.id.demand_detail_describe)
    TextView demand_detail_describe;
    // 是否为团队
    @ViewInject(id = R.id.is_team_layout)
    private ViewGroup is_team_layout;
    // 报名公司
    @ViewInject(id = R.id.company_layout)
    private ViewGroup company_layout;
    // 报名
    @ViewInject(id = R.id.btn_join)
    private Button btn_join;
    // 隐藏
    @ViewInject(id = R.id.btn_close)
    private ImageView btn_close;
    // 提示
    @ViewInject(id = R.id.hint_layout)
    private ViewGroup hint_layout;
    // 进度条
    @ViewInject(id = R.id.iv_status)
    private ImageView iv_status;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.transparent).showImageForEmptyUri(R.drawable.transparent).showImageOnLoading(R.drawable.transparent).build();
    // 分享对象
    private ShareUtils shareUtils;
    // 分享数据
    private String shareData;
    // 接收参数
    private String id;
    // 众包对象
    private DemandDetail demandDetail;
    // 报名或者取消
    private String type;
    /**
     * Created in initData and dereferenced in onStart, onStop and onBackPressed, so initData must
     * run before the first onStart.
     */
    private XGViewHelper xgViewHelper;
    //是否来源于主页
    private String isMain;

    /**
     * Builds the static chrome: layout, back button, title, loading state and a share icon. The
     * right text view is hidden here and only shown again once the detail request succeeds.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_crowdsource_detail);
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_crowd_demend_detail));
        setRequestInit();
        initRightTwo(R.drawable.ico_share, "", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The click does nothing until demandDetail has been filled by a successful
                // request, and rapid repeat taps are dropped.
                if (!AppUtil.isFastClick() && demandDetail != null) {
                    statisticsItem("1", "38", "0");
                    // A new ShareUtils is made on each share tap. The field keeps only the latest
                    // one, and it is the one onDestroy, onNewIntent and onActivityResult forward
                    // to.
                    shareUtils = new ShareUtils(CrowdsourceAct.this, null);
                    shareUtils.setShareTitle(getResources().getString(R.string.makerstar_crowd_recommend_project) + demandDetail.getTitle());
                    shareUtils.setShareText(demandDetail.getDescribe());
                    // Server paths from the detail are turned into absolute URLs by prefixing the
                    // configured base strings.
                    shareUtils.setShareUrl(Config.REQ_URL_REQ + demandDetail.getShareUrl());
                    // shareData is the JSON string built in refreshView from the same
                    // demandDetail.
                    shareUtils.setShareData(shareData);
                    shareUtils.setShareImage(Config.IMG_URL_PRE + demandDetail.getIcon());
                    shareUtils.showDialog(true);
                }
            }
        });
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);
    }

    /**
     * ShareUtils is cleaned up only if the share dialog was opened at least once, since the field
     * stays null until then.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareUtils != null) {
            shareUtils.onDestroy();
        }
    }

    /**
     * Reads the launch extras, sets the persisted hint visibility and starts the first fetch.
     */
    @Override
    protected void initData() {
        isMain = getIntent().getStringExtra("isMain");
        xgViewHelper = new XGViewHelper(this);
        time.setText(getResources().getString(R.string.time_limit) + "：");
        // The "hint" preference defaults to "close" and is set to "0" only by the close button. A
        // first launch reads "close", so the hint is visible; once the user taps close it reads
        // "0", so the hint stays hidden.
        if (SharedPfrsUtil.getString(CrowdsourceAct.this, "hint", "close").equals("0")) {
            hint_layout.setVisibility(View.GONE);
        } else {
            hint_layout.setVisibility(View.VISIBLE);
        }
        id = getIntent().getStringExtra("id");
        setRequestInit();
        // With a null or empty id, neither the statistics call nor the detail request is made, and
        // the page stays in its loading state.
        if (StringUtil.isNotEmpty(id)) {
            statistics("11", id);
            requestData();
        }
    }

    /**
     * When the helper returns a JSON payload, its "project_id" replaces the current id and the
     * detail is fetched again. Unlike initData, no emptiness check is made; optString yields an
     * empty string when the key is absent.
     */
    @Override
    public void onStart() {
        super.onStart();
        JSONObject jo = xgViewHelper.onStart();
        if (jo != null) {
            id = jo.optString("project_id");
            requestData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    /**
     * Opened from the main page (isMain "1"), back goes to the demand list and closes this screen.
     * Otherwise the helper decides, and the default back runs only when it returns true.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(isMain)&&isMain.equals("1")) {
            startActivity(DemandListAct.class);
            finish();
        } else {
            if (xgViewHelper.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * 获取数据
     */
    private void requestData() {
        // The request body is built by hand as {"project_id":"<id>"}; for id 42 it is
        // {"project_id":"42"}. HttpParamsBuilder turns it into the single "params" form field.
        String json = "{\"project_id\":\"" + id + "\"}";
        HttpParamsBuilder bulider = new HttpParamsBuilder(CrowdsourceAct.this);
        String s = bulider.getParams(json);
        AjaxParams params = new AjaxParams();
        params.put("params", s);
        // Toasts and the progress dialog are turned off for this request, so failures appear only
        // through the retry view set in the two failure callbacks.
        new CommonHttp(CrowdsourceAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                // The retry listener resets the loading state and repeats the request with
                // whatever id is current at retry time.
                setRequestFailure(new BaseAct.RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }

                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Log.e(TAG, "s====" + resp.optString("data"));
                // Reveals the view hidden in initView now that there is data.
                findViewById(R.id.tv_right_text).setVisibility(View.VISIBLE);
                setRequestSuccess();
                // The "data" string is parsed into a new DemandDetail, replacing any earlier one
                // before refreshView renders it.
                demandDetail = new Gson().fromJson(resp.optString("data"), DemandDetail.class);
                refreshView();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new BaseAct.RefreshListener() {

                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }

                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).
                showDialog(false).sendRequest(Constant.DETAIL_V101, params);
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // Renders every field of demandDetail and decides the join-button mode. It does nothing
        // while the detail is null.
        if (demandDetail != null) {
            // Packs type "1", the current id, the description and the icon path into a JSON
            // object. Its string form becomes shareData for the next share tap.
            JSONObject jo = new JSONObject();
            JSONUtil.putJsonString(jo, "type", "1");
            JSONUtil.putJsonString(jo, "id", id);
            JSONUtil.putJsonString(jo, "desc", demandDetail.getDescribe());
            JSONUtil.putJsonString(jo, "imgUrl", demandDetail.getIcon());
            shareData = jo.toString();

            iv_demand_pic.setVisibility(View.GONE);
            // Glide.with on a destroyed activity throws, and the network reply can arrive after
            // the screen closed, so the load is skipped in that case.
            if (!isDestroyed()) {
                Glide.with(CrowdsourceAct.this).load(Config.IMG_URL_PRE + demandDetail.getIcon()).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.transparent).placeholder(R.drawable.transparent).into(iv_demand_pic);
            }
            ((TextView) findViewById(R.id.demand_title)).setText(demandDetail.getDescribe());
            ((TextView) findViewById(R.id.tv_demand_item)).setText(demandDetail.getType());
            ((TextView) findViewById(R.id.tv_demand_time)).setText(demandDetail.getPub_time());
            ((TextView) findViewById(R.id.tv_demand_count)).setText(demandDetail.getEnrollment_num());
            ((TextView) findViewById(R.id.demand_name)).setText(demandDetail.getDescribe());
            demand_detail_describe.setText(demandDetail.getDetail_describe());
            // Makes the long description selectable; the long-press listener below adds an
            // explicit copy dialog on top of that.
            demand_detail_describe.setTextIsSelectable(true);


            // A long press highlights the description and opens a small copy/cancel dialog. Copy
            // puts the whole detail text on the clipboard.
            demand_detail_describe.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    demand_detail_describe.setBackgroundColor(getResources().getColor(R.color.main_line));
                    final Dialog dialog = new AlertDialog.Builder(CrowdsourceAct.this).create();
                    dialog.show();
                    // The custom layout is set after show() so it replaces the AlertDialog's own
                    // content, which is installed when the dialog is shown.
                    dialog.setContentView(R.layout.alert_dialog);
                    TextView tv = (TextView) dialog.findViewById(R.id.copy);
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This is the plain-text android.text.ClipboardManager, so only the
                            // string is copied.
                            ClipboardManager cmb = (ClipboardManager) CrowdsourceAct.this
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(demandDetail.getDetail_describe());
                            demand_detail_describe.setBackgroundColor(getResources().getColor(R.color.transparent));

                            dialog.dismiss();
                        }
                    });

                    TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
                    cancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Copy, cancel and an outside tap all end in a dismiss, so this listener
                    // clears the highlight on every path.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            demand_detail_describe.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                    });


                    // Returning true marks the long press as handled by this listener.
                    return true;
                }
            });


            ((TextView) findViewById(R.id.tv_type)).setText(demandDetail.getType());
            ((TextView) findViewById(R.id.tv_end_time)).setText(demandDetail.getEnd_time());
            ((TextView) findViewById(R.id.tv_price)).setText(ViewHelper.getShowPrice(demandDetail.getPrice()) + getResources().getString(R.string.unit));
            ((TextView) findViewById(R.id.tv_need_time)).setText(demandDetail.getNeed_time() + getResources().getString(R.string.time));
            // Only 0 and 1 change the team marker; any other value leaves its visibility as it
            // was.
            switch (demandDetail.getIs_team()) {
                case 0:
                    is_team_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    is_team_layout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // 众包发布类型，0个人 1团队
            switch (demandDetail.getPub_project_type()) {
                case 0:
                    iv_demand_type.setImageDrawable(getResources().getDrawable(R.drawable.demand_recognition_ico02));
                    break;

                case 1:
                    iv_demand_type.setImageDrawable(getResources().getDrawable(R.drawable.demand_recognition_ico01));
                    break;

                default:
                    break;
            }
			/*-
             * 0报名中 1开发中 2已完成 3评估中 4已关闭
			 */
            TextView status = (TextView) findViewById(R.id.tv_demand_status);
            // A status outside 0 to 4 leaves the status text unchanged.
            switch (demandDetail.getStatus()) {
                case 0:
                    status.setText(getResources().getString(R.string.enrollment));
                    break;

                case 1:
                    status.setText(getResources().getString(R.string.starting));
                    break;

                case 2:
                    status.setText(getResources().getString(R.string.already_completed));
                    break;

                case 3:
                    status.setText(getResources().getString(R.string.estimate));
                    break;

                case 4:
                    status.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_close));
                    break;

                default:
                    break;
            }

            // 报名控制
            if (demandDetail.getStatus() == 0) {
                // 1已报名 0未报名
                btn_join.setVisibility(View.VISIBLE);
                // Only while the demand is accepting sign-ups (status 0) can the button toggle.
                // Not enrolled gives a sign-up button and type "1"; enrolled gives a cancel
                // button, shows the company block and gives type "0".
                switch (demandDetail.getIs_enrollment()) {
                    case 0:
                        hint_layout.setVisibility(View.VISIBLE);
                        btn_join.setText(getResources().getString(R.string.sign_up));
                        btn_join.setBackgroundColor(getResources().getColor(R.color.main_btn_nor));
                        company_layout.setVisibility(View.GONE);
                        // registered sends this value. For id 42 the body becomes
                        // {"project_id":"42","type":"1"}, and success shows the registration
                        // toast.
                        type = "1";
                        break;

                    case 1:
                        hint_layout.setVisibility(View.GONE);
                        btn_join.setText(getResources().getString(R.string.cancle_registration));
                        btn_join.setBackgroundColor(getResources().getColor(R.color.text_999));
                        iv_status.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline01));
                        ((TextView) findViewById(R.id.tv_contact)).setText(demandDetail.getContact());
                        ((TextView) findViewById(R.id.tv_company_name)).setText(demandDetail.getCompany_name());
                        company_layout.setVisibility(View.VISIBLE);
                        // Type "0" makes the next tap a cancellation, and success shows the cancel
                        // toast.
                        type = "0";
                        break;

                    default:
                        break;
                }
            } else {
                // Past the sign-up phase the hint is always hidden. The join button stays visible
                // only for a logged-out user, for whom a tap opens the login screen.
                hint_layout.setVisibility(View.GONE);
                // 已登录时隐藏报名按钮
                if (LoginAction.isLogin(this)) {
                    btn_join.setVisibility(View.GONE);
                } else {
                    btn_join.setVisibility(View.VISIBLE);
                }
                // 是否已报名，值为["0"=>"待报名","1"=>"已报名"],
                switch (demandDetail.getIs_enrollment()) {
                    case 0:
                        company_layout.setVisibility(View.GONE);
                        break;

                    case 1:
                        // For an enrolled user, enroll_status 1 to 4 fills the contact fields and
                        // picks the matching timeline image. Any other value fills nothing, but
                        // the company block is still shown.
                        switch (demandDetail.getEnroll_status()) {
                            /** 进度状态，值为["1"=>"已关注","2"=>"意向合作","3"=>"达成合作","4"=>"合作失败"],*/
                            case 1:
                                ((TextView) findViewById(R.id.tv_contact)).setText(demandDetail.getContact());
                                ((TextView) findViewById(R.id.tv_company_name)).setText(demandDetail.getCompany_name());
                                iv_status.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline01));
                                break;

                            case 2:
                                ((TextView) findViewById(R.id.tv_contact)).setText(demandDetail.getContact());
                                ((TextView) findViewById(R.id.tv_company_name)).setText(demandDetail.getCompany_name());
                                iv_status.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline02));
                                break;
                            case 3:
                                ((TextView) findViewById(R.id.tv_contact)).setText(demandDetail.getContact());
                                ((TextView) findViewById(R.id.tv_company_name)).setText(demandDetail.getCompany_name());
                                iv_status.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline03));
                                break;

                            case 4:
                                ((TextView) findViewById(R.id.tv_contact)).setText(demandDetail.getContact());
                                ((TextView) findViewById(R.id.tv_company_name)).setText(demandDetail.getCompany_name());
                                iv_status.setImageDrawable(getResources().getDrawable(R.drawable.img_timeline04));
                                break;

                        }
                        // The company block is shown for every enrolled user past the sign-up
                        // phase, whatever the inner switch matched.
                        company_layout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }

            // Runs last so it overrides every branch above. When the logged-in user is the
            // demand's publisher, the join button and hint are hidden.
            if (StringUtil.isNotEmpty(demandDetail.getMember_id()) && TextUtils.equals(demandDetail.getMember_id(), App.getInstance().user.getId())) {
                btn_join.setVisibility(View.GONE);
                hint_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 众包报名
     */
    private void registered() {
        // Sends the sign-up or cancel action chosen by the type that refreshView last set for the
        // current id.
        String json = "{\"project_id\":\"" + id + "\",\"type\":\"" + type + "\"}";
        HttpParamsBuilder bulider = new HttpParamsBuilder(CrowdsourceAct.this);
        String s = bulider.getParams(json);
        AjaxParams params = new AjaxParams();
        params.put("params", s);
        // No failure handler is overridden here and toasts or dialog are not turned off, so errors
        // fall to CommonHttp's default handling.
        new CommonHttp(CrowdsourceAct.this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Log.e(TAG, "s====" + resp.optString("data"));
                // The response carries the updated detail, which replaces the cached one before
                // the re-render.
                demandDetail = new Gson().fromJson(resp.optString("data"), DemandDetail.class);
                // Type is read before refreshView runs, so the toast matches the action just sent,
                // not the flipped value.
                if (TextUtils.equals("0", type)) {
                    ToastUtil.show(CrowdsourceAct.this, R.string.activity_cancle_success);
                } else {
                    ToastUtil.show(CrowdsourceAct.this, R.string.regsitration_success);
                }
                // Posts an event on the app's event bus so other subscribers can react to the
                // sign-up change.
                App.EVENTBUS.post(new EventNotify.Compaign());
                // Re-rendering recomputes type, so after a successful sign-up the button becomes a
                // cancel button with type "0".
                refreshView();
            }

        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.DEMAND_REGISTERED, params);
    }

    /**
     * Clicks on hint_layout also reach onClick, but no case matches its id, so they do nothing
     * there.
     */
    @Override
    protected void initEvent() {
        btn_join.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        hint_layout.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both handled buttons drop rapid repeat taps through the shared fast-click check.
        switch (v.getId()) {
            case R.id.btn_join:
                if (!AppUtil.isFastClick()) {
                    // A logged-in user sends the action stored in type; a logged-out user is sent
                    // to the login screen and no request is made.
                    if (LoginAction.isLogin(this)) {
                        registered();
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.btn_close:
                if (!AppUtil.isFastClick()) {
                    hint_layout.setVisibility(View.GONE);
                    // Saving "0" under "hint" makes initData hide the hint on later visits too.
                    SharedPfrsUtil.applyValue(this, "hint", "close", "0");
                }
                break;
        }
    }

    /**
     * Forwards the new intent to the latest ShareUtils, if a share was started, so it can handle
     * the share result.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareUtils != null) {
            shareUtils.onNewIntent(intent);
        }
    }

    /**
     * Forwards activity results the same way, and only once a share dialog has been created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareUtils != null) {
            shareUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
