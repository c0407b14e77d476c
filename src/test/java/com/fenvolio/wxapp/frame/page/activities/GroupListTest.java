/*
 * Drives the group screens end to end against the back end and chat server helpers in Jobs and
 * BackEnd. setUp resets state and logs in 2001, and tearDown signs out of chat so the next test
 * starts without a connection. The first test seeds group rows and checks how GroupListActivity
 * splits them into created and joined. The second has other clients post into a room before and
 * after the app joins it, then opens the group's chat from the list and checks history order, a
 * picture and its large view. Jobs.waitFor is needed because the list and the messages arrive
 * asynchronously.
 */
package com.fenvolio.wxapp.frame.page.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.GroupTreeAdapter;
import com.fenvolio.wxapp.frame.chat.GroupChatActivity;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import backend.BackEnd;

/** The groups the user created and joined, the way to create one, and their messages. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Jobs.logIn("2001", 3);
    }

    @After
    public void tearDown() {
        Jobs.signOutOfChat();
    }

    @Test
    public void groupsAreListedByCreatedAndJoined() throws Exception {
        // Of the three groups, g1 is owned by 2001, g2 has 2001 only as a member and g3 leaves
        // 2001 out. So only the first two may appear.
        BackEnd.table("groups").add(BackEnd.json("groupId", "g1", "groupName", "Study group", "ownerJid", "2001",
                "members", Arrays.asList("2001", "2002")));
        BackEnd.table("groups").add(BackEnd.json("groupId", "g2", "groupName", "Class 3", "ownerJid", "2003",
                "members", Arrays.asList("2003", "2001")));
        BackEnd.table("groups").add(BackEnd.json("groupId", "g3", "groupName", "Others", "ownerJid", "2003",
                "members", Arrays.asList("2003", "2004")));

        Activity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.xlist);
        Jobs.waitFor(() -> list.getAdapter() != null);
        // The list carries header views, so its adapter is a HeaderViewListAdapter and the group
        // rows come from the adapter it wraps.
        List<GroupData> rows = ((GroupTreeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getGroups();
        // There are four rows: the created-groups title, g1, the joined-groups title and g2. g3
        // does not appear.
        assertEquals(4, rows.size());
        assertEquals("我创建的群", rows.get(0).getTitle());
        assertEquals("Study group", rows.get(1).getGroupName());
        assertEquals("我加入的群", rows.get(2).getTitle());
        assertEquals("Class 3", rows.get(3).getGroupName());

        // The title image is the entry point for creating a group.
        groups.findViewById(R.id.title_img).performClick();
        assertEquals(CreateGroupActivity.class.getName(),
                Shadows.shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Once the group list has been opened, a member's messages in a listed group arrive; its chat shows them with
     * those sent before the user came, from the server's history, with a picture that the user sent, which opens large.
     */
    @Test
    public void groupMessagesArriveAfterTheListIsOpened() throws Exception {
        BackEnd.table("groups").add(BackEnd.json("groupId", "7007", "groupName", "Class 7", "ownerJid", "2003",
                "members", Arrays.asList("2003", "2001")));
        // Member 2003 logs in with its own chat client and joins the room before the app has
        // signed in, so its first two messages exist only in the room's history.
        XMPPTCPConnection member = Jobs.chatClient("2003", "pw2003");
        member.login("2003", "pw2003", "test");
        MultiUserChat room = MultiUserChatManager.getInstanceFor(member).getMultiUserChat("7007@muc." + Jobs.CHAT_HOST);
        room.join("2003", "pwd"); // as the app's own clients join, with the password that they give the room
        long time = System.currentTimeMillis();
        room.sendMessage(BodyBean.getBodyJson("gm1", time, "before 1"));
        room.sendMessage(BodyBean.getBodyJson("gm2", time + 1, "before 2"));
        // a picture the user sent into the room from another device
        XMPPTCPConnection own = Jobs.chatClient("2001", "pw2001");
        // This second session of 2001 disconnects before the app signs in. The app therefore meets
        // the picture only in the room's history, as a message carrying its own jid.
        own.login("2001", "pw2001", "other");
        MultiUserChat ownRoom = MultiUserChatManager.getInstanceFor(own).getMultiUserChat("7007@muc." + Jobs.CHAT_HOST);
        ownRoom.join("2001", "pwd");
        ownRoom.sendMessage(BodyBean.getBodyJson("gm3", time + 2, "http://files.example/s.png", "http://files.example/b.png", 40, 30));
        own.disconnect();
        Jobs.signInToChat("2001", "pw2001");
        TalkRecordDbManager talks = TalkRecordDbManager.getInstance(RuntimeEnvironment.getApplication());

        Activity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.xlist);
        // Two occupants means the app's client has joined beside 2003. Sending any earlier could
        // reach the room before the app is in it.
        Jobs.waitFor(() -> list.getAdapter() != null && room.getOccupantsCount() == 2);
        room.sendMessage(BodyBean.getBodyJson("gm4", time + 3, "after"));
        // Waits until the live message is stored for group 7007 under uid 2001, so the chat screen
        // will find it.
        Jobs.waitFor(() -> talks.getGroupMessages("2001", "7007", 0, 10).stream().anyMatch(m -> "after".equals(m.content)));

        // Clicking list position 2 starts the chat of Class 7, and that started intent is used to
        // build GroupChatActivity.
        list.performItemClick(null, 2, 2);
        ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class,
                Shadows.shadowOf(groups).getNextStartedActivity()).setup();
        ListView messages = (ListView) screen.get().findViewById(R.id.lv_chat);
        // More than four rows are needed because items 1 to 4 are checked below: the two history
        // messages, the picture and the live message.
        Jobs.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 4);
        assertEquals("before 1", ((ImMessage) messages.getAdapter().getItem(1)).content);
        assertEquals("before 2", ((ImMessage) messages.getAdapter().getItem(2)).content);
        ImMessage picture = (ImMessage) messages.getAdapter().getItem(3);
        // The picture came from 2001's own jid, so it shows as sent even though this device never
        // sent it.
        assertTrue(picture.isSend);
        assertEquals("http://files.example/s.png", picture.smallurl);
        View image = messages.getAdapter().getView(3, null, messages).findViewById(R.id.activity_chat_message_img2);
        // A DOWN followed by an UP touch on the image view of the row built at position 3 is what
        // makes the large image view visible.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.bid_img_show).getVisibility()); // opens large
        assertEquals("after", ((ImMessage) messages.getAdapter().getItem(4)).content);
        // Pausing the chat screen and disconnecting 2003 close the live parts this test opened.
        screen.pause();
        member.disconnect();
    }
}
