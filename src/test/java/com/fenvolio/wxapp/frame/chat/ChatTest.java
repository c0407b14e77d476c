package com.fenvolio.wxapp.frame.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.home.MessageFragment;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackEnd;


/**
 * One-to-one chat over the XMPP server (build/xmpp.sh): a friend's message arrives, is stored and counted
 * unread, and shows in the chat screen, which marks it read. (Sending text passes through the face codes of
 * frame/face/FaceData, whose hidden strings stop it: see the README.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
    }

    @After
    public void tearDown() {
        Jobs.signOutOfChat();
    }

    /** User 1001 signed in to the XMPP server by the app, and the friend 2002 on a client of its own. */
    private static XMPPTCPConnection friendOfSignedInUser(Context context) throws Exception {
        XMPPTCPConnection friend = Jobs.chatClient("2002", "pw2002");
        friend.login("2002", "pw2002", "test");
        Jobs.signInToChat("1001", "pw1001");
        return friend;
    }

    private static ActivityController<ChatActivity> chatWithFriend(Context context) {
        UserData data = new UserData();
        data.setUserId("2002");
        data.setUserName("Friend");
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("tag_friend_data", data)).setup();
    }

    /** The friend, whom the app has not met, is asked of the back end and shown by name from then on. */
    @Test
    public void friendsMessageArrivesIsStoredAndShowsInTheChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Jobs.account("friend", "pw2002", 3, "2002");
        XMPPTCPConnection friend = friendOfSignedInUser(context);

        Message hello = new Message("1001@" + Jobs.CHAT_HOST, Message.Type.chat);
        hello.setBody(BodyBean.getBodyJson("m1", System.currentTimeMillis(), "hello 1001"));
        friend.sendStanza(hello);
        final TalkRecordDbManager talks = TalkRecordDbManager.getInstance(context);
        Jobs.waitFor(() -> MeetRecordDao.getInstance(context).queryRecord("1001", "2002") != null);
        assertEquals("hello 1001", talks.getPrivateMessages("1001", "2002", 0, 10).get(0).content);

        assertEquals(1, MeetRecordDao.getInstance(context).queryRecord("1001", "2002").getUnread());

        Jobs.logIn("1001", 3);
        StudentGroupActivity home = Robolectric.buildActivity(StudentGroupActivity.class).setup().get();
        home.findViewById(R.id.message_layout).performClick();
        Jobs.waitFor(() -> UserDbManager.getInstance(context).getUser("2002") != null);
        home.findViewById(R.id.message_layout).performClick(); // the tab chosen again reloads the list
        ListView recent = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            recent = fragment instanceof MessageFragment ? (ListView) fragment.getView().findViewById(R.id.list) : recent;
        }
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("Name 2002", ((TextView) row.findViewById(R.id.chat_name)).getText().toString());

        Activity chat = chatWithFriend(context).get();
        assertEquals("Name 2002", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ImMessage shown = (ImMessage) list.getAdapter().getItem(1);
        assertEquals("hello 1001", shown.content);
        assertEquals(0, MeetRecordDao.getInstance(context).queryRecord("1001", "2002").getUnread());
        friend.disconnect();
    }

    /**
     * A friend's picture and voice message are stored, counted and shown; a picture chosen in the album goes out
     * through the upload, reaches the friend with the address where the stand-in serves it, and shows as sent.
     */
    @Test
    public void picturesAndVoiceGoBothWays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XMPPTCPConnection friend = friendOfSignedInUser(context);
        final List<Message> received = new CopyOnWriteArrayList<Message>();
        friend.addAsyncStanzaListener(stanza -> received.add((Message) stanza), new StanzaTypeFilter(Message.class));

        long time = System.currentTimeMillis();
        Message picture = new Message("1001@" + Jobs.CHAT_HOST, Message.Type.chat);
        picture.setBody(BodyBean.getBodyJson("p1", time, "http://files.example/s.png", "http://files.example/b.png", 40, 30));
        friend.sendStanza(picture);
        Message voice = new Message("1001@" + Jobs.CHAT_HOST, Message.Type.chat);
        voice.setBody(BodyBean.getBodyJson("v1", time + 1, 3, "http://files.example/v.amr"));
        friend.sendStanza(voice);
        final TalkRecordDbManager talks = TalkRecordDbManager.getInstance(context);
        Jobs.waitFor(() -> talks.getPrivateMessages("1001", "2002", 0, 10).size() == 2);
        Jobs.waitFor(() -> MeetRecordDao.getInstance(context).queryRecord("1001", "2002").getUnread() == 2);

        ActivityController<ChatActivity> screen = chatWithFriend(context);
        Activity chat = screen.get();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertEquals("http://files.example/b.png", ((ImMessage) list.getAdapter().getItem(1)).bigurl);
        assertEquals("http://files.example/v.amr", ((ImMessage) list.getAdapter().getItem(2)).voiceurl);

        Jobs.pickFromAlbum(chat, R.id.chat_msg_pic_bt);
        Jobs.waitFor(() -> !received.isEmpty());
        BodyBean sent = BodyBean.getBodyBean(received.get(0).getBody());
        assertEquals(3, sent.subject);
        assertArrayEquals((byte[]) BackEnd.find("files", "url", sent.image.bigurl).get("bytes"),
                Jobs.download(sent.image.bigurl));
        Jobs.waitFor(() -> ((ImMessage) list.getAdapter().getItem(3)).state == 1);

        // a voice message held for over a second
        byte[] recording = Jobs.holdToRecord(chat, R.id.chat_voice_press_bt);
        Jobs.waitFor(() -> received.size() == 2);
        BodyBean sentVoice = BodyBean.getBodyBean(received.get(1).getBody());
        assertEquals(2, sentVoice.subject);
        assertArrayEquals(recording, Jobs.download(sentVoice.voice.voiceurl));
        screen.pause();
        friend.disconnect();
    }

    /** A picture chosen in the album and still uploading when the user leaves the chat reaches the friend all the same. */
    @Test
    public void pictureStillUploadingWhenTheChatIsLeftGoesOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XMPPTCPConnection friend = friendOfSignedInUser(context);
        final List<Message> received = new CopyOnWriteArrayList<Message>();
        friend.addAsyncStanzaListener(stanza -> received.add((Message) stanza), new StanzaTypeFilter(Message.class));

        ActivityController<ChatActivity> screen = chatWithFriend(context);
        Jobs.pickFromAlbum(screen.get(), R.id.chat_msg_pic_bt);
        final TalkRecordDbManager talks = TalkRecordDbManager.getInstance(context);
        while (talks.getPrivateMessages("1001", "2002", 0, 10).isEmpty()) { // until the picture shows and goes up
            ShadowLooper.runMainLooperOneTask();
        }
        screen.pause().stop().destroy(); // back, before the upload's answer is handled
        Jobs.waitFor(() -> !received.isEmpty());
        assertEquals(3, BodyBean.getBodyBean(received.get(0).getBody()).subject);
        friend.disconnect();
    }
}
