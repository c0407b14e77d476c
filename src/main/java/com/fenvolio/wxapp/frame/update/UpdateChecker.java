/*
 * Asks the version-check service whether a newer build exists and reacts in the mode its
 * constructor chose: status views show the outcome, errors become toasts, or a listener hears the
 * result with prompts rate-limited. doInBackground runs the hourly gate and the request.
 * onPostExecute turns the parsed forceType into status text or an optional or forced download
 * prompt.
 */
package com.fenvolio.wxapp.frame.update;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.TimeUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.AppUpdateCheckBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateChecker extends AsyncTask<Integer, Integer, AppUpdateCheckBean> {

	/**
	 * onUpdateDeferred comes from the optional dialog's later button; onUpdateResult fires only in
	 * mode 2.
	 */
	public interface UpdateCheckListener {
		void onUpdateDeferred();

		void onUpdateResult(boolean hasUpdate);
	}

	Activity activity;
	UpdateCheckListener listener;
	int mode = 0; //0-结果显示在状态控件；1-出错时提示；2-带回调，限制检查频率

	public UpdateChecker(Activity activity) {
		this.activity = activity;
		mode = 1;
	}

	public UpdateChecker(Activity activity, UpdateCheckListener listener) {
		this.activity = activity;
		this.listener = listener;
		mode = 2;
	}

	public UpdateChecker(ProgressBar progressBar, TextView statusText, Activity activity) {
		this.progressBar = progressBar;
		this.statusText = statusText;
		this.activity = activity;
		mode = 0;
	}

	/**
	 * Set true after every completed run, whatever the outcome.
	 */
	public boolean checked = false;
	private ProgressBar progressBar;
	private TextView statusText;

	@Override
	protected void onPreExecute() {
		// Only the three-argument constructor supplies these views.
		if (mode == 0) {
			statusText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected AppUpdateCheckBean doInBackground(Integer... params) {
		boolean checkUpdate = false;
		// Mode 2 checks at most once per hour value: a stored 14 with the current hour at 14
		// skips, and 15 checks. ApkDownloader resets the stored value to 0.
		if (mode == 2) {
            int curHour = TimeUtil.getCurrentHour();
            int suppressHour = SharedPrefs.getIntOrDefault(activity, "last_update_time", 0);
            if (curHour != suppressHour) {
				checkUpdate = true;
			}
        } else {
			checkUpdate = true;
		}
		if (!checkUpdate) {
			// A skipped check yields null, which onPostExecute treats like a failed request.
			return null;
		}
		// Stamped before the request, so in mode 2 even a failed request suppresses repeats within
		// the same hour.
		SharedPrefs.putInt(activity, "last_update_time", TimeUtil.getCurrentHour());
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("appId", "581");
		data.put("deviceType", "2");
		data.put("version", AppInstallUtil.getVersionName(activity));
		data.put("time", System.currentTimeMillis() + "");
		String api = "checkAppVersion.do";
		String url = "http://service.example/app-common-service/" + api + "?"
				+ SignUtil.buildRequestUrl(api, data);
		Logger.logNetResult("url : " + url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 falls through to a null result.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String requestResult = EntityUtils.toString(httpResponse.getEntity());
				Logger.logNetResult(requestResult);
				return new Gson().fromJson(requestResult, AppUpdateCheckBean.class);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.logError(e.toString());
		} catch (JsonParseException e) {
			e.printStackTrace();
			Logger.logError(e.toString());
		} finally {
			// Shuts the client down on every path out of the try.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(AppUpdateCheckBean result) {
		// Mode 1 shows a network error toast when there is no result, and the server message when
		// the result code is below 1.
		if (mode == 1) {
			if (result == null) {
				ToastUtil.showShortToastRes(activity, R.string.net_error);
			} else {
				if (result.getResult() < 1) {
					ToastUtil.showShortToast(activity, result.getMsg());
				}
			}
		}
		checked = true;
		// Stays -1 when there is no result, the result code is not positive, or reading the data
		// throws, for example on a missing data object.
		int forceType = -1;
		try {
			if (result != null) {
				if (result.getResult() > 0) {
					forceType = result.getData().getForceType();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mode == 0) {
			// 0 means up to date, 1 optional and 2 forced; here only a forced update opens the
			// download prompt, and any other value shows the failure text.
			switch (forceType) {
			case 0:
				statusText.setText(activity.getResources().getString(R.string.is_new));
				break;
			case 1:// 选择升级：不强求升級
				statusText.setText(activity.getResources().getString(R.string.should_update));
				break;
			case 2:// 强制升级：强制要求升级
				statusText.setText(activity.getResources().getString(R.string.should_update));
				if (result.getData() != null && result.getData().getUrl() != null) {
					new ApkDownloader(activity, result.getData().getUrl()).promptUpdate(result.getData());
				}
				break;
			default:
				statusText.setText(activity.getResources().getString(R.string.update_fail));
				break;
			}
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			boolean hasUpdate = false;
			switch (forceType) {
			case 1:// 选择升级：不强求升級
				if (mode == 2) {
					// Suppose the user deferred on day 120: another check on day 120 breaks out
					// with hasUpdate false, and day 121 prompts again.
					int curDay = TimeUtil.getCurrentDayOfYear();
					int suppressDay = SharedPrefs.getIntOrDefault(activity, "last_update_choice_time", 0);
					if (curDay == suppressDay) {
						//当天不再检查选择升级
						break;
					}
				}
				if (result.getData().getUrl() != null) {
					new OptionalApkDownloader(activity, result.getData().getUrl(), listener).promptUpdate(result.getData());
					hasUpdate = true;
				}
				break;
			case 2:// 强制升级：强制要求升级
				// The day check does not apply to forced updates.
				if (result.getData().getUrl() != null) {
					new ApkDownloader(activity, result.getData().getUrl()).promptUpdate(result.getData());
					hasUpdate = true;
				}
				break;
			}
			// Only mode 2 reports back, with false also for no update, a suppressed prompt or a
			// failed request.
			if (mode == 2) {
				if (listener != null) {
					listener.onUpdateResult(hasUpdate);
				}
			}
		}
	}
}
