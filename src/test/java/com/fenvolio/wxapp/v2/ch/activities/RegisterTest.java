/*
 * Covers registration: a student from the login screen who then completes grade and city, a
 * teacher who picks a school, and a parent who binds a child by its code. textedCode, also used by
 * PasswordRecoveryTest, enters a phone number, asks for a code and reads it from the phone_codes
 * table. register builds on it to fill and submit a form, and returns the next screen's Intent, or
 * null when the form does not move on. Tests go on screen by screen, handing each captured Intent
 * to the next buildActivity and checking the users rows at the end.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackEnd;

/** Register with a texted code, sign in by phone, then complete the profile (grade, city; school; child). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
    }

    /** Asks for the code as the user does, and reads it from the stand-in as the user reads the text message. */
    static String textedCode(Activity form, String phone) throws Exception {
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        form.findViewById(R.id.bt_validate).performClick();
        // Waits for either a code row or a toast, so a refused request ends the wait instead of
        // blocking.
        Jobs.waitFor(() -> BackEnd.find("phone_codes", "phone", phone) != null || ShadowToast.getLatestToast() != null);
        Map<String, Object> sent = BackEnd.find("phone_codes", "phone", phone);
        // With no code row, an empty code is returned, so the form's check of the code fails
        // later.
        return sent == null ? "" : (String) sent.get("code");
    }

    /** Fills a registration form (its own fields set by the caller first) and submits it. */
    private static Intent register(Activity form, String phone, String password, String name) throws Exception {
        // Clears old toasts so that the toast check inside textedCode is not satisfied by a toast
        // from an earlier step.
        ShadowToast.reset();
        String code = textedCode(form, phone);
        ((EditText) form.findViewById(R.id.et_validate)).setText(code);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        form.findViewById(R.id.bt_next).performClick();
        // Null when the submit was refused, as the parent case below shows.
        return Jobs.nextScreen(form);
    }

    /** The code's countdown stops with the test. */
    @After
    public void tearDown() throws Exception {
        Jobs.endTasks();
    }

    @Test
    public void studentRegistersFromLoginThenChoosesNameGradeAndCity() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // btn_register opens the student form directly, without the identity choice.
        login.findViewById(R.id.btn_register).performClick();
        Intent toForm = Shadows.shadowOf(login).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(RegisterStudentActivity.class, toForm).setup().get();

        Intent complete = register(form, "13800000001", "pw123", "Tom Li");
        assertEquals(CompleteStudentInfoActivity.class.getName(), complete.getComponent().getClassName());

        // visible() attaches the window and idleMainLooper runs the work posted during setup
        // before the fields are filled.
        Activity profile = Robolectric.buildActivity(CompleteStudentInfoActivity.class, complete).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ((EditText) profile.findViewById(R.id.et_username)).setText("tomli");
        // grade_05 is saved as gradeId 5.
        profile.findViewById(R.id.grade_05).performClick();
        profile.findViewById(R.id.bt_city).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ((ListView) cities.findViewById(R.id.province_list)).performItemClick(null, 2, 0);
        ((ListView) cities.findViewById(R.id.city_list)).performItemClick(null, 2, 0);
        cities.findViewById(R.id.negativeButton).performClick();
        String city = ((TextView) profile.findViewById(R.id.tv_city)).getText().toString();
        profile.findViewById(R.id.bt_next).performClick();
        assertEquals(StudentGroupActivity.class.getName(), Jobs.nextScreen(profile).getComponent().getClassName());

        Map<String, Object> account = BackEnd.find("users", "phone", "13800000001");
        assertEquals("tomli", account.get("userName"));
        assertEquals("Tom Li", account.get("realName"));
        assertEquals(5, account.get("gradeId"));
        // shouldComplete drops to 0 once the profile form has been submitted.
        assertEquals(0, account.get("shouldComplete"));
        assertEquals("苏州市", city);
        assertEquals("苏州市", account.get("city"));
    }

    @Test
    public void teacherChoosesASchoolAndParentBindsTheChildByItsCode() throws Exception {
        // A single school, so the school list has exactly one row to wait for and click.
        BackEnd.table("schools").add(BackEnd.json("schoolId", 77, "schoolName", "Hill School"));
        // A parent who bound the child already keeps its code too, in a row before the child's.
        Jobs.account("gran", "pw", 6, "6001").put("childCode", "556677");
        // The parent flow binds this student (childJid 5001) even though the type-6 row with the
        // same code comes first.
        Map<String, Object> child = Jobs.account("kid", "pw", 3, "5001");
        child.put("realName", "Kid Zhang");
        child.put("childCode", "556677");

        // The title bar's 注册 on the login screen leads to the choice of student, teacher or parent.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.title_finish).performClick();
        Activity identity = Robolectric.buildActivity(RegisterIdentityActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        identity.findViewById(R.id.btn_teacher).performClick();
        Activity teacherForm = Robolectric.buildActivity(RegisterTeacherActivity.class,
                Shadows.shadowOf(identity).getNextStartedActivity()).setup().get();
        teacherForm.findViewById(R.id.bt_school).performClick();
        // ChoiceSchoolActivity is started for a result; because the two activities are built
        // separately, its result Intent is handed back through receiveResult.
        Intent toSchools = Shadows.shadowOf(teacherForm).getNextStartedActivity();
        Activity schools = Robolectric.buildActivity(ChoiceSchoolActivity.class, toSchools).setup().get();
        final ListView list = (ListView) schools.findViewById(R.id.school_list);
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Shadows.shadowOf(teacherForm).receiveResult(toSchools, Activity.RESULT_OK, Shadows.shadowOf(schools).getResultIntent());
        assertEquals("Hill School", ((TextView) teacherForm.findViewById(R.id.tv_school)).getText().toString());
        // The return value is not needed; the saved users row shows the chosen school, 77, and
        // uType 1.
        register(teacherForm, "13900000002", "pw1", "Ms Wu");
        Map<String, Object> teacher = BackEnd.find("users", "phone", "13900000002");
        assertEquals(77, teacher.get("schoolId"));
        assertEquals(1, teacher.get("uType"));

        // The same identity screen is reused to start the parent form.
        identity.findViewById(R.id.btn_parent).performClick();
        Activity parentForm = Robolectric.buildActivity(RegisterParentActivity.class,
                Shadows.shadowOf(identity).getNextStartedActivity()).setup().get();
        ((EditText) parentForm.findViewById(R.id.et_invite)).setText("000000");
        // A wrong invite code stops the form: no next screen, a toast, and no users row for the
        // phone.
        assertNull(register(parentForm, "13700000003", "pw2", "Kid Zhang"));
        assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
        assertNull(BackEnd.find("users", "phone", "13700000003"));

        ((EditText) parentForm.findViewById(R.id.et_invite)).setText("556677");
        // The code typed by register is still in et_validate, so only the invite code changes
        // before the resubmit.
        parentForm.findViewById(R.id.bt_next).performClick(); // with the same texted code
        Intent complete = Jobs.nextScreen(parentForm);
        assertEquals(CompleteParentInfoActivity.class.getName(), complete.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(CompleteParentInfoActivity.class, complete).setup().get();
        ((EditText) profile.findViewById(R.id.et_username)).setText("kidsmum");
        profile.findViewById(R.id.bt_next).performClick();
        assertEquals(ParentGroupActivity.class.getName(), Jobs.nextScreen(profile).getComponent().getClassName());
        Map<String, Object> parent = BackEnd.find("users", "phone", "13700000003");
        // The parent is bound to the type-3 child 5001, not to the type-6 account that has the
        // same code.
        assertEquals("5001", parent.get("childJid"));
        assertEquals("kidsmum", parent.get("userName"));
    }
}
