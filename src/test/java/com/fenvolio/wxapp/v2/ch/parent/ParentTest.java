/*
 * Covers the parent side for parent 3001 and child 4001: binding the child by its code K42, the
 * child's unfinished tasks, study summaries per week or month, and the child's net study. setUp
 * makes both accounts, places the child in class 501, adds two subjects and logs in as the parent.
 * task() pushes a task to class 501 with a given createTime. Most tests bind the child by setting
 * childJid on the parent's users row; the first two test the binding screens instead. The helpers
 * unwrap header-wrapped adapters and build rows with getView to read their texts.
 */
package com.fenvolio.wxapp.v2.ch.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.v2.mine.BindChildActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import backend.BackEnd;

/** A parent binds a child by its code, then sees the child's unfinished tasks. */
@RunWith(RobolectricTestRunner.class)
public class ParentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.account("mum", "secret", 6, "3001");
        Map<String, Object> child = Jobs.account("tom", "secret", 4, "4001");
        child.put("childCode", "K42");
        // Tasks count for the child through this class membership, since task() targets class 501.
        BackEnd.table("class_users").add(BackEnd.json("classId", "501", "jid", "4001", "role", 3));
        BackEnd.table("subjects").add(BackEnd.json("subjectId", "1", "subjectName", "语文"));
        BackEnd.table("subjects").add(BackEnd.json("subjectId", "2", "subjectName", "数学"));
        // Logs in after the accounts exist, as the parent jid 3001.
        Jobs.logIn("3001", 6);
    }

    /** A task as a teacher pushes it to the child's class. */
    private static void task(String id, String title, String subjectId, long createTime) {
        // createTime decides which week or month strip a task falls in.
        BackEnd.table("tasks").add(BackEnd.json("taskId", id, "taskTitle", title, "type", 3, "subjectId", subjectId,
                "createTime", createTime));
        BackEnd.table("task_targets").add(BackEnd.json("taskId", id, "classId", "501"));
    }

    @Test
    public void bindingAChildShowsItsUnfinishedTasks() throws Exception {
        long now = System.currentTimeMillis();
        task("7001", "Fractions", "2", now);
        task("7002", "Poem", "1", now);
        // 7002 is answered, so only 7001 remains unfinished.
        BackEnd.table("answers").add(BackEnd.json("taskId", "7002", "jid", "4001", "replyTime", now));

        Activity home = Robolectric.buildActivity(ParentGroupActivity.class).setup().get();
        final View bindPrompt = home.findViewById(R.id.bind_child);
        // The bind prompt is checked only after loading ends, since loading decides whether a
        // child is bound.
        Jobs.waitFor(() -> home.findViewById(R.id.img_loading_2).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, bindPrompt.getVisibility());
        home.findViewById(R.id.bind_child_bt).performClick();
        Intent bindIntent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(BindChildActivity.class.getName(), bindIntent.getComponent().getClassName());

        ShadowToast.reset();
        // Toasts are cleared first so that the success toast checked below comes from this bind.
        final Activity bind = Robolectric.buildActivity(BindChildActivity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.et_name)).setText("K42");
        bind.findViewById(R.id.bt_next).performClick();
        // The bind activity finishing marks that the binding is done.
        Jobs.waitFor(() -> bind.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4001", BackEnd.find("users", "jid", "3001").get("childJid"));

        // A new home screen reads the bound child; the count of 1 is the unanswered 7001.
        Activity again = Robolectric.buildActivity(ParentGroupActivity.class).setup().get();
        final TextView count = (TextView) again.findViewById(R.id.sch_task_num);
        Jobs.waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals(View.GONE, again.findViewById(R.id.bind_child).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_outsch_study).getVisibility());
        again.findViewById(R.id.btn_school_task_unfin).performClick();
        Intent listIntent = Shadows.shadowOf(again).getNextStartedActivity();

        final Activity list = Robolectric.buildActivity(ChildUnfinTaskList.class, listIntent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_view);
        Jobs.waitFor(() -> adapter(rows) != null);
        // Only 7001 is listed; the answered 7002 is left out.
        assertEquals(1, adapter(rows).getCount());
        View row = adapter(rows).getView(0, null, rows);
        assertEquals("Fractions", ((TextView) row.findViewById(R.id.task_name)).getText().toString());
        // The subject name comes from the subjects row whose id matches the task's subjectId 2.
        assertEquals("数学", ((TextView) row.findViewById(R.id.sub_name)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefusedAndAChildBoundElsewhereIsBoundOnlyWhenConfirmed() throws Exception {
        final Activity bind = Robolectric.buildActivity(BindChildActivity.class).setup().get();
        EditText code = (EditText) bind.findViewById(R.id.et_name);
        code.setText("NOPE");
        ShadowToast.reset();
        // No child has the code NOPE, so a toast appears and no childJid is stored.
        bind.findViewById(R.id.bt_next).performClick();
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有找到该邀请码的学生", ShadowToast.getTextOfLatestToast());
        assertNull(BackEnd.find("users", "jid", "3001").get("childJid"));

        // Another parent is already bound to 4001, so binding it again asks for confirmation.
        Jobs.account("dad", "secret", 6, "3002").put("childJid", "4001");
        ShadowDialog.reset();
        code.setText("K42");
        bind.findViewById(R.id.bt_next).performClick();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Name 4001已被其他家长绑定，是否继续绑定？",
                ((TextView) question.findViewById(R.id.message)).getText().toString());
        // Nothing is stored while the question is open.
        assertNull(BackEnd.find("users", "jid", "3001").get("childJid"));
        // In this dialog the negativeButton goes on with the binding, after which the parent's row
        // has childJid 4001.
        question.findViewById(R.id.negativeButton).performClick();
        Jobs.waitFor(() -> bind.isFinishing());
        assertEquals("4001", BackEnd.find("users", "jid", "3001").get("childJid"));
    }

    @Test
    public void studySummaryCountsOnlyTheShownWeekOrMonth() throws Exception {
        // Binds the child directly on the users row, skipping the bind screen.
        BackEnd.find("users", "jid", "3001").put("childJid", "4001");
        long now = System.currentTimeMillis();
        // Two mathematics tasks today, one of them done and marked; a Chinese task 40 days ago, in an earlier
        // week and month.
        task("7001", "Fractions", "2", now);
        task("7002", "Angles", "2", now);
        // 40 days back always falls in an earlier week and an earlier month than today.
        task("7003", "Poem", "1", now - 40L * 86400000L);
        // Only 7001 is answered, with score 90.
        BackEnd.table("answers").add(BackEnd.json("taskId", "7001", "jid", "4001", "score", 90, "replyTime", now));

        Intent intent = new Intent(context, ChildStudyInfo.class).putExtra("schoolType", 1);
        final Activity info = Robolectric.buildActivity(ChildStudyInfo.class, intent).setup().get();
        final ListView rows = (ListView) info.findViewById(R.id.list_view);
        final RecyclerView dates = (RecyclerView) info.findViewById(R.id.id_recyclerview);
        // Opens on this week: the weeks since the first task are on the strip (with two blanks at each end).
        Jobs.waitFor(() -> rows.getVisibility() == View.VISIBLE && adapter(rows) != null);
        // From a task 40 days back to this week spans at least 6 weeks (40 / 7 is more than 5 full
        // weeks), plus two blanks at each end, hence at least 10 items.
        assertTrue(dates.getAdapter().getItemCount() >= 6 + 4);
        // Only mathematics has tasks this week, because the Chinese task is 40 days old.
        assertEquals(1, adapter(rows).getCount());
        assertEquals("数学", text(rows, 0, R.id.txt_sub));
        // One of the two mathematics tasks this week is answered, giving 1/2.
        assertEquals("1/2", text(rows, 0, R.id.txt_fintask));
        assertEquals("90", text(rows, 0, R.id.txt_score));

        info.findViewById(R.id.txt_moon).performClick();
        // 40 days span at most 3 calendar months, so the month strip has no more than 3 + 4 items.
        Jobs.waitFor(() -> rows.getVisibility() == View.VISIBLE && dates.getAdapter().getItemCount() <= 3 + 4);
        assertEquals(1, adapter(rows).getCount());
        // Both mathematics tasks are in this month too, so the row reads the same.
        assertEquals("1/2", text(rows, 0, R.id.txt_fintask));
    }

    @Test
    public void netStudyShowsTheChildsStudyDaysVideosAndTests() throws Exception {
        BackEnd.find("users", "jid", "3001").put("childJid", "4001");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long now = System.currentTimeMillis();
        // The child studied today and 40 days ago (an earlier week and month), opened two net-school videos, watched
        // one to its end and handed in its test.
        BackEnd.table("study_days").add(BackEnd.json("jid", "4001", "day", day.format(new Date(now - 40L * 86400000L))));
        BackEnd.table("study_days").add(BackEnd.json("jid", "4001", "day", day.format(new Date(now))));
        // Two video_progress rows, only one with watched true; the online hint counts both (2),
        // while the video hint counts only the watched one (1).
        BackEnd.table("video_progress").add(BackEnd.json("jid", "4001", "videoId", "81", "progress", 300, "watched", true));
        BackEnd.table("video_progress").add(BackEnd.json("jid", "4001", "videoId", "82", "progress", 20, "watched", false));
        // One handed-in video test, which gives the test count of 1.
        BackEnd.table("video_test_answers").add(BackEnd.json("jid", "4001", "taskId", "91", "resourceList", "[]"));

        Activity home = Robolectric.buildActivity(ParentGroupActivity.class).setup().get();
        Jobs.waitFor(() -> home.findViewById(R.id.img_loading_2).getVisibility() == View.GONE);
        home.findViewById(R.id.btn_net_study).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        final Activity info = Robolectric.buildActivity(ChildSelfStudyInfo.class, intent).setup().get();
        final View content = info.findViewById(R.id.content_view);
        final RecyclerView dates = (RecyclerView) info.findViewById(R.id.id_recyclerview);
        Jobs.waitFor(() -> content.getVisibility() == View.VISIBLE);
        // The week strip again spans at least 6 weeks plus 4 blanks, counted from the study day 40
        // days back.
        assertTrue(dates.getAdapter().getItemCount() >= 6 + 4);
        assertEquals("1", text(info, R.id.txt_login_day));
        assertEquals("本周上网课2次，快去网校学习吧", text(info, R.id.txt_online_hint));
        assertEquals("1", text(info, R.id.txt_test_num));
        assertEquals("观看了1节在线视频课", text(info, R.id.txt_video_hint));
        assertEquals(View.VISIBLE, info.findViewById(R.id.view_teach_g).getVisibility());
        assertEquals("你还没有组队", text(info, R.id.view_team_g_hint));

        info.findViewById(R.id.txt_moon).performClick();
        Jobs.waitFor(() -> content.getVisibility() == View.VISIBLE && dates.getAdapter().getItemCount() > 0);
        assertTrue(dates.getAdapter().getItemCount() <= 3 + 4);
        // The month view still shows one study day, since the other day lies in an earlier month.
        assertEquals("1", text(info, R.id.txt_login_day));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's own adapter, without the header and footer views a pull list adds. */
    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Lists without header or footer views are returned as they are.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a new row, so the text is read from that
        // row rather than from the list on screen.
        View row = adapter(list).getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
