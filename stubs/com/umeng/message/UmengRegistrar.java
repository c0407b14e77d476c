// Stands in for Umeng push's UmengRegistrar (com.umeng.message.UmengRegistrar): the device token
// PushAgent.enable() registered, or "" before that.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE).getString(PushAgent.KEY_TOKEN, "");
    }
}
