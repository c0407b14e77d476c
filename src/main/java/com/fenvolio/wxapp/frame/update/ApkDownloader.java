/*
 * Runs a forced app update through a dialog whose update button is the only way out, then a
 * progress dialog while a worker thread streams the package from the URL into a fixed cache file.
 * The worker stores the percent in a shared field and messages a handler, which shows the percent
 * and installs the file once the stream ends. A failure closes the progress dialog and shows a
 * toast instead.
 */
package com.fenvolio.wxapp.frame.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.UpdateDialog.UpdateDialogBuilder;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.AppUpdateCheckBean.UpdataData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

	/**
	 * Message codes the worker thread sends to the handler: a new percent, or the end of the
	 * stream.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DONE = 2;

	private static final String APK_FILE_NAME = "aixue.apk";

	private Activity activity;
	private String url;
	private Dialog progressDialog;
	/**
	 * Percent written by the download thread and read by the handler when a progress message
	 * arrives.
	 */
	private int progress;
	private Thread downloadThread;
	TextView progressText;

	private boolean cancelled = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * build it on the UI thread for the text updates and the install to run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressText.setText(progress + "%");
				break;
			case MSG_DONE:
				progressText.setText("100%");
				installApk();
				break;
			}
		}
	};

	public ApkDownloader(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void promptUpdate(UpdataData data) {
		showUpdateDialog(data);
	}

	private void showUpdateDialog(UpdataData data) {
		if (activity.isFinishing()) {
			return;
		}
		try {
			// Resets the hour stamp that UpdateChecker's rate-limited mode compares with the
			// current hour, so the next check runs unless the current hour value is itself 0.
			SharedPrefs.putInt(activity, "last_update_time", 0);//每次都要检查升级
		} catch (Exception e) {
			e.printStackTrace();
		}
		UpdateDialogBuilder builder = new UpdateDialogBuilder(activity);
		Dialog dialog = builder.setTitle(data.getTitle())
				.setMessage(data.getMessage())
				.setPositiveButton("立即更新", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						showProgressDialog();
					}
				}).create();
		// Not cancelable, and the search key is consumed, so the update button is the only way to
		// leave the dialog.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		dialog.show();
	}

	private void showProgressDialog() {
		if (activity.isFinishing()) {
			return;
		}
		UpdateDialogBuilder builder = new UpdateDialogBuilder(activity);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.base_dialog_update_content, null);

		// Set before startDownload so the handler has a view to write into.
		progressText = (TextView) contentView
				.findViewById(R.id.progress_text);
		TextView progressTitle = (TextView) contentView
				.findViewById(R.id.progress_title);
		progressTitle.setText("正在进行更新");

		builder.setContentView(contentView);
		progressDialog = builder.create();
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		progressDialog.show();
		startDownload();
	}

	private void startDownload() {
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL downloadUrl = new URL(url);
				conn = (HttpURLConnection) downloadUrl.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();

				File file = new File(FileUtil.getDirectory(activity, "cache"), APK_FILE_NAME);
				fos = new FileOutputStream(file);
				int count = 0;
				byte buf[] = new byte[512];
				// Reads up to 512 bytes per pass; the percent is bytes so far over the content
				// length, so 51,200 of 204,800 gives 25. A read of -1 at the stream end sends the
				// done message, which triggers the install.
				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					handler.sendEmptyMessage(MSG_PROGRESS);
					if (numread <= 0) {
						handler.sendEmptyMessage(MSG_DONE);
						progressDialog.cancel();
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelled);
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logError("update ERROR : " + e.toString());
				ToastUtil.showShortToast(activity, "更新发送错误，请到应用商店下载最新版本");
				// A failure before the stream end sends no done message, so nothing is installed.
				progressDialog.cancel();
			} finally {
				FileUtil.closeQuietly(fos);
				FileUtil.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/**
	 * Installs only if a file exists at the same cache path the worker wrote.
	 */
	private void installApk() {
		File file = new File(FileUtil.getDirectory(activity, "cache"), APK_FILE_NAME);
		if (file.exists()) {
			FileUtil.installApk(activity, file);
		}
	}

}
