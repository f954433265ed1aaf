package com.valtavia.materials.http.resp;

import java.io.Serializable;

// Order to pay: data of the order-add reply, or built by hand from an order.
// {"order_number", "order_id", "uid", "pay_price"}; zfend_time (seconds left) and balance are set from sibling keys.
public class OrderPrepayResp implements Serializable {
    private String order_number = "";
    private int order_id;
    private int uid;
    private double pay_price;
    private long zfend_time;
    private double balance;

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public double getPay_price() {
        return pay_price;
    }

    public void setPay_price(double pay_price) {
        this.pay_price = pay_price;
    }

    public long getZfend_time() {
        return zfend_time;
    }

    public void setZfend_time(long zfend_time) {
        this.zfend_time = zfend_time;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
