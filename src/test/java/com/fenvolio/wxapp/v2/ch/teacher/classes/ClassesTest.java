/*
 * Exercises the teacher's class screens under Robolectric: creating a class, joining one by its
 * code, changing a teacher's subjects and master flag, and moving students between groups. Each
 * test starts from an empty backend holding school 7 and teacher 2001, then clicks through real
 * screens and opens dialogs. It checks results in the backend's rows, reading back the same maps
 * it seeded. The static helpers find the ListView inside a dialog and collect the text of a view
 * tree for contains checks.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.ch.teacher.ClassManagerAcyivity;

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

/** A teacher creates a class, joins one by its code, and sorts its students into groups. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    /**
     * Application context, set in setUp and used by logIn and the assertions on preferences.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        // School 7 must exist as a row, and logIn stores the same id and name in preferences.
        BackEnd.table("schools").add(BackEnd.json("schoolId", 7, "schoolName", "First School"));
        Jobs.account("teacher1", "secret", 1, "2001");
        logIn("2001");
    }

    /**
     * Always logs in with type 1, so every user this class logs in is a teacher.
     */
    private void logIn(String jid) {
        Jobs.logIn(jid, 1);
        SharedPrefs.putInt(context, "schoolId", 7);
        SharedPrefs.putString(context, "schoolName", "First School");
    }

    @Test
    public void createdClassIsListedInTheClassManager() throws Exception {
        ActivityController<ClassManagerAcyivity> manager = Robolectric.buildActivity(ClassManagerAcyivity.class).setup();
        final ListView list = (ListView) manager.get().findViewById(R.id.class_list);
        // A new teacher has no classes, so the loaded list is empty and view_empty shows.
        Jobs.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, manager.get().findViewById(R.id.view_empty).getVisibility());

        manager.get().findViewById(R.id.create_class).performClick();
        Intent create = Shadows.shadowOf(manager.get()).getNextStartedActivity();
        assertEquals(CreateClassActivity.class.getName(), create.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(CreateClassActivity.class, create).setup().get();
        ((EditText) form.findViewById(R.id.edit_name)).setText("Class One");
        form.findViewById(R.id.txt_grade).performClick();
        click(listIn(ShadowDialog.getLatestDialog()), 5);        // grades run from 12 down: the sixth is 7
        // Subject ids in grid_subject follow position plus one: positions 0 and 2 give "1,3", and
        // later position 1 gives "2" and position 3 adds "4".
        click((GridView) form.findViewById(R.id.grid_subject), 0);
        click((GridView) form.findViewById(R.id.grid_subject), 2);
        // The toast shadow is reset so the toast checked below is the one from submitting this
        // form.
        ShadowToast.reset();
        form.findViewById(R.id.title_finish).performClick();
        Jobs.waitFor(form::isFinishing);

        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> room = BackEnd.find("classes", "className", "Class One");
        assertEquals("7", String.valueOf(room.get("gradeId")));
        assertEquals("1,3", room.get("subjectIds"));
        // Creating a class also sets the hasClass preference to 1.
        assertEquals(1, SharedPrefs.getIntOrDefault(context, "hasClass", 0));

        manager.pause().resume();
        Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, manager.get().findViewById(R.id.view_empty).getVisibility());
        // The first row may not be laid out yet, so its view is built from the adapter when
        // getChildAt(0) is null.
        assertTrue(textsOf(list.getChildAt(0) == null ? list.getAdapter().getView(0, null, list) : list.getChildAt(0))
                .contains("Class One"));
    }

    @Test
    public void joiningByCodeNeedsAKnownCodeAndTheClassTellsItsTeachers() throws Exception {
        // The assertions read room and the member rows after the screens act, so they rely on the
        // backend updating these same map objects in place.
        Map<String, Object> room = classOfAnotherTeacher();
        Activity join = Robolectric.buildActivity(AddClassByCode.class).setup().get();
        // Position 1 picks subject 2, the one this teacher will teach in the joined class.
        click((GridView) join.findViewById(R.id.grid_subject), 1);
        ((EditText) join.findViewById(R.id.edit_code)).setText("000000");
        // The current dialog is captured first, so the wait below notices when a new one appears.
        final Dialog before = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.title_finish2).performClick();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        String shown = textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // "000000" matches no class code, so the join screen shows this message in a dialog and
        // stays open.
        assertTrue(shown, shown.contains("班级码不存在"));
        assertTrue(!join.isFinishing());

        ((EditText) join.findViewById(R.id.edit_code)).setText(String.valueOf(room.get("code")));
        join.findViewById(R.id.title_finish2).performClick();
        Jobs.waitFor(join::isFinishing);
        // After joining with the real code, teacher 2001 teaches "2" without being master, and the
        // class's subjectIds grows from "1" to "1,2".
        Map<String, Object> member = member(room.get("classId"), "2001");
        assertEquals("2", member.get("subjectStr"));
        assertEquals(0, member.get("isMaster"));
        assertEquals("1,2", room.get("subjectIds"));

        // the other teacher, master of the class, makes this one the master while changing its subjects
        logIn("2002");
        // Teacher 2002, master of the class, edits teacher 2001, whose current subjects "2" are
        // passed in the Intent.
        Intent edit = new Intent(context, ChangeClassActivity.class).putExtra("jid", "2001")
                .putExtra("classId", String.valueOf(room.get("classId"))).putExtra("subjectStr", "2");
        Activity change = Robolectric.buildActivity(ChangeClassActivity.class, edit).setup().get();
        // Position 3 adds subject 4, giving "2,4"; check_view then marks 2001 as master.
        click((GridView) change.findViewById(R.id.grid_subject), 3);
        change.findViewById(R.id.check_view).performClick();
        change.findViewById(R.id.title_finish2).performClick();
        // Confirming the dialog saves the change; afterwards 2001 is master and 2002 no longer is.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Jobs.waitFor(change::isFinishing);
        assertEquals("2,4", member.get("subjectStr"));
        assertEquals(1, member.get("isMaster"));
        assertEquals(0, member(room.get("classId"), "2002").get("isMaster"));
    }

    @Test
    public void studentsMoveBetweenGroupsAndADeletedGroupGivesThemBack() throws Exception {
        Map<String, Object> room = classOfAnotherTeacher();
        String classId = String.valueOf(room.get("classId"));
        // Teacher 2001 is master of the class, teaching subject "1", and two students join it.
        BackEnd.table("class_users").add(BackEnd.json("classId", classId, "jid", "2001", "role", 1,
                "subjectStr", "1", "isMaster", 1));
        for (String jid : new String[]{"3001", "3002"}) {
            Jobs.account("s" + jid, "pw", 3, jid);
            BackEnd.table("class_users").add(BackEnd.json("classId", classId, "jid", jid, "role", 3));
        }

        Intent groups = new Intent(context, ClassGroupListActivity.class).putExtra("classId", classId).putExtra("subjectStr", "1");
        ActivityController<ClassGroupListActivity> listController = Robolectric.buildActivity(ClassGroupListActivity.class, groups).setup();
        ClassGroupListActivity list = listController.get();
        Jobs.waitFor(() -> list.groupAdapter != null);
        assertEquals(2, list.groupAdapter.getItems().size());         // the header's placeholder and the default group
        // Both students start in the default group at item index 1.
        assertEquals(2, list.groupAdapter.getItems().get(1).getGroupUserNum());

        // title_img opens the group creation screen for this class.
        list.findViewById(R.id.title_img).performClick();
        Activity create = Robolectric.buildActivity(ClassGroupCreateActivity.class,
                Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.edit_group_name)).setText("Team A");
        create.findViewById(R.id.btn_create).performClick();
        Jobs.waitFor(create::isFinishing);
        // Resuming the list reloads it, and it must then hold a third item for Team A.
        listController.pause().resume();
        Jobs.waitFor(() -> list.groupAdapter.getItems().size() == 3);

        // open the default group and move the first student to Team A
        list.groupList.performItemClick(null, 2, 0);
        ClassGroupInfoActivity info = Robolectric.buildActivity(ClassGroupInfoActivity.class,
                Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        Jobs.waitFor(() -> info.userAdapter != null);
        info.findViewById(R.id.title_finish).performClick();
        // The user at index 1 is chosen, and change_btn opens a dialog whose first entry is Team
        // A.
        info.userAdapter.getUsers().get(1).setChoice(true);
        info.findViewById(R.id.change_btn).performClick();
        click(listIn(ShadowDialog.getLatestDialog()), 0);
        Jobs.waitFor(() -> info.userAdapter.getUsers().size() == 2);
        // The student still at index 1 after the move is the one not moved, so moved is the other
        // of 3001 and 3002.
        String moved = info.userAdapter.getUsers().get(1).getSxUserId().equals("3001") ? "3002" : "3001";
        Map<String, Object> teamA = BackEnd.find("class_groups", "groupName", "Team A");
        assertEquals(moved, BackEnd.find("class_group_users", "groupId", teamA.get("groupId")).get("jid"));

        // deleting Team A gives its student back to the default group
        listController.pause().resume();
        // The reloaded default group is down to one user before Team A is removed.
        Jobs.waitFor(() -> list.groupAdapter.getItems().get(1).getGroupUserNum() == 1);
        // Long-pressing position 3 selects Team A, and button2 in the dialog confirms the
        // deletion.
        list.groupList.getOnItemLongClickListener().onItemLongClick(list.groupList, null, 3, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Jobs.waitFor(() -> list.groupAdapter.getItems().size() == 2);
        // With Team A deleted, the list is back to two items and the default group again counts
        // both students.
        assertEquals(2, list.groupAdapter.getItems().get(1).getGroupUserNum());
    }

    /** A class of the school made by teacher 2002 (master, teaching subject 1), as the stand-in holds one. */
    private Map<String, Object> classOfAnotherTeacher() throws Exception {
        Jobs.account("teacher2", "secret", 1, "2002");
        Map<String, Object> room = BackEnd.json("classId", "501", "className", "Class Two", "schoolId", 7, "gradeId", 8,
                "subjectIds", "1", "code", "123456", "teacherJid", "2002", "classType", 0);
        BackEnd.table("classes").add(room);
        BackEnd.table("class_users").add(BackEnd.json("classId", "501", "jid", "2002", "role", 1, "subjectStr", "1", "isMaster", 1));
        return room;
    }

    /**
     * classId is compared as a string, so a stored number or string both match; returns the live
     * row or null if none matches.
     */
    private static Map<String, Object> member(Object classId, String jid) {
        for (Map<String, Object> link : BackEnd.table("class_users")) {
            if (String.valueOf(link.get("classId")).equals(String.valueOf(classId)) && jid.equals(link.get("jid"))) {
                return link;
            }
        }
        return null;
    }

    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
    }

    /**
     * Fails the test when no dialog is open, then returns the first ListView in the dialog's
     * window.
     */
    private static ListView listIn(Dialog dialog) {
        assertNotNull(dialog);
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first match or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView in the tree, one per line and in tree order, for contains
     * checks.
     */
    private static String textsOf(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
