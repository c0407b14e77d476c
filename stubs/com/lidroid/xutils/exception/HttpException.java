// Stands in for xUtils 2.x HttpException: the error a failed request hands to its callback.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** A response with a failing HTTP status. */
    public HttpException(int status, String reason) {
        super(reason == null ? "HTTP " + status : "HTTP " + status + " " + reason);
    }

    /** A request that failed before a response. */
    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
