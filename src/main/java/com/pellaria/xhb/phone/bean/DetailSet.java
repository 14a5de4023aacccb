/*
 * Holder for one named set of episodes; fastjson fills name and contents through the setters, and
 * contents keeps the episodes in the order the reply lists them.
 */
package com.pellaria.xhb.phone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A named set of episodes. Serializable, because DetailBody travels in an Intent.
 */
public class DetailSet implements Serializable {

    private String name;
    private List<DetailItem> contents;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DetailItem> getContents() {
        return contents;
    }

    public void setContents(List<DetailItem> contents) {
        this.contents = contents;
    }
}
