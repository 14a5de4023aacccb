/*
 * Holder for the episode reply; fastjson sets header and body, and body stays null when the reply
 * has no body key.
 */
package com.pellaria.xhb.phone.bean;

/**
 * Reply of content/episode/<id>: a header and the episode with its series.
 */
public class EpisodeAll {

    private Header header;
    private EpisodeBody body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public EpisodeBody getBody() {
        return body;
    }

    public void setBody(EpisodeBody body) {
        this.body = body;
    }
}
