/*
 * Receives incoming XMPP stanzas, queues chat messages and hands them to a background thread that
 * decodes, stores, notifies and broadcasts each one. processPacket logs out and in again on a 401
 * auth error when no login is in progress. Otherwise it offers non-error Message stanzas to the
 * static queue and starts a new MessageQueueThread if none is running. The thread drains the queue
 * while holding its lock, calling dispatchMessage for each message. dispatchMessage filters
 * through shouldNotify, notifies unless that chat is open, saves through MeetRecordDao and
 * broadcasts with MESSAGE_BROADCAST_ACTION.
 */
package com.fenvolio.wxapp.frame.xmpp.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolio.wxapp.frame.chat.SuperChatActivity;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NotificationHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.frame.xmpp.constant.XmppConstants;
import com.fenvolio.wxapp.frame.xmpp.core.MessageDecoder;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;

import java.util.LinkedList;
import java.util.Queue;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class MessageStanzaListener
        implements StanzaListener {
    /**
     * Bundle key under which the serialized ImMessage travels in the message broadcast.
     */
    public static final String MESSAGE_KEY = "message";
    Context context;
    /**
     * Shared by all listener instances; processPacket and the drain thread both lock on it.
     */
    static final Queue<Message> messageQueue = new LinkedList<>();
    /**
     * Replaced whenever processPacket finds it null or no longer running.
     */
    static MessageQueueThread messageThread;
    /**
     * Counts every stanza except the re-login case, including non-Message stanzas, and is
     * incremented outside any lock.
     */
    public static int processedCount = 0;

    public MessageStanzaListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        //登录过程中会收到Unauthorized错误  <error code="401" type="auth">
        // <not-authorized xmlns="urn:ietf:params:xml:ns:xmpp-stanzas"/>
        Logger.logXmpp("收到消息：" + packet.toString());
        // Matches the stanza's XML text, so it fires only for this exact error element. While
        // XmppManager.loggingIn is true the stanza takes the else branch instead.
        if ((packet.toString().contains("<error code=\"401\" type=\"auth\">")) && (!XmppManager.loggingIn)) {
            XmppManager.getInstance().logout(this.context);
            XmppManager.getInstance().login(DesCrypto.getJid(this.context), DesCrypto.getTigasePassword(this.context), this.context);
        } else {
            if ((packet instanceof Message)) {
                Message message = (Message) packet;
                synchronized (messageQueue) {
                    // Error-type messages are not queued, but the thread check still runs.
                    if (message.getType() != Message.Type.error) {
                        messageQueue.offer(message);
                    }
                    // The thread clears running before releasing the lock. A message offered here
                    // is therefore either polled by the running thread or finds running false and
                    // starts a fresh one, so it is not left in the queue.
                    if ((messageThread == null) || (!messageThread.running)) {
                        messageThread = new MessageQueueThread();
                        messageThread.start();
                    }
                }
            }
            processedCount += 1;
        }
    }

    /**
     * Runs on the queue thread with the queue lock held. The message is dropped if an error code
     * is parsed from its XML, if its type is error, if its body is null, or if
     * ImMessage.getImMessage throws or returns null. An exception from parseError is printed and
     * treated as no error.
     */
    public static void dispatchMessage(Context context, Message message) {
        ImMessage imMessage = null;
        if (message != null) {
            String errorCodeStr = null;
            try {
                errorCodeStr = new MessageDecoder().parseError(message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((errorCodeStr == null) && (message.getType() != Message.Type.error)) {
                if (message.getBody() != null) {
                    try {
                        imMessage = ImMessage.getImMessage(message, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError("processMessage: " + e.toString());
                    }
                    // For 403 and 501 shouldNotify is not called at all. For every other subject,
                    // shouldNotify, which may insert the message into TalkRecordDbManager, must
                    // return true.
                    if ((imMessage != null) && ((imMessage.subject == 403) || (imMessage.subject == 501) || (shouldNotify(context, imMessage)))) {
                        boolean isCurrentChat = false;
                        // A message for the chat currently open is saved as read in that chat and
                        // gets no notification. imMessage.friend_id must not be null here.
                        if (imMessage.friend_id.equals(SuperChatActivity.currentChatId)) {
                            isCurrentChat = true;
                        } else {
                            // Chat codes 1 to 3 get a chat notification. School, friend-deleted,
                            // group-kick and homework codes get a system notification. All
                            // remaining codes get none but are still saved and broadcast below.
                            switch (imMessage.subject) {
                                case 1:
                                case 2:
                                case 3:
                                    NotificationHelper.showChatNotification(context, imMessage);
                                    break;
                                case 301:
                                case 403:
                                    NotificationHelper.showSystemNotification(context, imMessage);
                                    break;
                                case 501:
                                    MeetRecordDao.markRead(context, 402);
                                    NotificationHelper.showSystemNotification(context, imMessage);
                                    break;
                                case 601:
                                case 602:
                                case 603:
                                case 604:
                                    NotificationHelper.showSystemNotification(context, imMessage);
                                    break;
                                case 101:
                                case 102:
                                case 201:
                                case 401:
                                case 402:
                                case 404:
                                default:
                                    break;
                            }
                        }
                        // Runs for every message that passed the check above, notified or not.
                        MeetRecordDao meetDao = MeetRecordDao.getInstance(context);
                        meetDao.saveMessage(imMessage, isCurrentChat);

                        broadcastMessage(context, imMessage);
                    }
                }
            }
        }
    }

    /**
     * Returns false unless the message's uid equals the stored JID. Chat codes return false when
     * the friend's block or isBlocked flag is 1, and otherwise return the result of insertMessage.
     * Codes 101 and 102 set or clear the friend's isBlocked flag (if the user is known), broadcast
     * at once and return false. Codes 301, 401, 402 and 404 return insertMessage's result.
     * Homework codes broadcast first, so if insertMessage returns true dispatchMessage broadcasts
     * a second time. Other codes return false.
     */
    private static boolean shouldNotify(Context context, ImMessage imMessage) {
        if (imMessage.uid.equals(DesCrypto.getJid(context))) {
            UserDbManager userDbManager = UserDbManager.getInstance(context);
            UserData userData = userDbManager.getUser(imMessage.friend_id);
            switch (imMessage.subject) {
                case 1:
                case 2:
                case 3:
                    if ((userData != null) && ((userData.getBlock() == 1) || (userData.getIsBlocked() == 1))) {
                        return false;
                    }
                    return TalkRecordDbManager.getInstance(context).insertMessage(imMessage);
                case 101:
                    if (userData != null) {
                        userData.setIsBlocked(1);
                        userDbManager.replaceUser(userData);
                    }
                    // Broadcast here because returning false keeps dispatchMessage from
                    // broadcasting it.
                    broadcastMessage(context, imMessage);
                    return false;
                case 401:
                case 402:
                case 404:
                    return TalkRecordDbManager.getInstance(context).insertMessage(imMessage);
                case 102:
                    if (userData != null) {
                        userData.setIsBlocked(0);
                        userDbManager.replaceUser(userData);
                    }
                    broadcastMessage(context, imMessage);
                    return false;
                case 301:
                    return TalkRecordDbManager.getInstance(context).insertMessage(imMessage);
                case 601:
                case 602:
                case 603:
                case 604:
                    broadcastMessage(context, imMessage);
                    return TalkRecordDbManager.getInstance(context).insertMessage(imMessage);
            }
        }
        return false;
    }

    /**
     * Puts the ImMessage as a Serializable extra under MESSAGE_KEY into a MESSAGE_BROADCAST_ACTION
     * intent.
     */
    private static void broadcastMessage(Context context, ImMessage imMessage) {
        Intent intent = new Intent(XmppConstants.MESSAGE_BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MESSAGE_KEY, imMessage);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Inner class, so it dispatches with the context of the listener instance that created it.
     */
    class MessageQueueThread extends Thread {
        boolean running = true;

        MessageQueueThread() {
        }

        @Override
        public void run() {
            super.run();
            this.running = true;
            try {
                // Holds the lock for the whole drain, including the 10 ms sleep after each
                // message, so processPacket blocks while messages are dispatched.
                synchronized (MessageStanzaListener.messageQueue) {
                    Message message;
                    while ((message = MessageStanzaListener.messageQueue.poll()) != null) {
                        MessageStanzaListener.dispatchMessage(MessageStanzaListener.this.context, message);
                        // An interruption is printed and the loop goes on with the next message.
                        try {
                            sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared while still holding the lock, which the check in processPacket
                    // relies on.
                    this.running = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.running = false;
                // Reached only when an exception escapes the drain, after the lock is released.
                // The remaining queue goes to a new thread if the static reference shows none
                // running.
                if ((MessageStanzaListener.messageThread == null) || (!MessageStanzaListener.messageThread.running)) {
                    MessageStanzaListener.messageThread = new MessageQueueThread();
                    MessageStanzaListener.messageThread.start();
                }
            }
            this.running = false;
        }
    }
}
