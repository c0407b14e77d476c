/*
 * Checks the two ways a student joins a class in Add2ClassActivity, using BackEnd tables filled in
 * setUp: two schools, plus two grade-7 classes and one grade-8 class in school 11. The first test
 * goes from the search button to SchoolSearchActivity, passes its result back by hand, and joins
 * the second listed class through the confirm dialog. The second test drives the invitation-code
 * box with an empty code, an unknown code, a valid code, and the same code again.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackEnd;

/** A student finds the school, picks a class from its list and joins it, or joins by invitation code. */
@RunWith(RobolectricTestRunner.class)
public class Add2ClassTest {

    /**
     * Application context, used for saved preferences and for the expected string resources.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.account("pupil", "secret", 3, "5001");
        Jobs.logIn("5001", 3);
        // The class list shows classes of this saved grade: 701 and 702, not 801.
        SharedPrefs.putInt(context, "gradeId", 7);
        BackEnd.table("schools").add(BackEnd.json("schoolId", 11, "schoolName", "Hill School"));
        BackEnd.table("schools").add(BackEnd.json("schoolId", 12, "schoolName", "River School"));
        BackEnd.table("classes").add(BackEnd.json("classId", "701", "className", "Class 7-1", "schoolId", 11,
                "gradeId", 7, "subjectIds", "1", "code", "HILL71"));
        BackEnd.table("classes").add(BackEnd.json("classId", "702", "className", "Class 7-2", "schoolId", 11,
                "gradeId", 7, "subjectIds", "1", "code", "HILL72"));
        BackEnd.table("classes").add(BackEnd.json("classId", "801", "className", "Class 8-1", "schoolId", 11,
                "gradeId", 8, "subjectIds", "1", "code", "HILL81"));
    }

    @Test
    public void searchTheSchoolThenJoinOneOfItsClasses() throws Exception {
        Activity add = Robolectric.buildActivity(Add2ClassActivity.class).setup().get();
        add.findViewById(R.id.add2class_btn_search).performClick();
        // The same intent is handed back to receiveResult below, which matches the result to this
        // request.
        Intent search = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;

        Activity schools = Robolectric.buildActivity(SchoolSearchActivity.class, search).setup().get();
        final ListView schoolList = (ListView) schools.findViewById(R.id.add2class_serch_listView);
        // The list fills only after loading, hence the wait. The text filter then applies at once,
        // because the count is checked right after setText and only "Hill School" is left.
        Jobs.waitFor(() -> schoolList.getAdapter().getCount() == 2);
        ((EditText) schools.findViewById(R.id.found_search_frame)).setText("Hill");
        assertEquals(1, schoolList.getAdapter().getCount());
        schoolList.performItemClick(schoolList.getAdapter().getView(0, null, schoolList), 0, 0);
        // Picking a school finishes the search screen with a result. Robolectric does not pass
        // that result on by itself, so the result code and intent are copied to the calling
        // screen.
        assertTrue(schools.isFinishing());
        Shadows.shadowOf(add).receiveResult(search, Shadows.shadowOf(schools).getResultCode(),
                Shadows.shadowOf(schools).getResultIntent());

        final ListView classList = (ListView) add.findViewById(R.id.add2class_listView);
        // Two of school 11's classes match grade 7; class 801 is grade 8 and stays out.
        Jobs.waitFor(() -> classList.getAdapter().getCount() == 2);
        assertEquals("Hill School", ((TextView) add.findViewById(R.id.school_name)).getText().toString());
        ListAdapter classes = classList.getAdapter();
        assertEquals("Class 7-2", ((TextView) classes.getView(1, null, classList)
                .findViewById(R.id.add2class_item_class_name)).getText().toString());

        // Clearing toasts first means the latest toast can only come from this join.
        ShadowToast.reset();
        classes.getView(1, null, classList).findViewById(R.id.add2class_item_class_add_lin).performClick();
        // Joining asks for confirmation, and the positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.add2class_invite_success), ShadowToast.getTextOfLatestToast());
        // After joining, the row's button shows the already-added label, and the school id and
        // name are saved in preferences.
        assertEquals(context.getString(R.string.add2class_item_hasAdd), ((TextView) classes.getView(1, null, classList)
                .findViewById(R.id.add2class_item_class_add)).getText().toString());
        assertEquals(11, SharedPrefs.getIntOrDefault(context, "schoolId", 0));
        assertEquals("Hill School", SharedPrefs.getString2(context, "schoolName", null));
        // The back end stores the membership under the student's jid with the chosen class, 702.
        Map<String, Object> member = BackEnd.find("class_users", "jid", "5001");
        assertNotNull(member);
        assertEquals("702", member.get("classId"));
    }

    @Test
    public void inviteCodeMustNameAClassAndJoinsOnce() throws Exception {
        Activity add = Robolectric.buildActivity(Add2ClassActivity.class).setup().get();
        EditText code = (EditText) add.findViewById(R.id.add2class_edit_invite_code);
        TextView confirm = (TextView) add.findViewById(R.id.add2class_btn_confirm);

        ShadowToast.reset();
        // An empty code is refused at once with a toast.
        confirm.performClick();
        assertEquals(context.getString(R.string.add2class_invite_no_empty), ShadowToast.getTextOfLatestToast());

        code.setText("NOPE");
        confirm.performClick();
        // The test treats the confirm button becoming enabled again as the end of the request. An
        // unknown code adds no member and saves no school; the -1 default shows that the key is
        // still absent.
        Jobs.waitFor(confirm::isEnabled);
        assertEquals(0, BackEnd.table("class_users").size());
        assertEquals(-1, SharedPrefs.getIntOrDefault(context, "schoolId", -1));

        code.setText("HILL81");
        confirm.performClick();
        // HILL81 names class 801, which is joined even though it is grade 8 and the saved grade is
        // 7. Afterwards the class list shows the school's two grade-7 classes and school 11 is
        // saved.
        Jobs.waitFor(() -> BackEnd.table("class_users").size() == 1 && confirm.isEnabled());
        assertEquals("801", BackEnd.table("class_users").get(0).get("classId"));
        final ListView classList = (ListView) add.findViewById(R.id.add2class_listView);
        Jobs.waitFor(() -> classList.getAdapter().getCount() == 2);
        assertEquals(11, SharedPrefs.getIntOrDefault(context, "schoolId", 0));

        // Sending the same code a second time still leaves one membership row, so a repeated join
        // adds nothing.
        confirm.performClick();
        Jobs.waitFor(confirm::isEnabled);
        assertEquals(1, BackEnd.table("class_users").size());
    }
}
