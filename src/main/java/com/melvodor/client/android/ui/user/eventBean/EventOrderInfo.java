package com.melvodor.client.android.ui.user.eventBean;

/**
 * One event registration order, mapped by Gson from the data object of the order detail request.
 * Dates and amounts are strings as the server sends them.
 */
public class EventOrderInfo {
    private String type_name; // 活动类型
    private String title;
    private String start_date;
    private String end_date;
    private String applyend_date; // 报名截止时间
    private String address;
    private String actual_amount; // 实付金额
    private String linkmen; // 报名人
    private String phone;
    private String remarks;
    private String order_no;
    private String create_date; // 报名时间
    private String cancel_time; // 取消时间
    private String order_status; // 1 可取消

    public String getType_name() {
        return type_name;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getApplyend_date() {
        return applyend_date;
    }

    public String getAddress() {
        return address;
    }

    public String getActual_amount() {
        return actual_amount;
    }

    public String getLinkmen() {
        return linkmen;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public String getOrder_status() {
        return order_status;
    }
}
