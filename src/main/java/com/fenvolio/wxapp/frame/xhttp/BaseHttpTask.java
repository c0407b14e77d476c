package com.fenvolio.wxapp.frame.xhttp;

import com.a.a.c_2;
import com.fenvolio.wxapp.frame.util.Logger;

/**
 * Base for request tasks. Subclasses receive progress, result and message callbacks, and a client
 * is attached through setHttpClient.
 */
public abstract class BaseHttpTask {


    c_2 httpClient;


    public void setHttpClient(c_2 c) {
        this.httpClient = c;
    }

    /**
     * Returns true only when a client was set and the connection manager shutdown threw nothing.
     * Any exception is logged and never rethrown.
     */
    public boolean shutdown2() {

        boolean flag = false;
        if (httpClient != null) {
            try {
                httpClient.a().getConnectionManager().shutdown();
                flag = true;
            } catch (Exception e) {
                Logger.logError("stop "+e.toString());
            }
        }
        return flag;
    }
    public abstract void onProgress(long count, long current, boolean complete);
    public abstract void onResult(com.a.a.d.c error, String result);
    public abstract void onMessage(String message);
}
