package com.lidroid.xutils.c;

// Replacement for xUtils 2's HttpException: a failed HTTP request or download.
public class c extends Exception {

    public c(String message) {
        super(message);
    }

    public c(Throwable cause) {
        super(cause);
    }
}
