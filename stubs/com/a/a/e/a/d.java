// Stands in for xUtils 2.x RequestCallBack (com.lidroid.xutils.http.callback.RequestCallBack), under
// the obfuscated name the app calls. com.a.a.c_2 calls every method on the main thread.
package com.a.a.e.a;

public abstract class d<T> {

    /** onStart: the request is about to be sent. */
    public void a() {
    }

    /** onLoading: bytes sent (isUploading) or received so far, of total (-1 when unknown). */
    public void a(long total, long current, boolean isUploading) {
    }

    /** onFailure */
    public abstract void a(com.a.a.d.c error, String msg);

    /** onSuccess */
    public abstract void a(com.a.a.e.d<T> responseInfo);
}
