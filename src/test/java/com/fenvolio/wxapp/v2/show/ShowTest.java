/*
 * Tests the show feed reached from the student home under Robolectric, against BackEnd rows. It
 * covers which posts the square, class and follow tabs list, likes and replies, an author's page
 * with its view count, paging, deleting one's own posts, and picking and uploading pictures. setUp
 * creates the viewer 4001 and a schoolmate 4002, logs in 4001 and sets school 7, so school-8 posts
 * must never show. post() seeds rows, openShowTab() reaches the tab through the home screen, and
 * row() forces a layout so list children exist before they are searched by text. The tests read
 * fragment fields such as adapter, listView, popupWindow and pageNum directly.
 */
package com.fenvolio.wxapp.v2.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackEnd;

/** The show tab of the student home lists the posts the student may see; likes and deletes reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ShowTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.account("student", "secret", 3, "4001");
        Jobs.account("mate", "secret", 3, "4002");
        Jobs.logIn("4001", 3);
        // School 7 is the viewer's school; the feeds are expected to hold only school-7 posts.
        SharedPrefs.putInt(context, "schoolId", 7);
    }

    /** A post as the push screen sends it: belong 1 square or 2 class, isBoth 1 also to the square. */
    private static Map<String, Object> post(String jid, int schoolId, int belong, int isBoth, String content, String urls) {
        // Each post gets a unique id from BackEnd.newId and the current time; showId and schoolId
        // are stored as strings.
        Map<String, Object> row = BackEnd.json("showId", String.valueOf(BackEnd.newId()), "jid", jid,
                "schoolId", String.valueOf(schoolId), "belong", belong, "isBoth", isBoth, "content", content,
                "resourceUrl", urls, "lookType", 0, "type", 1, "time", System.currentTimeMillis());
        BackEnd.table("shows").add(row);
        return row;
    }

    private static ShowTabsFragment openShowTab() {
        StudentGroupActivity home = Robolectric.buildActivity(StudentGroupActivity.class).setup().get();
        home.findViewById(R.id.friend_layout).performClick();
        // Idling the main looper runs the pending fragment transactions, so the show tab fragment
        // is in the manager when it is looked up.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShowTabsFragment) {
                return (ShowTabsFragment) fragment;
            }
        }
        throw new AssertionError("no show tab");
    }

    /** The shown row of the list (after its header) whose text is content. */
    private static View row(ShowFragment tab, String content) throws Exception {
        final ListView list = tab.listView;
        // Each poll measures and lays out the list at 480 by 4000 pixels so the ListView creates
        // child views. More than one child means at least one row beyond the header exists.
        Jobs.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() > 1;
        });
        // Matching rows by the text of txt_content skips the header, because the header has no
        // such view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.txt_content);
            if (text != null && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    /**
     * Joins count URLs with commas and no leading comma; for example, 3 gives p0.jpg, p1.jpg and
     * p2.jpg separated by two commas.
     */
    private static String pictures(int count) {
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < count; i++) {
            urls.append(i == 0 ? "" : ",").append("http://files.example/p").append(i).append(".jpg");
        }
        return urls.toString();
    }

    /** A grid or list inside a row shows each of its items whole. */
    private static void assertAllShown(AbsListView inner, int count) {
        assertEquals(View.VISIBLE, inner.getVisibility());
        assertEquals(count, inner.getChildCount());
        // count must be at least 1. The last child being taller than 1 pixel and ending within the
        // inner view's height shows the inner grid or list is sized to hold every item.
        View last = inner.getChildAt(count - 1);
        assertTrue(last.getHeight() > 1 && last.getBottom() <= inner.getHeight());
    }

    @Test
    public void squareListsTheSchoolsPostsAndALikeIsKept() throws Exception {
        // Of these four posts the square should list two: the class post "Our trip" because isBoth
        // is 1, and the square post "Sports day". The class-only post and the school-8 post are
        // left out.
        Map<String, Object> mates = post("4002", 7, 2, 1, "Our trip", pictures(3));
        post("4002", 7, 1, 0, "Sports day", pictures(7));
        post("4002", 7, 2, 0, "Class only", null);
        post("4003", 8, 1, 0, "Another school", null);
        // Two replies to "Our trip" are expected to fill its secondary_list with two rows.
        for (String text : new String[]{"Great", "Me too"}) {
            BackEnd.table("show_replies").add(BackEnd.json("replyId", String.valueOf(BackEnd.newId()),
                    "showId", mates.get("showId"), "jid", "4002", "content", text, "time", System.currentTimeMillis()));
        }

        final ShowFragment square = openShowTab().squareTab;
        Jobs.waitFor(() -> square.adapter.getCount() == 2);
        View row = row(square, "Our trip");
        assertEquals("Name 4002", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertAllShown((AbsListView) row.findViewById(R.id.reply_gridview), 3);
        assertAllShown((AbsListView) row.findViewById(R.id.secondary_list), 2);
        assertAllShown((AbsListView) row(square, "Sports day").findViewById(R.id.reply_gridview), 7);

        // img_deal opens the row's popup, and prise_view in that popup sends the like.
        row.findViewById(R.id.img_deal).performClick();
        square.popupWindow.getContentView().findViewById(R.id.prise_view).performClick();
        Jobs.waitFor(() -> BackEnd.find("show_praises", "jid", "4001") != null);
        assertEquals(mates.get("showId"), BackEnd.find("show_praises", "jid", "4001").get("showId"));
        // The row is looked up again after the like, because the list rebuilds its views.
        View liked = row(square, "Our trip");
        assertEquals(View.VISIBLE, liked.findViewById(R.id.praise_view).getVisibility());
        assertTrue(((TextView) liked.findViewById(R.id.txt_parise)).getText().toString().contains("我"));
    }

    @Test
    public void anAuthorsPageListsWhatTheViewerMaySeeAndCountsTheViewer() throws Exception {
        // The viewer shares no class with 4002 here, so only the square post shows in the square
        // and on the author's page.
        post("4002", 7, 1, 0, "Square one", null);
        post("4002", 7, 2, 0, "Their class only", null);
        final ShowFragment square = openShowTab().squareTab;
        Jobs.waitFor(() -> square.adapter.getCount() == 1);
        row(square, "Square one").findViewById(R.id.head_photo).performClick();

        Intent page = Shadows.shadowOf(square.getActivity()).getNextStartedActivity();
        final PersonalShowActivity personal = Robolectric.buildActivity(PersonalShowActivity.class, page).setup().get();
        Jobs.waitFor(() -> personal.adapter.getCount() == 1);
        assertEquals("Name 4002", ((TextView) personal.findViewById(R.id.name_txt)).getText().toString());
        // The look count of "1" is the viewer's own visit to this page.
        assertEquals("1", ((TextView) personal.findViewById(R.id.look_txt)).getText().toString());
    }

    @Test
    public void classAndFollowTabsShowClassmatesAndFriendsAndOnlyOwnPostsDelete() throws Exception {
        // The viewer and 4002 share class c1, and 4003 is the viewer's friend in no shared class.
        // The class tab should hold "Classmate's" and "Mine" (2), and the follow tab only 4003's
        // square post (1).
        SharedPrefs.putBoolean(context, "hasAdd2Class", true);
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "4001", "role", 3));
        BackEnd.table("class_users").add(BackEnd.json("classId", "c1", "jid", "4002", "role", 3));
        BackEnd.table("friends").add(BackEnd.json("jid", "4001", "friendJid", "4003", "groupId", "g1"));
        Jobs.account("friend", "secret", 3, "4003");
        post("4002", 7, 2, 0, "Classmate's", null);
        post("4003", 7, 2, 0, "Other class", null);
        post("4003", 7, 1, 0, "Friend's square", null);
        Map<String, Object> mine = post("4001", 7, 2, 0, "Mine", null);

        ShowTabsFragment tabs = openShowTab();
        final ShowFragment classTab = tabs.classTab;
        Jobs.waitFor(() -> classTab.adapter.getCount() == 2);
        assertEquals(View.GONE, classTab.addClassView.getVisibility()); // no "join a class" strip
        // The delete control stays hidden on a post by someone else.
        assertEquals(View.GONE, row(classTab, "Classmate's").findViewById(R.id.txt_del).getVisibility());

        tabs.getView().findViewById(R.id.ll_follow).performClick();
        // The follow tab is page index 2 of the pager.
        assertEquals(2, tabs.viewPager.getCurrentItem());
        final ShowFragment followTab = tabs.followTab;
        Jobs.waitFor(() -> followTab.adapter.getCount() == 1);
        row(followTab, "Friend's square");

        row(classTab, "Mine").findViewById(R.id.txt_del).performClick();
        // negativeButton is the dialog button the test expects to confirm the deletion; afterwards
        // both the tab count and the server row must drop the post.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Jobs.waitFor(() -> classTab.adapter.getCount() == 1);
        assertNull(BackEnd.find("shows", "showId", mine.get("showId")));
    }

    @Test
    public void aFeedPagesByTheServersPageUntilItsLastPage() throws Exception {
        // Twelve square posts against a page size of 10; "Post 12" being on the first page means
        // posts are expected newest first.
        for (int i = 1; i <= 12; i++) {
            post("4002", 7, 1, 0, "Post " + i, null);
        }
        final ShowFragment square = openShowTab().squareTab;
        Jobs.waitFor(() -> square.adapter.getCount() == 10);
        row(square, "Post 12");
        ListAdapter rows = square.listView.getAdapter();
        // The footer is the last position of the header-wrapped adapter and carries the load-more
        // click.
        View footer = rows.getView(rows.getCount() - 1, null, square.listView);
        assertTrue(footer.hasOnClickListeners());

        footer.performClick();
        Jobs.waitFor(() -> square.adapter.getCount() == 12);
        // After the second page, pageNum is 2 and the footer loses its click listener, since 12
        // posts end before a third page.
        assertEquals(2, square.pageNum);
        assertTrue(!footer.hasOnClickListeners());
    }

    /**
     * The push screen takes up to 9 pictures and uploads them before posting. (The post itself then stops: its
     * text goes through FaceHelper.toFaceCode, which needs the app's hidden face strings.)
     */
    @Test
    public void aPostTakesUpToNinePicturesAndUploadsThem() throws Exception {
        SharedPrefs.putBoolean(context, "hasAdd2Class", true);
        PushShowActivity push = Robolectric.buildActivity(PushShowActivity.class,
                new Intent(context, PushShowActivity.class)).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(push);
        ArrayList<String> files = new ArrayList<String>();
        // Nine small JPEG files are written to the cache directory to stand for the chosen album
        // pictures.
        for (int i = 0; i < 9; i++) {
            File file = new File(context.getCacheDir(), "pick" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            files.add(file.getPath());
        }
        // The pictures are picked in two batches of 4 and 5, each returned as the album's "files"
        // result, so the push screen must add them up to 9.
        for (List<String> picks : Arrays.asList(files.subList(0, 4), files.subList(4, 9))) {
            push.findViewById(R.id.pic_btn).performClick();
            Intent album = shadow.getNextStartedActivity();
            shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", new ArrayList<String>(picks)));
        }
        assertEquals(9, push.imageItems.size());
        ShadowToast.reset();
        // A tenth pick is refused with a toast and starts no album activity.
        push.findViewById(R.id.pic_btn).performClick();
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        ((EditText) push.findViewById(R.id.answer_edit)).setText("Sports day");
        // Sharing to the class and then pressing the title button starts the upload; the test
        // waits for nine "files" rows owned by 4001.
        push.findViewById(R.id.check_class).performClick();
        push.findViewById(R.id.ba2_title_finish).performClick();
        Jobs.waitFor(() -> BackEnd.table("files").size() == 9);
        assertEquals("4001", BackEnd.table("files").get(0).get("jid"));
    }
}
