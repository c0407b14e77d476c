/*
 * Logs each outgoing stanza. It shows the body when the stanza is a Message and a placeholder text
 * otherwise, followed by the full stanza XML.
 */
package com.fenvolio.wxapp.frame.xmpp.listener;

import android.content.Context;

import com.fenvolio.wxapp.frame.util.Logger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class SendStanzaListener implements StanzaListener{

    Context context;

    public SendStanzaListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {

        Message message = null;
        try {
            // A non-Message stanza throws ClassCastException here, which is printed and leaves
            // message null.
            message = (Message) stanza;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logXmpp("发送监听 XmppSendListener "
                + (message==null?"非聊天消息":message.getBody()) + " "
                + stanza.toString());
    }

}
