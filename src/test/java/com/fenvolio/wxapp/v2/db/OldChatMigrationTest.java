/*
 * Writes an old-format chat database at the path ImDatabaseHelper reports, starts LoadingActivity,
 * and checks what ended up in TalkRecordDbManager and MeetRecordDao and that the old file was
 * deleted. DatabaseSingletons is reset before each test, so the getInstance calls do not carry
 * instances over from an earlier test.
 */
package com.fenvolio.wxapp.v2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.page.activities.LoadingActivity;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import com.fenvolio.wxapp.DatabaseSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** The start copies an old chat database (v2/db) into the current stores and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class OldChatMigrationTest {

    @Before
    public void forgetSingletons() throws Exception {
        DatabaseSingletons.reset();
    }

    /**
     * Inserts one talk_record row with type and ref 0 and null media columns. pack_id is "p" +
     * time, so rows with different times get different pack_ids.
     */
    private static void talk(SQLiteDatabase db, int user, int other, int state, int subject, long time, String content,
                             int groupChat) {
        db.execSQL("INSERT INTO talk_record (ref, content, other_id, state, subject, mes_time, type, user_id, sound_time,"
                        + " img_bigurl, img_smallurl, sound_url, pack_id, reply_id, group_id, is_groupchat)"
                        + " VALUES (0, ?, ?, ?, ?, ?, 0, ?, 0, null, null, null, ?, null, null, ?)",
                new Object[]{content, other, state, subject, time, user, "p" + time, groupChat});
    }

    @Test
    public void startMovesOldChatsAndConversationsThenDeletesTheOldFile() {
        Context context = RuntimeEnvironment.getApplication();
        File old = new File(ImDatabaseHelper.getInstance(context).getDbPath());
        // The parent directories are created first so openOrCreateDatabase can create the file
        // there.
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE talk_record (ref INTEGER, content TEXT, other_id INTEGER, state INTEGER,"
                + " subject INTEGER, mes_time INTEGER, type INTEGER, user_id INTEGER, sound_time INTEGER,"
                + " img_bigurl TEXT, img_smallurl TEXT, sound_url TEXT, pack_id TEXT, reply_id TEXT,"
                + " group_id TEXT, is_groupchat INTEGER)");
        db.execSQL("CREATE TABLE meet_record (user_id TEXT, other_id TEXT, type INTEGER, meet_time INTEGER)");
        // Two rows from 7 to 9 with state 2 and subject 1, at times 1000 and 2000, are the ones
        // expected to move.
        talk(db, 7, 9, 2, 1, 1000L, "old hello", 0);
        talk(db, 7, 9, 2, 1, 2000L, "old again", 0);
        // This row differs by state 1 and subject 4 and is expected not to be moved, since only
        // two messages for 7–9 arrive.
        talk(db, 7, 9, 1, 4, 500L, "not a chat", 0);
        // This is a group-chat row (is_groupchat 1) with 5, and no private messages between 7 and
        // 5 appear afterwards.
        talk(db, 7, 5, 2, 1, 4000L, "in a group", 1);
        db.execSQL("INSERT INTO meet_record VALUES ('7', '9', 0, 2000)");
        // A conversation with this other_id is expected to have no record afterwards.
        db.execSQL("INSERT INTO meet_record VALUES ('7', '-999999999999', 0, 5000)");
        // Closing the handle lets the start open and delete the file.
        db.close();

        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Idling the main looper runs the work the start posted before the checks read the stores.
        ShadowLooper.idleMainLooper();

        List<ImMessage> moved = TalkRecordDbManager.getInstance(context).getPrivateMessages("7", "9", 0, 10);
        assertEquals(2, moved.size());
        assertEquals("old hello", moved.get(0).content);
        // The old row had state 2, but the moved message reads 1.
        assertEquals(1, moved.get(0).state);
        assertEquals(0, TalkRecordDbManager.getInstance(context).getPrivateMessages("7", "5", 0, 10).size());
        MeetRecord conversation = MeetRecordDao.getInstance(context).queryRecord("7", "9");
        // The conversation's content is the later message (time 2000), and its unread count is 2,
        // one for each moved message.
        assertEquals("old again", conversation.getContent());
        assertEquals(2, conversation.getUnread());
        assertEquals(null, MeetRecordDao.getInstance(context).queryRecord("7", "-999999999999"));
        assertFalse(old.exists());
    }
}
