package com.fenvolio.wxapp.frame.page.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.GroupTreeAdapter;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import backend.BackEnd;

/** Job 6 (its REST side): the groups the user created and joined, and the way to create one. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Jobs.logIn("2001", 3);
    }

    @Test
    public void groupsAreListedByCreatedAndJoined() throws Exception {
        BackEnd.table("groups").add(BackEnd.json("groupId", "g1", "groupName", "Study group", "ownerJid", "2001",
                "members", Arrays.asList("2001", "2002")));
        BackEnd.table("groups").add(BackEnd.json("groupId", "g2", "groupName", "Class 3", "ownerJid", "2003",
                "members", Arrays.asList("2003", "2001")));
        BackEnd.table("groups").add(BackEnd.json("groupId", "g3", "groupName", "Others", "ownerJid", "2003",
                "members", Arrays.asList("2003", "2004")));

        Activity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.xlist);
        Jobs.waitFor(() -> list.getAdapter() != null);
        List<GroupData> rows = ((GroupTreeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getGroups();
        assertEquals(4, rows.size());
        assertEquals("我创建的群", rows.get(0).getTitle());
        assertEquals("Study group", rows.get(1).getGroupName());
        assertEquals("我加入的群", rows.get(2).getTitle());
        assertEquals("Class 3", rows.get(3).getGroupName());

        groups.findViewById(R.id.title_img).performClick();
        assertEquals(CreateGroupActivity.class.getName(),
                Shadows.shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }
}
