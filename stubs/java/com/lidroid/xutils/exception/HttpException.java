package com.lidroid.xutils.exception;

// Replacement for xUtils 2's HttpException: a failed HTTP request or download.
public class HttpException extends Exception {

    /**
     * No status code, unlike xUtils 2's getExceptionCode.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
