/*
 * Contract for turning an XML string, or a list of objects, into a string.
 */
package com.fenvolio.wxapp.frame.xmpp.core;

import java.util.List;

public interface XmlConverter {
	public String convert(String xml) throws Exception;

	public String convertList(List<Object> data) throws Exception;
}
