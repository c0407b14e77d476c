/*
 * Holds the XMPP server host and port, plus the broadcast action strings the listeners send for
 * new messages, connection changes and login conflicts.
 */
package com.fenvolio.wxapp.frame.xmpp.constant;

public class XmppConstants {

    public static final String XMPP_SERVER_HOST = "im.chat-server.example";

    public static final int XMPP_PORT = 5222;

    public static final String MESSAGE_BROADCAST_ACTION = "broadcast_tag_meaasge2";

    public static final String CONNECT_BROADCAST_ACTION = "broadcast_tag_connect2";

    public static final String LOGIN_BROADCAST_ACTION = "broadcast_tag_login2";

}
