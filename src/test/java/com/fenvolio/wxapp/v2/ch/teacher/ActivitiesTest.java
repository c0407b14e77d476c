/*
 * Drives the teacher's activity and notice screens under Robolectric against an in-process
 * backend. Each test starts from an emptied backend with seeded accounts and class 501 at school
 * 7, and logs a user in. It then clicks real views and replays each started Intent into the next
 * screen. Waits on conditions cover the screens' asynchronous loading before the assertions check
 * both what is shown and the backend rows behind it.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivityBean;
import com.fenvolio.wxapp.frame.xhttp.bean.NoticeBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import backend.BackEnd;

/** A teacher creates an activity with a picture for a class, opens it, and reads the school's notices. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Application context from setUp, used by logIn to write the shared preferences the screens
     * read.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Jobs.fresh() runs first so that tables and accounts from an earlier test do not leak
        // into this one; the seeding below assumes an empty backend.
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        // The teacher has type 1 and the student type 3; the same numbers are passed as uType to
        // logIn and stored as role in class_users.
        Jobs.account("teacher1", "secret", 1, "2001");
        Jobs.account("student1", "secret", 3, "3001");
        logIn("2001", 1);
        // Class 501 is at school 7, matching the schoolId that logIn writes, and teaches subject
        // "2" with teacher 2001 as master.
        BackEnd.table("classes").add(BackEnd.json("classId", "501", "className", "Class One", "schoolId", 7, "gradeId", 7,
                "subjectIds", "2", "code", "123456", "teacherJid", "2001", "classType", 0));
        BackEnd.table("class_users").add(BackEnd.json("classId", "501", "jid", "2001", "role", 1, "subjectStr", "2", "isMaster", 1));
        BackEnd.table("class_users").add(BackEnd.json("classId", "501", "jid", "3001", "role", 3));
    }

    /**
     * Sets the schoolId and hasClass preferences along with the login, so a test that switches
     * user calls this again rather than Jobs.logIn alone.
     */
    private void logIn(String jid, int uType) {
        Jobs.logIn(jid, uType);
        SharedPrefs.putInt(context, "schoolId", 7);
        SharedPrefs.putInt(context, "hasClass", 1);
    }

    @Test
    public void activityWithAPictureIsListedAndOpens() throws Exception {
        // The controller is kept so the same list can be paused and resumed later, which reloads
        // it after the create screen has finished.
        ActivityController<ActivitiesActivity> listController = Robolectric.buildActivity(ActivitiesActivity.class).setup();
        ActivitiesActivity list = listController.get();
        // A non-null classBean is taken as the end of the class load; the add button is clicked
        // only after that.
        Jobs.waitFor(() -> list.classBean != null);
        list.findViewById(R.id.title_img).performClick();
        Intent createIntent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityCreateActivity.class.getName(), createIntent.getComponent().getClassName());

        Activity create = Robolectric.buildActivity(ActivityCreateActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.title_edit)).setText("Sports day");
        ((EditText) create.findViewById(R.id.content_edit)).setText("Bring your shoes");
        // Attaches a picture from the album through camera_btn; it becomes the single row in the
        // files table checked below.
        Jobs.pickFromAlbum(create, R.id.camera_btn);
        create.findViewById(R.id.title_finish2).performClick();
        ((ListView) create.findViewById(R.id.class_list)).performItemClick(null, 0, 0);
        create.findViewById(R.id.title_sub).performClick();
        Jobs.waitFor(create::isFinishing);

        // The new show is found by its title; belong 3 and classStr "501" are the values the
        // backend stored from the form.
        Map<String, Object> show = BackEnd.find("shows", "title", "Sports day");
        assertEquals(3, show.get("belong"));
        assertEquals("501", show.get("classStr"));
        assertEquals(1, BackEnd.table("files").size());

        listController.pause().resume();
        // Waiting for exactly one row confirms that the resume reloaded the list and that the new
        // show appears once.
        Jobs.waitFor(() -> list.adapter.getItems().size() == 1);
        ActivityBean.ActivityData.ActivityListData item = list.adapter.getItems().get(0);
        assertEquals("Sports day", item.getActivitTitle());
        // The picture URL is the stored resourceUrl prefixed with the file host's imfiles path,
        // and the bytes downloaded from it must equal the uploaded ones.
        assertEquals("http://files.example/imfiles/" + show.get("resourceUrl"), item.getActivityPic());
        assertArrayEquals((byte[]) BackEnd.table("files").get(0).get("bytes"), Jobs.download(item.getActivityPic()));

        // Position 1 is the adapter's only item, because the list view counts a header row at
        // position 0.
        list.listView.performItemClick(null, 1, 0);
        Activity info = Robolectric.buildActivity(ActivityInfoActivity.class, Shadows.shadowOf(list).getNextStartedActivity())
                .setup().get();
        TextView title = ((ActivityInfoActivity) info).titleView;
        // The detail screen fills its title asynchronously, so the test waits for the title before
        // reading the content, which is set by the same load.
        Jobs.waitFor(() -> "Sports day".contentEquals(title.getText()));
        assertEquals("Bring your shoes", ((ActivityInfoActivity) info).contentView.getText().toString());
    }

    @Test
    public void anActivityForParentsOnlyIsNotListedForStudents() throws Exception {
        // Show 41 has lookType 1 and time 1; show 42 has lookType 0 and time 2. Both are in class
        // 501 and posted by the teacher.
        BackEnd.table("shows").add(BackEnd.json("showId", "41", "jid", "2001", "belong", 3, "title", "Parents' meeting",
                "content", "7 pm", "classStr", "501", "lookType", 1, "type", 1, "time", 1L));
        BackEnd.table("shows").add(BackEnd.json("showId", "42", "jid", "2001", "belong", 3, "title", "Sports day",
                "content", "Shoes", "classStr", "501", "lookType", 0, "type", 5, "time", 2L));
        logIn("3001", 3);
        ActivitiesActivity list = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        // The student's list settles at one row: show 41, with lookType 1, is left out for a
        // student.
        Jobs.waitFor(() -> list.adapter.getItems().size() == 1);
        assertEquals("Sports day", list.adapter.getItems().get(0).getActivitTitle());
        // A student gets no add button, so title_img must not be visible.
        assertFalse(list.findViewById(R.id.title_img).getVisibility() == android.view.View.VISIBLE);

        logIn("2001", 1);
        ActivitiesActivity teachers = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        // The teacher sees both shows, with show 42 (time 2) ahead of show 41 (time 1).
        Jobs.waitFor(() -> teachers.adapter.getItems().size() == 2);
        assertEquals("Sports day", teachers.adapter.getItems().get(0).getActivitTitle());
    }

    @Test
    public void noticeOpensItsPage() throws Exception {
        // Notice 61 belongs to school 7 and notice 62 to school 8; only 61 should be listed, since
        // logIn set schoolId to 7.
        BackEnd.table("notices").add(BackEnd.json("noticeId", "61", "schoolId", 7, "noticeTitle", "Holiday",
                "content", "School is closed on Monday", "userName", "Office", "time", 1L));
        BackEnd.table("notices").add(BackEnd.json("noticeId", "62", "schoolId", 8, "noticeTitle", "Elsewhere",
                "content", "Another school", "userName", "Office", "time", 1L));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Jobs.waitFor(() -> notices.noticeAdapter.getNotices().size() == 1);
        NoticeBean.NoticeData.NoticeListData notice = notices.noticeAdapter.getNotices().get(0);
        assertEquals("Holiday", notice.getNoticeTitle());

        // Position 1 again skips the list's header row and opens notice 61.
        notices.noticeList.performItemClick(null, 1, 0);
        Activity page = Robolectric.buildActivity(NoticeJspActivity.class, Shadows.shadowOf(notices).getNextStartedActivity())
                .setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The WebView must have loaded exactly the notice's URL; the test then fetches that URL
        // itself to check the page content.
        assertEquals(notice.getNoticeUrl(), Shadows.shadowOf(web).getLastLoadedUrl());
        InputStream in = new URL(notice.getNoticeUrl()).openStream();
        // A Scanner with the \A delimiter returns the whole stream as one token, so html holds the
        // full page body.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains("School is closed on Monday"));
    }
}
