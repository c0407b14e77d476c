package com.fenvolio.wxapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.voice.SdCardUtil;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.fenvolio.wxapp.frame.xmpp.service.XmppService;
import com.fenvolio.wxapp.v2.api.DesCipher;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

/** What the job tests share: a fresh app and back-end stand-in, and waiting for answers from the network. */
public final class Jobs {

    /** The XMPP server's domain. */
    public static final String CHAT_HOST = "im.chatservice.example";

    private static ExecutorService tasks;
    private static ServiceController<XmppService> chatService;

    private Jobs() {
    }

    /**
     * New database files, the back-end stand-in running with nothing stored, and a new AsyncTask executor (serial,
     * as the app's), so that no task left running by an earlier test, such as a code's countdown, holds this
     * test's tasks back.
     */
    public static void fresh() throws Exception {
        DatabaseSingletons.reset();
        tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        BackEnd.start(80);
        BackEnd.reset();
    }

    /** Stops the AsyncTasks still running, such as a code's countdown, so that none posts to a later test's looper. */
    public static void endTasks() throws Exception {
        tasks.shutdownNow();
        tasks.awaitTermination(5, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds; answers come from the HTTP client's threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** An account the stand-in holds, with the password as the app sends it. */
    public static Map<String, Object> account(String userName, String password, int uType, String jid) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("userName", userName);
        user.put("pwd", new DesCipher(context.getString(R.string.web_pwd_key)).encryptToHex(password));
        user.put("uType", uType);
        user.put("jid", jid);
        user.put("realName", "Name " + jid);
        user.put("tigasePwd", "x" + jid);
        BackEnd.table("users").add(user);
        return user;
    }

    /**
     * A logged-in user, stored as LoginActivity.saveLoginData and the login path store it: the jid, "uType", and
     * "is_login" true. Returns the application context.
     */
    public static Context logIn(String jid, int uType) {
        Context context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid(jid, context);
        SharedPrefs.putInt(context, "uType", uType);
        SharedPrefs.putBoolean(context, "is_login", true);
        return context;
    }

    /**
     * Waits for the screen that an action (already taken) opens, or for the toast that it shows instead, and
     * returns the screen's intent (null after a toast).
     */
    public static Intent nextScreen(Activity activity) throws Exception {
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowToast.reset();
        waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * Holds a screen's record button (buttonId) for over a second, with recording allowed. The host records nothing,
     * so the recording is written where the recorder writes it; returns its bytes.
     */
    public static byte[] holdToRecord(Activity screen, int buttonId) throws Exception {
        Shadows.shadowOf(screen).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View press = screen.findViewById(buttonId);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        byte[] recording = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
        Files.write(new File(SdCardUtil.getRecordFilePath(screen)).toPath(), recording);
        long held = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > held);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return recording;
    }

    /**
     * Picks a small picture from the album through a screen's picture button (buttonId) and its choice dialog, as
     * the album hands it back ("files"); returns the picture's path.
     */
    public static String pickFromAlbum(Activity screen, int buttonId) throws Exception {
        File png = new File(screen.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(buttonId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();  // from the album
        Intent album = Shadows.shadowOf(screen).getNextStartedActivity();
        Shadows.shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(png.getPath()))));
        return png.getPath();
    }

    /** The bytes served at an address. */
    public static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** A client of the XMPP server (build/xmpp.sh), connected, for an account that it registers if new. */
    public static XMPPTCPConnection chatClient(String user, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(CHAT_HOST).setServiceName(CHAT_HOST).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect();
        try {
            AccountManager.getInstance(connection).createAccount(user, password);
        } catch (Exception alreadyThere) {
            // accounts stay on the server between runs
        }
        return connection;
    }

    /**
     * The app signed in to the XMPP server as a logged-in user, as its service does after a login (a user signed in
     * before is signed out first).
     */
    public static void signInToChat(String jid, String password) throws Exception {
        chatClient(jid, password).disconnect();
        Context context = RuntimeEnvironment.getApplication();
        signOutOfChat();
        // the app's database is open before messages come, as the app's start leaves it
        TalkRecordDbManager.getInstance(context);
        DesCrypto.saveJid(jid, context);
        DesCrypto.saveTigasePassword(password, context);
        SharedPrefs.putBoolean(context, "is_login", true);
        chatService = Robolectric.buildService(XmppService.class).create();
        waitFor(() -> XmppManager.getInstance().isAuthenticated());
    }

    /**
     * The app's chat service stopped and its connection closed, as leaving the app does, so that the service's
     * timer signs no one in again in a later test.
     */
    public static void signOutOfChat() {
        if (chatService != null) {
            chatService.destroy();
            chatService = null;
        }
        XmppManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }
}
