/*
 * Feeds message stanzas to the push library's message handler as a custom-display payload, the way
 * a push arrives. It checks the effects with 1001 logged in and no chat screen open. A normal
 * message is stored in TalkRecordDbManager, counted as unread in MeetRecordDao and shown as one
 * notification. A message whose sender is blocked in UserDbManager leaves neither a message nor a
 * recent-chat row.
 */
package com.fenvolio.wxapp.frame.xmpp.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.fenvolio.wxapp.DatabaseSingletons;
import com.fenvolio.wxapp.frame.chat.SuperChatActivity;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** A pushed message stanza is handled as an incoming chat message and notified. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Context context;

    @Before
    public void logIn() throws Exception {
        DatabaseSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid("1001", context);
        SuperChatActivity.currentChatId = null; // no chat screen is open
        // quiet hours (23:00 to 08:00) off, as a user may set, so that notices show at any hour the test runs
        SharedPrefs.putBoolean(context, SharedPrefs.PrefKeys.MODE_TROUBLE, false);
    }

    private void push(String from, String body) throws Exception {
        // The stanza id comes from the body's hash, so different bodies get different ids. The
        // body is escaped, ampersand first, so the stanza stays well-formed XML.
        String stanza = "<message id=\"x" + body.hashCode() + "\" from=\"" + from + "@im.chatservice.example\" to=\"1001@im.chatservice.example\">"
                + "<body>" + body.replace("&", "&amp;").replace("<", "&lt;") + "</body></message>";
        // The stanza travels as the custom field of the payload's body, with display_type set to
        // custom.
        JSONObject json = new JSONObject().put("display_type", "custom").put("body", new JSONObject().put("custom", stanza));
        PushAgent.getInstance(context).getMessageHandler().handleMessage(context, new UMessage(json));
        // Idling the main looper runs whatever the handler posted there before the assertions read
        // the databases or notifications.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushedChatMessageIsStoredCountedAndNotified() throws Exception {
        push("2002", BodyBean.getBodyJson("p1", 1000L, "hello from push"));

        assertEquals("hello from push", TalkRecordDbManager.getInstance(context).getPrivateMessages("1001", "2002", 0, 10).get(0).content);
        assertEquals(1, MeetRecordDao.getInstance(context).queryRecord("1001", "2002").getUnread());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, since setUp turned quiet hours off and left no chat
        // screen open.
        assertEquals(1, Shadows.shadowOf(manager).size());
    }

    @Test
    public void messagesFromABlockedSenderAreDropped() throws Exception {
        UserData blocked = new UserData();
        blocked.setUserId("3003");
        blocked.setUserName("Bob");
        // setBlock(1) marks the sender as blocked, and the user row is written before the push
        // arrives so the handler can find it.
        blocked.setBlock(1);
        UserDbManager.getInstance(context).replaceUser(blocked);

        push("3003", BodyBean.getBodyJson("p2", 2000L, "spam"));

        assertTrue(TalkRecordDbManager.getInstance(context).getPrivateMessages("1001", "3003", 0, 10).isEmpty());
        // Neither the message nor a recent-chat row for 3003 is written.
        assertEquals(null, MeetRecordDao.getInstance(context).queryRecord("1001", "3003"));
    }
}
