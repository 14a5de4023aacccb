// Replacement for xUtils 2's database exception (checked), written from the app's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    /**
     * Message is the cause's message, not its toString as in xUtils 2.
     */
    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
