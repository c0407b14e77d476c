/*
 * Covers the teacher's lesson screens under Robolectric against an in-process backend. One test
 * follows the path from the home fragment's lessons entry to choosing a book and creating a
 * lesson, passing each started Intent into the next screen. The other tests start the share, score
 * and task screens directly from a hand-built lesson Intent. Backend rows seeded in setUp and in
 * each test decide what the screens load, and the tests wait on conditions before checking screens
 * and tables.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.RankUserData;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonCreateActivity;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonShareActivity;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
import com.fenvolio.wxapp.v2.home.TeacherHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackEnd;

/** A teacher opens the lessons from the home page, chooses a book and creates a lesson from it. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * Application context, set in setUp and used for preferences, the local JSON store and the
     * lesson Intents.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Starts from an empty backend, then seeds teacher 2001 at school 7, class 501 teaching
        // subject "2", and book b1 for subject 2 and grade 7 with the single lesson "Fractions".
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.account("teacher1", "secret", 1, "2001");
        Jobs.logIn("2001", 1);
        // The preferences are written here directly because this class has no logIn helper; the
        // screens read schoolId and hasClass from them.
        SharedPrefs.putInt(context, "schoolId", 7);
        SharedPrefs.putInt(context, "hasClass", 1);
        BackEnd.table("classes").add(BackEnd.json("classId", "501", "className", "Class One", "schoolId", 7, "gradeId", 7,
                "subjectIds", "2", "code", "123456", "teacherJid", "2001", "classType", 0));
        BackEnd.table("class_users").add(BackEnd.json("classId", "501", "jid", "2001", "role", 1, "subjectStr", "2", "isMaster", 1));
        BackEnd.table("books").add(BackEnd.json("bookId", "b1", "bookName", "Maths 7A", "bookVersionId", 11,
                "bookVersionName", "Version One", "subjectId", 2, "gradeId", 7));
        BackEnd.table("book_lessons").add(BackEnd.json("bookId", "b1", "lessonId", "L1", "lessonName", "Fractions"));
    }

    @Test
    public void lessonCreatedFromTheChosenBookIsListed() throws Exception {
        // the home page's lessons entry opens the teacher's subjects
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted in a plain FragmentActivity and added with commitNow, so its
        // views exist before view_lesson is clicked.
        TeacherHomeFragment home = new TeacherHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        host.findViewById(R.id.view_lesson).performClick();
        final org.robolectric.shadows.ShadowActivity hostShadow = Shadows.shadowOf(host);
        // peekNextStartedActivity does not remove the Intent, so the getNextStartedActivity call
        // below still finds it.
        Jobs.waitFor(() -> hostShadow.peekNextStartedActivity() != null);
        assertEquals(View.GONE, host.findViewById(R.id.progress_loading).getVisibility()); // the answer ends the wait
        Intent open = hostShadow.getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), open.getComponent().getClassName());

        // no book yet: choose one
        ActivityController<LessonActivity> lessonsController = Robolectric.buildActivity(LessonActivity.class, open).setup();
        LessonActivity lessons = lessonsController.get();
        lessons.findViewById(R.id.btn_choice_book).performClick();
        Activity books = Robolectric.buildActivity(BookActivity.class, Shadows.shadowOf(lessons).getNextStartedActivity()).setup().get();
        final ListView bookList = (ListView) books.findViewById(R.id.list_book);
        // At first the book list holds one row, the single version 11, before anything is
        // expanded.
        Jobs.waitFor(() -> bookList.getAdapter() != null && bookList.getAdapter().getCount() == 1);
        // Opening the version at position 0 puts its book b1 at position 1, the row clicked next.
        click(bookList, 0);                                              // the version opens
        click(bookList, 1);                                              // its book
        // The Intent the book screen starts is the one handed back to LessonActivity below.
        Intent back = Shadows.shadowOf(books).getNextStartedActivity();
        // The choice is saved as a teacher_books row for 2001; the test waits for it before
        // reloading the lessons page.
        Jobs.waitFor(() -> BackEnd.find("teacher_books", "jid", "2001") != null);
        assertEquals("b1", BackEnd.find("teacher_books", "jid", "2001").get("bookId"));
        lessonsController.newIntent(back).pause().resume();               // the chosen book's lessons are fetched
        // A non-null loadBookList from JsonRecordDb shows that the lessons page stored the fetched
        // book list locally.
        Jobs.waitFor(() -> JsonRecordDb.getInstance(context).loadBookList() != null);

        // create a lesson from the book's lesson "Fractions" for the class
        GridView grid = lessons.gridView;
        Jobs.waitFor(() -> grid.getAdapter() != null);
        // Grid position 0 is the add card, which opens the lesson creation screen.
        click(grid, 0);
        Intent createIntent = Shadows.shadowOf(lessons).getNextStartedActivity();
        assertEquals(LessonCreateActivity.class.getName(), createIntent.getComponent().getClassName());
        Activity create = Robolectric.buildActivity(LessonCreateActivity.class, createIntent).setup().get();
        ListView bookLessons = (ListView) create.findViewById(R.id.list_lesson);
        // The book's lessons are already in the list when the screen is set up, so no wait is
        // needed before clicking.
        assertNotNull(bookLessons.getAdapter());
        click(bookLessons, 0);
        click((ListView) create.findViewById(R.id.class_list), 0);
        // The toast shadow is reset so that the latest toast can only come from this submit.
        ShadowToast.reset();
        create.findViewById(R.id.title_sub).performClick();
        Jobs.waitFor(create::isFinishing);
        // The create screen shows this exact text once the lesson has been created.
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        Intent tasks = Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(LessonTaskActivity.class.getName(), tasks.getComponent().getClassName());
        // The new lesson is found by name, and its lesson_classes row must link it to class 501,
        // the class picked at position 0.
        Map<String, Object> lesson = BackEnd.find("lessons", "lessonName", "Fractions");
        assertEquals("501", BackEnd.find("lesson_classes", "lessonId", lesson.get("lessonId")).get("classId"));

        lessonsController.pause().resume();
        // After resuming, the grid holds the add card at 0 and the new lesson at 1, which
        // lessonAdapter index 1 confirms.
        Jobs.waitFor(() -> grid.getAdapter().getCount() == 2);          // the add card and the new lesson
        assertEquals("Fractions", lessons.lessonAdapter.getLessons().get(1).getLessonName());
    }

    @Test
    public void shareRangeIsKeptAndScoresRankStudentsByAnsweredTasks() throws Exception {
        // Lesson 900 starts with shareType 3 and is linked to class 501, which gains students
        // 3001, 3002 and 3003.
        BackEnd.table("lessons").add(BackEnd.json("lessonId", "900", "lessonName", "Fractions", "subjectId", "2",
                "gradeId", "7", "teacherJid", "2001", "shareType", 3));
        BackEnd.table("lesson_classes").add(BackEnd.json("lessonId", "900", "classId", "501"));
        for (String jid : new String[]{"3001", "3002", "3003"}) {
            Jobs.account("s" + jid, "pw", 3, jid);
            BackEnd.table("class_users").add(BackEnd.json("classId", "501", "jid", jid, "role", 3));
        }
        // Tasks t1 and t2 of lesson 900 both target class 501, so each student can answer at most
        // two.
        for (String taskId : new String[]{"t1", "t2"}) {
            BackEnd.table("tasks").add(BackEnd.json("taskId", taskId, "teacherJid", "2001", "lessonId", "900", "subjectId", "2", "type", 3));
            BackEnd.table("task_targets").add(BackEnd.json("taskId", taskId, "classId", "501"));
        }
        // Answers give 3002 two tasks, 3003 one task and 3001 none, so the expected ranking is
        // 3002 (2), 3003 (1), 3001 (0).
        BackEnd.table("answers").add(BackEnd.json("taskId", "t1", "jid", "3002"));
        BackEnd.table("answers").add(BackEnd.json("taskId", "t2", "jid", "3002"));
        BackEnd.table("answers").add(BackEnd.json("taskId", "t1", "jid", "3003"));

        Intent intent = lessonIntent(LessonShareActivity.class);
        Activity share = Robolectric.buildActivity(LessonShareActivity.class, intent).setup().get();
        // btn_public must change shareType to 1; String.valueOf compares the stored value whether
        // it is held as a number or a string.
        share.findViewById(R.id.btn_public).performClick();
        Jobs.waitFor(() -> "1".equals(String.valueOf(BackEnd.find("lessons", "lessonId", "900").get("shareType"))));

        // without groups, the class's scores open with no group tabs
        Intent scoresIntent = new Intent(intent).setClass(context, ScoreInfoActivity.class);
        ScoreInfoActivity ungrouped = Robolectric.buildActivity(ScoreInfoActivity.class, scoresIntent).setup().get();
        ListView ungroupedRanks = (ListView) ungrouped.personalScoreFragment.getView().findViewById(R.id.list_user);
        Jobs.waitFor(() -> ungroupedRanks.getAdapter() != null);
        // With no groups the sec_title tabs are hidden; this screen is built before any group rows
        // exist.
        assertEquals(View.GONE, ungrouped.findViewById(R.id.sec_title).getVisibility());

        // Group g1 holds 3002 and 3003, leaving 3001 in no group, and a fresh ScoreInfoActivity is
        // built to load it.
        BackEnd.table("class_groups").add(BackEnd.json("groupId", "g1", "classId", "501", "subjectId", "2", "groupName", "第一组"));
        BackEnd.table("class_group_users").add(BackEnd.json("groupId", "g1", "jid", "3002"));
        BackEnd.table("class_group_users").add(BackEnd.json("groupId", "g1", "jid", "3003"));
        ScoreInfoActivity scores = Robolectric.buildActivity(ScoreInfoActivity.class, scoresIntent).setup().get();
        Jobs.waitFor(() -> scores.classId != null);
        ListView ranked = (ListView) scores.personalScoreFragment.getView().findViewById(R.id.list_user);
        Jobs.waitFor(() -> ranked.getAdapter() != null);
        assertEquals(View.VISIBLE, scores.findViewById(R.id.sec_title).getVisibility());
        // Worked ranking: 3002 first with 2 points, 3003 second with rank 2, and 3001 third with 0
        // points and rank 3.
        assertEquals(3, ranked.getAdapter().getCount());
        RankUserData first = (RankUserData) ranked.getAdapter().getItem(0);
        RankUserData second = (RankUserData) ranked.getAdapter().getItem(1);
        RankUserData third = (RankUserData) ranked.getAdapter().getItem(2);
        assertEquals("Name 3002", first.getUserName());
        assertEquals(2, first.getRankPoint());
        assertEquals(2, second.getRankNum());
        assertEquals(0, third.getRankPoint());
        assertEquals(3, third.getRankNum());

        // 小组成绩: the class's group first, then the students in none
        scores.findViewById(R.id.txt_parent).performClick();
        // txt_parent switches to the group fragment, whose list_user must settle at three rows
        // with g1's name on row 0.
        ListView groups = (ListView) scores.groupScoreFragment.getView().findViewById(R.id.list_user);
        Jobs.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        assertEquals("第一组", ((RankUserData) groups.getAdapter().getItem(0)).getGroupName());
    }

    @Test
    public void deletingTheLessonsOnlyTaskEmptiesItsList() throws Exception {
        // Lesson 900 has the single task t1, so the task list starts with one row.
        BackEnd.table("tasks").add(BackEnd.json("taskId", "t1", "teacherJid", "2001", "lessonId", "900", "subjectId", "2", "type", 3));
        Activity tasks = Robolectric.buildActivity(LessonTaskActivity.class, lessonIntent(LessonTaskActivity.class)).setup().get();
        ListView list = (ListView) tasks.findViewById(R.id.list_book);
        Jobs.waitFor(() -> list.getAdapter() != null);
        // The list is wrapped by a HeaderViewListAdapter, so rows are counted on the wrapped
        // adapter, without the pull header.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, rows.getCount());

        // long-press the task (row 1, under the pull header) and confirm; the reload comes back empty
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Jobs.waitFor(() -> tasks.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // The task row is gone from the backend, and the same wrapped adapter instance now reports
        // zero rows.
        assertNull(BackEnd.find("tasks", "taskId", "t1"));
        assertEquals(0, rows.getCount());
    }

    /** Lesson 900 "Fractions" of grade 7 maths, as the lessons page hands it to the lesson's screens. */
    private Intent lessonIntent(Class<? extends Activity> screen) {
        // These keys, including gradetId, are what Gson maps onto SubjectListData; classList is
        // empty.
        String subject = "{\"subjectId\":2,\"gradetId\":7,\"lessonId\":\"900\",\"lessonName\":\"Fractions\",\"classList\":[]}";
        // The parsed SubjectListData travels as the subjectListData extra that the lesson screens
        // read.
        return new Intent(context, screen).putExtra("subjectListData",
                new com.google.gson.Gson().fromJson(subject, com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean.SubLessonData.SubjectListData.class));
    }

    /**
     * Clicks an item with no view, passing the position as the id too.
     */
    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
    }
}
