/*
 * Holder for the reply status as a string; PayPresenter compares it with "1" through
 * TextUtils.equals, which accepts null.
 */
package com.pellaria.xhb.phone.bean;

/**
 * Header shared by every API reply; status "1" means success.
 */
public class Header {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
