/*
 * Turns one raw XMPP message stanza string into a Smack Message by walking pull-parser events.
 * Attributes of the message element fill id, to, from and type, and the text after a body or
 * subject start tag fills that field.
 */
package com.fenvolio.wxapp.frame.xmpp.core;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;

public class MessageParser {

	public static Message parseMessage(String xml) throws Exception {
		Message msg = new Message();
		// The string is encoded to UTF-8 bytes and the parser is given the same encoding, so
		// non-ASCII text survives the round trip.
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
						} else if (parser.getAttributeName(i).equals("type")) {
							// Only groupchat and chat are mapped; any other type value, or none,
							// leaves the type the new Message was created with.
							if (parser.getAttributeValue(i).equals("groupchat")) {
								msg.setType(Message.Type.groupchat);
							} else if (parser.getAttributeValue(i).equals(
									"chat")) {
								msg.setType(Message.Type.chat);
							}
						}
					}
				} else if (parser.getName().equals("body")) {
					// Moves to the event after the start tag and takes its text; any element with
					// this name, at any depth, overwrites the value, so the last one seen wins.
					parser.next();
					msg.setBody(parser.getText());
				}
				else if (parser.getName().equals("subject")) {
					parser.next();
					msg.setSubject(parser.getText());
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
