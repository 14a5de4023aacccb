// Replacement for xUtils 2's database exception (checked), written from the app's calls.
package com.lidroid.xutils.c;

public class b extends Exception {
    public b(String message) {
        super(message);
    }

    public b(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
