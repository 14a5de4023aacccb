/*
 * Holds a list of banner items and one recommended content body, each read and written through
 * plain getters and setters with no checks or defaults.
 */
package com.pellaria.xhb.phone.bean;

import java.util.List;

public class AdviceBody {

    private List<BannerItem> bannerList;
    /**
     * A single body rather than a list; null until a setter or a JSON mapper fills it.
     */
    private ContentBody recommend;

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public ContentBody getRecommend() {
        return recommend;
    }

    public void setRecommend(ContentBody recommend) {
        this.recommend = recommend;
    }
}
