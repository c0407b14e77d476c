// Stands in for Umeng push's PushAgent (com.umeng.message.PushAgent). Enabling push registers this
// device: it gets a device token (UmengRegistrar.getRegistrationId), kept with the enabled state in
// the app's preferences. A pushed message reaches the app through getMessageHandler().handleMessage,
// as the real push service hands it over.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    static final String PREFS = "umeng_push";
    static final String KEY_TOKEN = "device_token";
    private static final String KEY_ENABLED = "enabled";

    private static PushAgent instance;

    private final Context context;
    private UHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setMessageHandler(UHandler handler) {
        this.messageHandler = handler;
    }

    public UHandler getMessageHandler() {
        return messageHandler;
    }

    /** Umeng counts app starts for its statistics only; nothing to do here. */
    public void onAppStart() {
    }

    public void enable() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ENABLED, true);
        if (prefs.getString(KEY_TOKEN, null) == null) {
            editor.putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        }
        editor.apply();
    }

    public boolean isEnabled() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }
}
