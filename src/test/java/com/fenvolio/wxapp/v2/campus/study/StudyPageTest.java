/*
 * Drives the student home screen under Robolectric and checks its study tab twice: first with no
 * class, then after a class with subjects, pushed tasks and one answer has been added to the
 * BackEnd tables. studyPage() builds a new StudentGroupActivity on each call, opens the study tab
 * and returns the WorkFragment's root view once that view shows either the no-class panel or a
 * school name. Because each call builds a new activity, the page that the second half of the test
 * reads is rebuilt from the rows added after the first look.
 */
package com.fenvolio.wxapp.v2.campus.study;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackEnd;

/** The student's study page shows the school class's subjects and counts the tasks left to do. */
@RunWith(RobolectricTestRunner.class)
public class StudyPageTest {

    /**
     * Application context; the school name is written into SharedPrefs through it.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        // The logged-in jid and the account share 5001, the jid that the class_users and answers
        // rows below point at.
        Jobs.logIn("5001", 3);
        Jobs.account("pupil", "secret", 3, "5001");
        // These two subjects exist from the start, but no class links to them yet, so the first
        // visit still finds no class.
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 2, "subjectName", "Chinese"));
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 3, "subjectName", "English"));
    }

    private View studyPage() throws Exception {
        StudentGroupActivity home = Robolectric.buildActivity(StudentGroupActivity.class).setup().get();
        // Switching tabs queues a fragment transaction; idling the main looper runs it so that
        // getFragments() already holds the WorkFragment.
        home.findViewById(R.id.schoolyard_layout).performClick();
        ShadowLooper.idleMainLooper();
        WorkFragment page = null;
        // Keeps the last WorkFragment among the fragments; if there is none, page stays null and
        // the next line throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            page = fragment instanceof WorkFragment ? (WorkFragment) fragment : page;
        }
        final View noClass = page.getView().findViewById(R.id.schoolyard_empty_lin);
        final TextView school = (TextView) page.getView().findViewById(R.id.tv_school);
        // The page settles in one of two states, the empty panel shown or the school name filled,
        // so the wait accepts either.
        Jobs.waitFor(() -> noClass.getVisibility() == View.VISIBLE || school.getText().length() > 0);
        return page.getView();
    }

    @Test
    public void classSubjectsShowWithTheTasksNotYetAnswered() throws Exception {
        // No class_users row exists yet, so the page shows the empty panel.
        assertEquals(View.VISIBLE, studyPage().findViewById(R.id.schoolyard_empty_lin).getVisibility());

        // The school name shown on the page is put in SharedPrefs, not in a BackEnd table.
        SharedPrefs.putString(context, "schoolName", "Hill School");
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 4, "subjectName", "Maths"));
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 5, "subjectName", "Physics"));
        // Class c1 lists four subject ids (2 to 5), so its grid should get four cells; c2 is a
        // class the student is not in.
        BackEnd.table("classes").add(BackEnd.json("classId", "c1", "className", "Class 7-1", "subjectIds", "2,3,4,5"));
        BackEnd.table("classes").add(BackEnd.json("classId", "c2", "className", "Class 7-2", "subjectIds", "2"));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "5001", "role", 3));
        String[][] pushes = {{"t1", "c1"}, {"t2", "c1"}, {"t3", "c2"}};
        for (String[] push : pushes) {
            BackEnd.table("tasks").add(BackEnd.json("taskId", push[0], "subjectId", "2", "taskTitle", push[0]));
            BackEnd.table("task_targets").add(BackEnd.json("taskId", push[0], "classId", push[1], "groupId", null));
        }
        BackEnd.table("answers").add(BackEnd.json("taskId", "t2", "jid", "5001"));

        // A new activity, so the rows added above are read.
        View page = studyPage();
        assertEquals(View.GONE, page.findViewById(R.id.schoolyard_empty_lin).getVisibility());
        assertEquals("Hill School", ((TextView) page.findViewById(R.id.tv_school)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_unfinish_num)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_unfinish).getVisibility());
        GridView subjects = page.findViewById(R.id.study_grid_view);
        // The grid's children exist only after layout passes, so the test waits for the four cells
        // instead of asserting at once.
        Jobs.waitFor(() -> subjects.getChildCount() == 4); // the second row too, inside the list
    }
}
