/*
 * Shows the detail page for one contest entry, identified by the "id" intent extra, and lets a
 * logged-in user vote for it or share it. initData sets up image options, the title bar and the
 * share button, hides the vote button, then calls requestData. The detail response fills the text
 * views and logo and sets the vote button's state. It also caches share_url, shareTitle, img,
 * ranking and countData, which the share handler and vote() read later. A user who is not logged
 * in is sent to LoginAct with request code 100, and onActivityResult reloads the detail for that
 * code. A successful vote locks the button, raises ranking and the cached count locally, and posts
 * an update event.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class VoteDetailAct extends BaseAct {
    @ViewInject(id = R.id.name)
    TextView name;
    @ViewInject(id = R.id.company)
    TextView company;
    @ViewInject(id = R.id.area)
    TextView area;
    @ViewInject(id = R.id.desc)
    TextView desc;

    @ViewInject(id = R.id.companyName)
    TextView companyName;
    @ViewInject(id = R.id.logo)
    ImageView logo;
    @ViewInject(id = R.id.project_desc)
    TextView project_desc;
    @ViewInject(id = R.id.step)
    TextView step;


    @ViewInject(id = R.id.rank)
    TextView rank;
    @ViewInject(id = R.id.count)
    TextView count;
    @ViewInject(id = R.id.vote)
    Button vote;
    @ViewInject(id = R.id.money)
    TextView money;


    /**
     * Team id from the intent extra; it is sent as "team_id" in both requests and as "id" in the
     * share payload.
     */
    String id;
    /**
     * Vote count kept as the server's string so vote() can parse it and add one after a successful
     * vote.
     */
    String countData;
    DisplayImageOptions dio;
    String shareTitle;
    String img;
    String share_url;
    ShareUtils shareUtils;
    /**
     * Parsed from the response's "ranking" field; it stays 0 until a response carries a non-empty
     * ranking, and the share texts embed it.
     */
    int ranking;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vote_detail);
    }

    @Override
    protected void initData() {
        // Corner radius in pixels for RoundedBitmapDisplayer; the same default drawable covers
        // loading, failure and an empty URI.
        int r = getResources().getDimensionPixelSize(R.dimen.dot_width_2);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.img_default01)
                .showImageOnLoading(R.drawable.img_default01)
                .showImageForEmptyUri(R.drawable.img_default01).build();
        id = getIntent().getStringExtra("id");

        initLeftIv();
        initTextTitle("项目详情");
        shareUtils = new ShareUtils(this, null);
        initTitleBackColor(getResources().getColor(R.color.text_222));
        // Reads shareTitle, ranking, share_url and img, which only requestData fills, so the
        // shared content depends on a detail response having already arrived.
        initRightOne(R.drawable.ico_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareUtils.setShareTitle("您的好友给\"" + shareTitle + "\"投票了");
                shareUtils.setShareText("创业大赛正在进行，您已经有好友给他投票了，当前名次" + ranking);
                shareUtils.setShareUrl(share_url);
                shareUtils.setShareImage(Config.IMG_URL_PRE + img);
                // Extra share payload with type "9", the team id, title and description; imgUrl
                // holds the raw logo path, while the share image above gets the Config.IMG_URL_PRE
                // prefix.
                JSONObject jo = new JSONObject();
                JSONUtil.putJsonString(jo, "type", "9");
                JSONUtil.putJsonString(jo, "id", id);
                JSONUtil.putJsonString(jo, "title", "您的好友\"" + shareTitle + "\"投票了");
                JSONUtil.putJsonString(jo, "desc", "创业大赛海选投票，您已经有好友给他投票了，当前名次" + ranking);
                JSONUtil.putJsonString(jo,"imgUrl",img);
                String shareData = jo.toString();
                shareUtils.setShareData(shareData);

                shareUtils.showVoteDialog(true);
            }
        });
        // Kept hidden until the detail response reports is_vote, so no vote can be sent before the
        // button's state is known.
        vote.setVisibility(View.GONE);
        requestData();
    }

    @Override
    protected void initEvent() {

        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored whenever AppUtil.isFastClick returns true, which stops repeated
                // taps from sending duplicate votes.
                if (!AppUtil.isFastClick()) {
                    if (!LoginAction.isLogin(VoteDetailAct.this)) {
                        Intent in = new Intent(VoteDetailAct.this, LoginAct.class);
                        // Request code 100 must match the check in onActivityResult, which reloads
                        // the detail so the button reflects the now logged-in user's is_vote.
                        startActivityForResult(in, 100);
                    } else {
                        vote();
                    }
                }
            }
        });
    }

    /**
     * Wraps a map holding team_id into the single "params" field through RequestParamsUtil and
     * POSTs it to VOTE_DETAIL without a progress dialog.
     */
    void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap();
        map.put("team_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                // Without a "data" object, nothing is updated and the vote button stays hidden.
                if (obj != null) {
                    // optString returns "" for missing keys, so each block below shows its view
                    // with the field's text, or sets it to GONE when the field is missing or
                    // empty.
                    share_url = obj.optString("share_url");
                    //进度
                    if (!StringUtil.isEmpty(obj.optString("project_phases_name"))) {
                        step.setText(obj.optString("project_phases_name"));
                        step.setVisibility(View.VISIBLE);
                    } else {
                        step.setVisibility(View.GONE);
                    }
                    //融资

                    if (!StringUtil.isEmpty(obj.optString("fundraising"))) {
                        // Appends the unit to the fundraising value; for example, "50" is shown as
                        // "50万元".
                        money.setText(obj.optString("fundraising") + "万元");
                        money.setVisibility(View.VISIBLE);
                    } else {
                        money.setVisibility(View.GONE);
                    }

                    //项目介绍
                    if (!StringUtil.isEmpty(obj.optString("project_descript"))) {
                        project_desc.setText(obj.optString("project_descript"));
                        project_desc.setVisibility(View.VISIBLE);
                    } else {
                        project_desc.setVisibility(View.GONE);
                    }

                    //负责人
                    if (!StringUtil.isEmpty(obj.optString("principal"))) {
                        name.setText(obj.optString("principal"));
                        name.setVisibility(View.VISIBLE);
                    } else {
                        name.setVisibility(View.GONE);
                    }
                    //项目名称
                    if (!StringUtil.isEmpty(obj.optString("project_name"))) {
                        company.setText(obj.optString("project_name"));
                        company.setVisibility(View.VISIBLE);
                    } else {
                        company.setVisibility(View.GONE);
                    }
                    // Stored even when empty, because the share title is built from it.
                    shareTitle = obj.optString("project_name");
                    //公司
                    if (!StringUtil.isEmpty(obj.optString("company_name"))){
                        companyName.setText(obj.optString("company_name"));
                        companyName.setVisibility(View.VISIBLE);
                    }else {
                        companyName.setVisibility(View.GONE);
                    }
                    //领域
                    if (!StringUtil.isEmpty(obj.optString("project_domain_name"))) {
                        area.setText(obj.optString("project_domain_name"));
                        area.setVisibility(View.VISIBLE);
                    } else {
                        area.setVisibility(View.GONE);
                    }

                    //介绍
                    if (!StringUtil.isEmpty(obj.optString("project_intro"))) {
                        desc.setText(obj.optString("project_intro"));
                        desc.setVisibility(View.VISIBLE);
                    } else {
                        desc.setVisibility(View.GONE);
                    }

                    // The raw path is kept for the share payload, and only the displayed URL gets
                    // the prefix.
                    img = obj.optString("project_logo");
                    ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + obj.optString("project_logo"), logo, dio, new ImageListener());
                    if (!StringUtil.isEmpty(obj.optString("ranking"))) {
                        // Expects a decimal integer string; for example, "12" sets ranking to 12
                        // and shows "12".
                        ranking = Integer.valueOf(obj.optString("ranking"));
                        rank.setText("" + obj.optString("ranking"));
                        rank.setVisibility(View.VISIBLE);
                    } else {
                        rank.setVisibility(View.GONE);
                    }
                    if (!StringUtil.isEmpty(obj.optString("vote_count"))) {
                        // Cached as a string so vote() can increment it without another request.
                        countData = obj.optString("vote_count");
                        count.setText("" + countData);
                        count.setVisibility(View.VISIBLE);
                    } else {
                        count.setVisibility(View.GONE);
                    }

                    vote.setVisibility(View.VISIBLE);
                    // Only "0" means the user has not voted yet, which makes the button selected
                    // and enabled. Any other value, including a missing field (""), disables it
                    // with the voted label.
                    if (obj.optString("is_vote").equals("0")) {
                        vote.setSelected(true);
                        vote.setEnabled(true);
                        vote.setText("投票");
                    } else {
                        vote.setSelected(false);
                        vote.setEnabled(false);
                        vote.setText("已投票");
                    }
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                // Registers a retry that calls requestData again, then lets the default handler
                // process the error.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.VOTE_DETAIL, params);

    }

    /**
     * Sends team_id the same way as requestData, but to VOTE_VOTE and with a progress dialog
     * shown.
     */
    void vote() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap();
        map.put("team_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Success is recognised by the message text containing the thank-you phrase rather
                // than by a status field. The same message is shown as a toast whatever the
                // outcome.
                if (resp.optJSONObject("data").optString("msg").contains("感谢您的支持")) {
                    vote.setSelected(false);
                    vote.setEnabled(false);
                    vote.setText("已投票");
                    // The ranking is adjusted locally instead of being fetched again, so later
                    // share texts use the new value.
                    ranking++;
                    // Notifies other subscribers of App.EVENTBUS_ACTIVITY that vote data changed.
                    App.EVENTBUS_ACTIVITY.post(new EventNotify.UpdateEvent());
                    // Worked example: countData "41" becomes 42 and is shown. If countData is
                    // empty, the count view is left unchanged but countData becomes "0", so the
                    // next vote would show 1.
                    int i = 0;
                    if (!TextUtils.isEmpty(countData)) {
                        i = Integer.valueOf(countData) + 1;
                        count.setText("" + i);

                    }
                    countData = "" + i;
                }
                ToastUtil.show(VoteDetailAct.this, resp.optJSONObject("data").optString("msg"));
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VOTE_VOTE, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for request 100 whatever the result code, so a cancelled login also triggers a
        // refresh.
        if (requestCode == 100) {
            requestData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
