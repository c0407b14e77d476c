/*
 * Handles one received message stanza given as a string. It is parsed into a Smack Message, given
 * a type by a text search and passed to MessageStanzaListener.dispatchMessage.
 */
package com.fenvolio.wxapp.frame.xmpp.handler;

import android.content.Context;
import android.util.Xml;

import com.fenvolio.wxapp.frame.xmpp.listener.MessageStanzaListener;

import java.io.ByteArrayInputStream;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;

public class IncomingMessageHandler {
	/**
	 * 处理接受到的所有消息事件
	 */
	public static void handleIncomingMessage(Context context, String msgStr) {
		// A parse failure is printed and leaves message null, so nothing is dispatched.
		Message message = null;
		try {
			message = parseMessage(msgStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (message != null) {
			// The type comes from a substring match, not the parser: it is groupchat whenever
			// type="groupchat" appears in the stanza. Every other form gives chat.
			if (msgStr.contains("type=\"groupchat\"")) {
				message.setType(Message.Type.groupchat);
			} else {
				message.setType(Message.Type.chat);
			}
			MessageStanzaListener.dispatchMessage(context, message);
		}
	}

	/**
	 * Copies id, to and from from the message element plus the body text; type and subject are not
	 * read, and handleIncomingMessage sets the type afterwards.
	 */
	public static Message parseMessage(String xml) throws Exception {
		Message msg = new Message();
		// Encoded and decoded as UTF-8 on both sides, so non-ASCII content keeps its characters.
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("message")) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("id")) {
							msg.setStanzaId(parser.getAttributeValue(i));
						} else if (parser.getAttributeName(i).equals("to")) {
							msg.setTo(parser.getAttributeValue(i));
						} else if (parser.getAttributeName(i).equals("from")) {
							msg.setFrom(parser.getAttributeValue(i));
						}
					}
				} else if (parser.getName().equals("body")) {
					// Takes the text of the event after the start tag; any body element at any
					// depth overwrites the value, so the last one wins.
					parser.next();
					msg.setBody(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return msg;
	}
}
