/*
 * Holds the full detail of one order: number and owner, money amounts, status codes, delivery or
 * pickup data, parcels, products, images and any after-sale application. It reuses the other reply
 * types: status_info is an OrderStatusResp, wuliu a list of LogisticsResp parcels, product_list
 * the same SonListResp rows as the order list, and apply_info an OrderRefundResp. Most nested
 * values start as empty objects or lists, so getters return something usable before any data is
 * set. The exception is site, which stays null until set.
 */
package com.valtavia.materials.http.resp;

import java.util.ArrayList;

// Order details, data of the order-details reply.
public class OrderDetailsResp {
    private int id;
    private int uid;
    private String order_number = "";
    /**
     * Amounts are doubles, and formatting them for display, such as to two decimals, is left to
     * the caller. A value of 0.0 is also what remains when no amount was set.
     */
    private double pay_price;
    private double total_price;
    private double send_price;
    private double dk_money;
    /**
     * status_info and order_status both carry a status. The nested object has its own msg and
     * orderStatus, while order_status sits at the top level. The code here does not link them, so
     * changing one leaves the other as it was.
     */
    private OrderStatusResp status_info = new OrderStatusResp();
    private int order_status;
    private int after_status;
    private int send_type;
    /**
     * floor is text and elevator is an int, the same field types that AddressResp uses.
     */
    private String floor = "";
    private int elevator;
    private String remark = "";
    /**
     * Times are kept as the Strings received. Nothing here parses them, so an empty string means
     * unset.
     */
    private String create_date = "";
    private String pay_time = "";
    private String send_time = "";
    private String update_date = "";
    private String order_user = "";
    private String order_mobile = "";
    private String address = "";
    /**
     * Has no initializer, so getSite() returns null when no pickup point was set. Read its fields
     * only after a null check.
     */
    private OrderSiteResp site;
    /**
     * Declared as ArrayList rather than List, so the setters accept only ArrayList instances. The
     * getters return the stored list itself, so changes made through them alter this object.
     */
    private ArrayList<LogisticsResp> wuliu = new ArrayList<>();
    private ArrayList<OrderResp.SonListResp> product_list = new ArrayList<>();
    private ArrayList<ImgResp> imgarr = new ArrayList<>();
    /**
     * Defaults to an OrderRefundResp built from all its Kotlin defaults, so kuaidi_hao is null and
     * refund_price is 0.0 until set.
     */
    private OrderRefundResp apply_info = new OrderRefundResp();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public double getPay_price() {
        return pay_price;
    }

    public void setPay_price(double pay_price) {
        this.pay_price = pay_price;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public double getSend_price() {
        return send_price;
    }

    public void setSend_price(double send_price) {
        this.send_price = send_price;
    }

    public double getDk_money() {
        return dk_money;
    }

    public void setDk_money(double dk_money) {
        this.dk_money = dk_money;
    }

    public OrderStatusResp getStatus_info() {
        return status_info;
    }

    public void setStatus_info(OrderStatusResp status_info) {
        this.status_info = status_info;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getAfter_status() {
        return after_status;
    }

    public void setAfter_status(int after_status) {
        this.after_status = after_status;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        this.elevator = elevator;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getOrder_user() {
        return order_user;
    }

    public void setOrder_user(String order_user) {
        this.order_user = order_user;
    }

    public String getOrder_mobile() {
        return order_mobile;
    }

    public void setOrder_mobile(String order_mobile) {
        this.order_mobile = order_mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public OrderSiteResp getSite() {
        return site;
    }

    public void setSite(OrderSiteResp site) {
        this.site = site;
    }

    public ArrayList<LogisticsResp> getWuliu() {
        return wuliu;
    }

    public void setWuliu(ArrayList<LogisticsResp> wuliu) {
        this.wuliu = wuliu;
    }

    public ArrayList<OrderResp.SonListResp> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<OrderResp.SonListResp> product_list) {
        this.product_list = product_list;
    }

    public ArrayList<ImgResp> getImgarr() {
        return imgarr;
    }

    public void setImgarr(ArrayList<ImgResp> imgarr) {
        this.imgarr = imgarr;
    }

    public OrderRefundResp getApply_info() {
        return apply_info;
    }

    public void setApply_info(OrderRefundResp apply_info) {
        this.apply_info = apply_info;
    }

    // Pickup point, site of a pickup order.
    public static class OrderSiteResp {
        /**
         * Contact name, phone, point name and address of the pickup site, all starting as empty
         * strings.
         */
        private String lx_name = "";
        private String mobile = "";
        private String name = "";
        private String address = "";

        public String getLx_name() {
            return lx_name;
        }

        public void setLx_name(String lx_name) {
            this.lx_name = lx_name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
