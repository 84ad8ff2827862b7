/*
 * Shows the member card fetched from CARD_DETAIL and drives the single reg button by the returned
 * card_status. requestData fills the card views and the fields card_status, money and
 * service_agreement_url. It runs again on a Recharge event, on a retry after failure, and after
 * OpenMemberAct returns with request code 100. In onClick, status 0 opens OpenMemberAct, status 1
 * asks for confirmation before refundDepeposit posts to REFUNDDEPOSIT, and status 2 goes straight
 * to the exit dialog, whose button closes the activity. UpdateData is posted after a refund and
 * after a return from OpenMemberAct.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Recharge;
import com.melvodor.client.android.entity.UpdateData;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.v2.OpenMemberAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.LimitedDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CardDetailAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.logo)
    ImageView logo;
    @ViewInject(id = R.id.is_reg)
    ImageView is_reg;
    @ViewInject(id = R.id.name)
    TextView name;
    @ViewInject(id = R.id.info)
    TextView info;
    @ViewInject(id = R.id.desc)
    TextView desc;
    @ViewInject(id = R.id.bakground)
    ImageView bakground;
    /**
     * Hidden until a successful load, and hidden again on any failure.
     */
    @ViewInject(id = R.id.showBtn)
    View showBtn;

    @ViewInject(id = R.id.reg)
    Button reg;

    /**
     * Empty until the card detail loads. The agreement button in the title bar does nothing while
     * it is empty.
     */
    String service_agreement_url;
    /**
     * Stays -1 until the first successful load, so a reg tap before then matches no branch in
     * onClick.
     */
    int card_status = -1;
    /**
     * Deposit amount from member_card_deposit, passed to OpenMemberAct as the "money" extra.
     */
    String money;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_card_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        setRequestInit();
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_card));
        // The title bar's right-hand agreement button opens WebViewAct with the loaded agreement
        // URL and a fixed title.
        initRightTwo(0, getResources().getString(R.string.makerstar_tab4_member_card_agrement), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNotEmpty(service_agreement_url)) {
                    Intent in = new Intent(CardDetailAct.this, WebViewAct.class);
                    in.putExtra("title", getResources().getString(R.string.makerstar_tab4_member_member_card_agrement));
                    in.putExtra("url", service_agreement_url);
                    startActivity(in);
                }
            }
        });
        // Hidden until requestData succeeds, so the agreement link is not shown while
        // service_agreement_url is still unset.
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);
        showBtn.setVisibility(View.GONE);
        requestData();
    }

    /**
     * Any Recharge event reloads the card, whatever its contents.
     */
    public void onEvent(Recharge e) {
        requestData();
    }

    /**
     * Sends an empty parameter map. On success it posts UpdateData first and then shows the exit
     * dialog. A failure gets only the base handler's default handling.
     */
    void refundDepeposit() {
        Map<String, Object> map = new HashMap<>();

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                App.EVENTBUS_ACTIVITY.post(new UpdateData());
                showDialog();
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.REFUNDDEPOSIT, params);
    }

    /**
     * Called both after a successful refund and directly for card_status 2. Its only button
     * dismisses the dialog and finishes the activity.
     */
    void showDialog() {
        final LimitedDialog dialog = new LimitedDialog(this);
        dialog.show();
        dialog.setText(getResources().getString(R.string.makerstar_tab4_member_card_exit));
        dialog.setSecondText(getResources().getString(R.string.makerstar_tab4_member_card_know));
        dialog.setSecondClick(new LimitedDialog.SecondBtnClickListener() {
            @Override
            public void clickListener() {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        reg.setOnClickListener(this);
    }

    /**
     * Unlike the other requests in this activity, it builds parameters with getHttpParamsV3 and
     * turns off CommonHttp's dialog and toast with showDialog(false) and showToast(false).
     * Progress is reported through the setRequest* calls instead.
     */
    void requestData() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV3(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                showBtn.setVisibility(View.GONE);
                // Both failure paths hide the button and install the same retry, which calls
                // setRequestInit and then requestData again.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                showBtn.setVisibility(View.GONE);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                findViewById(R.id.tv_right_text).setVisibility(View.VISIBLE);
                setRequestSuccess();
                // When "data" is absent nothing below runs, yet the page has already been marked
                // successful and the agreement link shown.
                JSONObject jsonObject = (JSONObject) resp.opt("data");
                if (jsonObject != null) {
                    info.setText(jsonObject.optString("introduction"));
                    name.setText(jsonObject.optString("title"));
                    card_status = jsonObject.optInt("card_status");
                    service_agreement_url = jsonObject.optString("service_agreement_url");
                    // The agreement URL is also kept as reg's tag, and onClick reads it back as
                    // the "url" extra for OpenMemberAct.
                    reg.setTag(jsonObject.optString("service_agreement_url"));
                    showBtn.setVisibility(View.VISIBLE);
                    // An empty card_id hides the is_reg badge and leaves desc unchanged. Otherwise
                    // desc shows, for example, "ID:1234", and setFlags(0) clears every flag on its
                    // Paint, such as underline or strike-through.
                    if (StringUtil.isEmpty(jsonObject.optString("card_id"))) {
                        is_reg.setVisibility(View.GONE);
                    } else {
                        desc.setText("ID:" + jsonObject.optString("card_id"));
                        desc.getPaint().setFlags(0);
                        is_reg.setVisibility(View.VISIBLE);
                    }

                    // Only status 0 gets the vipcard01 background and the open text. Status 1 and
                    // every other value, including 2, get vipcard02 and the cancel text.
                    if (card_status == 0) {
                        bakground.setBackgroundResource(R.drawable.member_img_vipcard01);
                        reg.setText(getResources().getString(R.string.makerstar_tab4_member_open));
                    } else if (card_status == 1) {
                        bakground.setBackgroundResource(R.drawable.member_img_vipcard02);
                        reg.setText(getResources().getString(R.string.makerstar_tab4_member_cancle_member));
                    } else {
                        bakground.setBackgroundResource(R.drawable.member_img_vipcard02);
                        reg.setText(getResources().getString(R.string.makerstar_tab4_member_cancle_member));
                    }
                    money = jsonObject.optString("member_card_deposit");
                }
            }
        }).configMethod(CommonHttp.Method.POST).
                showDialog(false).
                showToast(false).
                sendRequest(Constant.CARD_DETAIL, params);
    }


    /**
     * Only the confirm button sends the refund; cancelling does nothing.
     */
    void showConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onConfirm() {
                refundDepeposit();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
        dialog.setContentText(getResources().getString(R.string.makerstar_tab4_member_cancle_member_sure));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reg:
                if (!AppUtil.isFastClick()) {
                    // Status 0 starts OpenMemberAct for a result with request code 100, which
                    // onActivityResult matches. Status 1 confirms before refunding, and status 2
                    // skips the request and shows the exit dialog. Any other status, including the
                    // initial -1, does nothing.
                    if (card_status == 0) {
                        Intent in = new Intent(this, OpenMemberAct.class);
                        in.putExtra("type", "type");
                        in.putExtra("url", (String) view.getTag());
                        in.putExtra("money", money);
                        startActivityForResult(in, 100);
                    } else if (card_status == 1) {
                        showConfirm();
                    } else if (card_status == 2) {
                        showDialog();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads and posts UpdateData for request code 100 whatever resultCode is, so a cancelled
        // OpenMemberAct also triggers a refresh.
        if (requestCode == 100) {
            requestData();
            App.EVENTBUS_ACTIVITY.post(new UpdateData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
