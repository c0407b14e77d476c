/*
 * Covers the contact screens for the logged-in student 2001: searching and adding a friend, the
 * friend list and its search, the classmates list, a friend alias, forwarding a message and paging
 * through fans. Each flow builds its screens one after another, passing the Intent captured with
 * shadowOf(...).getNextStartedActivity() into the next buildActivity. This means data moves
 * between screens through Intent extras, while the BackEnd tables carry the state that is checked
 * between steps. The lists wrap their own adapter in a HeaderViewListAdapter, so performItemClick
 * positions count one header row and sit one above the wrapped adapter's item index; adapterOf and
 * classmatesOf unwrap the adapter to read the items.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.ClassmateAdapter;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter;
import com.fenvolio.wxapp.v2.mine.EditNickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import backend.BackEnd;

/** Search a user, add them as a friend from their profile, find them in the friend list and search it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Jobs.logIn("2001", 3);
        Jobs.account("student1", "secret", 3, "2001");
        // the app's "reload when shown" flags, left set by an earlier test's changes
        ClassmatesActivity.needRefresh = false;
        FriendActivity.refreshPending = false;
    }

    private static FriendAdapter adapterOf(ListView list) {
        // Returns null until the list has an adapter, which lets waitFor poll it; once an adapter
        // is set, it is cast as a header-wrapped FriendAdapter.
        return list.getAdapter() == null ? null : (FriendAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void searchedUserIsAddedAndListedUnderTheirGroup() throws Exception {
        // The search text below matches this account through its realName, which the result row
        // shows as its user name.
        Jobs.account("teacherli", "x", 1, "2002").put("realName", "Li Hua");

        Activity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.found_search_frame)).setText("Li");
        add.findViewById(R.id.found_search_btn).performClick();
        final ListView results = (ListView) add.findViewById(R.id.lv_search);
        Jobs.waitFor(() -> adapterOf(results) != null);
        assertEquals("Li Hua", adapterOf(results).getItems().get(0).getUserData().getUserName());
        // List position 1 is item 0 of the wrapped adapter, the first search result, because the
        // header takes position 0.
        results.performItemClick(null, 1, 1);
        Intent profile = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals("2002", profile.getStringExtra(PersonalInfoActivity.EXTRA_JID));

        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
        final Button addButton = (Button) info.findViewById(R.id.add_btn);
        // The profile shows btn_look for someone who is not a friend yet; after the click it
        // switches to btn_outlook once the friends row is written.
        Jobs.waitFor(() -> addButton.getText().toString().equals(info.getString(R.string.btn_look)));
        assertEquals("Li Hua", ((TextView) info.findViewById(R.id.txt_nick)).getText().toString());
        addButton.performClick();
        Jobs.waitFor(() -> addButton.getText().toString().equals(info.getString(R.string.btn_outlook)));
        // The new row links owner 2001 to friendJid 2002.
        Map<String, Object> friend = BackEnd.find("friends", "friendJid", "2002");
        assertEquals("2001", friend.get("jid"));

        Activity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.list);
        Jobs.waitFor(() -> adapterOf(list) != null);
        // search row, the group "我的好友" (1), the fans row (0)
        assertEquals(3, adapterOf(list).getCount());
        assertEquals("我的好友", adapterOf(list).getItems().get(1).getGroupData().getGroupName());
        assertEquals(1, adapterOf(list).getItems().get(1).getGroupData().getGroupNum());
        // Position 2 is item 1, the group row; clicking it unfolds the group and places its friend
        // at item 2.
        list.performItemClick(null, 2, 2);
        assertEquals("Li Hua", adapterOf(list).getItems().get(2).getUserData().getUserName());

        // Position 1 is item 0, the search row, which starts FriendSearchActivity.
        list.performItemClick(null, 1, 1);
        Intent search = Shadows.shadowOf(friends).getNextStartedActivity();
        Activity find = Robolectric.buildActivity(FriendSearchActivity.class, search).setup().get();
        ((EditText) find.findViewById(R.id.found_search_frame)).setText("Hua");
        find.findViewById(R.id.found_search_btn).performClick();
        ListView found = (ListView) find.findViewById(R.id.search_list);
        // The search list is read without waiting and without unwrapping, so its FriendAdapter is
        // set directly on the ListView.
        assertEquals("2002", ((FriendAdapter) found.getAdapter()).getItems().get(0).getUserData().getUserId());
    }

    @Test
    public void theOnlyClassOpensWithItsMembersAndFolds() throws Exception {
        // Teacher 3001 is the class master; 2001 and 2002 are its students, and only 2002 is in
        // group g1, which makes the class's student count 2 and leaves the teacher and 2001 as
        // ungrouped people.
        Jobs.account("teacherli", "x", 1, "3001").put("realName", "Li Hua");
        Jobs.account("student2", "x", 3, "2002").put("realName", "Wang Fang");
        BackEnd.table("classes").add(BackEnd.json("classId", "c1", "className", "Class 1", "teacherJid", "3001"));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "3001", "role", 1, "isMaster", 1));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "2001", "role", 3));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "2002", "role", 3));
        BackEnd.table("class_groups").add(BackEnd.json("groupId", "g1", "classId", "c1", "groupName", "Group A"));
        BackEnd.table("class_group_users").add(BackEnd.json("groupId", "g1", "jid", "2002"));

        Activity classmates = Robolectric.buildActivity(ClassmatesActivity.class).setup().get();
        final ListView list = (ListView) classmates.findViewById(R.id.list);
        // the add row, the class type's title, the class, its ungrouped people, then Group A and its one
        Jobs.waitFor(() -> list.getAdapter() != null && classmatesOf(list).getCount() == 7);
        List<ClassmateAdapter.ClassmateItem> rows = classmatesOf(list).getItems();
        assertEquals("Class 1", rows.get(2).getClassData().getClassName());
        assertEquals(2, rows.get(2).getClassData().getStudentNum());
        assertEquals("Li Hua", rows.get(3).getUserData().getUserName());
        assertEquals(1, rows.get(3).getUserData().getIsMaster());
        assertEquals("Group A", rows.get(5).getGroupData().getGroupName());
        assertEquals("Wang Fang", rows.get(6).getUserData().getUserName());

        // Position 7 is item 6, the group's member, whose UserData travels in the tag_friend_data
        // extra.
        list.performItemClick(null, 7, 7);
        assertEquals("2002", ((UserData) Shadows.shadowOf(classmates).getNextStartedActivity()
                .getSerializableExtra("tag_friend_data")).getUserId());
        // Position 3 is item 2, the class row; folding it leaves the add row, the title and the
        // class, 3 rows.
        list.performItemClick(null, 3, 3);
        assertEquals(3, classmatesOf(list).getCount());
    }

    @Test
    public void anAliasRenamesAFriendAndAnEmptyOneGivesBackTheName() throws Exception {
        Jobs.account("teacherli", "x", 1, "2002").put("realName", "Li Hua");
        // The friend sits in group 7, so the friend list shows that group at item 1.
        BackEnd.table("friend_groups").add(BackEnd.json("jid", "2001", "groupId", "7", "groupName", "Teachers"));
        BackEnd.table("friends").add(BackEnd.json("jid", "2001", "friendJid", "2002", "groupId", "7"));
        Intent profile = new Intent().putExtra(PersonalInfoActivity.EXTRA_JID, "2002");
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
        final Button addButton = (Button) info.findViewById(R.id.add_btn);
        // btn_outlook marks a person who is already a friend, which means the profile has loaded.
        Jobs.waitFor(() -> addButton.getText().toString().equals(info.getString(R.string.btn_outlook)));

        rename("Mr Li");
        // The alias is stored both on the friends row and in the local user database, whose user
        // name then shows the alias.
        assertEquals("Mr Li", BackEnd.find("friends", "friendJid", "2002").get("alias"));
        assertEquals("Mr Li", UserDbManager.getInstance(info).getUser("2002").getUserName());
        rename("");
        // An empty alias removes the field instead of storing empty text, and the friend list then
        // falls back to the real name.
        assertNull(BackEnd.find("friends", "friendJid", "2002").get("alias"));

        Activity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.list);
        Jobs.waitFor(() -> adapterOf(list) != null);
        assertEquals("Teachers", adapterOf(list).getItems().get(1).getGroupData().getGroupName());
        // Position 2 unfolds the group at item 1 so that its friend appears at item 2.
        list.performItemClick(null, 2, 2);
        assertEquals("Li Hua", adapterOf(list).getItems().get(2).getUserData().getUserName());
    }

    /** Before any chat of one's own, a message is forwarded to a friend picked from the friend groups. */
    @Test
    public void aMessageIsForwardedToAFriendBeforeAnyChat() throws Exception {
        Jobs.account("teacherli", "x", 1, "2002").put("realName", "Li Hua");
        BackEnd.table("friend_groups").add(BackEnd.json("jid", "2001", "groupId", "7", "groupName", "Teachers"));
        BackEnd.table("friends").add(BackEnd.json("jid", "2001", "friendJid", "2002", "groupId", "7"));
        // Opening the friend list first loads the friends before ForwardActivity picks from them.
        Activity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.list);
        Jobs.waitFor(() -> adapterOf(list) != null); // the friend list is now kept on the phone

        ImMessage message = new ImMessage();
        message.subject = 1;
        message.content = "see you at eight";
        Activity forward = Robolectric.buildActivity(ForwardActivity.class,
                new Intent().putExtra("tag_chat_message", message)).setup().get();
        // show_friend_view shows the friend groups; position 0 unfolds the first group and
        // position 1 is then its friend.
        forward.findViewById(R.id.show_friend_view).performClick();
        ListView groups = (ListView) forward.findViewById(R.id.friend_list);
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 1, 1);
        // Choosing a friend asks for confirmation; the dialog's positiveButton starts the chat
        // with both the friend and the message as extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent chat = Shadows.shadowOf(forward).getNextStartedActivity();
        assertEquals("2002", ((UserData) chat.getSerializableExtra("tag_friend_data")).getUserId());
        assertEquals("see you at eight", ((ImMessage) chat.getSerializableExtra("tag_chat_message")).content);
    }

    @Test
    public void fansComeByPagesUntilTheLast() throws Exception {
        // Fans get jids 5011 to 5031 (i from 1 to 21, "50" + (10 + i)), 21 rows that all follow
        // 2001.
        for (int i = 1; i <= 21; i++) {
            Jobs.account("fan" + i, "x", 3, "50" + (10 + i));
            BackEnd.table("friends").add(BackEnd.json("jid", "50" + (10 + i), "friendJid", "2001"));
        }
        // 2001 follows 5011 back, so the first fan has isBoth 1 and the second has 0.
        BackEnd.table("friends").add(BackEnd.json("jid", "2001", "friendJid", "5011"));

        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        final ListView list = (ListView) fans.findViewById(R.id.lv_fans);
        // The first page holds 20 of the 21 fans.
        Jobs.waitFor(() -> adapterOf(list).getCount() == 20);
        assertEquals(1, adapterOf(list).getItems().get(0).getUserData().getIsBoth());
        assertEquals(0, adapterOf(list).getItems().get(1).getUserData().getIsBoth());
        // the footer asks for the next page, the last one
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // The second page adds only the 21st fan, 5031, at index 20.
        Jobs.waitFor(() -> adapterOf(list).getCount() == 21);
        assertEquals("5031", adapterOf(list).getItems().get(20).getUserData().getUserId());
    }

    /**
     * Saves an alias for 2002 through EditNickActivity; the activity finishing marks the save as
     * done.
     */
    private void rename(String alias) throws Exception {
        Intent edit = new Intent().putExtra("tag_jid", "2002");
        final Activity nick = Robolectric.buildActivity(EditNickActivity.class, edit).setup().get();
        ((EditText) nick.findViewById(R.id.et_name)).setText(alias);
        nick.findViewById(R.id.bt_next).performClick();
        Jobs.waitFor(nick::isFinishing);
    }

    private static ClassmateAdapter classmatesOf(ListView list) {
        // Has no null check, so it is called only after the wait has seen a non-null adapter.
        return (ClassmateAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
