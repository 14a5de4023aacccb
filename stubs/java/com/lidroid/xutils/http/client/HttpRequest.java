package com.lidroid.xutils.http.client;

// Replacement for xUtils 2's HttpRequest: only its method enum is used.
public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST, unlike xUtils 2.
         */
        GET, POST
    }
}
