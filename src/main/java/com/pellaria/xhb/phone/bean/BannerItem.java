/*
 * Holder for one banner entry, filled by fastjson through its setters; every field keeps the raw
 * string the server sent, so no value is converted or checked here, and missing keys stay null.
 */
package com.pellaria.xhb.phone.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A banner poster: background and foreground images, and the same link and action as a
 * ContentItem.
 */
public class BannerItem {

    private String action;
    /**
     * The JSON keys are exactly "bImg" and "fImg"; the accessors are getbImg and getfImg.
     */
    @JSONField(name = "bImg")
    private String bImg;
    @JSONField(name = "fImg")
    private String fImg;
    /**
     * Bound to the key cname, the same key that ContentItem and ContentBody read.
     */
    @JSONField(name = "cname")
    private String cName;
    private String link;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getbImg() {
        return bImg;
    }

    public void setbImg(String bImg) {
        this.bImg = bImg;
    }

    public String getfImg() {
        return fImg;
    }

    public void setfImg(String fImg) {
        this.fImg = fImg;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
