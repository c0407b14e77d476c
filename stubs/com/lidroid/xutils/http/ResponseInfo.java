// Stands in for xUtils 2.x ResponseInfo: the result of a request that succeeded.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
