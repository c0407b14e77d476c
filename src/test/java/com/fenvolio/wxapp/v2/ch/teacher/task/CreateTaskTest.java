package com.fenvolio.wxapp.v2.ch.teacher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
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

import java.util.Map;

import backend.BackEnd;

/** Job 14: a teacher writes a task for a lesson, pushes it to a class, and reads who has answered it. */
@RunWith(RobolectricTestRunner.class)
public class CreateTaskTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Context context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid("2001", context);
        SharedPrefs.putInt(context, "uType", 1);
        SharedPrefs.putBoolean(context, "is_login", true);
        BackEnd.table("classes").add(BackEnd.json("classId", "c1", "className", "一班"));
        for (String jid : new String[]{"3001", "3002"}) {
            Jobs.account("s" + jid, "pw", 3, jid);
            BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", jid, "role", 3));
        }
        BackEnd.table("lessons").add(BackEnd.json("lessonId", "L1", "subjectId", 2, "lessonName", "第一课"));
    }

    @Test
    public void aNormalTaskIsPushedToTheClassAndItsAnswersAreCounted() throws Exception {
        SubLessonBean.SubLessonData.SubjectListData lesson = new Gson().fromJson("{\"subjectId\":2,\"gradetId\":7,"
                + "\"lessonId\":\"L1\",\"lessonName\":\"第一课\",\"classList\":[{\"classId\":\"c1\",\"className\":\"一班\"}]}",
                SubLessonBean.SubLessonData.SubjectListData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskNormalActivity.class);
        intent.putExtra("subjectListData", lesson);
        Activity create = Robolectric.buildActivity(CreateTaskNormalActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.answer_title_edit)).setText("读课文");
        ((EditText) create.findViewById(R.id.answer_edit)).setText("朗读第一课三遍");
        create.findViewById(R.id.title_finish_1).performClick();
        create.findViewById(R.id.title_finish_2).performClick();
        ShadowToast.reset();
        create.findViewById(R.id.title_finish_3).performClick();
        ShadowActivity shadow = Shadows.shadowOf(create);
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(LessonTaskActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> task = BackEnd.table("tasks").get(0);
        assertEquals("读课文", task.get("taskTitle"));
        assertEquals("朗读第一课三遍", task.get("taskContent"));
        assertEquals("c1", BackEnd.table("task_targets").get(0).get("classId"));

        // one of the two students answers; the statistics count one finished, one not
        BackEnd.table("answers").add(BackEnd.json("answerId", "a1", "taskId", task.get("taskId"), "jid", "3001",
                "content", "读完了", "replyTime", System.currentTimeMillis()));
        Intent statistics = new Intent(RuntimeEnvironment.getApplication(), TaskNormalScoreActivity.class);
        statistics.putExtra("taskId", (String) task.get("taskId"));
        Activity score = Robolectric.buildActivity(TaskNormalScoreActivity.class, statistics).setup().get();
        TextView finished = score.findViewById(R.id.txt_finished_num);
        Jobs.waitFor(() -> finished.getText().length() > 0);
        assertEquals("已完成(1)", finished.getText().toString());
        assertEquals("未完成(1)", ((TextView) score.findViewById(R.id.txt_unfinished_num)).getText().toString());
    }

    @Test
    public void noClassChosenSendsNothing() throws Exception {
        SubLessonBean.SubLessonData.SubjectListData lesson = new Gson().fromJson("{\"subjectId\":2,\"lessonId\":\"L1\","
                + "\"classList\":[{\"classId\":\"c1\",\"className\":\"一班\"}]}", SubLessonBean.SubLessonData.SubjectListData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskNormalActivity.class);
        intent.putExtra("subjectListData", lesson);
        CreateTaskNormalActivity create = Robolectric.buildActivity(CreateTaskNormalActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.answer_title_edit)).setText("读课文");
        for (ClassData c : create.classAdapter.getClasses()) {
            c.isChoice = false;
        }
        ShadowToast.reset();
        create.findViewById(R.id.title_finish_3).performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(create).getNextStartedActivity());
        assertEquals(0, BackEnd.table("tasks").size());
    }
}
