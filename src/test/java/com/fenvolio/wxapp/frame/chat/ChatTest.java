package com.fenvolio.wxapp.frame.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.fenvolio.wxapp.frame.xmpp.service.XmppService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Job 5: one-to-one chat over the XMPP server (build/xmpp.sh): a friend's message arrives, is stored and counted
 * unread, and shows in the chat screen, which marks it read. (Sending text passes through the face codes of
 * frame/face/FaceData, whose hidden strings stop it: see the README.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String HOST = "im.chatservice.example";

    private static XMPPTCPConnection connect(String user, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(HOST).setServiceName(HOST).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect();
        try {
            AccountManager.getInstance(connection).createAccount(user, password);
        } catch (Exception alreadyThere) {
            // accounts stay on the server between runs
        }
        return connection;
    }

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
    }

    @Test
    public void friendsMessageArrivesIsStoredAndShowsInTheChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        connect("1001", "pw1001").disconnect();
        XMPPTCPConnection friend = connect("2002", "pw2002");
        friend.login("2002", "pw2002", "test");

        DesCrypto.saveJid("1001", context);
        DesCrypto.saveTigasePassword("pw1001", context);
        SharedPrefs.putBoolean(context, "is_login", true);
        Robolectric.buildService(XmppService.class).create();
        Jobs.waitFor(() -> XmppManager.getInstance().isAuthenticated());

        Message hello = new Message("1001@" + HOST, Message.Type.chat);
        hello.setBody(BodyBean.getBodyJson("m1", System.currentTimeMillis(), "hello 1001"));
        friend.sendStanza(hello);
        final TalkRecordDbManager talks = TalkRecordDbManager.getInstance(context);
        Jobs.waitFor(() -> MeetRecordDao.getInstance(context).queryRecord("1001", "2002") != null);
        assertEquals("hello 1001", talks.getPrivateMessages("1001", "2002", 0, 10).get(0).content);

        assertEquals(1, MeetRecordDao.getInstance(context).queryRecord("1001", "2002").getUnread());

        UserData data = new UserData();
        data.setUserId("2002");
        data.setUserName("Friend");
        Activity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("tag_friend_data", data)).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ImMessage shown = (ImMessage) list.getAdapter().getItem(1);
        assertEquals("hello 1001", shown.content);
        assertEquals(0, MeetRecordDao.getInstance(context).queryRecord("1001", "2002").getUnread());
        friend.disconnect();
    }
}
