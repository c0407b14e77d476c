/*
 * Drives the app under Robolectric against the in-process BackEnd tables and checks that messages
 * sent over the chat server appear in the students' screens. setUp resets all state with
 * Jobs.fresh and registers one type-1 and two type-3 accounts. The first test sends a reminder
 * from the teacher's task page. It then signs in each student and follows the message list into
 * the task reminder list. The second test has a classmate like and reply through ShowApi, then
 * checks the author's post reminders. tearDown ends the chat session that signIn opened.
 */
package com.fenvolio.wxapp.frame.xmpp.listener;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.home.MessageFragment;
import com.fenvolio.wxapp.v2.show.ShowApi;
import com.fenvolio.wxapp.v2.show.ShowRemindList;
import com.fenvolio.wxapp.v2.task.JspTestTask;
import com.fenvolio.wxapp.v2.task.TaskRemindListActivty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackEnd;

/**
 * The messages that the back end sends over the XMPP server reach the app: a teacher's task reminder
 * reaches each student's message list and task reminders; likes and a reply reach the post's author's reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {

    /**
     * Application context, used to reach the local chat database through MeetRecordDao and to
     * build intents.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before any account is added, so the accounts below are added to a reset state
        // rather than cleared by it.
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.account("teacher", "pw", 1, "5001");
        Jobs.account("s5002", "pw", 3, "5002");
        Jobs.account("s5003", "pw", 3, "5003");
        // the students' chat accounts exist before the server's messages to them, as the server makes them at registration
        Jobs.chatClient("5002", "x5002").disconnect();
        Jobs.chatClient("5003", "x5003").disconnect();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so no chat session from
        // one test carries into the next.
        Jobs.signOutOfChat();
    }

    /** The student signs in: the home opens, and the app signs in to the XMPP server. */
    private StudentGroupActivity signIn(String jid) throws Exception {
        // Logging in comes before building the home, so the home opens for this student. The chat
        // password is the one made in setUp, "x" followed by the jid: "5002" signs in with
        // "x5002".
        Jobs.logIn(jid, 3);
        StudentGroupActivity home = Robolectric.buildActivity(StudentGroupActivity.class).setup().get();
        Jobs.signInToChat(jid, "x" + jid);
        return home;
    }

    /**
     * Returns the adapter held inside the list's HeaderViewListAdapter, so counts and positions
     * skip header and footer views. The cast throws ClassCastException if the list's adapter is
     * not a HeaderViewListAdapter.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Reads the text of the TextView with the given id inside a row built by an adapter's getView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTeachersReminderReachesEachStudentsMessagesAndTaskReminders() throws Exception {
        // Both students belong to class c1. Task t1 targets the whole class (groupId null) over a
        // window that is open while the test runs.
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "5002", "role", 3));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "5003", "role", 3));
        BackEnd.table("tasks").add(BackEnd.json("taskId", "t1", "teacherJid", "5001", "subjectId", "2", "type", 3,
                "taskTitle", "读课文", "createTime", 1L));
        BackEnd.table("task_targets").add(BackEnd.json("taskId", "t1", "classId", "c1", "groupId", null,
                "startTime", "2020-01-01 00:00:00", "endTime", "2099-01-01 00:00:00"));
        // on the teacher's task page, the dialog's second button sends remindHomeWork.do (JspTestTask.sendTaskStart)
        Jobs.logIn("5001", 1);
        Intent intent = new Intent(context, JspTestTask.class).putExtra(TaskLauncher.EXTRA_TASK_ID, "t1")
                .putExtra(TaskLauncher.EXTRA_JSP_URL, "http://web.example/task?taskId=t1");
        WebView page = Robolectric.buildActivity(JspTestTask.class, intent).setup().get().findViewById(R.id.webView);
        // The page talks to the app through a JS alert carrying JSON. Calling the chrome client's
        // onJsAlert delivers that message as the page would, with a JsResult whose listener
        // ignores the outcome, and the dialog used next appears.
        Shadows.shadowOf(page).getWebChromeClient().onJsAlert(page, "http://web.example/task",
                "{\"result\":1,\"data\":{\"pointNum\":0,\"diamondNum\":0}}", new JsResult(result -> { }));
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Class c1 has two students and each gets one reminder row, so the wait ends at two.
        Jobs.waitFor(() -> BackEnd.table("task_reminders").size() == 2);

        for (String student : new String[]{"5002", "5003"}) {
            StudentGroupActivity home = signIn(student);
            // The student's screens are checked only after the server's message has been saved in
            // the local chat database under record id 301 for that student.
            Jobs.waitFor(() -> MeetRecordDao.getInstance(context).queryRecord(student, "301") != null);
            home.findViewById(R.id.message_layout).performClick();
            // Runs the main looper's queued work so the message fragment is attached and its list
            // filled before it is searched.
            ShadowLooper.idleMainLooper();
            // Stays null if no MessageFragment is attached, and the assertion below then fails
            // with a NullPointerException.
            ListView messages = null;
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MessageFragment) {
                    messages = fragment.getView().findViewById(R.id.list);
                }
            }
            // The reminder's text is built from the task title 读课文.
            assertEquals("老师提醒你完成任务：读课文", text(messages.getAdapter().getView(0, null, messages), R.id.chat_content));
            messages.performItemClick(null, 0, 0);
            // The intent that the click started is kept, so the reminder list can be built from it
            // with its extras.
            Intent reminders = Jobs.nextScreen(home);
            assertEquals(TaskRemindListActivty.class.getName(), reminders.getComponent().getClassName());

            ListView list = Robolectric.buildActivity(TaskRemindListActivty.class, reminders).setup().get()
                    .findViewById(R.id.remind_list);
            // Each student sees exactly one reminder, for task t1.
            assertEquals(1, rows(list).getCount());
            assertEquals("读课文", text(rows(list).getView(0, null, list), R.id.hint_text));
        }
    }

    @Test
    public void likesAndAReplyOnAStudentsPostsReachTheAuthorsPostReminders() throws Exception {
        // Both posts belong to 5002, the author whose reminders are checked at the end.
        BackEnd.table("shows").add(BackEnd.json("showId", "p1", "jid", "5002", "schoolId", "7", "belong", 2, "isBoth", 0,
                "content", "Our trip", "time", 1L));
        BackEnd.table("shows").add(BackEnd.json("showId", "p2", "jid", "5002", "schoolId", "7", "belong", 2, "isBoth", 0,
                "content", "Sports day", "time", 2L));
        // a classmate likes both and replies to one, as the class dynamics screens send them
        Jobs.logIn("5003", 3);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // There are two likes, one per post, and one reply, "Nice!", to p1. All three are sent as
        // 5003 because of the login above.
        ShowApi.requestShowByFlag(screen, "p1", true);
        ShowApi.requestShowByFlag(screen, "p2", true);
        ShowApi.requestShowWithText(screen, "p1", 1, "Nice!", null);
        // Waits until the back end holds both likes and the reply before the author signs in.
        Jobs.waitFor(() -> BackEnd.table("show_praises").size() == 2 && BackEnd.table("show_replies").size() == 1);

        signIn("5002");
        // queryRecord is called twice because the first result must be non-null before getUnread
        // is called. The unread count of three is the two likes plus the one reply.
        Jobs.waitFor(() -> MeetRecordDao.getInstance(context).queryRecord("5002", "402") != null
                && MeetRecordDao.getInstance(context).queryRecord("5002", "402").getUnread() == 3);
        ListView list = Robolectric.buildActivity(ShowRemindList.class).setup().get().findViewById(R.id.remind_list);
        assertEquals(3, rows(list).getCount());
        int likes = 0;
        String reply = null;
        // A row with a visible praise view counts as a like; any other row is taken as the reply
        // and its text kept. Two likes and "Nice!" together show that each message became its own
        // row.
        for (int i = 0; i < 3; i++) {
            View row = rows(list).getView(i, null, list);
            // Every row names the sender, shown as "Name 5003".
            assertEquals("Name 5003", text(row, R.id.chat_name));
            if (row.findViewById(R.id.praise_view).getVisibility() == View.VISIBLE) {
                likes++;
            } else {
                reply = text(row, R.id.chat_content);
            }
        }
        assertEquals(2, likes);
        assertEquals("Nice!", reply);
    }
}
