/*
 * Keeps one shared XMPP connection and drives login on it. It lazily builds a TLS-required TCP
 * connection, attaches connection, incoming, outgoing and receipt listeners, then connects and
 * authenticates. It then resumes or enables stream management before announcing presence. Instance
 * methods share the connection field and lock on the singleton. Static helpers keep a cache of
 * joined rooms keyed by group id and reach the connection through getInstance, so they need a live
 * connection for the room address. Logout drops the connection, the saved stream session id and
 * the room cache.
 */
package com.fenvolio.wxapp.frame.xmpp.core;

import android.app.Activity;
import android.content.Context;

import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;
import com.fenvolio.wxapp.frame.xmpp.listener.ConnectionStateListener;
import com.fenvolio.wxapp.frame.xmpp.listener.MessageStanzaListener;
import com.fenvolio.wxapp.frame.xmpp.listener.SendStanzaListener;
import com.fenvolio.wxapp.frame.xmpp.service.XmppService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PlainStreamElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sm.packet.StreamManagement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.minidns.MiniDnsResolver;
import org.jivesoftware.smackx.caps.provider.CapsExtensionProvider;
import org.jivesoftware.smackx.carbons.provider.CarbonManagerProvider;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;
import org.jivesoftware.smackx.iqversion.provider.VersionProvider;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class XmppManager {
	public static final String STREAM_MANAGEMENT_NS = "urn:xmpp:sm:3";
	/**
	 * Created lazily by getOrCreateConnection and reset to null only by logout, so the next login
	 * builds a fresh connection.
	 */
	private XMPPTCPConnection connection = null;
	private static XmppManager instance = null;
	/**
	 * True only while login holds the lock and runs doLogin; static so it can be read without an
	 * instance.
	 */
	public static boolean loggingIn = false;

	private ConnectionStateListener connectionListener = null;
	private MessageStanzaListener asyncStanzaListener = null;
	private SendStanzaListener packetSendingListener = null;
	private ReceiptReceivedListener receiptListener = null;

	/**
	 * Rooms joined through joinGroupChat, keyed by group id; a new entry is added only after its
	 * first join succeeded, and logout replaces the whole map.
	 */
	private static HashMap<String, MultiUserChat> multiUserChats = new HashMap<String, MultiUserChat>();

	static {
		// Runs once when the class loads, before any connection exists. Providers are registered
		// and DNS lookups go through MiniDNS. Reply waits default to 30 seconds, and the room
		// joins below also use that timeout.
		registerProviders();
		DNSUtil.setDNSResolver(MiniDnsResolver.getInstance());
		SmackConfiguration.setDefaultPacketReplyTimeout(30 * 1000);
	}

	/**
	 * Maps each element name and namespace pair to a parser, so disco, delay, version, forwarded,
	 * carbon, receipt, ping and caps payloads arrive as typed objects.
	 */
	static void registerProviders() {
		ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		ProviderManager.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		ProviderManager
				.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInformationProvider());
		ProviderManager.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		ProviderManager.addIQProvider("query", "jabber:iq:version", new VersionProvider());
		ProviderManager.addExtensionProvider("forwarded", "urn:xmpp:forward:0",
				new ForwardedProvider());
		ProviderManager.addExtensionProvider("sent", "urn:xmpp:carbons:2",
				new CarbonManagerProvider());
		ProviderManager.addExtensionProvider("received", "urn:xmpp:carbons:2",
				new CarbonManagerProvider());
		// The name received is registered under both the carbons and the receipts namespaces; the
		// namespace decides which provider parses it.
		ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts",
				new DeliveryReceipt.Provider());
		ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts",
				new DeliveryReceiptRequest.Provider());
		ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
		ProviderManager
				.addExtensionProvider("c", "http://jabber.org/protocol/caps", new CapsExtensionProvider());
	}

	/**
	 * 获取xmpp manager的实例对象。
	 */
	public synchronized static XmppManager getInstance() {
		if (instance == null)
			instance = new XmppManager();
		return instance;
	}

	/**
	 * 创建链接
	 */
	public synchronized XMPPConnection getOrCreateConnection(final Context context) {

		// The configuration is built only on first use; later calls return the same connection
		// even for a different context.
		if (connection == null) {
			XMPPTCPConnectionConfiguration config = buildConfiguration(context);
			connection = new XMPPTCPConnection(config);
		}
		return connection;
	}

	public synchronized XMPPTCPConnection getTcpConnection() {
		return connection;
	}

	/**
	 * 登录
	 */
	public boolean login(final String username, final String password, final Context context) {
		boolean loggedIn = false;
		// The flag is set and cleared under the same lock doLogin takes, so concurrent login calls
		// run one after another.
		synchronized (this) {
			loggingIn = true;
			loggedIn = doLogin(username, password, context);
			loggingIn = false;
		}
		return loggedIn;
	}

	/**
	 * Returns true at once when already authenticated. Otherwise it rebuilds listeners and the
	 * session step by step. Success is judged only by the final authentication check, so caught
	 * connect or login errors end in false rather than an exception.
	 */
	public boolean doLogin(final String username, final String password, final Context context) {
		try {
			synchronized (this) {
				boolean success = false;
				Logger.logXmpp("开始尝试登录");
				if (isAuthenticated()) {
					Logger.logXmpp("已登录");
					return true;
				}

				getOrCreateConnection(context);
				// 删除所有监听
				removeListeners();

				// Old listeners were removed just before, so repeated logins on the same
				// connection do not stack duplicate handlers.
				connectionListener = new ConnectionStateListener(context);
				connection.addConnectionListener(connectionListener);

				asyncStanzaListener = new MessageStanzaListener(context);
				// Both filters accept every stanza, so the listeners see all incoming and all
				// outgoing traffic.
				connection.addAsyncStanzaListener(asyncStanzaListener, new StanzaFilter() {
					@Override
					public boolean accept(Stanza packet) {
						return true;
					}
				});
				packetSendingListener = new SendStanzaListener(context);
				connection.addPacketSendingListener(packetSendingListener, new StanzaFilter() {
					@Override
					public boolean accept(Stanza packet) {
						return true;
					}
				});

				// Reaching here means the connection is not authenticated; if it is still up it is
				// dropped at once so connect starts from a fresh socket.
				if (connection.isConnected()) {
					try {
						connection.instantShutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					connection.connect();
				} catch (XMPPException e) {
					e.printStackTrace();
				}

				if (!connection.isAuthenticated()) {
					try {
						connection.login(username, password, "phone");
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}

				// Receipt requests are answered automatically; the previous receipt listener is
				// removed before its replacement is added, for the same reason as the other
				// listeners.
				DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(
						DeliveryReceiptManager.AutoReceiptMode.always);
				DeliveryReceiptManager.getInstanceFor(connection).removeReceiptReceivedListener(
						receiptListener);
				receiptListener = new ReceiptReceivedListener() {
							@Override
							public void onReceiptReceived(String fromJid, String toJid,
									String receiptId, Stanza packet) {
								Logger.logXmpp("消息回执：id: " + receiptId + "content: "
										+ ((Message) packet).toString());
							}
						};
				DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(
						receiptListener);

				// Must follow login, since stream management is negotiated on an authenticated
				// stream; presence is sent by hand because the configuration turns automatic
				// presence off.
				resumeOrEnableStreamManagement(context);
				Presence presence = new Presence(Presence.Type.available);
				connection.sendStanza(presence);
				success = isAuthenticated();

				return success;
			}
		} catch (Exception e) {
			Logger.logXmpp("登录流程异常 " + e.toString());
			e.printStackTrace();
			Logger.logXmpp("登录异常后流程结束 " + isAuthenticated());
		}

		return false;
	}

	/**
	 * Takes the local part of an address and appends the connection's service name, so "alice"
	 * becomes alice@ followed by that name; returns null without a connection or when creation
	 * throws.
	 */
	public Chat createChat2(String jid, ChatMessageListener chatMessageListener) {
		Chat chat = null;
		try {
			if (connection != null) {
				chat = ChatManager.getInstanceFor(connection).createChat(
						jid + "@" + connection.getServiceName(), chatMessageListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chat;
	}

	/** 登出 */
	public void logout(Context context) {
		// Without a connection the disconnect throws and is caught, and the state below is still
		// reset.
		try {
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		connection = null;
		// Clearing the saved session id makes the next login take the enable branch instead of
		// trying to resume.
		XmppManager.getInstance().saveSessionId(context, null);
		// Rooms are forgotten, not left one by one; joinGroupChat joins them again on a new
		// connection.
		multiUserChats = new HashMap<String, MultiUserChat>();
	}

	/** 删除监听 */
	private void removeListeners() {
		// Each removal has its own try, so a failure on one listener does not keep the others
		// attached; a field is nulled only when its removal returned normally.
		try {
			connection.removeConnectionListener(connectionListener);
			connectionListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			connection.removeAsyncStanzaListener(asyncStanzaListener);
			asyncStanzaListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			connection.removePacketSendingListener(packetSendingListener);
			packetSendingListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes: 0 no connection object, -1 object present but disconnected, 1 connected but not
	 * logged in, 2 connected and authenticated.
	 */
	public int getConnectionState() {
		int state = 0;
		if (connection == null) {
			state = 0;
		} else if (connection.isConnected()) {
			if (connection.isAuthenticated()) {
				state = 2;
			} else {
				state = 1;
			}
		} else {
			state = -1;
		}
		return state;
	}

	public boolean isConnected() {
		boolean isConnected = false;
		if (connection != null) {
			isConnected = connection.isConnected();
		}
		return isConnected;
	}

	public boolean isAuthenticated() {
		boolean isAuthenticated = false;
		if (connection != null) {
			isAuthenticated = connection.isAuthenticated();
		}
		return isAuthenticated;
	}

	/**
	 * TLS is required and automatic presence is off, since doLogin sends presence after stream
	 * management. Compression is off and the debugger is on. Host and service name are the same
	 * value.
	 */
	private synchronized XMPPTCPConnectionConfiguration buildConfiguration(Context context) {
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
		builder.setHost("im.chatservice.example");
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		builder.setSendPresence(false);
		builder.setCompressionEnabled(false);
		builder.setDebuggerEnabled(true);
		builder.setServiceName("im.chatservice.example");
		return builder.build();
	}

	/**
	 * Sends a resume request when a session id was saved, otherwise an enable request that allows
	 * later resumption, then waits and acknowledges whatever the server granted.
	 */
	public void resumeOrEnableStreamManagement(Context context) {
		try {
			String sessionId = getSessionId(context);
			Logger.logXmpp("流恢复相关　sessionId　＝　" + sessionId + "");
			if (sessionId != null) {
				// The handled count in the resume request is zero; the real count goes out
				// afterwards in the ack answer.
				StreamManagement.Resume resume = new StreamManagement.Resume(0L, sessionId);
				connection.send(resume);
			} else {
				StreamManagement.Enable enable = new StreamManagement.Enable(true);
				connection.send(enable);
			}
			synchronized (this) {
				// Gives the server up to 3 seconds, or less if this object is notified. Wait
				// releases the lock, so when called from doLogin other synchronized methods can
				// run meanwhile. If neither flag is set by then, nothing is sent.
				this.wait(3 * 1000);
				boolean streamWasResumed = connection.streamWasResumed();
				boolean smEnabled = connection.isSmEnabled();
				// After a resume the handled count is reported as it stands. After a fresh enable
				// both counters restart, e.g. an old count of 42 is discarded and 0 is
				// acknowledged.
				if (streamWasResumed) {
					StreamManagement.AckAnswer ackAnswer = new StreamManagement.AckAnswer(
							MessageStanzaListener.processedCount);
					XmppManager.getInstance().sendPlainElement(ackAnswer);
				} else if (smEnabled) {
					XmppService.pingTicks = 0;
					MessageStanzaListener.processedCount = 0;
					StreamManagement.AckAnswer ackAnswer = new StreamManagement.AckAnswer(
							MessageStanzaListener.processedCount);
					XmppManager.getInstance().sendPlainElement(ackAnswer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written under the same key getSessionId reads; logout passes null here.
	 */
	public void saveSessionId(Context context, String sessionId) {
		SharedPrefs.putString(context, "session_id", sessionId);
	}

	public String getSessionId(Context context) {
		// The default argument is null, which the resume step treats as no saved session.
		return SharedPrefs.getString2(context, "session_id", null);
	}

	public void sendAckRequest() {
		// The request is written on a new thread so the caller does not wait on the socket; it is
		// skipped without an authenticated connection.
		new Thread() {
			@Override
			public void run() {
				final XMPPTCPConnection conn = getTcpConnection();
				if (conn != null && conn.isAuthenticated()) {
					try {
						conn.send(StreamManagement.AckRequest.INSTANCE);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Returns false instead of throwing when sending fails, including when no connection exists.
	 */
	public boolean sendStanza(Stanza packet) {
		boolean isSuccess = false;
		try {
			connection.sendStanza(packet);
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	public static void onActivityCreated(Activity activity) {

	}

	/**
	 * The group's room address on the MUC service, e.g. "g1@muc.example.org".
	 */
	private static String roomAddress(String groupId) {
		// With no connection getTcpConnection returns null and this throws, which the callers'
		// catch blocks absorb.
		return groupId + "@muc." + XmppManager.getInstance().getTcpConnection().getServiceName();
	}

	/**
	 * Reuses a cached room, joining it again only if it reports not joined. A new room is joined
	 * with at most one history stanza and cached only after the join succeeds. Returns null when
	 * anything throws.
	 */
	public static MultiUserChat joinGroupChat(String groupId, Context context) {
		MultiUserChat muc = null;
		try {
			if (multiUserChats == null) {
				multiUserChats = new HashMap<String, MultiUserChat>();
			}
			if (multiUserChats.get(groupId) != null) {
				muc = multiUserChats.get(groupId);
				if (!muc.isJoined()) {
					muc.join(DesCrypto.getJid(context), "pwd", new DiscussionHistory(),
							SmackConfiguration.getDefaultPacketReplyTimeout());
				}
			} else {
				muc = MultiUserChatManager.getInstanceFor(XmppManager.getInstance().getTcpConnection())
						.getMultiUserChat(roomAddress(groupId));
				DiscussionHistory history = new DiscussionHistory();
				history.setMaxStanzas(1);
				muc.join(DesCrypto.getJid(context), "pwd", history,
						SmackConfiguration.getDefaultPacketReplyTimeout());
				multiUserChats.put(groupId, muc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			muc = null;
		}
		return muc;
	}

	/**
	 * Drops each cached room that reports not joined and joins it again through joinGroupChat; a
	 * room whose rejoin fails stays out of the cache.
	 */
	public static void rejoinGroupChats(Context context) {
		try {
			if (multiUserChats == null) {
				multiUserChats = new HashMap<String, MultiUserChat>();
			}
			// iterate over a copy, the map is modified inside the loop
			for (Object groupIdObj : new ArrayList<String>(multiUserChats.keySet())) {
				String groupId = groupIdObj.toString();
				MultiUserChat muc = multiUserChats.get(groupId);
				if (!muc.isJoined()) {
					multiUserChats.remove(groupId);
					joinGroupChat(groupId, context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the joined rooms match the list: cached rooms missing from it are left, then every
	 * listed group is joined. E.g. cache {a, b} and list [b, c] leaves a, keeps b if still joined,
	 * and joins c.
	 */
	public static void syncGroupChats(List<GroupData> list, Context context) {
		try {
			if (multiUserChats == null) {
				multiUserChats = new HashMap<String, MultiUserChat>();
			}
			// iterate over a copy, leaving a group removes it from the map
			for (Object groupIdObj : new ArrayList<String>(multiUserChats.keySet())) {
				boolean inList = false;
				String groupId = groupIdObj.toString();
				for (GroupData group : list) {
					if (group.getGroupId().equals(groupId)) {
						inList = true;
						break;
					}
				}
				if (!inList) {
					leaveGroupChat(groupId, context);
				}
			}
			for (GroupData group : list) {
				joinGroupChat(group.getGroupId(), context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cached room is removed from the map before leave is called, so it is gone from the cache
	 * even if leaving throws.
	 */
	public static void leaveGroupChat(String groupId, Context context) {

		try {
			MultiUserChat muc = null;
			if (multiUserChats == null) {
				multiUserChats = new HashMap<String, MultiUserChat>();
			}
			if (multiUserChats.get(groupId) != null) {
				muc = multiUserChats.get(groupId);
				multiUserChats.remove(groupId);
				if (muc != null) {
					muc.leave();
					return;
				}
			}
			// not cached: join without history so that the room can be left
			muc = MultiUserChatManager.getInstanceFor(XmppManager.getInstance().getTcpConnection())
					.getMultiUserChat(roomAddress(groupId));
			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(0);
			muc.join(DesCrypto.getJid(context), "pwd", history, SmackConfiguration.getDefaultPacketReplyTimeout());
			muc.leave();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendStanza but for non-stanza stream elements such as stream management acks; returns
	 * false on any failure.
	 */
	public boolean sendPlainElement(PlainStreamElement element) {
		boolean isSuccess = false;
		try {
			connection.send(element);
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}
}
