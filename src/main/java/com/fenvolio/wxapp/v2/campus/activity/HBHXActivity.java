/*
 * Hosts a WebView page and bridges it to native features through JavaScript alerts. The page calls
 * alert with a JSON HBHXAlertBean. onJsAlert then acts on its result code: it opens the camera or
 * image picker, closes the screen, opens a user's profile, downloads a file or tracks an image
 * popup. Native results go back to the page by loading javascript: URLs, addPhoto after an upload
 * and closeImgViewPop on back. Photos from the camera or picker go to uploadImages, which assigns
 * uploadCallback and starts EttApiClient with messageHandler. The handler relays each upload
 * message to that callback, so the callback must be set before the upload begins. The start page
 * is the index page, or the question detail page when a "qId" extra is present.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.album.ImgFolderListActivity;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.PermissionHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.CameraCapture;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.AttachBean;
import com.fenvolio.wxapp.frame.xhttp.bean.HBHXAlertBean;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * web 实现
 */
public class HBHXActivity extends Activity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v2_activity_hbhx);
    // Read before initWebView, because the start URL depends on whether it is null.
    questionId = getIntent().getStringExtra("qId");
    initWebView();
  }

	private WebView webView;
	private String questionId;
	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_view);
		configureWebSettings(webView.getSettings());
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView; returning true stops the system from
				// handing the URL elsewhere.
				view.loadUrl(url);
				// 如果页面中链接，如果希望点击链接继续在当前browser中响应

				return true;
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}


			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Cancelling makes the WebView stop loading any page whose certificate has an
				// error.
				handler.cancel();

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Confirming first lets the page's alert call return even if parsing fails below;
				// returning true keeps WebView from showing its own dialog.
				result.confirm();
				try {
					// A message that is not valid JSON throws and is caught below, so plain alerts
					// are ignored silently.
					HBHXAlertBean clickBean = new Gson().fromJson(message,HBHXAlertBean.class);
					if(clickBean!=null){
						switch (clickBean.getResult()){
							case 2000://添加图片
								CameraCapture.requestCamera(HBHXActivity.this);
								break;
							case 2001://选择图片
								// The selection limit is passed through a static field on
								// ImgCardListActivity, so it has to be set before the picker
								// starts.
								ImgCardListActivity.maxSelect = clickBean.getData().getCount();
								Intent intent = new Intent(HBHXActivity.this, ImgFolderListActivity.class);
								startActivityForResult(intent, REQUEST_PICK_IMAGES);
								break;
							case 2002://返回
								finish();
								break;
							case 2003://用户点击
								Intent kidIntent = new Intent(HBHXActivity.this, PersonalInfoActivity.class);
								kidIntent.putExtra("tag_jid", clickBean.getData().getUserId());
								startActivity(kidIntent);
								break;
							case 2004:
								downloadFile(clickBean.getData().getUrl());
								break;
							case 2005:
								// The key listener reads this flag to decide whether back closes
								// the popup or navigates.
								imgViewPopShown =true;
								break;
							case 2006:
								imgViewPopShown =false;
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back on key-down first closes an open image popup, then walks back through page
				// history; returning false otherwise lets the activity handle back and close.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && imgViewPopShown) {
						webView.loadUrl("javascript:closeImgViewPop()");
						imgViewPopShown = false;
						return true;//点击返回时，不返回，图片浏览消失
					} else if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		// Both URLs carry the user id from DesCrypto.getJid; the detail page also gets the
		// question id and the fixed fromTag value.
		if(questionId==null) {
			String url = buildUrl("http://web.campus-app.example/hbhx-app-service/app/html/index.html", KEY_USERID, DesCrypto.getJid(this));
			webView.loadUrl(url);
		}else {
			String url = buildUrl("http://web.campus-app.example/hbhx-app-service/app/html/question_detail.html", KEY_QUESTIONID, questionId,KEY_FROM,FROMTAG,KEY_USERID,DesCrypto.getJid(this));
			webView.loadUrl(url);
		}
	}

	/**
	 * 参数必须成对
	 */
	private @NonNull String buildUrl(String root, String... params){
		StringBuilder sb = new StringBuilder(root);
		for(int index=0;index<params.length/2;index++){
			if(index==0)
				sb.append("?");
			else
				sb.append("&");
			sb.append(params[index*2]+"="+params[index*2+1]);
		}
		return sb.toString();
	}

	/**
	 * Assigned in uploadImages and read only by messageHandler.
	 */
	BaseHttpTask uploadCallback;

	/**
	 * Turns upload messages into callback calls: what 0 reports failure through onResult, what 1
	 * passes the response text to onMessage, and what 2 reports progress with arg2 as total and
	 * arg1 as current.
	 */
	final Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){

				case 0:
					uploadCallback.onResult(null, null);
					break;
				case 1:
					uploadCallback.onMessage(msg.obj.toString());
					break;
				case 2:
					uploadCallback.onProgress(msg.arg2, msg.arg1, true);
					break;
				default:
					break;
			}
		}


	};



	private boolean imgViewPopShown;

	private void downloadFile(String url){
		// onProgress creates the progress dialog on its first call and fixes its maximum from that
		// call's total; onMessage closes it and opens the saved file; onResult closes it and shows
		// a failure toast.
		new DownloadTask(HBHXActivity.this, 3, new BaseHttpTask() {

			public ProgressBar progressBar;

			@Override
			public void onMessage(String filePath) {
				Log.d("AAA", filePath);
				if (loadingDialog != null)
					loadingDialog.cancel();
				loadingDialog = null;
				startActivity(buildOpenFileIntent(filePath));
			}

			@Override
			public void onProgress(long total, long current, boolean isTotalValid) {
				Log.d("AAA", "cur:" + current + " total:" + total);
				if (loadingDialog == null) {
					View view = LayoutInflater.from(HBHXActivity.this).inflate(R.layout.v21_download_progress, null);
					progressBar = (ProgressBar) view.findViewById(R.id.progress);
					progressBar.setMax((int) total);
					loadingDialog = new NormalDialog.Builder(HBHXActivity.this).setContentView(view).create();
					loadingDialog.show();
				}
				progressBar.setProgress((int) current);
			}

			@Override
			public void onResult(HttpException error, String filePath) {
				if (loadingDialog != null)
					loadingDialog.cancel();
				loadingDialog = null;
				ToastUtil.showShortToastRes(HBHXActivity.this, R.string.tag_skin_down_fail);
			}
		}).execute(url);
	}

	private NormalDialog loadingDialog;

	/**
	 * Picks the MIME type from the text after the last dot, in lower case, e.g. "/d/Report.PDF"
	 * gives "pdf" and its mapped type; an unmapped extension falls back to application/msword.
	 * FLAG_ACTIVITY_NEW_TASK is added because the intent is built by a static method with no
	 * activity of its own.
	 */
	public static Intent buildOpenFileIntent(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		String type = mime != null ? mime : "application/msword";
		File file = new File(filePath);
		Uri uri = FileUtil.getFileUri(file);

		intent.setDataAndType(uri, type);
		return intent;
	}




	@NonNull
	private String toJsArray(List<String> fileList) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String path : fileList) {
			sb.append("'" + path + "',");
		}
		sb.deleteCharAt(sb.length()-1).append("]");
		return sb.toString();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8");
		try {
			// Wrapped so that an exception thrown by this call does not stop the remaining
			// settings from being applied.
			settings.setDisplayZoomControls(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setLoadWithOverviewMode(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);

		// File-scheme access is turned off for the page and for scripts loaded from file URLs.
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 103:
				// For request 103, an empty permissions array or a denied first permission shows a
				// toast; otherwise the camera is launched.
				if (permissions.length == 0 || PermissionHelper.isPermissionDenied(this, permissions[0])) {
					Toast.makeText(this, R.string.open_camera_denied, Toast.LENGTH_SHORT).show();
				} else {
					CameraCapture.launchCamera(HBHXActivity.this);//拍照上传图片
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
			case REQUEST_CAMERA://返回拍照数据
				String tempImgFile = SharedPrefs.getString2(this, CAMERA_PATH_KEY, "");
				// The photo path comes from preferences under CAMERA_PATH_KEY; if no file exists
				// at that path, a toast is shown instead of uploading.
				if (new File(tempImgFile).exists()) {
					uploadImage(tempImgFile);
				} else {
					ToastUtil.showShortToastRes(this, R.string.fail_to_get_img);
				}
				break;
			case REQUEST_PICK_IMAGES://返回选择的图片
				if (data != null) {
					List<String> fileList = null;
					Bundle extras = data.getExtras();
					if (extras != null && extras.getStringArrayList("files") != null) {
						fileList = extras.getStringArrayList("files");
					}
					// An upload starts only when the picker returns at least one path under
					// "files".
					if (fileList != null && fileList.size() >= 1) {
						uploadImages(fileList);
					}else {
						ToastUtil.showShortToastRes(this, R.string.fail_to_get_img);
					}
				}
				break;
			default:
				break;
		}
	}




	private void uploadImage(String path) {
		List<String> list = new ArrayList<String>();
		list.add(path);
		uploadImages(list);
	}


	private void uploadImages(List<String> fileList) {
		// The callback is assigned before the upload call, so messageHandler always has a target
		// when messages arrive.
		ProgressHelper.showProgress(HBHXActivity.this);
		uploadCallback = new BaseHttpTask() {
			@Override
			public void onMessage(String message) {
				ProgressHelper.hideProgress(HBHXActivity.this);
				try {
					AttachBean response = new Gson().fromJson(message, AttachBean.class);
					if (response != null) {
						// A positive result means success; the URLs are sent to the page as one
						// double-quoted string, e.g. javascript:addPhoto("['u1','u2']").
						if (response.getResult() > 0) {
							String js = "javascript:addPhoto(\"" + toJsArray(response.getAttachUrl()) + "\")";
							webView.loadUrl(js);
						} else {
							Toast.makeText(HBHXActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else {
						showToast(getString(R.string.upload_img_error));
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					showToast(getString(R.string.upload_img_error));
				}

			}

			@Override
			public void onProgress(long total, long cur, boolean isTotalValid) {
				// Progress is drawn only when the total is known.
				if(isTotalValid){
					ProgressHelper.updateProgress(HBHXActivity.this,total,cur);
				}

			}

			@Override
			public void onResult(HttpException error, String result) {
				ProgressHelper.hideProgress(HBHXActivity.this);
				showToast(getString(R.string.upload_img_error));

			}
		};
		EttApiClient.uploadActivityImages(HBHXActivity.this, fileList, messageHandler);
	}

	private void showToast(String s) {
		Toast.makeText(HBHXActivity.this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request codes that onActivityResult uses to tell camera results from picker results.
	 */
	private static final int REQUEST_CAMERA = 601;
	private static final int REQUEST_PICK_IMAGES = 602;
	private static final String CAMERA_PATH_KEY = "img_from_camera_path";

	/**
	 * Query parameter names and values used by buildUrl for the two start pages.
	 */
	private static final String KEY_USERID = "userId";
	private static final String KEY_FROM = "fromTag";
	private static final String FROMTAG = "hardware";
	private static final String KEY_QUESTIONID = "questionId";


}
