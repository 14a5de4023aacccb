/*
 * Plain holder for the parsed reply; fastjson sets header and body through the setters, and a key
 * missing from the JSON leaves its field null.
 */
package com.pellaria.xhb.phone.bean;

/**
 * Reply of home/tops: a header and the banner and recommended block.
 */
public class AdviceAll {

    private Header header;
    private AdviceBody body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public AdviceBody getBody() {
        return body;
    }

    public void setBody(AdviceBody body) {
        this.body = body;
    }
}
