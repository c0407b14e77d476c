// Stands in for xUtils 2.x ResponseInfo (com.lidroid.xutils.http.ResponseInfo), under the obfuscated
// name the app calls: the result of a request that succeeded.
package com.a.a.e;

public final class d<T> {

    /** result */
    public final T a;

    public d(T result) {
        this.a = result;
    }
}
