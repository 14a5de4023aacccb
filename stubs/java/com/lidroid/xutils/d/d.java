package com.lidroid.xutils.d;

// Replacement for xUtils 2's ResponseInfo: the result of a request or download.
public class d<T> {
    public T a;

    public d(T result) {
        this.a = result;
    }
}
