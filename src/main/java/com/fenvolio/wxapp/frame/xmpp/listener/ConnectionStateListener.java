/*
 * Reacts to XMPP connection events by logging them and sending app broadcasts through the stored
 * Context. connected and authenticated only log. Closes, reconnect countdowns, reconnect successes
 * and reconnect failures send CONNECT_BROADCAST_ACTION. An error close whose message contains
 * "conflict" sends LOGIN_BROADCAST_ACTION instead. Any other error close also logs out through
 * XmppManager and logs in again with the JID and password read from DesCrypto.
 */
package com.fenvolio.wxapp.frame.xmpp.listener;

import android.content.Context;
import android.content.Intent;

import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xmpp.constant.XmppConstants;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * xmpp 自动重连逻辑
 */
public class ConnectionStateListener implements ConnectionListener{

    Context context;
    public static final String STATE_KEY = "state";

    /**
     * The context must stay usable while the listener is registered, since every broadcasting
     * callback sends through it.
     */
    public ConnectionStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {
        Logger.logXmpp("连接监听 connected");
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean reconnect) {
        Logger.logXmpp("连接监听 authenticated");
    }

    @Override
    public void connectionClosed() {
        Logger.logXmpp("连接监听 ConnectionListener:connectionClosed");
        Intent intent = new Intent(XmppConstants.CONNECT_BROADCAST_ACTION);
        context.sendBroadcast(intent);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.logXmpp("连接监听 ConnectionListener:connectionClosedOnError "+e.toString());

        // A null exception message counts as an ordinary error. On conflict only the login
        // broadcast is sent, with no logout or login here. Otherwise logout is called before
        // login.
        if(e.getMessage() != null && e.getMessage().contains("conflict")){
            Intent intent = new Intent(XmppConstants.LOGIN_BROADCAST_ACTION);
            context.sendBroadcast(intent);

        }else{
            Intent intent = new Intent(XmppConstants.CONNECT_BROADCAST_ACTION);
            context.sendBroadcast(intent);
            XmppManager.getInstance().logout(context);
            XmppManager.getInstance().login(DesCrypto.getJid(context),DesCrypto.getTigasePassword(context),context);
        }
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.logXmpp("连接监听 ConnectionListener:reconnectionSuccessful");
        Intent intent = new Intent(XmppConstants.CONNECT_BROADCAST_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts on each call; the seconds value is only logged.
     */
    @Override
    public void reconnectingIn(int seconds) {
        Logger.logXmpp("连接监听 ConnectionListener:reconnectingIn"+seconds);
        Intent intent = new Intent(XmppConstants.CONNECT_BROADCAST_ACTION);
        context.sendBroadcast(intent);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger.logXmpp("连接监听 ConnectionListener:reconnectionFailed" + e.toString());
        Intent intent = new Intent(XmppConstants.CONNECT_BROADCAST_ACTION);
        context.sendBroadcast(intent);
    }


}
