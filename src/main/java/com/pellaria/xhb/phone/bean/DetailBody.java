/*
 * Carries detail data as a serializable bean of strings, a list of series entries and a list of
 * tags, each stored and returned exactly as given, without checks or conversion.
 */
package com.pellaria.xhb.phone.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DetailBody implements Serializable {

    /**
     * fastjson reads and writes this field under the JSON key cname, whatever the field or
     * accessor spelling.
     */
    @JSONField(name = "cname")
    private String cName;
    private String ibi;
    private String isHD;
    /**
     * Filled from the JSON key play_length and kept as the raw string, not parsed into a number.
     */
    @JSONField(name = "play_length")
    private String playLength;
    /**
     * Either list may be null when the JSON lacks the key.
     */
    private List<DetailSet> series;
    private List<DetailTag> tags;

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getIbi() {
        return ibi;
    }

    public void setIbi(String ibi) {
        this.ibi = ibi;
    }

    public String getIsHD() {
        return isHD;
    }

    public void setIsHD(String isHD) {
        this.isHD = isHD;
    }

    public String getPlayLength() {
        return playLength;
    }

    public void setPlayLength(String playLength) {
        this.playLength = playLength;
    }

    public List<DetailSet> getSeries() {
        return series;
    }

    public void setSeries(List<DetailSet> series) {
        this.series = series;
    }

    public List<DetailTag> getTags() {
        return tags;
    }

    public void setTags(List<DetailTag> tags) {
        this.tags = tags;
    }
}
