/*
 * Banner or ad entry for the XBanner library, which it joins by extending SimpleBannerInfo. The
 * banner asks each item for getXBannerUrl, and that returns imgurl, so only this field decides the
 * picture shown. The other fields (link type, target url, icon and its two size ints) are plain
 * holders read by other code.
 */
package com.valtavia.materials.http.resp;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;

// Banner / ad: {"id", "imgurl", "linktype", "url", "icon", "icom_w", "icom_h"}; XBanner shows imgurl.
public class BannerResp extends SimpleBannerInfo {
    private int id;
    private String imgurl = "";
    private int linktype;
    private String url = "";
    private String icon = "";
    private int icom_w;
    private int icom_h;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getLinktype() {
        return linktype;
    }

    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIcom_w() {
        return icom_w;
    }

    public void setIcom_w(int icom_w) {
        this.icom_w = icom_w;
    }

    public int getIcom_h() {
        return icom_h;
    }

    public void setIcom_h(int icom_h) {
        this.icom_h = icom_h;
    }

    /**
     * Returns the String imgurl as an Object, so an entry with no image gives the banner an empty
     * string rather than null.
     */
    @Override
    public Object getXBannerUrl() {
        return imgurl;
    }
}
