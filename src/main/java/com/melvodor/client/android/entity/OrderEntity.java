/*
 * Holds one space order: id, name, date, time, three status codes, rent and order type, picture
 * and price, all as strings.
 */
package com.melvodor.client.android.entity;

/**
 * One space order in the old order lists. Every value is a string; orderState, orderPay,
 * orderAuditing, orderType and rentType are numeric codes.
 */
public class OrderEntity {
    private String orderId;
    private String orderName;
    private String orderDate;
    private String orderTime;
    /**
     * orderState is the only field with a setter, so callers can change an order's state in place
     * while every other field stays as it was received.
     */
    private String orderState; // 订单状态
    private String orderPay; // 支付状态
    private String orderAuditing; // 审核状态
    private String orderType;
    private String rentType;
    private String pic;
    /**
     * price is text, so arithmetic on it needs parsing, and parsing fails on a null or empty
     * value.
     */
    private String price;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderPay() {
        return orderPay;
    }

    public String getOrderAuditing() {
        return orderAuditing;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRentType() {
        return rentType;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }
}
