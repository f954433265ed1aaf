/*
 * Holds one delivery address: contact name and mobile, region text and ids, street detail, floor
 * and elevator, plus a selection flag. Every String field starts as "" and every int as 0, so a
 * freshly built or partly filled object reads as empty rather than null. Implementing Serializable
 * lets the whole object go into a Bundle or Intent extra. All its fields are Strings, ints and a
 * boolean, so nothing else has to be serializable.
 */
package com.valtavia.materials.http.resp;

import java.io.Serializable;

// Delivery address, a list item of data (address list) and data.default_address (order submit).
// select is client-only: set by the list screen and read by the adapter.
public class AddressResp implements Serializable {
    private int id;
    private String username = "";
    private String mobile = "";
    private String pro_zone = "";
    private String address = "";
    private int is_default;
    /**
     * The three region ids are plain ints that default to 0, so an absent id and an id of 0 look
     * the same by value alone.
     */
    private int province_id;
    private int city_id;
    private int county_id;
    private String floor = "";
    private int elevator;
    private String zone_title = "";
    private String xx_address = "";
    /**
     * Not transient, so the selection state is serialized along with the address.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPro_zone() {
        return pro_zone;
    }

    public void setPro_zone(String pro_zone) {
        this.pro_zone = pro_zone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCounty_id() {
        return county_id;
    }

    public void setCounty_id(int county_id) {
        this.county_id = county_id;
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

    public String getZone_title() {
        return zone_title;
    }

    public void setZone_title(String zone_title) {
        this.zone_title = zone_title;
    }

    public String getXx_address() {
        return xx_address;
    }

    public void setXx_address(String xx_address) {
        this.xx_address = xx_address;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
