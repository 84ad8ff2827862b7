/*
 * Lets the user pay the deposit amount passed in the intent extra "money", optionally tied to the
 * card service id in extra "id", by one of three selectable payment rows. Confirming checks the
 * amount and mode. Modes "0" and "1" create a server order and hand its id to PayHelper for an
 * external payment. Mode "2" posts a wallet payment directly. The created order id is kept in
 * payId, and each onResume then queries that order's status, opening PayResultAct once it reports
 * paid. A Recharge event sets result 100 and closes the screen.
 */
package com.melvodor.client.android.ui.v2;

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
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Recharge;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.pay.PayResultAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositAct extends BaseAct implements View.OnClickListener {

  @ViewInject(id = R.id.btn_confirm_pay_mode)
  Button btn_confirm_pay_mode;

  @ViewInject(id = R.id.des)
  TextView des;

  @ViewInject(id = R.id.money)
  TextView money;

  @ViewInject(id = R.id.line)
  View line;

  @ViewInject(id = R.id.iv_pay_wallet)
  private ImageView iv_pay_wallet;

  @ViewInject(id = R.id.iv_pay_wechat)
  private ImageView iv_pay_wechat;

  @ViewInject(id = R.id.iv_pay_alipay)
  private ImageView iv_pay_alipay;

  @ViewInject(id = R.id.ll_pay_wallet)
  View ll_pay_wallet;

  /**
   * Created in initData and used only to check that WeChat is installed before the WX mode is
   * allowed.
   */
  private IWXAPI wxApi;

  /**
   * Raw amount string from the intent; it is sent unchanged as amount/money and parsed with
   * Double.valueOf only when a payment starts.
   */
  String deposit;
  /**
   * Optional card service id; it is added to the order's business data only when non-empty.
   */
  String id;
  /**
   * Order id of the last created order; while non-empty, every onResume queries its status, and it
   * is cleared after a paid result.
   */
  String payId;
  /**
   * Selected mode sent as pay_type: "0" is WX, "1" is ALIPAY and "2" is the wallet.
   */
  String payType;

  @Override
  protected void initView() {
    setContentView(R.layout.activity_deposit);
  }

  @Override
  protected void initData() {
    initLeftIv();
    initTextTitle(getResources().getString(R.string.makerstar_pay_title_desposit));
    deposit = getIntent().getStringExtra("money");
    id = getIntent().getStringExtra("id");
    money.setText(" " + deposit);

    // Created without an app id, because here it only serves isWXAppInstalled.
    wxApi = WXAPIFactory.createWXAPI(this, null);

    // ALIPAY is the default, so the shared PayHelper.payType and the local payType are set
    // together to match the selected icon.
    iv_pay_wechat.setSelected(false);
    iv_pay_alipay.setSelected(true);
    iv_pay_wallet.setSelected(false);
    PayHelper.payType = PayHelper.PayType.ALIPAY;
    payType = "1";
  }

  @Override
  protected void initEvent() {
    findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
    findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
    findViewById(R.id.ll_pay_wallet).setOnClickListener(this);
    btn_confirm_pay_mode.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // payId is only set after createOrder succeeds, so the first resume skips this; coming back
    // from the external payment screen triggers the check.
    if (!StringUtil.isEmpty(payId)) {
      getStatusByPayId();
    }
  }


  /**
   * Posts pay_id to GET_ORDER_STATUS; trade_status "1" opens PayResultAct and finishes, while any
   * other value is only logged, leaving payId set so the next resume asks again.
   */
  void getStatusByPayId() {

    AjaxParams params = new AjaxParams();
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("pay_id", payId);
    params.put("params", RequestParamsUtil.getHttpParamsV3(map));

    new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
      @Override
      public void onBusinessSuccess(JSONObject resp, Bundle extras) {
        LogUtil.e(TAG, "resp=========" + resp);
        if (resp.optJSONObject("data").optString("trade_status").equals("1")) {
          LogUtil.e(TAG, "支付成功");
          Intent intent = new Intent(DepositAct.this, PayResultAct.class);

          startActivityForResult(intent, 100);
          finish();
          // Clearing stops later resumes from querying an order that is already paid.
          payId = "";

        } else {
          LogUtil.e(TAG, "支付成功失败");
        }
      }
    }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_ORDER_STATUS, params);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_pay_wechat:
        iv_pay_wechat.setSelected(true);
        iv_pay_alipay.setSelected(false);
        iv_pay_wallet.setSelected(false);
        PayHelper.payType = PayHelper.PayType.WX;
        payType = "0";
        break;
      case R.id.ll_pay_alipay:
        iv_pay_wechat.setSelected(false);
        iv_pay_alipay.setSelected(true);
        iv_pay_wallet.setSelected(false);
        PayHelper.payType = PayHelper.PayType.ALIPAY;
        payType = "1";

        break;
      // The wallet case leaves PayHelper.payType untouched because the wallet path never goes
      // through PayHelper.
      case R.id.ll_pay_wallet:
        iv_pay_wechat.setSelected(false);
        iv_pay_alipay.setSelected(false);
        iv_pay_wallet.setSelected(true);
        payType = "2";
        break;
      case R.id.btn_confirm_pay_mode:
        // Checks run in order: missing amount, the exact string "0", then no mode; each shows its
        // own toast and stops.
        if (StringUtil.isEmpty(deposit)) {
          ToastUtil.show(this, R.string.makerstar_deposit_null);
          return;
        }
        if (deposit.equals("0")) {
          ToastUtil.show(this, R.string.makerstar_deposit_zero);
          return;
        }


        if (payType == null) {
          ToastUtil.show(this, R.string.makerstar_deposit_select_pay);
          return;
        }

        // "0" and "1" create an order first; any other value takes the wallet path.
        if (payType.equals("0") || payType.equals("1")) {
          if (payType.equals("0") && TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
            ToastUtil.show(this, R.string.wx_not_install);
            return;
          }
          createOrder();
        } else {
          enterpriseBag();
        }
        break;
    }
  }


  /**
   * Posts money with is_deposit "1" to WALLET_PAY; on success it toasts and finishes, and since no
   * order id is stored, onResume polls nothing.
   */
  private void enterpriseBag() {

    AjaxParams params = new AjaxParams();
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("money", deposit);
    map.put("is_deposit", "1");

    params.put("params", RequestParamsUtil.getHttpParamsV3(map));

    new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

      @Override
      public void onBusinessSuccess(JSONObject resp, Bundle extras) {
        ToastUtil.show(DepositAct.this, R.string.makerstar_deposit_recharge_success);

        finish();

      }
    }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.WALLET_PAY, params);
  }


  /**
   * Builds a nested request: top-level amount, pay_type, a fixed business type, app version and a
   * fixed device type, plus a bussiness_data map holding the member id, is_deposit, money and the
   * optional card id.
   */
  private void createOrder() {

    AjaxParams params = new AjaxParams();
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("amount", deposit);
    map.put("pay_type", payType);
    map.put("bussiness_type", "8");

    Map<String, String> map1 = new HashMap<String, String>();
    map1.put("member_id", App.getInstance().user.getId());
    map1.put("is_deposit", "1");
    map1.put("money", deposit);

    if (StringUtil.isNotEmpty(id))
      map1.put("member_card_service_id", id);
    map.put("version_code", AppUtil.getVersionCode(this));
    map.put("version_name", AppUtil.getVersionName(this));
    map.put("device_os_type", "02");

    map.put("bussiness_data", map1);

    params.put("params", RequestParamsUtil.getHttpParamsV3(map));

    new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

      @Override
      public void onBusinessSuccess(JSONObject resp, Bundle extras) {

        try {
          String order_id = resp.getJSONObject("data").optString("order_id");
          // Stored before payment starts so that onResume can poll this order when the user
          // returns.
          payId = order_id;

          // PayHelper takes the business kind and price from static fields, so these are set right
          // before excute11 starts payment for order_id with the chosen payType.
          PayHelper.payBusiness = PayHelper.PayBusiness.DEPOSIT;
          PayHelper.payPrice = Double.valueOf(deposit);
          PayHelper.excute11(DepositAct.this, order_id, payType,
              getResources().getString(R.string.makerstar_deposit_recharge), "");


        } catch (JSONException e) {
          // If data is missing, the exception is only printed; no payment starts and payId keeps
          // its earlier value.
          e.printStackTrace();
        }


      }
    }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CREATE_ORDER, params);

  }

  /**
   * Reports result code 100 to the caller and closes when a Recharge event arrives.
   */
  public void onEvent(Recharge e) {    
    
    setResult(100);
    finish();
  }
}
