/*
 * Shows a web page from the "url" extra in a WebView and exposes this activity to that page's
 * scripts as the "aixue" JavaScript object. onCreate reads the extras and switches to full screen
 * when "type" is "video". setUpWebView then sets up the settings, the navigation and error clients
 * and the bridge, all before the first load. Through the bridge the page can ask for a signature
 * built from its parameters, hide the progress overlay, clear the cache, change orientation or
 * close the screen. On destroy the page's clearCacheAndSaveTime script runs before the WebView is
 * destroyed.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

import java.util.HashMap;

public class RecommendH5Activity extends BaseActivity {

    /**
     * Created in setUpWebView and used later by onDestroy and the clearCache bridge, so both
     * depend on onCreate having run first.
     */
    private WebView webView;

    /**
     * Start address from the intent. Its host is also the reference that shouldOverrideUrlLoading
     * compares every navigation against.
     */
    private String url;
    private String type;

    /**
     * True from onPageStarted until onPageFinished.
     */
    private boolean loading;

    /**
     * Set only for the "video" type. While it is true, onPageFinished leaves the progress overlay
     * up, so the page must call stopLoading, or a load error must occur, to hide it.
     */
    private boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        if (type != null && type.equals("video")) {
            //全屏
            fullScreen = true;
            // Set before setContentView, so the window is already full screen when the layout is
            // inflated.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.v212_activity_yxw_pay);
        url = getIntent().getStringExtra("url");
        setUpWebView();
    }

    @SuppressLint("AddJavascriptInterface")
    private void setUpWebView() {

        initBaseView();

        webView = (WebView) findViewById(R.id.web_view);
        //初始化设置
        configureWebSettings(webView.getSettings());
        //加载缓存策略
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the first page's host loads here, beside the "aixue" bridge; a link to
                // another site opens in the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(RecommendH5Activity.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Handles any URL whose host differs from the start URL's host. That
                        // includes schemes with no host, because TextUtils.equals treats a null
                        // host as equal only to another null. If no app can open the URL, the
                        // exception is logged and the page stays where it was.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL stops the WebView from loading it by itself, so
                // each navigation is decided only by the branch above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown for every page load, including same-host pages loaded from
                // shouldOverrideUrlLoading.
                ProgressHelper.showProgress(getHostActivity());
                loading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!fullScreen) {
                    ProgressHelper.hideProgress(getHostActivity());
                }
                loading = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView abandon the load whenever a certificate error is
                // reported.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hidden here whatever fullScreen is, so a failed load does not leave the overlay
                // showing.
                ProgressHelper.hideProgress(getHostActivity());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true suppresses the alert dialog, so the script
                // continues without waiting for the user.
                result.confirm();
                return true;
            }
        });

        // Registered before loadUrl, because an interface added to a WebView becomes visible to
        // scripts only from the next page load on.
        webView.addJavascriptInterface(this, "aixue");
        webView.loadUrl(url);

    }

    /**
     * Back in the title bar closes the page.
     */
    private void initBaseView() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendH5Activity.this.finish();
            }
        });
    }

    /**
     * 初始化webview配置
     */
    private void configureWebSettings(WebSettings settings) {
        // JavaScript, DOM storage and the database are enabled so the page's scripts and web
        // storage can run.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Guarded so that any exception from this call is logged and the remaining settings are
        // still applied.
        try {
            settings.setDisplayZoomControls(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(false);

        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
    }


    /**
     * Form for pages that pass no video code. It delegates with null, so no "videoId" key is added
     * to the signed map.
     */
    @JavascriptInterface
    public String getSign(@NonNull String host, @NonNull String time, @NonNull String appId, @NonNull String userId, @NonNull String pointId) {
        return getSign(host, time, appId, userId, pointId, null);
    }

    @JavascriptInterface
    public String getSign(@NonNull String host, @NonNull String time, @NonNull String appId, @NonNull String userId, @NonNull String pointId, String sub_faithCode) {
        // The four named values, plus "videoId" only when sub_faithCode is non-empty, are passed
        // with host to SignUtil.buildSign. For example, an empty sub_faithCode yields the same
        // four keys as the five-argument form.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("appId", appId);
        hashMap.put("userId", userId);
        hashMap.put("time", time);
        hashMap.put("pointId", pointId);
        if (!TextUtils.isEmpty(sub_faithCode)) {
            hashMap.put("videoId", sub_faithCode);
        }
        String sign = SignUtil.buildSign(host, hashMap);
        return sign;
    }

    @JavascriptInterface
    public void exit() {
        // Lets the page close the screen. onDestroy then runs the page cleanup script.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before destroy, while the WebView can still execute script. The page must define
        // clearCacheAndSaveTime for this call to have any effect.
        webView.loadUrl("javascript:clearCacheAndSaveTime()");
        webView.destroy();
    }

    /**
     * 关闭正在加载动画
     */
    @JavascriptInterface
    public void stopLoading() {
        // Bridge calls arrive on a WebView background thread, so the overlay is hidden on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.hideProgress(getHostActivity());
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing true also removes the cached files on disk, not only those in memory.
                webView.clearCache(true);
            }
        });
    }

    @JavascriptInterface
    public void setOrientation(int orientation) {
        // The value 1 selects portrait. Every other value, including 0 and negatives, selects
        // landscape.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

}
