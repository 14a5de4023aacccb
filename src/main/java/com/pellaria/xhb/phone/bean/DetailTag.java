/*
 * Holder for a single tag name, filled by fastjson through setName.
 */
package com.pellaria.xhb.phone.bean;

import java.io.Serializable;

/**
 * A tag of a series. Serializable, because DetailBody travels in an Intent.
 */
public class DetailTag implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
