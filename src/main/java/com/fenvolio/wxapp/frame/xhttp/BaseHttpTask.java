/*
 * Base for HTTP tasks: a caller injects the xUtils client through setHttpClient, subclasses
 * receive progress, result and message callbacks, and shutdown closes that client's connection
 * manager.
 */
package com.fenvolio.wxapp.frame.xhttp;

import com.fenvolio.wxapp.frame.util.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;

public abstract class BaseHttpTask {


    HttpUtils httpClient;


    public void setHttpClient(HttpUtils httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Returns false when no client was injected or the shutdown threw; the exception is only
     * logged, never rethrown.
     */
    public boolean shutdown() {

        boolean flag = false;
        if (httpClient != null) {
            try {
                httpClient.getHttpClient().getConnectionManager().shutdown();
                flag = true;
            } catch (Exception e) {
                Logger.logError("stop "+e.toString());
            }
        }
        return flag;
    }
    public abstract void onProgress(long count, long current, boolean complete);
    public abstract void onResult(HttpException error, String result);
    public abstract void onMessage(String message);
}
