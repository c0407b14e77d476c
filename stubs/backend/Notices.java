// Part of the back-end stand-in (see BackEnd): the server's messages to the app over the XMPP server (build/xmpp.sh),
// as the real server sends them: a chat message from the stand-in's own account ("notice", registered there by the
// stand-in itself) whose body is the JSON that the app's BodyBean reads (user, pid, time, subject and the fields of
// the subject). Table "notices" (jid, subject, body, pending) keeps each one; pending marks those that could not be
// sent (the XMPP server was not reached), sent again when the app asks for them.
package backend;

import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Notices {

    static final String HOST = "im.chatservice.example";
    private static final String ACCOUNT = "notice";
    private static final String PASSWORD = "notice-pw";
    /** One thread sends them all, in the order the events came. */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static XMPPTCPConnection connection;

    private Notices() {
    }

    /** Sends jid a message of this subject from the user from, with the body's fields of the subject (name, value pairs). */
    static void send(String jid, int subject, Object from, Object... fields) {
        Map<String, Object> user = Classes.userInfo(from);
        Map<String, Object> body = BackEnd.json("user", BackEnd.json("jid", user.get("userId"), "name", user.get("userName"),
                "photo", user.get("userPhoto"), "userType", user.get("userType")),
                "pid", "notice" + BackEnd.newId(), "time", System.currentTimeMillis(), "subject", subject);
        body.putAll(BackEnd.json(fields));
        Map<String, Object> notice = BackEnd.json("jid", jid, "subject", subject, "body", new Gson().toJson(body), "pending", false);
        BackEnd.table("notices").add(notice);
        SENDER.execute(() -> deliver(notice));
    }

    /** Sends again jid's messages of this subject that could not be sent. */
    static void sendPending(String jid, int subject) {
        for (Map<String, Object> notice : BackEnd.table("notices")) {
            if (notice.get("jid").equals(jid) && notice.get("subject").equals(subject) && (Boolean) notice.get("pending")) {
                notice.put("pending", false);
                SENDER.execute(() -> deliver(notice));
            }
        }
    }

    private static void deliver(Map<String, Object> notice) {
        try {
            Message message = new Message(notice.get("jid") + "@" + HOST, Message.Type.chat);
            message.setBody((String) notice.get("body"));
            connection().sendStanza(message);
        } catch (Exception e) {
            connection = null;
            synchronized (BackEnd.class) {
                notice.put("pending", true);
            }
        }
    }

    static synchronized XMPPTCPConnection connection() throws Exception {
        if (connection == null || !connection.isAuthenticated()) {
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost(HOST).setServiceName(HOST)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.connect();
            try {
                AccountManager.getInstance(connection).createAccount(ACCOUNT, PASSWORD);
            } catch (XMPPException.XMPPErrorException registered) {
                // the account stays on the server between runs
            }
            connection.login(ACCOUNT, PASSWORD, "backend");
        }
        return connection;
    }
}
