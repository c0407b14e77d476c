/*
 * Shows a task page from the URL passed in the intent inside a WebView, together with an answer
 * panel inherited from SuperTaskAnswerHelp. The page reports back through JavaScript alerts: a
 * JSON message whose result is 102 opens JspKnowledgeReply and closes this screen, and any other
 * message is shown in a dialog. The title's answer button is enabled only while the answer has
 * text, a voice clip or images. Image previews copy imageItems into photoItems, let the user mark
 * photos, and copy the unmarked ones back when the preview closes. The back key closes the answer
 * panel first, then the preview, then the activity.
 */
package com.fenvolio.wxapp.v2.task;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * webView打开的JSP页面作为 作业形式
 */
public class JspKnowledgeTask extends SuperTaskAnswerHelp implements ImagePagerAdapter.PhotoActionListener {

    WebView webView;
    Button writeButton;

    /**
     * Read from the intent and may be null; a null id keeps the write button hidden.
     */
    String taskId;
    String taskUrl;
    View glanceView;
    View answerTitleView;
    /**
     * True from the moment previewImage fills photoItems until onPhotoTap copies them back.
     */
    boolean listLoaded;
    /**
     * The preview's own list, built without add-button entries; a photo whose selected flag is
     * true is dropped when the preview closes.
     */
    List<ImagePagerAdapter.PhotoItem> photoItems;
    /**
     * Index into photoItems of the page being shown; the delete icon's click handler toggles this
     * entry.
     */
    int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_jsp_normal);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts hidden and is shown further down only when a task id arrived.
        writeButton = finishButton2();
        writeButton.setText(getResources().getText(R.string.tag_write));
        writeButton.setVisibility(View.GONE);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后展开
                expandAnswerBody();
            }
        });

        //初始化变量
        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        // Passed to loadUrl unchecked and forwarded unchanged to the reply screen.
        taskUrl = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL);

        answerTitleView = findViewById(R.id.answer_title_view);
        answerTitleView.setVisibility(View.GONE);

        glanceView = findViewById(R.id.img_glance_view);

        webView = (WebView) findViewById(R.id.webView);
        configureWebSettings(webView.getSettings());

        // Installed before loadUrl so that the first page load already goes through these
        // callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner opened here is closed only by onPageFinished.
                ProgressHelper.showProgress(getHostActivity());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressHelper.hideProgress(getHostActivity());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //SSL错误时取消加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        if (null != taskId) {
            writeButton.setVisibility(View.VISIBLE);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming first lets the page's alert() call return at once; the native dialog
                // below is shown independently of it.
                result.confirm();
                Logger.logNetResult(message);
                //接受JSP返回的JSON字符串，对其进行解析
                TaskResultBean resultBean;
                try {
                    Gson gson = new Gson();
                    // Invalid JSON throws, and an empty message makes Gson return null so
                    // getResult throws; both are caught and fall through to the dialog.
                    resultBean = gson.fromJson(message, TaskResultBean.class);
                    if (resultBean.getResult() == 102) {
                        //直接跳转 回复页面
                        Intent intent = new Intent(getHostActivity(), JspKnowledgeReply.class);
                        intent.putExtra(TaskLauncher.EXTRA_TASK_ID, taskId);
                        intent.putExtra(TaskLauncher.EXTRA_JSP_URL, taskUrl);
                        startActivity(intent);
                        finish();
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached for any message that is not a 102 result, including JSON with another
                // result code, which is shown as its raw text.
                new NormalDialog.Builder(getHostActivity())
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create().show();

                // Returning true marks the alert as handled, so the WebView shows no dialog of its
                // own.
                return true;
            }
        });


        webView.loadUrl(taskUrl);

        initViews();

        // This back arrow folds the answer panel away and leaves the activity open.
        findViewById(R.id.bar2_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                collapseAnswerBody();
            }
        });

        // Starts disabled with the "answer" label until there is something to send.
        final Button titleFinish = (Button) findViewById(R.id.ba2_title_finish);

        titleFinish.setText(getResources().getText(R.string.tag_answer));
        titleFinish.setEnabled(false);
        titleFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer(taskId);
                hideKeyboard();
            }
        });

        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled unless the text is empty, the voice view is gone and there are no image
                // items. refreshViews repeats the same rule, so the two must be changed together.
                if (answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE && (imageItems == null || imageItems.size() == 0)) {
                    titleFinish.setEnabled(false);
                    titleFinish.setText(getResources().getText(R.string.tag_answer));
                } else {
                    titleFinish.setEnabled(true);
                    titleFinish.setText(getResources().getText(R.string.tag_finish));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> list, int position) {
        //展开图片列表
        currentPage = position;
        glanceView.setVisibility(View.VISIBLE);
        listLoaded = true;

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TextView numText = (TextView) findViewById(R.id.num_txt);
        final ImageView delImage = (ImageView) findViewById(R.id.del_img);
        // The drawable named ..._selected is shown while the current photo's selected flag is
        // false, and ..._no_selected while it is true.
        delImage.setImageResource(R.drawable.base_frame_img_selected);
        // The size checked includes any add-button entry, so [a, add] still shows the counter.
        if (list.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }

        //数据
        photoItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ImageFileHelper.ImageItem item : list) {
            if (!item.addButton) {
                photoItems.add(new ImagePagerAdapter.PhotoItem(item.path));
            }
        }

        viewPager.setAdapter(new ImagePagerAdapter(photoItems, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step with the pager so that the delete icon acts on the photo now shown.
                currentPage = position;
                numText.setText(position + 1 + "/" + photoItems.size());
                if (photoItems.get(position).selected) {
                    delImage.setImageResource(R.drawable.base_frame_img_no_selected);
                } else {
                    delImage.setImageResource(R.drawable.base_frame_img_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Toggles the mark on the current photo and swaps the icon to match; nothing is removed
        // until onPhotoTap.
        delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoItems.get(currentPage).selected) {
                    delImage.setImageResource(R.drawable.base_frame_img_selected);
                    photoItems.get(currentPage).selected = false;
                } else {
                    delImage.setImageResource(R.drawable.base_frame_img_no_selected);
                    photoItems.get(currentPage).selected = true;
                }
            }
        });


        // onPageSelected does not fire when the pager already sits on the requested page (for
        // example position 0), so the label is set here directly.
        numText.setText(position + 1 + "/" + photoItems.size());
        viewPager.setCurrentItem(position);

    }


    @Override
    public void onAnswerFinished() {
        // Same hand-off as a 102 alert: open the reply screen with the same id and URL, then close
        // this one.
        Intent intent = new Intent(getHostActivity(), JspKnowledgeReply.class);
        intent.putExtra(TaskLauncher.EXTRA_TASK_ID, taskId);
        intent.putExtra(TaskLauncher.EXTRA_JSP_URL, taskUrl);
        startActivity(intent);
        finish();
    }

    @Override
    public void onReplyFinished() {

    }


    @Override
    public void refreshViews() {

        // Re-evaluates the answer button with the same rule as the text watcher in onCreate.
        final Button titleFinish = (Button) findViewById(R.id.ba2_title_finish);

        if (answerEdit.getText().length() == 0 && answerVoiceView.getVisibility() == View.GONE && (imageItems == null || imageItems.size() == 0)) {
            titleFinish.setEnabled(false);
            titleFinish.setText(getResources().getText(R.string.tag_answer));
        } else {
            titleFinish.setEnabled(true);
            titleFinish.setText(getResources().getText(R.string.tag_finish));
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings settings) {
        // JavaScript must stay enabled, because the page's alert() calls are the only channel back
        // into onJsAlert.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        // 设置默认编码
        settings.setDefaultTextEncodingName("UTF-8");

        // 提高渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //隐藏缩放按钮
        try {
            settings.setDisplayZoomControls(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


        settings.setSupportZoom(true); // 支持缩放
        settings.setDomStorageEnabled(true); // 开启本地DOM存储
        settings.setDatabaseEnabled(true); // 开启数据库存储（注意，WebView自带的数据库，不是Sqlite）

        //关闭概览模式和缩放控件
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);

        //不使用宽视口
        settings.setUseWideViewPort(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the activity's pause and resume lets the WebView suspend and restart its own
        // work.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The page load is stopped and the view destroyed before super.onDestroy runs.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void applyTitleSkin() {
        super.applyTitleSkin();

        // Each skin icon is loaded only when the layout contains that view.
        if (findViewById(R.id.title_skin_br2) != null) {
            ImageView imageView = (ImageView) findViewById(R.id.title_skin_br2);
            loadSkinIcon(getApplicationContext(), imageView, R.string.title_br, R.color.transparent);
        }
        if (findViewById(R.id.title_back_img2) != null) {
            ImageView imageView = (ImageView) findViewById(R.id.title_back_img2);
            loadSkinIcon(getApplicationContext(), imageView, R.string.title_back_icon, R.drawable.base_frame_title_previous_icon);
        }
    }

    @Override
    public void onPhotoTap(int position) {
        // Any tap on a photo closes the preview; the tapped position is not used.
        glanceView.setVisibility(View.GONE);

        // The flag makes the copy-back run once per preview. A later tap or back press cannot
        // rebuild the list from the emptied photoItems.
        if (listLoaded) {
            listLoaded = false;
            //退回
            imageItems = new ArrayList<ImageFileHelper.ImageItem>();
            ImageFileHelper.ImageItem item;
            for (ImagePagerAdapter.PhotoItem photoItem : photoItems) {
                if (!photoItem.selected) {
                    item = new ImageFileHelper.ImageItem();
                    item.path = photoItem.url;
                    imageItems.add(item);
                }
            }

            // The add button is appended only when 1 to 8 photos remain. Example: keeping 3 gives
            // 4 entries, keeping 9 gives 9 with no add button, and keeping none leaves the list
            // empty.
            if (imageItems.size() > 0 && imageItems.size() < 9) {
                //添加加号
                item = new ImageFileHelper.ImageItem();
                item.addButton = true;
                imageItems.add(item);
            }
            // After the copy-back the preview list is emptied.
            photoItems = new ArrayList<ImagePagerAdapter.PhotoItem>();

            //刷新列表
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        }
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the answer panel if it is open, otherwise the image
        // preview (keeping unmarked photos), otherwise the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (answerBodyView.getVisibility() == View.VISIBLE) {
                collapseAnswerBody();
            } else {
                if (glanceView.getVisibility() == View.VISIBLE) {
                    //展示图片列表 点击关闭
                    onPhotoTap(0);
                } else {
                    //直接关闭页面
                    finish();
                }
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
