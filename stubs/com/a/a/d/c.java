// Stands in for xUtils 2.x HttpException (com.lidroid.xutils.exception.HttpException), under the
// obfuscated name the app calls: the error a failed request hands to its callback.
package com.a.a.d;

public class c extends Exception {

    private final int exceptionCode;

    public c(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public c(Throwable cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = 0;
    }

    /** HTTP status of the failed response, 0 when the request failed before a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
