/*
 * Pairs a display message with an int order status code. A fresh instance has an empty msg and a
 * status of 0.
 */
package com.valtavia.materials.http.resp;

// Order status, status_info of an order: {"msg", "orderStatus"}.
public class OrderStatusResp {
    private String msg = "";
    private int orderStatus;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
