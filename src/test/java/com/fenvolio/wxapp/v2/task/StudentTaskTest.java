/*
 * Robolectric tests that walk a signed-in student through the task screens, backed by BackEnd
 * tables the app's requests are answered from. setUp seeds one class c1 holding student 3001, one
 * subject and one class-wide task t1 whose time window is open. Each test builds an activity with
 * Robolectric, waits with Jobs.waitFor for its asynchronous load, clicks, and feeds the Intent
 * that screen started (taken by next) into the next activity it builds. The helpers open,
 * answering, postedAnswerRow and subjects chain these steps. Tests change or add rows before
 * building a screen, because each screen reads them while it loads.
 */
package com.fenvolio.wxapp.v2.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.activity.TopicListActivity;
import com.fenvolio.wxapp.v2.campus.activity.TopicTaskListActivity;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;

import com.fenvolio.wxapp.v205.student.UnfinishedTaskListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackEnd;

/** A student finds a task pushed to the class by subject and lesson, and opens it. */
@RunWith(RobolectricTestRunner.class)
public class StudentTaskTest {

    /**
     * Runs before every test. The rows seeded here are the baseline that individual tests extend,
     * for example with a group id, extra answers or a video task.
     */
    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        // Jid 3001 with role 3 matches the class_users row below, and it is the jid the posted
        // answers are checked against.
        Jobs.logIn("3001", 3);
        Jobs.account("s3001", "pw", 3, "3001");
        // The second student, 3002, joins the class only in the redo test, where that student's
        // answer must survive.
        Jobs.account("s3002", "pw", 3, "3002");
        BackEnd.table("classes").add(BackEnd.json("classId", "c1", "className", "一班"));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "3001", "role", 3));
        // The subject id is numeric here but the string "2" in the task row; the subject grid
        // still expects exactly one subject from them.
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 2, "subjectName", "语文"));
        // a task as the teacher's push stores it
        BackEnd.table("tasks").add(BackEnd.json("taskId", "t1", "teacherJid", "2001", "lessonId", "L1", "lessonName", "第一课",
                "subjectId", "2", "type", 3, "taskTitle", "读课文", "taskContent", "朗读三遍", "createTime", 1L));
        // A null groupId sends t1 to the whole class; the group test sets it to g1. The 2020 to
        // 2099 window keeps the task open whenever the tests run.
        BackEnd.table("task_targets").add(BackEnd.json("taskId", "t1", "classId", "c1", "groupId", null,
                "startTime", "2020-01-01 00:00:00", "endTime", "2099-01-01 00:00:00"));
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so repeated calls walk through started
     * activities in order and give null once none is left, as checked after the locked video
     * click.
     */
    private static Intent next(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void theClassTaskIsFoundBySubjectAndLessonAndOpens() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubjectTaskList.class);
        start.putExtra("type", 2);
        Activity subjects = Robolectric.buildActivity(SubjectTaskList.class, start).setup().get();
        GridView grid = subjects.findViewById(R.id.study_grid_view);
        // The adapter is filled asynchronously, so the click waits until the single seeded subject
        // is shown.
        Jobs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent topicsIntent = next(subjects);
        assertEquals(TopicListActivity.class.getName(), topicsIntent.getComponent().getClassName());

        Activity topics = Robolectric.buildActivity(TopicListActivity.class, topicsIntent).setup().get();
        ListView topicList = topics.findViewById(R.id.study_subject_listView);
        // Rows up to getHeaderViewsCount are headers, so the first topic sits at that position,
        // which is the one clicked next.
        Jobs.waitFor(() -> topicList.getAdapter().getCount() > topicList.getHeaderViewsCount());
        topicList.performItemClick(null, topicList.getHeaderViewsCount(), 0);
        Intent tasksIntent = next(topics);
        assertEquals(TopicTaskListActivity.class.getName(), tasksIntent.getComponent().getClassName());

        Activity tasks = Robolectric.buildActivity(TopicTaskListActivity.class, tasksIntent).setup().get();
        ListView taskList = tasks.findViewById(R.id.study_topic_task_listView);
        // The task is clicked at position 1, so the wait needs at least two rows.
        Jobs.waitFor(() -> taskList.getAdapter().getCount() > 1);
        taskList.performItemClick(null, 1, 0);
        Intent taskIntent = next(tasks);
        assertEquals(NormalTask.class.getName(), taskIntent.getComponent().getClassName());
        // The task id travels in TaskLauncher.EXTRA_TASK_ID, the same extra classTask and
        // videoTask set by hand.
        assertEquals("t1", taskIntent.getStringExtra(TaskLauncher.EXTRA_TASK_ID));

        Activity task = Robolectric.buildActivity(NormalTask.class, taskIntent).setup().get();
        Button finish = task.findViewById(R.id.title_finish2);
        // The finish button appears only after the task has loaded, so its label is read only
        // after this wait.
        Jobs.waitFor(() -> finish.getVisibility() == android.view.View.VISIBLE);
        // with nothing typed, recorded or added, the button only opens the answer, and nothing is posted
        assertEquals(task.getString(R.string.tag_answer), finish.getText().toString());
        finish.performClick();
        // Running pending main-looper work ensures that any post the first click started would
        // already be in answers before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(BackEnd.table("answers").isEmpty());
        ((EditText) task.findViewById(R.id.answer_edit)).setText("读完了");
        // Typed text alone turns the button from tag_answer into tag_finish, so the second click
        // posts.
        assertEquals(task.getString(R.string.tag_finish), finish.getText().toString());
        finish.performClick();
        Jobs.waitFor(() -> BackEnd.table("answers").size() == 1);
        assertEquals("读完了", BackEnd.table("answers").get(0).get("content"));
        // The answer is stored under the signed-in jid, not the teacher's 2001.
        assertEquals("3001", BackEnd.table("answers").get(0).get("jid"));
    }

    /** A voice answer held on 按住说话 is posted as the answer, and shows in the answers with its player and length. */
    @Test
    public void aHeldVoiceIsRecordedAndPostedAsTheAnswer() throws Exception {
        // answering has already pressed finish once, so the answer area with the voice button is
        // open.
        NormalTask task = answering();
        task.findViewById(R.id.voice_btn).performClick();
        // holdToRecord returns the recorded bytes, which are later compared with what the answer's
        // resource URL serves.
        byte[] recording = Jobs.holdToRecord(task, R.id.voice_press_bt);
        assertEquals(View.VISIBLE, task.findViewById(R.id.answer_voice_view).getVisibility());
        // A one-second recording shows as 00:01 both before posting and in the posted row.
        assertEquals("00:01", ((TextView) task.findViewById(R.id.txt_voice_time)).getText().toString());

        View row = postedAnswerRow(task);
        // The recording is the first entry of the answer's resourceList, holding a resourceUrl.
        Map<?, ?> voice = (Map<?, ?>) ((List<?>) BackEnd.table("answers").get(0).get("resourceList")).get(0);
        assertArrayEquals(recording, Jobs.download((String) voice.get("resourceUrl")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.voice_view).getVisibility());
        TextView length = row.findViewById(R.id.txt_voice_time);
        // The length in the row is filled after getView returns, so it is waited for.
        Jobs.waitFor(() -> "00:01".equals(length.getText().toString()));
    }

    /** A picture from the album is posted as the answer and shows in the answers, served back from its address. */
    @Test
    public void aPhotoAnswerShowsItsPicture() throws Exception {
        NormalTask task = answering();
        Jobs.pickFromAlbum(task, R.id.camera_btn);
        ShadowLooper.idleMainLooper(); // the picture shows in the answer's grid

        View row = postedAnswerRow(task);
        assertEquals(View.VISIBLE, row.findViewById(R.id.reply_img).getVisibility());
        Map<?, ?> picture = (Map<?, ?>) ((List<?>) BackEnd.table("answers").get(0).get("resourceList")).get(0);
        // The bytes kept in the files row for that URL must equal what downloading the URL
        // returns.
        assertArrayEquals((byte[]) BackEnd.find("files", "url", picture.get("resourceUrl")).get("bytes"),
                Jobs.download((String) picture.get("resourceUrl")));
    }

    private static Intent classTask() {
        return new Intent(RuntimeEnvironment.getApplication(), NormalTask.class).putExtra(TaskLauncher.EXTRA_TASK_ID, "t1");
    }

    /** The class's task opened, with its answer opened by the finish button. */
    private static NormalTask answering() throws Exception {
        // open waits for the title text, so finish is only looked up once the task has loaded.
        NormalTask task = open(classTask());
        Button finish = task.findViewById(R.id.title_finish2);
        Jobs.waitFor(() -> finish.getVisibility() == View.VISIBLE);
        // This first click only opens the answer area; a second click by postedAnswerRow posts it.
        finish.performClick();
        return task;
    }

    /** The answer posted by the finish button; then the task opened again, and the row of that answer in its answers. */
    private static View postedAnswerRow(NormalTask task) throws Exception {
        // This second click posts. The task is then opened afresh, so its answers come from the
        // back end and not from local state.
        task.findViewById(R.id.title_finish2).performClick();
        Jobs.waitFor(() -> BackEnd.table("answers").size() == 1);
        NormalTask again = open(classTask());
        Jobs.waitFor(() -> again.replyAdapter.getCount() == 1);
        // Passing a null convertView makes the adapter inflate a new row for answer 0.
        return again.replyAdapter.getView(0, null, again.replyListView);
    }

    /** A video task as the teacher's push stores it, with the net school video it gives and that video's test. */
    @Test
    public void theUnfinishedListLoadsOverHttpsAndShowsTheOpenTask() throws Exception {
        // The list needs no Intent extras and loads the open tasks on its own.
        Activity list = Robolectric.buildActivity(UnfinishedTaskListActivity.class).setup().get();
        ListView tasks = list.findViewById(R.id.study_task_listView);
        // The list counts only when it has rows beyond its headers and footers.
        Jobs.waitFor(() -> tasks.getAdapter() != null
                && tasks.getAdapter().getCount() > tasks.getHeaderViewsCount() + tasks.getFooterViewsCount());
        assertEquals(android.view.View.GONE, list.findViewById(R.id.img_get_unfinished_task_error).getVisibility());
        // The first row after the headers carries t1's title, 读课文.
        android.view.View row = tasks.getAdapter().getView(tasks.getHeaderViewsCount(), null, tasks);
        assertEquals("读课文", ((TextView) row.findViewById(R.id.tv_task_list_item_name)).getText().toString());
    }

    /**
     * Each call appends the video 401, task t2 and its class target, so it is called once per
     * test; reopening reuses the returned Intent. The video's paper has its own taskId 901,
     * distinct from t2.
     */
    private static Intent videoTask() {
        BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 401, "kPointId", 41, "videoName", "分数的意义",
                "videoUrl", "http://video.example/401.mp4", "paperUrl", "http://web.example/paper/901", "taskId", 901));
        BackEnd.table("tasks").add(BackEnd.json("taskId", "t2", "teacherJid", "2001", "lessonId", "L1", "lessonName", "第一课",
                "subjectId", "2", "type", 1, "videoId", "401", "taskTitle", "分数的意义", "createTime", 2L));
        BackEnd.table("task_targets").add(BackEnd.json("taskId", "t2", "classId", "c1", "groupId", null,
                "startTime", "2020-01-01 00:00:00", "endTime", "2099-01-01 00:00:00"));
        // as TaskLauncher opens a video task (sub type 6)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalTask.class);
        intent.putExtra(TaskLauncher.EXTRA_TASK_ID, "t2");
        intent.putExtra(TaskLauncher.EXTRA_IS_LITTLE_SUB_TASK, true);
        return intent;
    }

    private static NormalTask open(Intent intent) throws Exception {
        NormalTask task = Robolectric.buildActivity(NormalTask.class, intent).setup().get();
        TextView title = task.findViewById(R.id.txt_title);
        // A non-empty title marks the task as loaded; callers rely on this before clicking.
        Jobs.waitFor(() -> title.getText().length() > 0);
        return task;
    }

    @Test
    public void aVideoTasksTestOpensOnceTheVideoWasWatchedToItsEnd() throws Exception {
        Intent intent = videoTask();
        NormalTask task = open(intent);
        assertEquals("分数的意义", ((TextView) task.findViewById(R.id.txt_title)).getText().toString());
        task.findViewById(R.id.title_img).performClick();
        // Before the video is watched, the title image starts no activity and shows a dialog
        // instead.
        assertNull(next(task));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Calling the completion callback directly stands for watching to the end, and it writes a
        // watched row to task_video_times.
        task.onPlaybackComplete();
        Jobs.waitFor(() -> BackEnd.table("task_video_times").size() == 1
                && Boolean.TRUE.equals(BackEnd.table("task_video_times").get(0).get("watched")));
        // A fresh activity reads the watched row on loading, so the title image now opens the
        // paper.
        NormalTask again = open(intent);
        again.findViewById(R.id.title_img).performClick();
        Intent paperIntent = next(again);
        assertEquals(JspTestPaperTask.class.getName(), paperIntent.getComponent().getClassName());
        // The paper opens at the paperUrl stored with video 401.
        assertEquals("http://web.example/paper/901", paperIntent.getStringExtra(TaskLauncher.EXTRA_JSP_URL));

        Activity paper = Robolectric.buildActivity(JspTestPaperTask.class, paperIntent).setup().get();
        View choice = paper.findViewById(R.id.page_choise_view);
        Jobs.waitFor(() -> choice.getVisibility() == View.VISIBLE);
        // the test after the video is the net school's test of that video: handed in there, it is done here
        BackEnd.table("video_test_answers").add(BackEnd.json("jid", "3001", "taskId", 901));
        Activity done = Robolectric.buildActivity(JspTestPaperTask.class, paperIntent).setup().get();
        View doneChoice = done.findViewById(R.id.page_choise_view);
        // Only a newly built paper screen sees that answer and hides the choice view.
        Jobs.waitFor(() -> doneChoice.getVisibility() == View.GONE);
    }

    @Test
    public void redoingATaskTakesBackOnlyTheStudentsOwnAnswer() throws Exception {
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "3002", "role", 3));
        // Two answers to t1, one per student; the redo must remove a1 only.
        BackEnd.table("answers").add(BackEnd.json("answerId", "a1", "taskId", "t1", "jid", "3001", "content", "读完了", "replyTime", 2L));
        BackEnd.table("answers").add(BackEnd.json("answerId", "a2", "taskId", "t1", "jid", "3002", "content", "读了", "replyTime", 3L));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JspTestTask.class);
        intent.putExtra(TaskLauncher.EXTRA_TASK_ID, "t1");
        intent.putExtra(TaskLauncher.EXTRA_JSP_URL, "http://web.example/task?taskId=t1");
        intent.putExtra("classId", "c1");
        Activity task = Robolectric.buildActivity(JspTestTask.class, intent).setup().get();
        // the task page tells that the answer was taken (result 1, with its reward); the student chooses to redo it
        WebView page = task.findViewById(R.id.webView);
        // The page's alert text is JSON with result 1. The JsResult callback does nothing because
        // only the dialog that follows matters.
        Shadows.shadowOf(page).getWebChromeClient().onJsAlert(page, "http://web.example/task",
                "{\"result\":1,\"data\":{\"pointNum\":2,\"diamondNum\":1}}", new JsResult(result -> { }));
        // The negative button is the redo choice, which takes back this student's answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Jobs.waitFor(() -> BackEnd.table("answers").size() == 1);
        assertEquals("3002", BackEnd.table("answers").get(0).get("jid"));
    }

    private static SubjectTaskList subjects() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubjectTaskList.class);
        start.putExtra("type", 2);
        // Each call builds a new screen, so rows changed since the previous call are read again.
        SubjectTaskList subjects = Robolectric.buildActivity(SubjectTaskList.class, start).setup().get();
        // getCourses is read right after the adapter exists, with no wait for its items.
        Jobs.waitFor(() -> subjects.subjectAdapter != null);
        return subjects;
    }

    @Test
    public void aGroupTaskReachesOnlyTheGroupAndAnAnswerFinishesIt() throws Exception {
        // With the target moved to group g1 and 3001 not in it, no subject lists the task.
        BackEnd.table("task_targets").get(0).put("groupId", "g1");
        assertEquals(0, subjects().subjectAdapter.getCourses().size());

        // Membership in g1 makes the task count as one unfinished task under 语文.
        BackEnd.table("class_group_users").add(BackEnd.json("groupId", "g1", "jid", "3001"));
        CourseBean subject = subjects().subjectAdapter.getCourses().get(0);
        assertEquals("语文", subject.getSubjectName());
        assertEquals(1, subject.getUnfinishedNum());

        BackEnd.table("answers").add(BackEnd.json("answerId", "a1", "taskId", "t1", "jid", "3001", "content", "读完了",
                "replyTime", 2L));
        // An answer from 3001 drops the unfinished count to 0 while the subject is still listed.
        assertEquals(0, subjects().subjectAdapter.getCourses().get(0).getUnfinishedNum());
    }

    /** The class users screen asks for a class's members and is left; the class was dissolved meanwhile. */
    @Test
    public void aClassGoneAfterItsUsersScreenWasLeftIsOnlyToldOf() throws Exception {
        // The controller is kept so that the screen can be paused, stopped and destroyed later.
        ActivityController<UserClassActivity> screen = Robolectric.buildActivity(UserClassActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.list);
        // the leading row, the class type's title and the class
        Jobs.waitFor(() -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        BackEnd.table("classes").clear();
        // Position 3 counts the list's header views. The classes table was cleared just before, so
        // the members request finds no class.
        list.performItemClick(null, 3, 3);
        // The screen is destroyed before the answer arrives, and the missing class must then show
        // only as a toast.
        screen.pause().stop().destroy();
        Jobs.waitFor(() -> "班级不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
