/*
 * Shows one rental bill fetched by the id passed in the intent, and lets the user choose contract
 * and invoice options before paying. initData reads the "id" extra and calls requestData. Its
 * success callback fills the views and sets the shared fields is_apply_contract, is_apply_invoice,
 * invoice_title_type and the invoice holders; its failure callbacks lock the screen and offer a
 * retry that runs the request again. onClick reads that state: the invoice row goes through toJump
 * to an invoice screen, onActivityResult writes the chosen invoice back, and the pay button
 * forwards everything to BillPayAct. A PayResultEvent closes the screen.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.BillDetailEntity;
import com.melvodor.client.android.entity.BillInvoice;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.BillPayAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BillOrderDetailAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.tv_order_status)
    TextView tv_order_status;
    @ViewInject(id = R.id.paytime)
    TextView paytime;
    @ViewInject(id = R.id.bill_location)
    TextView bill_location;
    @ViewInject(id = R.id.space_name)
    TextView space_name;
    @ViewInject(id = R.id.bill_use_time)
    TextView bill_use_time;
    @ViewInject(id = R.id.rent)
    TextView rent;
    @ViewInject(id = R.id.deposit)
    TextView deposit;
    @ViewInject(id = R.id.total_amount)
    TextView total_amount;
    @ViewInject(id = R.id.money)
    TextView money;
    /**
     * Its selected state gates payment: pay_btn shows a toast instead of opening BillPayAct unless
     * this is selected, and requestData sets it per bill status.
     */
    @ViewInject(id = R.id.checkBox)
    ImageView checkBox;
    @ViewInject(id = R.id.applied)
    TextView applied;
    /**
     * Contract toggle; its selected state and is_apply_contract are kept equal by onClick and
     * requestData.
     */
    @ViewInject(id = R.id.is_apply)
    ImageView is_apply;
    @ViewInject(id = R.id.contact_text)
    TextView contact_text;
    @ViewInject(id = R.id.dial)
    ViewGroup dial;
    @ViewInject(id = R.id.contact_type)
    TextView contact_type;
    @ViewInject(id = R.id.contact)
    ViewGroup contact;
    @ViewInject(id = R.id.pay_btn)
    TextView pay_btn;
    @ViewInject(id = R.id.tv_total)
    TextView tv_total;
    @ViewInject(id = R.id.apply_contact)
    ViewGroup apply_contact;
    @ViewInject(id = R.id.apply_contact_line)
    View apply_contact_line;
    @ViewInject(id = R.id.contact_layout)
    ViewGroup contact_layout;

    /**
     * Bill id from the intent; sent as bill_id in requestData and forwarded to BillPayAct.
     */
    String id;
    //是否申请合同 申请合同(0：未申请1：已申请)
    int is_apply_contract = 0;
    //是否申请发票 申请发票(0：未申请1：已申请)
    int is_apply_invoice = 0;
    // 发票抬头类型 发票抬头类型(0:暂不申请 1：个人 2：公司)
    int invoice_title_type = 0;
    /**
     * Set only after a successful parse in requestData; toJump reads its is_pay value to pick the
     * target screen.
     */
    BillDetailEntity billDetailEntity;
    /**
     * Raw confirm amount from the server, without the unit suffix shown in the money view; this is
     * what BillPayAct receives as "money".
     */
    String confirm_money;
    //个人信息
    BillInvoice personalInfoEntity;
    //企业信息
    BillInvoice enterriseInfoEntity;
    /**
     * Invoice currently shown in or edited by the invoice screens; seeded from the contact row's
     * tag on the first click and replaced by onActivityResult.
     */
    BillInvoice bean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bill_order_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        // Resets the request state before the first load, the same call the retry listeners make
        // before requesting again.
        setRequestInit();
        initTextTitle(getResources().getString(R.string.bill_info_title));
        id = getIntent().getStringExtra("id");

        tv_total.setText(getResources().getString(R.string.makerstar_tab4_member_resource_total) + "：");
        // Kept hidden until a bill is parsed successfully, which makes it visible in
        // onBusinessSuccess.
        contact_layout.setVisibility(View.GONE);
        requestData();
    }

    @Override
    protected void initEvent() {
        contact.setOnClickListener(this);
        dial.setOnClickListener(this);
        is_apply.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        contact_text.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
    }

    /**
     * Wraps bill_id through RequestParamsUtil into a single "params" value and posts it to
     * ORDER_BILL_DETAIL with toast and dialog off, so all feedback comes from the handler below.
     */
    void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("bill_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp commonHttp = new CommonHttp(this,new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessFail(
                    JSONObject resp,
                    Bundle extraData
            ) {
                // On a business failure the status is cleared, the pay button hidden and the
                // checkbox locked selected, so no payment can start; the retry listener resets the
                // request state and calls requestData again.
                super.onBusinessFail(resp, extraData);
                tv_order_status.setText("");
                pay_btn.setVisibility(View.GONE);
                checkBox.setSelected(true);
                checkBox.setClickable(false);
                checkBox.setEnabled(false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle extraData) {
                // A connection error gets the same locked state and retry as a business failure.
                super.onConnectError(extraData);
                tv_order_status.setText("");
                pay_btn.setVisibility(View.GONE);
                checkBox.setSelected(true);
                checkBox.setClickable(false);
                checkBox.setEnabled(false);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
            }

            @Override
            public void onBusinessSuccess(
                    JSONObject resp,
                    Bundle extraData
            ) {
                setRequestSuccess();
                // Parses the "data" field of the response; if this yields null nothing is filled
                // in and contact_layout stays hidden.
                BillDetailEntity bean = new Gson().fromJson(resp.optString("data"), BillDetailEntity.class);
                if (bean != null) {
                    billDetailEntity=bean;
                    String status = bean.getIs_pay();
                    contact_layout.setVisibility(View.VISIBLE);
                    // is_pay "0" (unpaid) clears and enables the checkbox and shows the pay
                    // button; "1" (paid) locks the checkbox selected, hides the button and shows
                    // the pay time. An empty or other value leaves these views as they were.
                    if (StringUtil.isNotEmpty(status)) {
                        if (TextUtils.equals("0", status)) {
                            tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paying));
                            checkBox.setSelected(false);
                            checkBox.setClickable(true);
                            checkBox.setEnabled(true);
                            pay_btn.setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals("1", status)) {
                            tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paid));
                            pay_btn.setVisibility(View.GONE);
                            checkBox.setSelected(true);
                            checkBox.setClickable(false);
                            checkBox.setEnabled(false);
                            paytime.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_pay_time) + "：" + bean.getPay_time());
                        }
                    }
                    bill_location.setText(bean.getLocation_name());
                    space_name.setText(bean.getRoom_names());
                    bill_use_time.setText(bean.getBegin_time() + getResources().getString(R.string.makerstar_tab4_member_apartment_to) + bean.getEnd_time());
                    // Amounts are the server strings followed by the unit resource, e.g. a confirm
                    // amount "120.00" is shown as "120.00" plus the unit text in both total_amount
                    // and money.
                    rent.setText(bean.getTotal_rent() + getResources().getString(R.string.unit));
                    deposit.setText(bean.getDeposit_price() + getResources().getString(R.string.unit));
                    total_amount.setText(bean.getConfirm_amount() + getResources().getString(R.string.unit));
                    money.setText(bean.getConfirm_amount() + getResources().getString(R.string.unit));
                    confirm_money=bean.getConfirm_amount();
                    // 申请合同(0：未申请1：已申请)
                    if (StringUtil.isNotEmpty(bean.getIs_apply_contract())) {
                        if (TextUtils.equals("0", bean.getIs_apply_contract())) {
                            applied.setVisibility(View.VISIBLE);
                            is_apply.setVisibility(View.GONE);
                        } else {
                            applied.setVisibility(View.GONE);
                            is_apply.setVisibility(View.VISIBLE);
                            is_apply.setSelected(true);
                            is_apply.setEnabled(false);
                            is_apply_contract = 1;
                        }
                    }
                    // sort "0" shows the contract row and its divider; any other non-empty value
                    // hides both, and an empty value leaves them as laid out.
                    if (StringUtil.isNotEmpty(bean.getSort())) {
                        if (TextUtils.equals("0", bean.getSort())) {
                            apply_contact.setVisibility(View.VISIBLE);
                            apply_contact_line.setVisibility(View.VISIBLE);
                        } else {
                            apply_contact.setVisibility(View.GONE);
                            apply_contact_line.setVisibility(View.GONE);
                        }
                    }
                    //待支付情况下是能申请合同的
                    if(StringUtil.isNotEmpty(status)&&TextUtils.equals("0",status)) {
                        applied.setVisibility(View.GONE);
                        is_apply.setVisibility(View.VISIBLE);
                        is_apply.setEnabled(true);
                    }
                    //是否申请发票:申请发票(0：未申请1：已申请)
                    if(StringUtil.isNotEmpty(bean.getIs_apply_invoice())) {
                        if (TextUtils.equals("0", bean.getIs_apply_invoice())) {
                            contact_type.setText(getResources().getString(R.string.makerstar_tab4_member_resource_no_apply));
                            invoice_title_type=0;
                        } else {
                             BillInvoice billInvoice =  bean.getRent_order_bill_invoice();
                            if(billInvoice!=null) {
                                if(StringUtil.isNotEmpty(billInvoice.getInvoice_title_type())) {
                                    if (TextUtils.equals(billInvoice.getInvoice_title_type(), "1")) {
                                        invoice_title_type = 1;
                                        is_apply_invoice = 1;
                                        personalInfoEntity = billInvoice;
                                        contact_type.setText(getResources().getString(R.string.makerstar_tab4_member_resource_personal_invoice));
                                    } else {
                                        invoice_title_type = 2;
                                        is_apply_invoice = 1;
                                        enterriseInfoEntity = billInvoice;
                                        contact_type.setText(getResources().getString(R.string.makerstar_tab4_member_resource_enterprise_invoice));
                                    }
                                }
                            }
                        }
                    }
                    // The tags carry the contract URL and the invoice to onClick, which reads them
                    // back from the clicked view.
                    contact_text.setTag(bean.getE_Contract_Url());
                    contact.setTag(bean.getRent_order_bill_invoice());
                }
            }
        });
        commonHttp.configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.ORDER_BILL_DETAIL, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the dialer through ViewHelper with a fixed number.
            case R.id.dial://联系地主
                ViewHelper.toDialView(this, "400-0000-000");
                break;
            case R.id.is_apply://选择合同
                // Flips the toggle and mirrors the new state into is_apply_contract, which
                // BillPayAct receives.
                is_apply.setSelected(!is_apply.isSelected());
                if (is_apply.isSelected()) {
                    is_apply_contract = 1;
                } else {
                    is_apply_contract = 0;
                }
                break;
            case R.id.contact://选择发票
                // The tag is read only while bean is null, so an invoice set by onActivityResult
                // is not replaced by the server copy on later clicks.
                if(bean==null) {
                    bean = (BillInvoice) v.getTag();
                }
                toJump();
                break;
            case R.id.checkBox:
                // Flips the selection; the pay button checks it before paying.
                checkBox.setSelected(!checkBox.isSelected() ? true : false);
                break;
            case R.id.contact_text://电子合同
                Intent intentWeb = new Intent(this, CommonWebViewAct.class);
                // URL comes from the tag set in requestData; the page title uses the invoice title
                // string resource.
                intentWeb.putExtra("url", (String) v.getTag());
                intentWeb.putExtra("name", getResources().getString(R.string.makerstar_tab4_member_resource_invoice_title));
                startActivity(intentWeb);
                break;
            case R.id.pay_btn://支付账单
                // Payment is blocked with a toast until the checkbox is selected.
                if(!checkBox.isSelected()){
                    ToastUtil.show(this,R.string.makerstar_tab4_member_resource_invoice);
                }else {
                    Intent intent = new Intent(BillOrderDetailAct.this, BillPayAct.class);
                    String moneyStr = money.getText().toString();
                    if (StringUtil.isNotEmpty(moneyStr)) {
                        moneyStr = moneyStr.substring(0, moneyStr.length() - 1);
                    }
                    // The amount sent is confirm_money, the raw server string without the unit
                    // suffix.
                    intent.putExtra("money", confirm_money);
                    intent.putExtra("invoice_title_type", invoice_title_type);
                    intent.putExtra("is_apply_contract", is_apply_contract);
                    intent.putExtra("is_apply_invoice", is_apply_invoice);
                    intent.putExtra("space_name", space_name.getText().toString());
                    intent.putExtra("bill_id", id);
                    // With no invoice (type 0), both extras get empty BillInvoice objects;
                    // otherwise the stored holders are sent, and the one not matching the type may
                    // be null.
                    if(invoice_title_type==0) {
                        intent.putExtra("personalInfoEntity", new BillInvoice());
                        intent.putExtra("enterriseInfoEntity",new BillInvoice());
                    }else{
                        intent.putExtra("personalInfoEntity", personalInfoEntity);
                        intent.putExtra("enterriseInfoEntity", enterriseInfoEntity);
                    }
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Routes by billDetailEntity's is_pay. Unpaid ("0") or empty opens InvoiceApplicationAct for
     * result 100 with bean and the current type. Paid ("1") opens the personal or enterprise
     * invoice view for type 1 or 2 and does nothing for type 0. Any other value does nothing.
     */
    void toJump(){
        String status = billDetailEntity.getIs_pay();
        if (StringUtil.isNotEmpty(status)) {
            if (TextUtils.equals("0", status)) {
                Intent invoiceIntent = new Intent(this, InvoiceApplicationAct.class);
                invoiceIntent.putExtra("data", bean);
                invoiceIntent.putExtra("type",invoice_title_type);
                startActivityForResult(invoiceIntent, 100);
            } else if (TextUtils.equals("1", status)) {//已支付
                if(invoice_title_type==1) {
                    //个人信息
                    Intent personIntent = new Intent(this, PersonInvoiceAct.class);
                     personIntent.putExtra("person_data", bean);
                    personIntent.putExtra("type", "type");
                    startActivity(personIntent);
                }else if(invoice_title_type==2) {
                    //企业信息
                    Intent enterRiseIntent = new Intent(this, EnterpriseInfoAct.class);
                     enterRiseIntent.putExtra("en_data", bean);
                    enterRiseIntent.putExtra("type", "type");
                    startActivity(enterRiseIntent);
                }
            }
        }else{
            Intent invoiceIntent = new Intent(this, InvoiceApplicationAct.class);
            invoiceIntent.putExtra("data", bean);
            invoiceIntent.putExtra("type",invoice_title_type);
            startActivityForResult(invoiceIntent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only request 100 with RESULT_OK is handled; a cancelled invoice screen leaves the state
        // unchanged.
        if (requestCode == 100&&resultCode == RESULT_OK) {
            if(data != null) {
                // Both holders are overwritten by the returned extras, so whichever one is absent
                // becomes null.
                enterriseInfoEntity = (BillInvoice) data.getSerializableExtra("en_data");
                personalInfoEntity = (BillInvoice) data.getSerializableExtra("person_data");
                // Enterprise is checked first and accepted only with a non-empty bank account;
                // otherwise personal is accepted only with a non-empty card id. The accepted one
                // becomes bean, so the next opening of the invoice screen shows it.
                if(enterriseInfoEntity!=null){
                    if (StringUtil.isNotEmpty(enterriseInfoEntity.getBank_account())) {
                        contact_type.setText(getResources().getString(R.string.makerstar_tab4_member_resource_enterprise_invoice));
                        is_apply_invoice = 1;
                        invoice_title_type = 2;
                        bean = enterriseInfoEntity;
                    }
                }else if(personalInfoEntity!=null){
                    if (StringUtil.isNotEmpty(personalInfoEntity.getPerson_card_id())) {
                        contact_type.setText(getResources().getString(R.string.makerstar_tab4_member_resource_personal_invoice));
                        is_apply_invoice = 1;
                        invoice_title_type = 1;
                        bean = personalInfoEntity;
                    }
                }
            }else{
                // An OK result without data resets to no invoice: label, is_apply_invoice and
                // invoice_title_type all go back to their no-invoice values.
                contact_type.setText(getResources().getString(R.string.makerstar_tab4_member_resource_invoice_no));
                is_apply_invoice = 0;
                invoice_title_type = 0;
            }
        }
    }

    /**
     * Closes this screen when a PayResultEvent is delivered to it.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }

}
