package com.lidroid.xutils.d.b;

// Replacement for xUtils 2's HttpRequest: only its method enum is used.
public class b_2 {

    public enum a_2 {
        GET, POST
    }
}
