/*
 * Builds raw message stanzas and runs them through MessageParser.parseMessage and
 * ImMessage.getImMessage with "me" stored as the jid, then checks the fields the app reads. The
 * stored jid decides direction: a message from another user to me is received, and one from me is
 * sent. A chat to someone else, a chat with myself, or a type other than chat yields null. Bodies
 * come from BodyBean.getBodyJson, or are written by hand where a broken or system body is needed.
 */
package com.fenvolio.wxapp.frame.xmpp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed or stored stanza, parsed by MessageParser and turned into the app's ImMessage. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    private Context context;

    @Before
    public void logIn() {
        context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid("me", context);
    }

    private ImMessage receive(String type, String from, String to, String body) throws Exception {
        // Ampersands are escaped before angle brackets. In the other order, the &lt; just written
        // would turn into &amp;lt;.
        String xml = "<message id=\"s1\" type=\"" + type + "\" from=\"" + from + "\" to=\"" + to + "\">"
                + "<body>" + body.replace("&", "&amp;").replace("<", "&lt;") + "</body></message>";
        return ImMessage.getImMessage(MessageParser.parseMessage(xml), context);
    }

    @Test
    public void chatMessagesOfEachKindAreRead() throws Exception {
        ImMessage text = receive("chat", "ann@im.chatservice.example/app", "me@im.chatservice.example",
                BodyBean.getBodyJson("p1", 1000L, "hi <there>"));
        // ann sent this to me, so ann is the friend, me is the uid, and the message counts as
        // received.
        assertEquals("ann", text.friend_id);
        assertEquals("me", text.uid);
        assertFalse(text.isSend);
        assertEquals("p1", text.packId);
        assertEquals("hi <there>", text.content);

        // The voice overload takes the length 5 and the url, and the parsed message gets subject
        // 2.
        ImMessage voice = receive("chat", "ann@x", "me@x", BodyBean.getBodyJson("p2", 2000L, 5, "http://v/a.amr"));
        assertEquals(2, voice.subject);
        assertEquals(5, voice.voicetime);
        assertEquals("http://v/a.amr", voice.voiceurl);

        // Sent by me to ann, so it counts as sent and ann is still the friend.
        ImMessage image = receive("chat", "me@x", "ann@x", BodyBean.getBodyJson("p3", 3000L, "s.jpg", "b.jpg", 40, 30));
        assertTrue(image.isSend);
        assertEquals("ann", image.friend_id);
        assertEquals("s.jpg", image.smallurl);
        assertEquals("b.jpg", image.bigurl);
        // The two numbers passed as 40 and 30 come back as height 40 and width 30.
        assertEquals(30, image.width);
        assertEquals(40, image.height);
    }

    @Test
    public void brokenVoiceBecomesTextAndForeignOrSelfChatsAreDropped() throws Exception {
        // A subject 2 body with no voice fields is read as a text message, subject 1, whose
        // content is a notice containing the checked word.
        ImMessage broken = receive("chat", "ann@x", "me@x", "{\"pid\":\"p4\",\"time\":1,\"subject\":2}");
        assertEquals(1, broken.subject);
        assertTrue(broken.content.contains("语音"));

        assertNull(receive("chat", "ann@x", "bob@x", BodyBean.getBodyJson("p5", 1L, "not mine")));
        assertNull(receive("chat", "me@x", "me@x", BodyBean.getBodyJson("p6", 1L, "self")));
        assertNull(receive("normal", "ann@x", "me@x", BodyBean.getBodyJson("p7", 1L, "no type")));
    }

    @Test
    public void groupMessagesAndSystemSubjectsKeepTheirBody() throws Exception {
        // The group id is the local part of the from address; the nickname after the slash plays
        // no part in it.
        ImMessage group = receive("groupchat", "g7@muc.im.chatservice.example/ann", "me@im.chatservice.example",
                BodyBean.getBodyJson("p8", 8L, "to all"));
        assertTrue(group.isGroupchat);
        assertEquals("g7", group.groupId);
        assertEquals("to all", group.content);

        String taskBody = "{\"pid\":\"t1\",\"time\":9,\"subject\":301,\"taskInfo\":{\"replyId\":\"r9\",\"taskTitle\":\"Read\"}}";
        ImMessage task = receive("chat", "system@x", "me@x", taskBody);
        // For subject 301, replyId is lifted from taskInfo while content keeps the whole raw body,
        // and bodyBean gives typed access to the task.
        assertEquals(301, task.subject);
        assertEquals("r9", task.replyId);
        assertEquals(taskBody, task.content);
        assertEquals("Read", task.bodyBean.taskInfo.taskTitle);

        String helpBody = "{\"pid\":\"h1\",\"time\":10,\"subject\":601,\"content\":\"help\"}";
        ImMessage help = receive("chat", "system@x", "me@x", helpBody);
        // Subject 601 also keeps the raw body as content but has no taskInfo, so replyId stays
        // null.
        assertEquals(helpBody, help.content);
        assertNull(help.replyId);
    }
}
