/*
 * Exercises the two chat stores against Robolectric's SQLite. TalkRecordDbManager keeps each
 * message and pages through one conversation, while MeetRecordDao keeps one recent-chat row per
 * partner with an unread count. Before each test, logIn resets the database singletons and stores
 * "me" as the jid, so rows written with uid "me" are the ones the queries and markRead find. Each
 * test writes through insert, replace or save, then reads back through the query methods to check
 * order, paging and that partners stay apart.
 */
package com.fenvolio.wxapp.frame.chatdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import com.fenvolio.wxapp.DatabaseSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatRecordDbTest {

    private Context context;

    @Before
    public void logIn() throws Exception {
        DatabaseSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid("me", context);
    }

    /**
     * Builds a text message from "me" to "ann" and gives it its own packId, which is the key
     * deleteMessagesByPack matches in the second test.
     */
    private static ImMessage text(String packId, long time, String content) {
        ImMessage m = ImMessage.getTxtMessage("me", "ann", null, time, content);
        m.packId = packId;
        return m;
    }

    @Test
    public void privateHistoryPagesOldestFirstAndKeepsOtherChatsApart() {
        TalkRecordDbManager db = TalkRecordDbManager.getInstance(context);
        for (int i = 1; i <= 5; i++) {
            db.insertMessage(text("p" + i, 1000L * i, "m" + i));
        }
        ImMessage voice = ImMessage.getVoiceMessage("me", "ann", null, 6000L, "p6", 7, "http://v/1.amr");
        voice.packId = "p6";
        db.insertMessage(voice);
        ImMessage other = ImMessage.getTxtMessage("me", "bob", null, 9000L, "to bob");
        other.packId = "b1";
        db.insertMessage(other);

        // Offset 0 with limit 3 takes the three newest of ann's six messages (times 4000, 5000 and
        // 6000) and returns them oldest first. So m4 comes first and the voice message, subject 2,
        // comes last.
        List<ImMessage> newest = db.getPrivateMessages("me", "ann", 0, 3);
        assertEquals(3, newest.size());
        assertEquals("m4", newest.get(0).content);
        assertEquals(2, newest.get(2).subject);
        assertEquals("http://v/1.amr", newest.get(2).voiceurl);
        // Offset 3 skips those three, leaving m1 to m3, again oldest first. Bob's message never
        // appears in ann's pages, and a limit of 0 gives an empty list.
        List<ImMessage> older = db.getPrivateMessages("me", "ann", 3, 10);
        assertEquals(3, older.size());
        assertEquals("m1", older.get(0).content);
        assertEquals(1, db.getPrivateMessages("me", "bob", 0, 10).size());
        assertTrue(db.getPrivateMessages("me", "ann", 0, 0).isEmpty());
    }

    @Test
    public void replaceUpdatesOneMessageAndDeleteRemovesIt() {
        TalkRecordDbManager db = TalkRecordDbManager.getInstance(context);
        ImMessage m = text("x1", 1000L, "sending");
        m.state = 0;
        db.insertMessage(m);
        m.state = 1;
        m.content = "sent";
        // replaceMessage rewrites the stored row of the same message instead of adding a second
        // one, so a single row ends up with the new content and state.
        db.replaceMessage(m);
        List<ImMessage> all = db.getPrivateMessages("me", "ann", 0, 10);
        assertEquals(1, all.size());
        assertEquals("sent", all.get(0).content);
        assertEquals(1, all.get(0).state);

        db.deleteMessagesByPack("x1");
        assertTrue(db.getPrivateMessages("me", "ann", 0, 10).isEmpty());
    }

    @Test
    public void recentChatsCountUnreadUntilMarkedReadAndDeleted() {
        MeetRecordDao dao = MeetRecordDao.getInstance(context);
        dao.saveMessage(text("a1", 1000L, "hello"), false);
        dao.saveMessage(text("a2", 2000L, "again"), false);
        ImMessage fromBob = ImMessage.getTxtMessage("me", "bob", null, 3000L, "hi");
        dao.saveMessage(fromBob, false);

        // Each saved message to ann adds one unread, and the record's content follows the latest
        // save. The total over all partners is 2 + 1 = 3, and bob's row, with the latest time of
        // 3000, comes first.
        assertEquals(2, dao.queryRecord("me", "ann").getUnread());
        assertEquals("again", dao.queryRecord("me", "ann").getContent());
        assertEquals(3, dao.getUnreadCount("me"));
        assertEquals("bob", dao.queryChatRecords("me").get(0).getOtherId());

        // markRead is static and takes only the partner, so it clears ann's unread for the stored
        // jid. Once bob's record is deleted, no unread remains.
        MeetRecordDao.markRead(context, "ann");
        assertEquals(1, dao.getUnreadCount("me"));
        dao.deleteRecord("me", "bob");
        assertNull(dao.queryRecord("me", "bob"));
        assertEquals(0, dao.getUnreadCount("me"));
    }
}
