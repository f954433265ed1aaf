/*
 * Carries one user's account, contact, balance and linked-login data as a mutable bean with no
 * logic: a no-argument constructor, private fields, and a plain getter and setter for each field.
 * String fields start as empty text and numeric fields as zero, so a freshly built object reads as
 * a blank user rather than returning null. Setters store whatever they are given, including null.
 * The class implements Serializable, so an instance can be written to an object stream whole.
 */
package com.valtavia.materials.http.resp;

import java.io.Serializable;

// User info: data of the login replies, data.userinfo elsewhere.
// yqm_rule_desc, withdrawal_remark and wallet_remark are copied in from sibling keys; editType and verifyCode are client-only.
public class UserInfoResp implements Serializable {
    /**
     * Numeric fields default to 0 when nothing assigns them, so a uid of 0 cannot be told apart
     * from an absent one here.
     */
    private int uid;
    /**
     * The empty-string initializers only hold until a setter or a field-writing deserializer
     * assigns something else; a null assigned that way comes back as null from the getter.
     */
    private String token = "";
    private String mobile = "";
    private String username = "";
    private String head_img = "";
    private String sex = "";
    private String invit_code = "";
    private String kefu_mobile = "";
    /**
     * Both balances are double, so a sum such as 0.1 + 0.2 gives 0.30000000000000004 and needs
     * formatting before display.
     */
    private double balance;
    private double give_balance;
    private int company_status;
    private int is_traveler;
    private int is_logoff;
    private String wx_openid = "";
    private String wb_openid = "";
    private String qq_openid = "";
    /**
     * Kept as long, so second counts beyond the int maximum of 2147483647 still fit.
     */
    private long invit_expire_second;
    private String yqm_rule_desc = "";
    private String withdrawal_remark = "";
    private String wallet_remark = "";
    /**
     * A plain int defaulting to 0; nothing in this class limits its values.
     */
    private int editType;
    private String verifyCode = "";

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the token exactly as passed; no trimming or validation happens here.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getInvit_code() {
        return invit_code;
    }

    public void setInvit_code(String invit_code) {
        this.invit_code = invit_code;
    }

    public String getKefu_mobile() {
        return kefu_mobile;
    }

    public void setKefu_mobile(String kefu_mobile) {
        this.kefu_mobile = kefu_mobile;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getGive_balance() {
        return give_balance;
    }

    public void setGive_balance(double give_balance) {
        this.give_balance = give_balance;
    }

    public int getCompany_status() {
        return company_status;
    }

    public void setCompany_status(int company_status) {
        this.company_status = company_status;
    }

    public int getIs_traveler() {
        return is_traveler;
    }

    public void setIs_traveler(int is_traveler) {
        this.is_traveler = is_traveler;
    }

    public int getIs_logoff() {
        return is_logoff;
    }

    public void setIs_logoff(int is_logoff) {
        this.is_logoff = is_logoff;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public String getWb_openid() {
        return wb_openid;
    }

    public void setWb_openid(String wb_openid) {
        this.wb_openid = wb_openid;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public long getInvit_expire_second() {
        return invit_expire_second;
    }

    public void setInvit_expire_second(long invit_expire_second) {
        this.invit_expire_second = invit_expire_second;
    }

    public String getYqm_rule_desc() {
        return yqm_rule_desc;
    }

    public void setYqm_rule_desc(String yqm_rule_desc) {
        this.yqm_rule_desc = yqm_rule_desc;
    }

    public String getWithdrawal_remark() {
        return withdrawal_remark;
    }

    public void setWithdrawal_remark(String withdrawal_remark) {
        this.withdrawal_remark = withdrawal_remark;
    }

    public String getWallet_remark() {
        return wallet_remark;
    }

    public void setWallet_remark(String wallet_remark) {
        this.wallet_remark = wallet_remark;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
