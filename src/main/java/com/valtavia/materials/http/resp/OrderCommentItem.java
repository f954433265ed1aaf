package com.valtavia.materials.http.resp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// One product row of the review form, built on the client from an order's products (never parsed).
// commentType: 0 unset, 1 good, 2 middle, 3 bad. The p* fields are public, read and set as properties
// (pId, pTitle...).
public class OrderCommentItem implements Serializable {
    private int orderId;
    private int returnId;
    public int pId;
    public String pTitle = "";
    public String pImgUrl = "";
    public double pPrice;
    public int pCount;
    private String spec = "";
    private int commentType;
    private String commentRemark = "";
    private List<ImgResp> imgList = new ArrayList<>();

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getReturnId() {
        return returnId;
    }

    public void setReturnId(int returnId) {
        this.returnId = returnId;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentRemark() {
        return commentRemark;
    }

    public void setCommentRemark(String commentRemark) {
        this.commentRemark = commentRemark;
    }

    public List<ImgResp> getImgList() {
        return imgList;
    }

    public void setImgList(List<ImgResp> imgList) {
        this.imgList = imgList;
    }

    // Upload ids of the images, comma-joined ("12,34"), sent as "imgarr".
    public String getImgIds() {
        StringBuilder sb = new StringBuilder();
        for (ImgResp img : imgList) {
            if (sb.length() > 0) sb.append(",");
            sb.append(img.getImg_id());
        }
        return sb.toString();
    }

    public void addImgItem(ImgResp img) {
        imgList.add(img);
    }
}
