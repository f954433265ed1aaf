package com.valtavia.materials.http.resp;

// Logistics: a trace of data.wuliu_info.Traces ({"AcceptTime", "AcceptStation"}, read as public fields)
// or a parcel in an order's wuliu ({"id", "order_id", "logistics_title", "wuliu_number"}).
public class LogisticsResp {
    public String AcceptTime = "";
    public String AcceptStation = "";
    private int id;
    private int order_id;
    private String logistics_title = "";
    private String wuliu_number = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getLogistics_title() {
        return logistics_title;
    }

    public void setLogistics_title(String logistics_title) {
        this.logistics_title = logistics_title;
    }

    public String getWuliu_number() {
        return wuliu_number;
    }

    public void setWuliu_number(String wuliu_number) {
        this.wuliu_number = wuliu_number;
    }
}
