package com.fenvolio.wxapp.v2.campus.api2;

import android.app.Activity;

import com.a.a.c_2;
import com.a.a.e.a.d;
import com.a.a.e.b.b_2.a_2;
import com.a.a.e.c;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;

import org.apache.http.NameValuePair;

public class ApiClient {

	public static void get(final Activity activity, final String url,
			c params, final BaseHttpTask xTask) {
		try {// 进行数据log处理
			StringBuilder sb = new StringBuilder();
			sb.append(url).append("?");
			if (params != null) {
				for (NameValuePair pair : params.d()) {
					sb.append(pair.getName()).append("=").append(pair.getValue())
							.append("&");
				}
			}
			Logger.logNetResult(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		c_2 http = new c_2();

		http.b(10 * 1000);

		http.a(a_2.GET, url, params,
				new d<String>() {

					@Override
					public void a() {
						super.a();

						if (activity != null) {
						}
					}

					@Override
					public void a(long total, long current,
							boolean isUploading) {
						super.a(total, current, isUploading);
						xTask.onProgress(total, current, isUploading);
					}

					@Override
					public void a(com.a.a.d.c error, String msg) {
						if (activity != null) {
							ProgressHelper.hideProgress(activity);
							ToastUtil.showShortToastRes(activity, R.string.net_error);
						}
						xTask.onResult(error, msg);
						Logger.logError(url + " " + msg);
					}

					@Override
					public void a(com.a.a.e.d<String> t) {
						if (activity != null) {
							ProgressHelper.hideProgress(activity);
						}
						Logger.logNetResult(url + " " + t.a);
						xTask.onMessage(t.a);
					}

				});
	}

	public static void post(final Activity activity, final String url,
			c params, final BaseHttpTask xTask) {
		c_2 http = new c_2();
		http.b(10 * 1000);
		http.a(a_2.POST, url, params,
				new d<String>() {

					@Override
					public void a() {
						super.a();
					}

					@Override
					public void a(long total, long current,
							boolean isUploading) {
						super.a(total, current, isUploading);
						xTask.onProgress(total, current, isUploading);
					}

					@Override
					public void a(com.a.a.d.c error, String msg) {
						ProgressHelper.hideProgress(activity);
						ToastUtil.showShortToastRes(activity, R.string.net_error);
						xTask.onResult(error, msg);
						Logger.logError(url + " " + msg);
					}

					@Override
					public void a(com.a.a.e.d<String> t) {
						ProgressHelper.hideProgress(activity);
						Logger.logNetResult(url + " " + t.a);
						xTask.onMessage(t.a);
					}
				});
	}

}
