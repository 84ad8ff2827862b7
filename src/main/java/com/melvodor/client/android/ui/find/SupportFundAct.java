/*
 * Screen where the user supports a maker project with an amount of 贝利 taken from their balance.
 * The Intent supplies a ShowMakerDetailEntity under "data", plus "id" and "rank". When the entity
 * is present, the screen shows its name, logo and facilitator mark, then calls requestData, which
 * fills the balance string fundData and the support totals. doSubmit checks the typed amount
 * against fundData and POSTs it. On success it posts FundEvent, sets flag and opens a share
 * dialog. Several paths open SupportRecordAct for the same id and finish this screen: the share
 * callbacks, onResume with flag set, and onActivityResult with codes 10103 or 10104. A title-bar
 * button also opens the record screen without finishing.
 */
package com.melvodor.client.android.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.ShowMakerDetailEntity;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 创客项目 - 基金支持
 */
public class SupportFundAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.support)
    Button support;
    @ViewInject(id = R.id.marker)
    ImageView marker;
    @ViewInject(id = R.id.name)
    TextView name;
    @ViewInject(id = R.id.text1)
    TextView text1;
    @ViewInject(id = R.id.myCount)
    TextView myCount;
    @ViewInject(id = R.id.text2)
    TextView text2;
    @ViewInject(id = R.id.beili)
    TextView beili;
    @ViewInject(id = R.id.edit)
    EditText edit;
    @ViewInject(id = R.id.mark)
    EditText mark;
    @ViewInject(id = R.id.iv_makers_logo)
    ImageView iv_makers_logo;
    /**
     * Shows the logo with rounded corners and memory and disk caching. The same avatar drawable
     * appears while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions dio;
    /**
     * Enterprise id from the Intent, used for the submit request and the record screen.
     * requestData uses bean.getId() instead.
     */
    String id;
    /**
     * Used only in the share text after a successful submit.
     */
    String rank;
    /**
     * Balance as text, filled by requestData. It stays null until that response arrives, so a
     * submit before then stops at the balance check.
     */
    String fundData;
    ShowMakerDetailEntity bean;
    /**
     * Read once when the activity object is created. Only its name is used, in the share title.
     */
    User user = App.getInstance().user;
    ShareUtils shareUtils;
    /**
     * Set only after a successful submit. onResume reads it and clears it, so the redirect to the
     * record screen happens once.
     */
    boolean flag = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_support_fund);
    }

    @Override
    protected void initData() {
        int r = getResources().getDimensionPixelSize(R.dimen.dot_width_2);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageOnLoading(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator).build();
        // If no entity is passed, requestData never runs and fundData stays null. Every submit
        // then ends at the empty-balance message.
        bean = (ShowMakerDetailEntity) getIntent().getSerializableExtra("data");
        id = getIntent().getStringExtra("id");
        rank = getIntent().getStringExtra("rank");
        initLeftIv();
        initTextTitle("基金支持");
        initRightTwo(0, "支持记录", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                Intent in = new Intent(SupportFundAct.this, SupportRecordAct.class);
                in.putExtra("id", id);
                startActivity(in);
            }
        });
        if (bean != null) {
            name.setText(bean.getName());
            ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + bean.getImg(),
                    iv_makers_logo, dio, new ImageListener());
            // The facilitator mark is shown only when the flag equals "1". Any other value, empty
            // or null, hides it.
            if (!TextUtils.isEmpty(bean.getIs_facilitator())
                    && TextUtils.equals(bean.getIs_facilitator(), "1")) {
                marker.setVisibility(View.VISIBLE);
            } else {
                marker.setVisibility(View.GONE);
            }
            requestData();
        }
    }

    @Override
    protected void initEvent() {
        support.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support:
                // 提交支持
                if (!AppUtil.isFastClick()) {
                    doSubmit();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order: input present, balance loaded, amount above 0, amount within the
     * balance. The input must parse as an int; otherwise a message is shown.
     */
    private void doSubmit() {
        String fund = edit.getText().toString();
        if (TextUtils.isEmpty(fund)) {
            ToastUtil.show(this, "请输入支持金额");
        } else {
            int t;
            try {
                // Integer.valueOf accepts only whole numbers within int range. For example, "1.5"
                // or "3000000000" reach the catch and show the format message.
                t = Integer.valueOf(fund);
            } catch (NumberFormatException e) {
                ToastUtil.show(this, "请输入正确的支持金额");
                return;
            }
            if (TextUtils.isEmpty(fundData)) {
                ToastUtil.show(this, "没有贝利");
            } else {
                // Zero and negative amounts are rejected before the balance is compared.
                if (t <= 0) {
                    ToastUtil.show(this, "输入的值不能小于0");
                } else {
                    // The balance is cut at the decimal point and fundData itself is overwritten.
                    // For example, "120.50" becomes "120", so an amount of 100 passes and 150
                    // shows the insufficient-balance message.
                    if (fundData.contains(".")) {
                        fundData = fundData.substring(0, fundData.indexOf("."));
                    }
                    int s = Integer.valueOf(fundData);
                    if (t > s) {
                        ToastUtil.show(this, "您的贝利不够");
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("enterprise_id", id);
                        // The amount is sent as the typed text, not the parsed t.
                        map.put("fund", edit.getText().toString());
                        map.put("remark", mark.getText().toString());
                        AjaxParams params = new AjaxParams();
                        // The whole map travels as one "params" field, encoded by
                        // RequestParamsUtil.getHttpParamsV2.
                        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
                        new CommonHttp(SupportFundAct.this, new CommonHttp.HttpResultHandlerImpl() {
                            @Override
                            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                                EventNotify.FundEvent fundEvent =
                                        new EventNotify.FundEvent();
                                App.EVENTBUS_ACTIVITY.post(fundEvent);
                                // If the share flow leaves this activity and the user comes back,
                                // onResume sees flag and moves on to the record screen.
                                flag = true;
                                String name = user.getName();
                                // When the user has no name, the share title falls back to a
                                // generic "your friend" wording.
                                if (TextUtils.isEmpty(name)) {
                                    name = "您的好友";
                                }
                                shareUtils = new ShareUtils(SupportFundAct.this, null);
                                // The share title and text repeat the typed amount, and the text
                                // also includes the rank passed in the Intent.
                                shareUtils.setShareTitle(name + "支持了TA"
                                        + edit.getText().toString() + "个贝利");
                                shareUtils.setShareText("我支持了TA" + edit.getText().toString()
                                        + "个贝利,当前排名" + rank + "名，您也快来玩呀");
                                shareUtils.setShareUrl(bean.getShare_url());
                                shareUtils.setShareImage(Config.IMG_URL_PRE + bean.getImg());
                                shareUtils.showMakerDialog(false);
                                // Both share callbacks end the same way: open the record list for
                                // this id and close this screen.
                                shareUtils.setOnResultSuccess(new ShareUtils.OnResultSuccess() {
                                    @Override
                                    public void success() {
                                        Intent in =
                                                new Intent(SupportFundAct.this,
                                                        SupportRecordAct.class);
                                        in.putExtra("id", id);
                                        startActivity(in);
                                        finish();
                                    }
                                });
                                shareUtils.setListener(new ShareUtils.OnTouchListener() {
                                    @Override
                                    public void OnTouchListener() {
                                        Intent in =
                                                new Intent(SupportFundAct.this,
                                                        SupportRecordAct.class);
                                        in.putExtra("id", id);
                                        startActivity(in);
                                        finish();
                                    }
                                });
                            }
                        }).configMethod(CommonHttp.Method.POST)
                                .sendRequest(Constant.SUPPORT_FUND, params);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared before starting the next screen, so a later resume does not redirect
        // again.
        if (flag) {
            flag = false;
            Intent in = new Intent(this, SupportRecordAct.class);
            in.putExtra("id", id);
            startActivity(in);
            finish();
        }
        super.onResume();
    }

    /**
     * Fetches this user's total support for the enterprise, their balance and the average support.
     * It fills myCount, fundData and the two summary texts.
     */
    void requestData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("enterprise_id", bean.getId());
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(SupportFundAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jo = resp.optJSONObject("data");
                String m = jo.optString("my_support_fund_total");
                myCount.setText("" + m);
                fundData = jo.optString("my_fund_total");
                // An empty balance becomes "0". A loaded screen therefore passes the empty check
                // in doSubmit and is judged by the amount comparison.
                if (TextUtils.isEmpty(fundData)) {
                    fundData = "0";
                }
                // When the user has given nothing yet, the count and its label are hidden and
                // text2 shows a "not supported yet" line.
                if (TextUtils.isEmpty(m) || m.equals("0")) {
                    text1.setVisibility(View.GONE);
                    text2.setText("您还没有支持TA哦");
                    myCount.setVisibility(View.GONE);
                }
                String s = jo.optString("avg_support_fund");
                // Any average starting with "0", such as "0" or "0.5", counts as none and shows
                // the "grab the first spot" wording instead of the average.
                if (TextUtils.isEmpty(s) || s.startsWith("0")) {
                    beili.setText("您共有" + fundData + "贝利，快来抢个沙发吧");
                } else {
                    beili.setText("您共有" + fundData + "贝利，人均扶持"
                            + jo.optString("avg_support_fund") + "贝利");
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.SUPPORT_FUND_INFO, params);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For these two request codes the record screen opens whatever the resultCode. super still
        // runs afterwards for every code.
        if (requestCode == 10103 || requestCode == 10104) {
            Intent in = new Intent(this, SupportRecordAct.class);
            in.putExtra("id", id);
            startActivity(in);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
