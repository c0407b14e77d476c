/*
 * Keeps the XMPP session alive while the app is marked as logged in. On creation a daemon Timer
 * runs checkTask every 10 seconds. Each run reads the is_login flag. For an authenticated
 * connection it rejoins group chats, sends a broadcast and advances the shared pingTicks counter,
 * pinging the server whenever that counter reaches a multiple of 60. A dropped connection or a
 * failed ping hands reconnect to a single-thread executor, so login attempts run one at a time off
 * the timer thread until onDestroy cancels the task and shuts the executor down.
 */
package com.fenvolio.wxapp.frame.xmpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Xmpp 连接管理
 */
public class XmppService extends Service {

    /**
     * Counts seconds of authenticated checks, 10 per run; being static, it keeps its value across
     * service instances within the same process.
     */
    public static int pingTicks = 0;

    /**
     * One worker thread, so reconnects queued by the check and by ping failures run one after
     * another, never in parallel.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Shared by both failure paths in pingServer, so each submits the same reconnect job.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    TimerTask checkTask = new TimerTask() {
        @Override
        public void run() {
            // With the stored flag false, or absent and defaulting to false, the check only logs
            // and never reconnects, so a logged-out user is not logged back in.
            if (!SharedPrefs.getBooleanOrDefault(getApplicationContext(), "is_login", false)) {
                Logger.logXmpp("登录状态检查，未登录");
            } else if (XmppManager.getInstance().isAuthenticated()) {
                Logger.logXmpp("登录状态检查，已经登录");
                XmppManager.rejoinGroupChats(getApplicationContext());
                sendBroadcast(new Intent("broadcast_tag_connect2"));
                // Incremented before pingServer reads it: successive runs give 10, 20, ... 60, so
                // the first ping happens on the sixth authenticated check, about a minute in.
                pingTicks += 10;
                pingServer();
            } else {
                Logger.logXmpp("登录状态检查，已掉线");
                // Submitted rather than called so the timer thread returns at once while login
                // runs on the executor thread.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        reconnect();
                    }
                });
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is only started.
        return null;
    }


    @Override
    public void onCreate() {
        // The Timer thread is a daemon, and schedule with a period runs at fixed delay, so a check
        // that blocks on a ping pushes the next check back instead of letting runs pile up.
        super.onCreate();
        // 每 10 秒检查一次登录状态
        new Timer(true).schedule(checkTask, 0, 10000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops future runs of checkTask; shutdownNow drops queued reconnects and tries to
        // interrupt one in progress.
        checkTask.cancel();
        executor.shutdownNow();
    }


    /**
     * Pings only when pingTicks is a multiple of 60, e.g. at 60 and 120 but not at 70; the ping
     * blocks the timer thread for up to 10 seconds.
     */
    private void pingServer() {
        // 每 60 秒 ping 一次服务器
        if (pingTicks % 60 == 0){
            PingManager pingManager = PingManager.getInstanceFor(XmppManager.getInstance().getTcpConnection());
            PingFailedListener pingFailedListener = new PingFailedListener() {
                @Override
                public void pingFailed() {
                    Logger.logXmpp("Ping 失败le");
                    executor.submit(reconnectTask);
                }
            };
            // Registered just for this ping and removed in the finally block, so each ping adds
            // and then drops exactly one listener.
            pingManager.registerPingFailedListener(pingFailedListener);
            try {
                // Passing true lets PingManager notify registered failure listeners, so a failed
                // or timed-out ping reaches pingFailed and queues reconnectTask; the boolean
                // result is only logged.
                boolean success = pingManager.pingMyServer(true, 10000);
                Logger.logXmpp("Ping " + (success ? "成功" : "失败"));
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Logger.logXmpp("Ping 未连接");
                // Having no connection at all is treated like a failed ping and queues a
                // reconnect.
                executor.submit(reconnectTask);
            } finally {
                pingManager.unregisterPingFailedListener(pingFailedListener);
            }
        }
    }

    /**
     * Logs in again with the JID and password that DesCrypto returns for the application context;
     * the outcome of login is not checked here.
     */
    private void reconnect(){
        XmppManager.getInstance().login(DesCrypto.getJid(getApplicationContext()), DesCrypto.getTigasePassword(getApplicationContext()), getApplicationContext());
    }


}
