// Stands in for xUtils 2.x HttpException (com.lidroid.xutils.exception.HttpException), under the
// obfuscated name the app calls: the error a failed request hands to its callback.
package com.a.a.d;

public class c extends Exception {

    /** A response with a failing HTTP status. */
    public c(int status, String reason) {
        super(reason == null ? "HTTP " + status : "HTTP " + status + " " + reason);
    }

    /** A request that failed before a response. */
    public c(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
