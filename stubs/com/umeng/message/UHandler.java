// Stands in for Umeng push's UHandler (com.umeng.message.UHandler): what receives a pushed message.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

public interface UHandler {
    void handleMessage(Context context, a_2 msg);
}
