/*
 * Holds the title, text, image URL and target URL for one share, plus a Context that the getters
 * use to fill in defaults from string resources. The defaults are looked up when a getter is
 * called, not when a field is set, so the context must be set before any getter runs. Title, image
 * URL and target URL fall back to their defaults when null or empty. Content falls back only when
 * null, so an empty content string is kept.
 */
package com.fenvolio.wxapp.frame.share;

import android.content.Context;

import com.fenvolio.wxapp.R;

/**
 * 类描述：分享链接的内容数据
 */
public class ShareContent {

    String title;
    String content;
    String imageUrl;
    String targetUrl;
    Context context;

    /**
     * Passing null or "" for any of the four text fields makes the matching getter return its
     * resource default.
     */
    public static ShareContent create(Context context, String title, String content, String imageUrl, String targetUrl) {
        ShareContent shareContent = new ShareContent();
        shareContent.setContent(content);
        shareContent.setImageUrl(imageUrl);
        shareContent.setTitle(title);
        shareContent.setTargetUrl(targetUrl);
        shareContent.setContext(context);
        return shareContent;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getTitle() {
        // For example, a title of "" returns R.string.share_title, while "News" returns "News".
        return title == null || title.length() == 0 ? context.getResources().getString(R.string.share_title) : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        // Only null triggers the default here. An empty string is returned unchanged, unlike the
        // other three getters.
        return content == null ? context.getResources().getString(R.string.share_content) : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl == null || imageUrl.length() == 0 ? context.getResources().getString(R.string.app_logo_url) : imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl == null || targetUrl.length() == 0 ? context.getResources().getString(R.string.share_url) : targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
