package com.fenvolio.wxapp.frame.xmpp.core;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the error part of a message stanza.
 */
public class MessageDecoder {

	/**
	 * The code of the stanza's error element, e.g. "404" for
	 * {@code <message ...><error code="404" type="cancel">...</error></message>}. An error without a
	 * code gives the name of its condition element (e.g. "item-not-found"), or its type. Null when
	 * the stanza has no error element.
	 */
	public String parseError(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("error") && parser.getDepth() == 2) {
				String code = parser.getAttributeValue(null, "code");
				if (code != null) {
					return code;
				}
				String type = parser.getAttributeValue(null, "type");
				// the first child element of error names the condition
				while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						return parser.getName();
					}
					if (eventType == XmlPullParser.END_TAG && parser.getName().equals("error")) {
						break;
					}
				}
				return type != null ? type : "error";
			}
			eventType = parser.next();
		}
		return null;
	}
}
