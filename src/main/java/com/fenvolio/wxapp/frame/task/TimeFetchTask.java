/*
 * Fetches the server time with a blocking HTTP GET in the background and passes the result to a
 * TimeCallback from onPostExecute via deliverTime. The value comes from the data field of the JSON
 * body parsed into TimeBean; failure paths return the device clock instead.
 */
package com.fenvolio.wxapp.frame.task;

import android.os.AsyncTask;

import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.bean.TimeBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 获取服务器时间 的任务
 */
public class TimeFetchTask extends AsyncTask<Integer, Void, Long> {

    TimeCallback listener;

    public TimeFetchTask(TimeCallback listener) {
        this.listener = listener;

    }

    /**
     * Returns the server time from the response's data field. A non-200 status, an IOException
     * or an unusable body falls back to the device clock.
     */
    @Override
    protected Long doInBackground(Integer... params) {

        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        String result = null;
        try {
            HttpGet httpGet = new HttpGet("http://api.example/app-common-service/sysdate.do");
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(httpGet);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = org.apache.http.util.EntityUtils.toString(httpResponse.getEntity());
                Logger.logNetResult(result);
                TimeBean bean = new Gson().fromJson(result, TimeBean.class);
                // Gson gives null for an empty body, which falls through to the device time.
                if (bean != null) {
                    return bean.data;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e.toString());
        } catch (JsonParseException e) {
            e.printStackTrace();
            Logger.logError(e.toString());
        } finally {
            // A new client is made per run, and its connection manager is shut down on both
            // success and failure.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Long time) {
        deliverTime(time);
    }

    /**
     * Protected, so a subclass can override delivery; the listener passed to the constructor must
     * not be null.
     */
    protected void deliverTime(Long time) {
        listener.onTimeReceived(time);
    }


    /**
     * Called once per completed run with the chosen time value.
     */
    public interface TimeCallback {
        public void onTimeReceived(long time);
    }
}
