/*
 * Holder for one block of a list reply: the block name from cname and its items. Because it is
 * Serializable, every type it holds must be Serializable too, and ContentItem is.
 */
package com.pellaria.xhb.phone.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A named block of content items. Serializable, because it is put into a fragment's Bundle.
 */
public class ContentBody implements Serializable {

    /**
     * The JSON key "cname" maps to this field, whose accessors are getcName and setcName.
     */
    @JSONField(name = "cname")
    private String cName;
    private List<ContentItem> items;

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public void setItems(List<ContentItem> items) {
        this.items = items;
    }
}
