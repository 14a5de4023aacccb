/*
 * Holder for the series-detail reply; fastjson fills header and body through the setters, and body
 * stays null when the reply leaves it out.
 */
package com.pellaria.xhb.phone.bean;

/**
 * Reply of content/videos/<id>: a header and the series detail.
 */
public class DetailAll {

    private Header header;
    private DetailBody body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public DetailBody getBody() {
        return body;
    }

    public void setBody(DetailBody body) {
        this.body = body;
    }
}
