package com.fenvolio.wxapp.v2.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.activity.TopicListActivity;
import com.fenvolio.wxapp.v2.campus.activity.TopicTaskListActivity;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import backend.BackEnd;

/** Job 8: a student finds a task pushed to the class by subject and lesson, and opens it. */
@RunWith(RobolectricTestRunner.class)
public class StudentTaskTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Context context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid("3001", context);
        SharedPrefs.putInt(context, "uType", 3);
        SharedPrefs.putBoolean(context, "is_login", true);
        Jobs.account("s3001", "pw", 3, "3001");
        Jobs.account("s3002", "pw", 3, "3002");
        BackEnd.table("classes").add(BackEnd.json("classId", "c1", "className", "一班"));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "3001", "role", 3));
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 2, "subjectName", "语文"));
        // a task as the teacher's push stores it
        BackEnd.table("tasks").add(BackEnd.json("taskId", "t1", "teacherJid", "2001", "lessonId", "L1", "lessonName", "第一课",
                "subjectId", "2", "type", 3, "taskTitle", "读课文", "taskContent", "朗读三遍", "createTime", 1L));
        BackEnd.table("task_targets").add(BackEnd.json("taskId", "t1", "classId", "c1", "groupId", null,
                "startTime", "2020-01-01 00:00:00", "endTime", "2099-01-01 00:00:00"));
    }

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
        Jobs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Intent topicsIntent = next(subjects);
        assertEquals(TopicListActivity.class.getName(), topicsIntent.getComponent().getClassName());

        Activity topics = Robolectric.buildActivity(TopicListActivity.class, topicsIntent).setup().get();
        ListView topicList = topics.findViewById(R.id.study_subject_listView);
        Jobs.waitFor(() -> topicList.getAdapter().getCount() > topicList.getHeaderViewsCount());
        topicList.performItemClick(null, topicList.getHeaderViewsCount(), 0);
        Intent tasksIntent = next(topics);
        assertEquals(TopicTaskListActivity.class.getName(), tasksIntent.getComponent().getClassName());

        Activity tasks = Robolectric.buildActivity(TopicTaskListActivity.class, tasksIntent).setup().get();
        ListView taskList = tasks.findViewById(R.id.study_topic_task_listView);
        Jobs.waitFor(() -> taskList.getAdapter().getCount() > 1);
        taskList.performItemClick(null, 1, 0);
        Intent taskIntent = next(tasks);
        assertEquals(NormalTask.class.getName(), taskIntent.getComponent().getClassName());
        assertEquals("t1", taskIntent.getStringExtra(TaskLauncher.EXTRA_TASK_ID));

        Activity task = Robolectric.buildActivity(NormalTask.class, taskIntent).setup().get();
        Jobs.waitFor(() -> task.findViewById(R.id.title_finish2).getVisibility() == android.view.View.VISIBLE);
        ((EditText) task.findViewById(R.id.answer_edit)).setText("读完了");
        task.findViewById(R.id.title_finish2).performClick();
        Jobs.waitFor(() -> BackEnd.table("answers").size() == 1);
        assertEquals("读完了", BackEnd.table("answers").get(0).get("content"));
        assertEquals("3001", BackEnd.table("answers").get(0).get("jid"));
    }

    private static SubjectTaskList subjects() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SubjectTaskList.class);
        start.putExtra("type", 2);
        SubjectTaskList subjects = Robolectric.buildActivity(SubjectTaskList.class, start).setup().get();
        Jobs.waitFor(() -> subjects.subjectAdapter != null);
        return subjects;
    }

    @Test
    public void aGroupTaskReachesOnlyTheGroupAndAnAnswerFinishesIt() throws Exception {
        BackEnd.table("task_targets").get(0).put("groupId", "g1");
        assertEquals(0, subjects().subjectAdapter.getCourses().size());

        BackEnd.table("class_group_users").add(BackEnd.json("groupId", "g1", "jid", "3001"));
        CourseBean subject = subjects().subjectAdapter.getCourses().get(0);
        assertEquals("语文", subject.getSubjectName());
        assertEquals(1, subject.getUnfinishedNum());

        BackEnd.table("answers").add(BackEnd.json("answerId", "a1", "taskId", "t1", "jid", "3001", "content", "读完了",
                "replyTime", 2L));
        assertEquals(0, subjects().subjectAdapter.getCourses().get(0).getUnfinishedNum());
    }
}
