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

        HttpClient hc1 = null;
        HttpResponse hr1 = null;
        String result1 = null;
        try {
            HttpGet httpGet1 = new HttpGet("http://api.example/app-common-service/sysdate.do");
            hc1 = new DefaultHttpClient();
            hr1 = hc1.execute(httpGet1);

            if (hr1.getStatusLine().getStatusCode() == 200) {
                result1 = org.apache.http.util.EntityUtils.toString(hr1.getEntity());
                Logger.logNetResult(result1);
                TimeBean bean = new Gson().fromJson(result1, TimeBean.class);
                // The server value is delivered as returned, with no adjustment for request time.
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
            if (hc1 != null) {
                hc1.getConnectionManager().shutdown();
            }
        }
        // Fallback value, so the callback always receives a time.
        return System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Long aLong) {
        deliverTime(aLong);
    }

    /**
     * Runs on the UI thread through onPostExecute, so the callback may update views.
     */
    protected void deliverTime(Long aLong) {
        listener.onTimeReceived(aLong);
    }


    public interface TimeCallback {
        public void onTimeReceived(long time);
    }
}
