// Stands in for Umeng push's UHandler (com.umeng.message.UHandler): what receives a pushed message.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
