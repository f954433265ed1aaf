/*
 * Image entry that serves both as an XBanner item and as an upload record. getXBannerUrl returns
 * only imgurl, so an image known only by its local imgPath shows in a banner as an empty url.
 */
package com.valtavia.materials.http.resp;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;

// Image: {"imgurl"}; img_id (upload id) and imgPath (local file) are client-only. XBanner shows imgurl.
public class ImgResp extends SimpleBannerInfo {
    private String imgurl = "";
    private int img_id;
    private String imgPath = "";

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getImg_id() {
        return img_id;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public Object getXBannerUrl() {
        return imgurl;
    }
}
