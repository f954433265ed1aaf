/*
 * Holds one share request as plain mutable fields, filled through setters and read back through
 * getters; nothing here checks that the field a type needs is set or that type is one of the
 * listed values.
 */
package com.valtavia.materials.utils.share;

/**
 * What Share.shareAction sends. type: 1 web page (url), 2 text (content), 3 local image
 * (imageUrl), 4 video (video), 5 music (music). picUrl is the thumbnail; title and content are
 * shown with every type.
 */
public class ShareContent {
    private String title;
    private String content;
    private String url;
    private String picUrl;
    private String imageUrl;
    private String video;
    private String music;
    /**
     * Stays 0 until setType is called, and 0 matches none of the listed types.
     */
    private int type;

    /**
     * Every string field starts null; callers fill only the ones the chosen type reads.
     */
    public ShareContent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public int getType() {
        return type;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setType(int type) {
        this.type = type;
    }
}
