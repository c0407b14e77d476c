/*
 * Sends GET and POST requests through the xUtils HttpUtils client and passes each outcome to a
 * BaseHttpTask. Upload or download progress goes to onProgress, the raw response string goes to
 * onMessage, and an HttpException with its message goes to onResult. Each call builds a fresh
 * HttpUtils, so requests share no client state. When a request finishes, the callbacks hide the
 * given Activity's progress indicator, and on failure they also show the network error toast; get
 * skips both when the Activity is null.
 */
package com.fenvolio.wxapp.v2.campus.api2;

import android.app.Activity;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;

public class ApiClient {

	public static void get(final Activity activity, final String url,
			RequestParams params, final BaseHttpTask xTask) {
		// The full request line is logged before sending, and any exception while building it is
		// caught, so logging can never stop the request. Example: url u with params a=1 and b=2
		// logs "u?a=1&b=2&", and null params log just "u?".
		try {// 进行数据log处理
			StringBuilder sb = new StringBuilder();
			sb.append(url).append("?");
			if (params != null) {
				for (NameValuePair pair : params.getQueryStringParams()) {
					sb.append(pair.getName()).append("=").append(pair.getValue())
							.append("&");
				}
			}
			Logger.logNetResult(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();

		// Cache expiry is 10 * 1000 ms, i.e. 10 seconds, and applies only to this per-call
		// HttpUtils instance.
		http.configCurrentHttpCacheExpiry(10 * 1000);

		http.send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						if (activity != null) {
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// xTask is dereferenced without a null check in every callback, so callers
						// must pass a non-null task.
						xTask.onProgress(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (activity != null) {
							ProgressHelper.hideProgress(activity);
							ToastUtil.showShortToastRes(activity, R.string.net_error);
						}
						// On this path the task hears of the failure only through onResult;
						// onMessage is not called.
						xTask.onResult(error, msg);
						Logger.logError(url + " " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (activity != null) {
							ProgressHelper.hideProgress(activity);
						}
						Logger.logNetResult(url + " " + responseInfo.result);
						xTask.onMessage(responseInfo.result);
					}

				});
	}

	public static void post(final Activity activity, final String url,
			RequestParams params, final BaseHttpTask xTask) {
		HttpUtils http = new HttpUtils();
		// Unlike get, no request line is logged before sending; only the result or the error is
		// logged in the callbacks.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						xTask.onProgress(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressHelper.hideProgress(activity);
						ToastUtil.showShortToastRes(activity, R.string.net_error);
						xTask.onResult(error, msg);
						Logger.logError(url + " " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressHelper.hideProgress(activity);
						Logger.logNetResult(url + " " + responseInfo.result);
						xTask.onMessage(responseInfo.result);
					}
				});
	}

}
