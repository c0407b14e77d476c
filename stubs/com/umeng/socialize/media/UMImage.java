// Stands in for Umeng share's UMImage (com.umeng.socialize.media.UMImage): an image to share, by URL.
// ShareAction shares nowhere here, so the URL is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
