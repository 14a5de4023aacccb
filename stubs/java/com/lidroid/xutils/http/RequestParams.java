package com.lidroid.xutils.http;

// Replacement for xUtils 2's RequestParams: query-string and form body parameters.

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Text pairs only: unlike xUtils 2, there are no headers, file parts or multipart bodies, and the
 * charset is fixed at UTF-8.
 */
public class RequestParams {
    private final List<String[]> query = new ArrayList<>();
    private final List<String[]> body = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value});
    }

    public String getQueryString() {
        return encode(query);
    }

    public String getBodyString() {
        return encode(body);
    }

    private static String encode(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : pairs) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(pair[1] == null ? "" : URLEncoder.encode(pair[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
