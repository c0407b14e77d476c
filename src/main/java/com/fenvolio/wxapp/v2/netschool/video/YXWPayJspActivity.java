/*
 * Shows a signed payment web page in a WebView and turns JSON strings the page passes to
 * JavaScript alert() into native actions. A result of 3000 with order type 1 decrypts the order
 * string and starts an Alipay payment. A result of 3001 opens phone binding, after which the
 * page's refreshPhoneInfo() is called. The Alipay result is AES-encrypted, stored and submitted to
 * the server. Either a server reply with result 1, or a local check of the order number, success
 * flag and RSA signature, sets RESULT_OK with the order name and description and closes the
 * screen.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.AesCrypto;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.PayInfoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.pay.alipay.AlipayPayer;
import com.fenvolio.wxapp.v2.pay.alipay.RsaVerifier;
import com.fenvolio.wxapp.v2.mine.BindPhoneActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;

public class YXWPayJspActivity extends BaseActivity {
    private WebView webView;
    /**
     * Set true in onPageStarted and false in onPageFinished, tracking whether a page load is in
     * progress.
     */
    private boolean pageLoading;

    /**
     * These are filled by the alert handler before any payment starts. orderId is later compared
     * with out_trade_no, and name and description go into the result intent.
     */
    private String orderId;
    private String orderName;
    private String orderDescription;

    /**
     * Request code for BindPhoneActivity, matched in onActivityResult to trigger the page refresh.
     */
    private final static int REQUEST_BIND_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v212_activity_yxw_pay);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.tag_preview);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YXWPayJspActivity.this.finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        configureWebSettings(webView.getSettings());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same WebView and returning true keeps all navigation
                // inside this screen instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressHelper.showProgress(getHostActivity());
                pageLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(getHostActivity());
                pageLoading = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on any certificate error stops that load, so the page is not shown
                // for a request with an SSL error.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the spinner shown by onPageStarted; pageLoading is not changed here.
                ProgressHelper.hideProgress(getHostActivity());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once lets the page's alert() call return; no dialog is ever
                // displayed.
                result.confirm();
                PayInfoBean payInfoBean = null;
                try {
                    payInfoBean = new Gson().fromJson(message, PayInfoBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A message that is not JSON is shown as a toast, so the page can also use
                    // alert() for plain text.
                    Toast.makeText(YXWPayJspActivity.this, message, Toast.LENGTH_SHORT).show();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

                try {
                    // Gson returns null for an empty message. The call then throws, and the catch
                    // below only prints it.
                    if (payInfoBean.getResult() == 3000) {
                        PayInfoBean.DataBean data = payInfoBean.getData();
                        if (data != null) {
                            int orderType = data.getOrderType();
                            orderId = data.getOrderId();
                            orderDescription = data.getMsg();
                            orderName = data.getOrderName();
                            // Decrypted with the aes_key resource. Only order type 1 starts
                            // Alipay; other types store the order fields but start nothing.
                            String orderInfo = AesCrypto.decrypt(data.getOrderInfoStr(), getString(R.string.aes_key));
                            if (orderType == 1) {
                                payWithAlipay(orderInfo);
                            }
                        }
                    } else if (payInfoBean.getResult() == 3001) {
                        Intent intent = new Intent(YXWPayJspActivity.this, BindPhoneActivity.class);
                        startActivityForResult(intent, REQUEST_BIND_PHONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Returning true from finally reports the alert as handled in every case,
                    // including after an exception.
                    return true;
                }
            }
        });
        webView.loadUrl(buildPayUrl());
    }

    private String buildPayUrl() {
        String jid = DesCrypto.getJid(this);
        // A fresh millisecond timestamp makes each load carry a new time value and signature.
        long timeStamp = System.currentTimeMillis();
        HashMap<String, String> param = new HashMap<>();
        param.put("jid", jid);
        param.put("time", String.valueOf(timeStamp));
        // SignUtil builds the signature from the name "index.html" and the jid and time pairs. The
        // three values are then appended to the query string.
        String sign = SignUtil.buildSign("index.html", param);
        String url = "https://web.portal.example/app/pages/payment/propaganda.html?" +
                "jid=" + jid + "&" +
                "time=" + timeStamp + "&" +
                "sign=" + sign;
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the phone-binding request does anything; cancelled or other results
        // are ignored.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case REQUEST_BIND_PHONE: {
                        // Runs the page's global refreshPhoneInfo function so the page shows the
                        // newly bound phone.
                        webView.loadUrl("javascript:refreshPhoneInfo()");
                        break;
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    private void payWithAlipay(String orderInfo) {
        AlipayPayer payer = new AlipayPayer();
        payer.setCallback(new AlipayPayer.AlipayCallback() {
            @Override
            public void onSuccess(String resultInfo) {
                // The raw Alipay result string is sent on for server confirmation and, if needed,
                // local checks.
                queryPayResult(resultInfo);
            }

            @Override
            public void onError(String errorCode) {
                // Codes 6001 and 6002 each get their own message; any other code shows the 4000
                // message.
                switch (errorCode) {
                    case "6001": {
                        Toast.makeText(YXWPayJspActivity.this, R.string.alipay_code_6001, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case "6002": {
                        Toast.makeText(YXWPayJspActivity.this, R.string.alipay_code_6002, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        Toast.makeText(YXWPayJspActivity.this, R.string.alipay_code_4000, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

            @Override
            public void onProcessing() {
                // A pending payment only shows a message and does not query the server.
                Toast.makeText(YXWPayJspActivity.this, R.string.alipay_code_8000, Toast.LENGTH_SHORT).show();
            }
        });
        payer.pay(getHostActivity(), orderInfo);
    }

    private void queryPayResult(String payResult) {
        ProgressHelper.showProgress(getHostActivity());
        // Encrypted with the same aes_key used for decryption, and stored before the request is
        // sent.
        String encryptedResult = AesCrypto.encrypt(payResult, getString(R.string.aes_key));
        AesCrypto.storeOrder(encryptedResult);
        ApiRequests.submitPayInfo(encryptedResult, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {
            }

            @Override
            public void onResult(HttpException error, String result) {
                ProgressHelper.hideProgress(getHostActivity());
                // When the request fails, check the Alipay result and its RSA signature locally
                try {
                    String outTradeNo = getOutTradeNo(payResult);
                    String success = getSuccessFlag(payResult);
                    // For payResult success="true"&sign_type="RSA"&sign="abc", "&sign" first
                    // matches inside "&sign_type", so both indexes are equal and the signed
                    // content is success="true". If "&sign_type" is absent its index is -1, cutLen
                    // becomes -1, and substring throws into the catch, which shows the failure
                    // toast.
                    int signTypeIndex = payResult.indexOf("&sign_type");
                    int signIndex = payResult.indexOf("&sign");
                    int cutLen = (signTypeIndex >= signIndex) ? signIndex : signTypeIndex;
                    boolean verify = RsaVerifier.verify(payResult.substring(0, cutLen),
                            getString(R.string.rsa_pub_key), getSign(payResult));
                    // All three must hold. The success flag must be the literal "true", and a null
                    // orderId compares as the text "null".
                    if (outTradeNo.equals(String.valueOf(orderId)) && success.equals("true") && verify) {
                        returnResult();
                        YXWPayJspActivity.this.finish();
                    } else {
                        Toast.makeText(YXWPayJspActivity.this, R.string.pay_state_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(YXWPayJspActivity.this, R.string.pay_state_fail,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                // A normal server reply is parsed by handlePayResponse, which decides between
                // finishing and showing the server's message.
                handlePayResponse(message);
            }
        });
    }

    private void handlePayResponse(String payResponse) {
        try {
            // An empty reply gives null and nothing happens. Malformed JSON is only printed, with
            // no toast.
            SuperBean superBean = new Gson().fromJson(payResponse, SuperBean.class);
            if (superBean != null) {
                if (superBean.getResult() == 1) {
                    returnResult();
                    finish();
                } else {
                    Toast.makeText(this, superBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the result; each caller calls finish() right after.
     */
    public void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("name", orderName);
        resultIntent.putExtra("description", orderDescription);
        setResult(RESULT_OK, resultIntent);
    }
    /**
     * 返回商户订单号
     */
    public static String getOutTradeNo(String payInfo) {
        // For payInfo out_trade_no="123"&success="true", the piece out_trade_no="123" yields 123,
        // the text between the opening quote and the last quote. The first matching piece wins,
        // and no match gives "".
        String[] orderParams = payInfo.split("&");
        for (String param : orderParams) {
            if (param.startsWith("out_trade_no=\"")) {
                return param.substring(param.indexOf("out_trade_no=\"") + "out_trade_no=\"".length(),
                        param.lastIndexOf("\""));
            }
        }
        return "";
    }

    /**
     * 返回支付状态
     */
    public static String getSuccessFlag(String payInfo) {
        // Parses the same way as getOutTradeNo; the caller accepts only the value "true".
        String[] orderParams = payInfo.split("&");
        for (String param : orderParams) {
            if (param.startsWith("success=\"")) {
                return param.substring(param.indexOf("success=\"") + "success=\"".length(),
                        param.lastIndexOf("\""));
            }
        }
        return "";
    }

    /**
     * 返回签名
     */
    public static String getSign(String payInfo) {
        String[] orderParams = payInfo.split("&");
        for (String param : orderParams) {
            // The exact prefix sign=" does not match the sign_type piece, so only the signature
            // value is returned.
            if (param.startsWith("sign=\"")) {
                return param.substring(param.indexOf("sign=\"") + "sign=\"".length(),
                        param.lastIndexOf("\""));
            }
        }
        return "";
    }

    private void configureWebSettings(WebSettings settings) {
        // JavaScript is required both for the alert()-based messages and for the javascript: call
        // after phone binding.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Any exception from setDisplayZoomControls is only printed, so the remaining settings are
        // still applied.
        try {
            settings.setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zoom stays supported, while the built-in controls are turned off below.
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
    }
}
