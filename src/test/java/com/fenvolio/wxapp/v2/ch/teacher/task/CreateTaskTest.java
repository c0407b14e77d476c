/*
 * Drives the teacher's task screens in Robolectric against the in-memory BackEnd tables, then
 * checks the rows the screens wrote and the activities they started. setUp seeds the acting user
 * 2001, class c1 with two students and lesson L1. subjectWithThreeGroups and videos add groups, a
 * third student and a video catalogue for the tests that need them. Each test builds activities
 * from Intents and clicks through them, and later steps reuse the Intents the earlier screens
 * started. Jobs.waitFor holds each assertion until the asynchronous request behind it has filled a
 * view or started the next screen.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskResultBean;
import com.fenvolio.wxapp.v2.campus.activity.TopicTaskListActivity;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
import com.fenvolio.wxapp.v2.task.NormalTask;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import backend.BackEnd;
import com.lidroid.xutils.exception.HttpException;

/** A teacher writes a task for a lesson, pushes it to a class, and reads who has answered it. */
@RunWith(RobolectricTestRunner.class)
public class CreateTaskTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins from Jobs.fresh and then logs in as 2001; the rows added below are
        // what the screens read from the server.
        Jobs.fresh();
        Jobs.logIn("2001", 1);
        BackEnd.table("classes").add(BackEnd.json("classId", "c1", "className", "一班"));
        // Students 3001 and 3002 each get an account and a class_users row in c1. That makes two
        // members to push to, and the statistics check expects one finished and one unfinished
        // among these two.
        for (String jid : new String[]{"3001", "3002"}) {
            Jobs.account("s" + jid, "pw", 3, jid);
            BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", jid, "role", 3));
        }
        // The lessonId L1 and subjectId 2 here match the values the tests put into the
        // "subjectListData" extras.
        BackEnd.table("lessons").add(BackEnd.json("lessonId", "L1", "subjectId", 2, "lessonName", "第一课"));
    }

    @Test
    public void aNormalTaskIsPushedToTheClassAndItsAnswersAreCounted() throws Exception {
        // The lesson extra is parsed from JSON; its classList names c1, the class seeded in setUp.
        // The key gradetId is used as it stands, and its value 7 matches book b7 in videos().
        SubLessonBean.SubLessonData.SubjectListData lesson = new Gson().fromJson("{\"subjectId\":2,\"gradetId\":7,"
                + "\"lessonId\":\"L1\",\"lessonName\":\"第一课\",\"classList\":[{\"classId\":\"c1\",\"className\":\"一班\"}]}",
                SubLessonBean.SubLessonData.SubjectListData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskNormalActivity.class);
        intent.putExtra("subjectListData", lesson);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Activity create = Robolectric.buildActivity(CreateTaskNormalActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.answer_title_edit)).setText("读课文");
        ((EditText) create.findViewById(R.id.answer_edit)).setText("朗读第一课三遍");
        // The three title_finish buttons are clicked in order, and the test waits for a started
        // activity only after the third, so the first two clicks are steps before sending.
        create.findViewById(R.id.title_finish_1).performClick();
        create.findViewById(R.id.title_finish_2).performClick();
        // Clearing earlier toasts makes the toast asserted below the one shown after the third
        // click.
        ShadowToast.reset();
        create.findViewById(R.id.title_finish_3).performClick();
        ShadowActivity shadow = Shadows.shadowOf(create);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(LessonTaskActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // setUp adds no tasks, so row 0 is the task just published; task_targets row 0 shows it
        // was sent to class c1.
        Map<String, Object> task = BackEnd.table("tasks").get(0);
        assertEquals("读课文", task.get("taskTitle"));
        assertEquals("朗读第一课三遍", task.get("taskContent"));
        assertEquals("c1", BackEnd.table("task_targets").get(0).get("classId"));

        // one of the two students answers; the statistics count one finished, one not
        BackEnd.table("answers").add(BackEnd.json("answerId", "a1", "taskId", task.get("taskId"), "jid", "3001",
                "content", "读完了", "replyTime", System.currentTimeMillis()));
        // The statistics screen gets the taskId read back from the stored task, because that id
        // exists only once the task has been published.
        Intent statistics = new Intent(RuntimeEnvironment.getApplication(), TaskNormalScoreActivity.class);
        statistics.putExtra("taskId", (String) task.get("taskId"));
        Activity score = Robolectric.buildActivity(TaskNormalScoreActivity.class, statistics).setup().get();
        TextView finished = score.findViewById(R.id.txt_finished_num);
        // The count stays empty until the statistics request returns, so the assertion waits for
        // any text first.
        Jobs.waitFor(() -> finished.getText().length() > 0);
        assertEquals("已完成(1)", finished.getText().toString());
        assertEquals("未完成(1)", ((TextView) score.findViewById(R.id.txt_unfinished_num)).getText().toString());
    }

    /** The class's students in three groups of the subject, which the teacher teaches there; the teacher's subjects as the home loads them. */
    private static SubLessonBean.SubLessonData.SubjectListData subjectWithThreeGroups() throws Exception {
        // The teacher 2001 joins c1 with subjectStr "2", the subject the groups below are made
        // for.
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "2001", "role", 1, "subjectStr", "2"));
        // A third student, 3003, lets the class hold three one-student groups.
        Jobs.account("s3003", "pw", 3, "3003");
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "3003", "role", 3));
        // Each student gets a group named "g" + jid in c1 for subject "2", holding only that
        // student, so each group target maps to exactly one student.
        for (String jid : new String[]{"3001", "3002", "3003"}) {
            BackEnd.table("class_groups").add(BackEnd.json("groupId", "g" + jid, "classId", "c1", "subjectId", "2", "groupName", "组" + jid));
            BackEnd.table("class_group_users").add(BackEnd.json("groupId", "g" + jid, "jid", jid));
        }
        // A plain Activity is enough as the context for calling getTeacherSubjectList directly,
        // without the home screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback hand the response out, since a captured
        // local variable must be effectively final.
        String[] answer = new String[1];
        // Only onMessage keeps anything; progress and errors are ignored, so a failed request
        // shows up only as the wait below never being met.
        ApiRequests.getTeacherSubjectList(home, new BaseHttpTask() {
            @Override
            public void onMessage(String result) {
                answer[0] = result;
            }

            @Override
            public void onProgress(long total, long current, boolean loading) {
            }

            @Override
            public void onResult(HttpException error, String msg) {
            }
        });
        Jobs.waitFor(() -> answer[0] != null);
        // The response is parsed as SubLessonBean, and the first subject of its list becomes the
        // "subjectListData" extra of the push screen.
        return new Gson().fromJson(answer[0], SubLessonBean.class).getData().getSubjectList().get(0);
    }

    @Test
    public void aTaskPushedToTwoGroupsOfTheClassReachesTheirStudents() throws Exception {
        // videos() adds the catalogue that holds video 401, the id passed as "id" below.
        videos();
        // The push screen receives the subject as loaded from the server, plus the extras "id" 401
        // and "type" 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushTaskActivity.class)
                .putExtra("subjectListData", subjectWithThreeGroups()).putExtra("id", "401").putExtra("type", 1);
        Activity push = Robolectric.buildActivity(PushTaskActivity.class, intent).setup().get();
        GridView groups = push.findViewById(R.id.group_grid);
        // The grid lists all three groups of c1 for subject 2.
        assertEquals(3, groups.getAdapter().getCount());
        // After the click at position 2, the targets expected below are g3001 and g3002, and g3003
        // is not among them.
        groups.performItemClick(null, 2, 2);
        push.findViewById(R.id.title_finish2).performClick();
        Jobs.waitFor(() -> Shadows.shadowOf(push).peekNextStartedActivity() != null);
        // There is one task_targets row per sent group, in the order of the grid.
        assertEquals(2, BackEnd.table("task_targets").size());
        assertEquals("g3001", BackEnd.table("task_targets").get(0).get("groupId"));
        assertEquals("g3002", BackEnd.table("task_targets").get(1).get("groupId"));
    }

    /** A net school video of the lesson's subject and grade 7 (another grade's video is not offered). */
    private static void videos() {
        // Lesson L1 gets gradeId "7", the grade of book b7.
        BackEnd.find("lessons", "lessonId", "L1").put("gradeId", "7");
        // Two books of subject 2 are chained book, chapter, knowledge point, video: b7→61→41→401
        // and b8→62→42→402. Only 401 belongs to grade 7.
        BackEnd.table("books").add(BackEnd.json("bookId", "b7", "subjectId", 2, "gradeId", 7));
        BackEnd.table("books").add(BackEnd.json("bookId", "b8", "subjectId", 2, "gradeId", 8));
        BackEnd.table("chapters").add(BackEnd.json("chapterId", 61, "bookId", "b7"));
        BackEnd.table("chapters").add(BackEnd.json("chapterId", 62, "bookId", "b8"));
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 41, "chapterId", 61));
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 42, "chapterId", 62));
        // Video 401 carries a name, an image, a URL and taskId 901. Video 402, which must not be
        // offered, has only a name.
        BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 401, "kPointId", 41, "videoName", "分数的意义",
                "videoImg", "http://img.example/401.jpg", "videoUrl", "http://video.example/401.mp4", "taskId", 901));
        BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 402, "kPointId", 42, "videoName", "分数的运算"));
    }

    @Test
    public void aRecommendedVideoPushedToTheClassReachesItsStudents() throws Exception {
        videos();
        // This is the same lesson as in the first test; gradetId 7 selects book b7 and so video
        // 401 alone.
        SubLessonBean.SubLessonData.SubjectListData lesson = new Gson().fromJson("{\"subjectId\":2,\"gradetId\":7,"
                + "\"lessonId\":\"L1\",\"lessonName\":\"第一课\",\"classList\":[{\"classId\":\"c1\",\"className\":\"一班\"}]}",
                SubLessonBean.SubLessonData.SubjectListData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskVideoActivity.class);
        intent.putExtra("subjectListData", lesson);
        Activity choose = Robolectric.buildActivity(CreateTaskVideoActivity.class, intent).setup().get();
        GridView grid = choose.findViewById(R.id.list_view);
        // The grid gets its adapter only after the video request returns.
        Jobs.waitFor(() -> grid.getAdapter() != null);
        // Video 402 is grade 8, so the count is one.
        assertEquals(1, grid.getAdapter().getCount());
        // The info screen is started with "id" "401", the String form of the numeric videoId.
        grid.performItemClick(null, 0, 0);
        Intent infoIntent = Shadows.shadowOf(choose).getNextStartedActivity();
        assertEquals("401", infoIntent.getStringExtra("id"));

        // The intent the list screen started is reused unchanged, so the info screen gets the
        // app's own extras.
        Activity info = Robolectric.buildActivity(CreateTaskVideoInfo.class, infoIntent).setup().get();
        TextView name = info.findViewById(R.id.txt_name);
        Jobs.waitFor(() -> name.getText().length() > 0);
        assertEquals("分数的意义", name.getText().toString());
        // send_btn starts the push screen, whose intent is used as it is on the next step.
        info.findViewById(R.id.send_btn).performClick();
        Intent pushIntent = Shadows.shadowOf(info).getNextStartedActivity();

        Activity push = Robolectric.buildActivity(PushTaskActivity.class, pushIntent).setup().get();
        // Nothing in the push screen is clicked before sending, so it sends with the choice it
        // opens with.
        push.findViewById(R.id.title_finish2).performClick();
        Jobs.waitFor(() -> Shadows.shadowOf(push).peekNextStartedActivity() != null);
        // The stored task takes the video's name as its title.
        Map<String, Object> task = BackEnd.table("tasks").get(0);
        assertEquals("分数的意义", task.get("taskTitle"));

        // the class's student finds it among the lesson's tasks as a video task and opens it
        Context context = RuntimeEnvironment.getApplication();
        // Saving jid 3001 and uType 3 switches the stored identity to the student 3001. The value
        // 3 is the one given to the students' accounts and class_users rows.
        DesCrypto.saveJid("3001", context);
        SharedPrefs.putInt(context, "uType", 3);
        Intent topic = new Intent(context, TopicTaskListActivity.class);
        // The TopicBean id "L1" points the list at the lesson the video was pushed for; "type" 2
        // is passed as given.
        topic.putExtra("topicBean", new Gson().fromJson("{\"id\":\"L1\",\"title\":\"第一课\"}", TopicBean.class));
        topic.putExtra("type", 2);
        Activity tasks = Robolectric.buildActivity(TopicTaskListActivity.class, topic).setup().get();
        ListView list = tasks.findViewById(R.id.study_topic_task_listView);
        // The adapter count includes header and footer views, so the wait ends only once at least
        // one real row has arrived.
        Jobs.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // ListView item positions count header views too, which is why position 1 is clicked
        // rather than 0.
        list.performItemClick(null, 1, 0);
        Intent taskIntent = Shadows.shadowOf(tasks).getNextStartedActivity();
        assertEquals(NormalTask.class.getName(), taskIntent.getComponent().getClassName());
        assertTrue(taskIntent.getBooleanExtra(TaskLauncher.EXTRA_IS_LITTLE_SUB_TASK, false));
        Activity open = Robolectric.buildActivity(NormalTask.class, taskIntent).setup().get();
        TextView title = open.findViewById(R.id.txt_title);
        Jobs.waitFor(() -> title.getText().length() > 0);
        assertEquals("分数的意义", title.getText().toString());
    }

    @Test
    public void aVideoSearchFindsOnlyTheVideosOfTheLessonsSubjectAndGrade() throws Exception {
        videos();
        // No classList is given, because a search needs only the subject, the grade and the
        // lesson.
        SubLessonBean.SubLessonData.SubjectListData lesson = new Gson().fromJson("{\"subjectId\":2,\"gradetId\":7,"
                + "\"lessonId\":\"L1\"}", SubLessonBean.SubLessonData.SubjectListData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskVideoSearch.class);
        intent.putExtra("subjectListData", lesson);
        CreateTaskVideoSearch search = Robolectric.buildActivity(CreateTaskVideoSearch.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.found_search_frame)).setText("分数");
        search.findViewById(R.id.found_search_btn).performClick();
        // videoAdapter is read as a field; the test treats it as unset until results have arrived.
        Jobs.waitFor(() -> search.videoAdapter != null);
        assertEquals(1, search.videoAdapter.getVideos().size());
        assertEquals("401", search.videoAdapter.getVideos().get(0).getVideoId());
    }

    @Test
    public void aPhotographedQuestionIsKeptWithItsPictureAndRightAnswer() throws Exception {
        // The temp file holds known text, so the uploaded bytes can be compared exactly at the
        // end.
        File picture = File.createTempFile("question", ".jpg");
        Files.write(picture.toPath(), "question picture".getBytes(StandardCharsets.UTF_8));
        // the paper page's item types (its alert 2000) and the place it chose for the question (2002)
        TaskResultBean types = new Gson().fromJson("{\"result\":2000,\"data\":{\"itemTypeList\":"
                + "[{\"itemTypeId\":\"5\",\"answerType\":1,\"itemTag\":\"单选题\"}]}}", TaskResultBean.class);
        // The extras carry the picture path, the parsed item types, the question id i1 and the
        // course L1 that the stored question should record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraUploadTask.class);
        intent.putExtra("path", picture.getPath());
        intent.putExtra("itemTypeData", types.getData());
        intent.putExtra("itemId", "i1");
        intent.putExtra("courseId", "L1");
        Activity camera = Robolectric.buildActivity(CameraUploadTask.class, intent).setup().get();
        GridView itemTypes = camera.findViewById(R.id.item_type_grid_view);
        // Item type 0 is the only entry, with answerType 1, which the stored question is expected
        // to keep.
        itemTypes.performItemClick(null, 0, 0);
        GridView options = camera.findViewById(R.id.item_answer_grid_view);
        // The option at position 1 is chosen, but the check below looks only at the length of
        // answerRightStr, not at which option it names.
        options.performItemClick(null, 1, 1);
        camera.findViewById(R.id.title_finish).performClick();
        // The screen finishes itself after saving, and its result intent hands the itemId back.
        Jobs.waitFor(camera::isFinishing);
        assertEquals("i1", Shadows.shadowOf(camera).getResultIntent().getStringExtra("itemId"));

        Map<String, Object> question = BackEnd.find("questions", "itemId", "i1");
        assertEquals("L1", question.get("courseId"));
        assertEquals(1, question.get("answerType"));
        assertEquals(1, String.valueOf(question.get("answerRightStr")).length());
        // questionImg holds the URL of a files row whose bytes must equal the temp file's text.
        Map<String, Object> file = BackEnd.find("files", "url", question.get("questionImg"));
        assertEquals("question picture", new String((byte[]) file.get("bytes"), StandardCharsets.UTF_8));
    }

    @Test
    public void noClassChosenSendsNothing() throws Exception {
        // This lesson lacks gradetId; the only class in the list is c1.
        SubLessonBean.SubLessonData.SubjectListData lesson = new Gson().fromJson("{\"subjectId\":2,\"lessonId\":\"L1\","
                + "\"classList\":[{\"classId\":\"c1\",\"className\":\"一班\"}]}", SubLessonBean.SubLessonData.SubjectListData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskNormalActivity.class);
        intent.putExtra("subjectListData", lesson);
        CreateTaskNormalActivity create = Robolectric.buildActivity(CreateTaskNormalActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.answer_title_edit)).setText("读课文");
        // Clearing isChoice on every ClassData of the adapter leaves no class selected before
        // sending.
        for (ClassData c : create.classAdapter.getClasses()) {
            c.isChoice = false;
        }
        // Old toasts are cleared, so the toast asserted below comes from this click.
        ShadowToast.reset();
        create.findViewById(R.id.title_finish_3).performClick();
        // The toast appears, no activity is started and no tasks row is written.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(create).getNextStartedActivity());
        assertEquals(0, BackEnd.table("tasks").size());
    }
}
