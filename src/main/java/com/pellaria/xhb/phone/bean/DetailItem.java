/*
 * Describes one item as a serializable bean whose fields are all strings: names, paired Cn and En
 * download URLs and m3u8 values, an image, an index, a link and flags. Nothing is parsed or
 * checked, so values such as index and isFree stay as the strings received and may be null when
 * the JSON omits them.
 */
package com.pellaria.xhb.phone.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DetailItem implements Serializable {

    /**
     * fastjson binds this field to the JSON key cname.
     */
    @JSONField(name = "cname")
    private String cName;
    /**
     * The Cn and En download URLs are independent fields; no code here keeps them in step, so
     * either may be set without the other.
     */
    private String downloadUrlCn;
    private String downloadUrlEn;
    /**
     * fastjson binds this field to the JSON key ename.
     */
    @JSONField(name = "ename")
    private String eName;
    private String img;
    private String index;
    private String isFree;
    private String link;
    /**
     * The m3u8 values come in the same Cn and En pair as the download URLs and are equally
     * independent.
     */
    private String m3u8cn;
    private String m3u8en;
    private String spend;

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getDownloadUrlCn() {
        return downloadUrlCn;
    }

    public void setDownloadUrlCn(String downloadUrlCn) {
        this.downloadUrlCn = downloadUrlCn;
    }

    public String getDownloadUrlEn() {
        return downloadUrlEn;
    }

    public void setDownloadUrlEn(String downloadUrlEn) {
        this.downloadUrlEn = downloadUrlEn;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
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

    public String getM3u8cn() {
        return m3u8cn;
    }

    public void setM3u8cn(String m3u8cn) {
        this.m3u8cn = m3u8cn;
    }

    public String getM3u8en() {
        return m3u8en;
    }

    public void setM3u8en(String m3u8en) {
        this.m3u8en = m3u8en;
    }

    public String getSpend() {
        return spend;
    }

    public void setSpend(String spend) {
        this.spend = spend;
    }
}
