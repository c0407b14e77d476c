/*
 * Shows a web page in a WebView, loading the URL passed under EXTRA_JSP_URL, with a title chosen
 * by the EXTRA_IS_LITTLE_SUB_TASK value. Links load in the same WebView, and the progress dialog
 * follows page start and finish. JavaScript alerts become NormalDialogs, and downloads are handed
 * to whatever app can view the URL. The activity forwards resume and pause to the WebView and
 * destroys it before its own teardown.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.v2.api.TaskLauncher;

public class NoticeJspActivity extends BaseActivity implements DownloadListener {
    WebView webView;
    String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_jsp_notice);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeJspActivity.this.finish();
            }
        });
        pageUrl = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL);
        // Values 1 to 4 pick the title, and a missing extra counts as 1; any other value leaves
        // the title unset.
        switch (getIntent().getIntExtra(TaskLauncher.EXTRA_IS_LITTLE_SUB_TASK, 1)) {
            case 1:
                setTitleText(getResources().getString(R.string.title_school_notice));
                break;
            case 2:
                setTitleText(getResources().getString(R.string.tag_lesson_live));
                break;
            case 3:
                setTitleText(getResources().getString(R.string.tag_test));
                break;
            case 4:
                setTitleText(getResources().getString(R.string.tag_btm_rem));
                break;
        }

        webView = (WebView) findViewById(R.id.webView);
        configureWebSettings(webView.getSettings());
        webView.setDownloadListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView rather than handed to another
                // app; returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog opened at each page start is closed at that page's finish, so it
                // shows again for every page loaded.
                ProgressHelper.showProgress(getHostActivity());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(getHostActivity());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Do not load pages whose certificate fails validation
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once so the page's script continues. The message is
                // then logged and shown in a dialog whose single button only closes it.
                result.confirm();
                Logger.logNetResult(message);
                NormalDialog normalDialog = new NormalDialog.Builder(getHostActivity()).setMessage(message).setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
                normalDialog.show();
                return true;
            }
        });
        webView.loadUrl(pageUrl);

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings settings) {
        // JavaScript, DOM storage and databases are enabled so script-driven pages can run. Zoom
        // support is on, but the built-in and on-screen zoom controls are off, and pages are not
        // laid out at a wide viewport.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        try {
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

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused along with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView's child views removed before it is destroyed, all
        // ahead of super.onDestroy.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The download URL is opened with an ACTION_VIEW intent; if no app can handle it, the
        // exception is caught and nothing further happens.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
