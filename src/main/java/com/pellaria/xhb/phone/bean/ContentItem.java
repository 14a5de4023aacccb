/*
 * Holder for one tile of a content block; all fields stay the raw strings the server sent, so a
 * caller choosing the play path compares action with the string "2", not with a number.
 */
package com.pellaria.xhb.phone.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One item of a content block. Action "2" means link is an episode id to play at once; any other
 * action means link is a series id for the detail screen.
 */
public class ContentItem implements Serializable {

    private String action;
    @JSONField(name = "cname")
    private String cName;
    private String img;
    /**
     * isFree is text like the other fields; nothing here parses it or gives it a default, so a
     * missing key leaves it null.
     */
    private String isFree;
    private String link;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
