/*
 * Holds one activity entry's title and text. Each starts as an empty string, so getters return ""
 * rather than null until a setter stores a value.
 */
package com.valtavia.materials.http.resp;

// Product activity, inside ProductDetailsResp.act: {"title", "content"}
public class ActResp {
    private String title = "";
    private String content = "";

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
}
