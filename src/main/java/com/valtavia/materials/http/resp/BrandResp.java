/*
 * Holds one picker or list option with an id, a title and an image url. getPickerViewText,
 * required by IPickerViewData, returns title unchanged, so an untitled option appears as an empty
 * row. isSelect is not transient, so a selection is kept when the object is serialized into a
 * Bundle.
 */
package com.valtavia.materials.http.resp;

import com.contrarywind.interfaces.IPickerViewData;
import java.io.Serializable;

// Category / brand / hot word: {"id", "title", "imgurl"}; isSelect is client-only. The picker wheel shows the title.
public class BrandResp implements Serializable, IPickerViewData {
    private int id;
    private String title = "";
    private String imgurl = "";
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public String getPickerViewText() {
        return title;
    }
}
