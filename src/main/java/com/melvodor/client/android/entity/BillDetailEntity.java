/*
 * Serializable bill record holding order, company, period, rent and payment fields as private
 * Strings plus one nested BillInvoice, each behind a getter and setter with no checks. Amounts
 * such as confirm_amount, deposit_price, monthly_rent and total_rent are text, and so are flags
 * such as is_pay, is_apply_invoice and is_apply_contract. Callers therefore parse or compare them
 * and must handle null, which every field holds until set.
 */
package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the JVM computes one from the class shape, so changing the
 * fields breaks reading instances serialized before the change.
 */
public class BillDetailEntity implements Serializable {

    private String E_Contract_Url;
    private String order_id;
    /**
     * Java serialization writes this along with the bill when it is non-null, so BillInvoice must
     * be Serializable too, or writeObject throws NotSerializableException.
     */
    private BillInvoice rent_order_bill_invoice;
    private String bill_id;
    private String b_phone;
    private String b_company_name;
    private String is_pay;
    private String  confirm_amount;
    private String  deposit_price;
    private String  monthly_rent;
    /**
     * begin_time and end_time are separate strings; nothing here checks that one precedes the
     * other or computes total_rent from monthly_rent and the period.
     */
    private String end_time;
    private String begin_time;
    private String location_name;
    private String room_names;
    private String sort;
    private String total_rent;
    private String pay_time;
    private String is_apply_invoice; //是否申请发票
    private String is_apply_contract;//是否申请合同

    public String getIs_apply_contract() {
        return is_apply_contract;
    }

    public void setIs_apply_contract(String is_apply_contract) {
        this.is_apply_contract = is_apply_contract;
    }

    public String getIs_apply_invoice() {
        return is_apply_invoice;
    }

    public void setIs_apply_invoice(String is_apply_invoice) {
        this.is_apply_invoice = is_apply_invoice;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getTotal_rent() {
        return total_rent;
    }

    public void setTotal_rent(String total_rent) {
        this.total_rent = total_rent;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getRoom_names() {
        return room_names;
    }

    public void setRoom_names(String room_names) {
        this.room_names = room_names;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getMonthly_rent() {
        return monthly_rent;
    }

    public void setMonthly_rent(String monthly_rent) {
        this.monthly_rent = monthly_rent;
    }

    public String getDeposit_price() {
        return deposit_price;
    }

    public void setDeposit_price(String deposit_price) {
        this.deposit_price = deposit_price;
    }

    public String getConfirm_amount() {
        return confirm_amount;
    }

    public void setConfirm_amount(String confirm_amount) {
        this.confirm_amount = confirm_amount;
    }

    /**
     * is_pay is returned exactly as stored, with no boolean view of it.
     */
    public String getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(String is_pay) {
        this.is_pay = is_pay;
    }

    public String getB_company_name() {
        return b_company_name;
    }

    public void setB_company_name(String b_company_name) {
        this.b_company_name = b_company_name;
    }

    public String getB_phone() {
        return b_phone;
    }

    public void setB_phone(String b_phone) {
        this.b_phone = b_phone;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getE_Contract_Url() {
        return E_Contract_Url;
    }

    /**
     * The parameter differs from the field E_Contract_Url only in case, so the bare assignment
     * still writes the field.
     */
    public void setE_Contract_Url(String e_Contract_Url) {
        E_Contract_Url = e_Contract_Url;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public BillInvoice getRent_order_bill_invoice() {
        return rent_order_bill_invoice;
    }

    /**
     * Stores the given BillInvoice reference itself, so later changes to that object show through
     * getRent_order_bill_invoice.
     */
    public void setRent_order_bill_invoice(BillInvoice rent_order_bill_invoice) {
        this.rent_order_bill_invoice = rent_order_bill_invoice;
    }
}
