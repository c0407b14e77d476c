// Stands in for xUtils 2.x RequestCallBack. HttpUtils calls every method on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** The request is about to be sent. */
    public void onStart() {
    }

    /** Bytes sent (isUploading) or received so far, of total (-1 when unknown). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onFailure(HttpException error, String msg);

    public abstract void onSuccess(ResponseInfo<T> responseInfo);
}
