package com.lidroid.xutils.http;

// Replacement for xUtils 2's ResponseInfo: the result of a request or download.
public class ResponseInfo<T> {
    /**
     * Holds only the result, no status fields.
     */
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
