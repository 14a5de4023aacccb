/*
 * Holder for a list reply; body keeps the blocks in the order of the JSON, and is null when the
 * reply has no body key.
 */
package com.pellaria.xhb.phone.bean;

import java.util.List;

/**
 * Reply of content/videos and home/videos: a header and a list of content blocks.
 */
public class ContentAll {

    private Header header;
    private List<ContentBody> body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public List<ContentBody> getBody() {
        return body;
    }

    public void setBody(List<ContentBody> body) {
        this.body = body;
    }
}
