/*
 * Holds one coupon: its id, value text val, title, mj_title, end and receive times, plus a
 * selection flag. val is kept as a String, so any arithmetic on it needs parsing first and must
 * handle an empty value. Unlike the address and brand holders, this class is not Serializable, so
 * it cannot be put into a Bundle as it is.
 */
package com.valtavia.materials.http.resp;

// Coupon: {"id", "val", "title", "mj_title", "end_time", "get_time"}; isSelect is client-only.
public class CouponResp {
    private int id;
    private String val = "";
    private String title = "";
    private String mj_title = "";
    private String end_time = "";
    private String get_time = "";
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMj_title() {
        return mj_title;
    }

    public void setMj_title(String mj_title) {
        this.mj_title = mj_title;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
