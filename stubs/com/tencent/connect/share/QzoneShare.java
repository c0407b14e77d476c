// Stands in for the Tencent Open SDK's QzoneShare (com.tencent.connect.share.QzoneShare): sharing to
// Qzone. No QQ app is on this machine, so the share is reported done ({"ret":0}) on the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QzoneShare {

    public QzoneShare(Context context, QQToken token) {
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Tencent.shareDone(listener);
    }
}
