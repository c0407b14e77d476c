/*
 * Walks the net school video screens end to end under Robolectric, against BackEnd tables seeded
 * by each test. It covers lesson search, the lesson player and collecting, the collection and
 * history lists, and choosing a textbook. It also covers knowledge points with praise, the
 * follow-up test paper and its hand-in, locked points, home-screen recommendations, and a payment
 * page whose order stays unpaid. setUp creates and logs in student 5001 and stores gradeId 7,
 * which decides which seeded lessons match. Most steps open the next screen from the intent the
 * previous screen started, so the data moves between activities as it would for a user.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.util.AesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.task.JspTestPaperTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackEnd;

/** Net school videos: search a lesson, watch it, collect it, find it in the collection and the history. */
@RunWith(RobolectricTestRunner.class)
public class NetSchoolTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.account("pupil", "secret", 3, "5001");
        Jobs.logIn("5001", 3);
        // Grade 7 filters the seeded lessons; the recommendations test overrides it with 5.
        SharedPrefs.putInt(context, "gradeId", 7);
    }

    /**
     * Adds the row to the "lessons" table and returns that same map, so a test can add fields
     * afterwards, as the unpaid-order test does with needPay.
     */
    private static Map<String, Object> lesson(String id, String title, int gradeId) {
        Map<String, Object> lesson = BackEnd.json("targetId", id, "targetTitle", title, "targetHint", "hint " + id,
                "subjectId", 2, "gradeId", gradeId, "pic", "http://video.example/" + id + ".jpg", "teacher", "Ms Li",
                "teacherIntroduce", "teaches maths", "videoTime", 90, "videoUrl", "http://video.example/" + id + ".mp4");
        BackEnd.table("lessons").add(lesson);
        return lesson;
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
     * unwrapping it gives counts and views of the data rows only. For example, one found lesson
     * gives a count of 1 here even though the list itself also holds a header.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void searchWatchCollectThenFindItInCollectionAndHistory() throws Exception {
        // L2 matches "Fractions" but belongs to grade 8, and L3 is grade 7 but does not match, so
        // the grade-7 search is expected to find L1 alone.
        lesson("L1", "Fractions made easy", 7);
        lesson("L2", "Fractions for grade 8", 8);
        lesson("L3", "Decimals", 7);

        Activity search = Robolectric.buildActivity(SearchVideoLessonActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.found_search_frame)).setText("Fractions");
        search.findViewById(R.id.found_search_btn).performClick();
        final ListView found = (ListView) search.findViewById(R.id.lv_search);
        // The null check comes first because rows() would fail on a list whose adapter is not set
        // yet.
        Jobs.waitFor(() -> found.getAdapter() != null && rows(found).getCount() == 1);
        assertEquals("Fractions made easy", ((TextView) rows(found).getView(0, null, found)
                .findViewById(R.id.vl_name)).getText().toString());
        // List position 1 is the first data row, since the unwrapped count of 1 sits behind a
        // header at position 0.
        found.performItemClick(null, 1, 0);
        Intent open = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(VideoLessonInfoActivity.class.getName(), open.getComponent().getClassName());

        // The captured intent carries the chosen lesson into the player, so the player shows L1
        // without the test naming it.
        ActivityController<VideoLessonInfoActivity> player = Robolectric.buildActivity(VideoLessonInfoActivity.class, open).setup();
        final TextView title = (TextView) player.get().findViewById(R.id.vl_title);
        Jobs.waitFor(() -> "Fractions made easy".equals(title.getText().toString()));
        // videoTime is in seconds: 90 seconds is shown as 1 minute 30, formatted "01:30".
        assertEquals("01:30", ((TextView) player.get().findViewById(R.id.dt_time)).getText().toString());
        final ListView lessons = (ListView) player.get().findViewById(R.id.vl_list);
        // Those two rows are L1 and L3, which share subject 2 and grade 7; L2 is left out by its
        // grade.
        assertEquals(2, rows(lessons).getCount()); // the lesson and the other grade-7 lesson of its subject
        player.get().findViewById(R.id.vl_collect).performClick();
        Jobs.waitFor(() -> BackEnd.table("collects").size() == 1);
        assertEquals("L1", BackEnd.table("collects").get(0).get("targetId"));
        // Pausing the player before the history screen opens matters, because the history is then
        // read with no wait and must already hold L1.
        player.pause();

        Activity collection = Robolectric.buildActivity(VideoCollectActivity.class).setup().get();
        final ListView collected = (ListView) collection.findViewById(R.id.collect_list);
        Jobs.waitFor(() -> collected.getAdapter() != null && rows(collected).getCount() == 1);
        assertEquals("Fractions made easy", ((TextView) rows(collected).getView(0, null, collected)
                .findViewById(R.id.vl_name)).getText().toString());

        Activity history = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        ListView watched = (ListView) history.findViewById(R.id.history_list);
        assertEquals(1, rows(watched).getCount());
        assertEquals("Fractions made easy", ((TextView) rows(watched).getView(0, null, watched)
                .findViewById(R.id.vl_name)).getText().toString());
    }

    @Test
    public void currentBookIsPreselectedAndTheChosenOneIsKept() throws Exception {
        // Two maths books of subject 2 in different versions and one physics book of subject 5;
        // only the subject-2 books, grouped by version, are expected to appear.
        BackEnd.table("books").add(BackEnd.json("bookId", "11", "bookName", "Maths 7A", "bookVersionId", 1,
                "bookVersionName", "People's edition", "subjectId", 2, "gradeId", 7));
        BackEnd.table("books").add(BackEnd.json("bookId", "21", "bookName", "Maths 7A (new)", "bookVersionId", 2,
                "bookVersionName", "Normal edition", "subjectId", 2, "gradeId", 7));
        BackEnd.table("books").add(BackEnd.json("bookId", "31", "bookName", "Physics 7", "bookVersionId", 3,
                "bookVersionName", "Science edition", "subjectId", 5, "gradeId", 7));
        // Version 1 and book 11 are the current choice, which is why group 0 should open expanded.
        Intent intent = new Intent(context, ChooseBookActivity.class)
                .putExtra("subjectId", 2).putExtra("bookVersionId", 1L).putExtra("bookId", 11L);

        Activity choose = Robolectric.buildActivity(ChooseBookActivity.class, intent).setup().get();
        final ExpandableListView books = (ExpandableListView) choose.findViewById(R.id.list_view);
        Jobs.waitFor(() -> books.getExpandableListAdapter() != null);
        assertEquals(2, books.getExpandableListAdapter().getGroupCount());
        assertTrue(books.isGroupExpanded(0));

        ShadowToast.reset();
        // Expanding group 1 must collapse group 0, so only one version is open at a time.
        books.expandGroup(1);
        assertFalse(books.isGroupExpanded(0));
        books.performItemClick(null, 2, 0); // group 0, group 1, then the first book of group 1
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("教材已更换", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(choose).getResultCode());
        List<Map<String, Object>> chosen = BackEnd.table("user_books");
        assertEquals(1, chosen.size());
        assertEquals("21", chosen.get(0).get("bookId"));
        // The version is stored as a long, matching the long extra the screen receives.
        assertEquals(2L, chosen.get(0).get("bookVersionId"));
    }

    /**
     * The star 0 and root 1 extras are the fixed values every knowledge-point test here uses.
     */
    private static Intent point(Context context, long id, String name) {
        // as the preview screen opens a knowledge point
        return new Intent(context, KnowledgePointActivity.class).putExtra("KPointId", id).putExtra("KPointName", name)
                .putExtra("KPointImg", "http://video.example/k.jpg").putExtra("KPointStar", 0).putExtra("KPointRoot", 1);
    }

    @Test
    public void knowledgePointShowsItsVideosTakesOnePraiseEachAndALockedOneStaysShut() throws Exception {
        // Point 41 carries a courseware file and is open; point 42 has needPay 1 and is locked.
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 41, "kPointName", "Fractions", "coursewareUrl",
                "http://video.example/files/plan.doc"));
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 42, "kPointName", "Ratios", "needPay", 1));
        // Videos 401 and 402 belong to point 41, with task ids 4101 and 4102 and matching paper
        // pages; only paper 4101 is seeded with questions.
        for (int i = 1; i <= 2; i++) {
            BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 400 + i, "kPointId", 41, "videoName", "Part " + i,
                    "videoImg", "http://video.example/" + i + ".jpg", "videoUrl", "http://video.example/" + i + ".mp4",
                    "schoolName", "Hill School", "teacherName", "Ms Li", "taskId", 4100 + i,
                    "paperUrl", "http://video.example/paper" + i + ".html"));
        }
        BackEnd.table("papers").add(BackEnd.json("paperId", 4101, "questionList", Arrays.asList(
                BackEnd.json("questionId", "q1", "questionType", 0), BackEnd.json("questionId", "q2", "questionType", 1))));

        KnowledgePointActivity fractions = Robolectric.buildActivity(KnowledgePointActivity.class,
                point(context, 41, "Fractions")).setup().get();
        final ListView videos = (ListView) fractions.findViewById(R.id.lv_list);
        Jobs.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
        // The first video, 401, is the one shown as current when the point opens.
        assertEquals("Part 1", ((TextView) fractions.findViewById(R.id.tv_video_name)).getText().toString());

        // A praise is counted for the current video and shown both in the header count and in that
        // video's list row.
        fractions.findViewById(R.id.ll_praise).performClick();
        final TextView praises = (TextView) fractions.findViewById(R.id.tv_praise_num);
        Jobs.waitFor(() -> "1".equals(praises.getText().toString()));
        assertEquals("1", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_praise_num)).getText().toString());
        assertEquals("401", BackEnd.table("video_praises").get(0).get("videoId"));
        ShadowToast.reset();
        // A second praise of the same video is refused with a toast, and the praise table keeps
        // its single row.
        fractions.findViewById(R.id.ll_praise).performClick();
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackEnd.table("video_praises").size());

        fractions.findViewById(R.id.tv_test).performClick(); // the test paper after the video
        final ShadowActivity shadow = Shadows.shadowOf(fractions);
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent test = shadow.getNextStartedActivity();
        assertEquals(JspTestPaperTask.class.getName(), test.getComponent().getClassName());
        // The task id comes from video 401's taskId, 4101, passed as a string.
        assertEquals("4101", test.getStringExtra(TaskLauncher.EXTRA_TASK_ID));
        assertEquals("http://video.example/paper1.html", test.getStringExtra(TaskLauncher.EXTRA_JSP_URL));
        // the test opens with its questions, and the page's hand-in (result 201) is kept
        ShadowToast.reset();
        Activity paper = Robolectric.buildActivity(JspTestPaperTask.class, test).setup().get();
        // "1/2" means the first of paper 4101's two questions, and the absence of a toast shows
        // the questions loaded without error.
        assertEquals("1/2", ((TextView) paper.findViewById(R.id.title_text)).getText().toString());
        assertEquals(null, ShadowToast.getLatestToast());
        WebView page = paper.findViewById(R.id.webView);
        // Calls the page's JavaScript alert with a JSON result of 201, as the paper page would on
        // hand-in; the JsResult receiver does nothing. The test then expects an answer row stored
        // under task 4101.
        Shadows.shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), "{\"result\":201}", new JsResult(result -> { }));
        Jobs.waitFor(() -> BackEnd.table("video_test_answers").size() == 1);
        assertEquals("4101", BackEnd.table("video_test_answers").get(0).get("taskId"));

        ShadowToast.reset();
        // Opening locked point 42 must raise a toast and leave the video list without an adapter.
        KnowledgePointActivity ratios = Robolectric.buildActivity(KnowledgePointActivity.class,
                point(context, 42, "Ratios")).setup().get();
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该知识点需要开通后学习", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ListView) ratios.findViewById(R.id.lv_list)).getAdapter());
    }

    @Test
    public void coursewareButtonOfAPointWithoutCoursewareDoesNothing() throws Exception {
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 43, "kPointName", "Decimals"));
        BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 431, "kPointId", 43, "videoName", "Part 1",
                "videoImg", "http://video.example/1.jpg", "videoUrl", "http://video.example/1.mp4"));

        KnowledgePointActivity decimals = Robolectric.buildActivity(KnowledgePointActivity.class,
                point(context, 43, "Decimals")).setup().get();
        final ListView videos = (ListView) decimals.findViewById(R.id.lv_list);
        Jobs.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1);
        // ShadowDialog keeps every dialog shown earlier in the test, so the count before the click
        // is the baseline for checking that no new prompt appears.
        int dialogs = ShadowDialog.getShownDialogs().size();
        decimals.findViewById(R.id.title_finish).performClick(); // 学案
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no download prompt
        assertEquals(null, Shadows.shadowOf(decimals).getNextStartedActivity());
    }

    /**
     * Creates and binds a fresh holder for the position and clicks its item view, so any click
     * listener set while binding fires without the RecyclerView being laid out. The holder is not
     * attached to the list.
     */
    private static void tap(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /** The text of the shown dialog that sends the user to the net school, or null. */
    private static TextView netSchoolHint() {
        // Shown dialogs stay in ShadowDialog's list, so only one that is still showing and has a
        // tv_content view is taken as the hint.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_content) != null) {
                return (TextView) dialog.findViewById(R.id.tv_content);
            }
        }
        return null;
    }

    @Test
    public void recommendationsPlayOpenPointsAndSendLockedOnesToTheNetSchool() throws Exception {
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 51, "kPointName", "Angles"));
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 52, "kPointName", "Circles", "needPay", 1));
        // Each pair is a point id and a video id: 501 for open point 51, 502 for locked point 52,
        // and 503 and 504 for point 51. The list is expected to show three items, with position 0
        // for 501 and position 1 for 502.
        int[][] resources = {{51, 501}, {52, 502}, {51, 503}, {51, 504}};
        for (int[] r : resources) {
            BackEnd.table("recommendations").add(BackEnd.json("pointId", r[0], "pointName", "Point " + r[0],
                    "videoId", r[1], "subject", 2, "type", 0, "pageUrl", "http://item.example/page?video=" + r[1]));
        }

        SharedPrefs.putInt(context, "gradeId", 5); // grades from 7 up have no recommendations
        Activity home = Robolectric.buildActivity(StudentGroupActivity.class).setup().get();
        home.findViewById(R.id.netschool_layout).performClick();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_tj);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 3);

        final ShadowActivity shadow = Shadows.shadowOf(home);
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and the following peek sees only the tap's intent.
        while (shadow.getNextStartedActivity() != null) {
            // the home screen's own start-up requests (battery settings)
        }
        tap(list, 0);
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent video = shadow.getNextStartedActivity();
        assertEquals(RecommendH5Activity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://item.example/page?video=501", video.getStringExtra("url"));
        // the page's own links load beside its bridge; a link to another site opens in the browser
        Activity page = Robolectric.buildActivity(RecommendH5Activity.class, video).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // A link on the same host as the page loads in the WebView, while the link to another host
        // starts an activity with that URL as its data.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://item.example/page?video=503");
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        assertEquals("http://item.example/page?video=503", web.getUrl());
        assertEquals("http://other.example/", Shadows.shadowOf(page).getNextStartedActivity().getDataString());

        // Position 1 is the recommendation for locked point 52, so the tap must show the net
        // school dialog and start no activity.
        tap(list, 1);
        Jobs.waitFor(() -> netSchoolHint() != null);
        assertEquals(context.getString(R.string.net_dlg_msg), netSchoolHint().getText().toString());
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void unpaidOrderKeepsThePaidLessonLocked() throws Exception {
        // needPay is added to the returned lesson row, which makes lesson P1 paid content.
        lesson("P1", "Exam strategies", 7).put("needPay", 1);
        // Order 9001 belongs to student 5001 and is seeded in the unpaid state.
        BackEnd.table("pay_orders").add(BackEnd.json("orderId", "9001", "jid", "5001", "state", "unpaid"));

        // the payment page answers with the order to pay; the Alipay stand-in leaves it unpaid
        Activity pay = Robolectric.buildActivity(YXWPayJspActivity.class).setup().get();
        WebView page = (WebView) pay.findViewById(R.id.web_view);
        // The order info is AES-encrypted with the app's aes_key inside the alert's data, the way
        // the payment page sends it to the activity.
        String orderInfo = "out_trade_no=\"9001\"&subject=\"net school\"&total_fee=\"30.00\"";
        String alert = "{\"result\":3000,\"msg\":\"\",\"data\":{\"orderType\":1,\"orderId\":\"9001\",\"orderName\":\"net school\","
                + "\"msg\":\"one year\",\"orderInfoStr\":\"" + AesCrypto.encrypt(orderInfo, context.getString(R.string.aes_key)) + "\"}}";
        ShadowToast.reset();
        Shadows.shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), alert,
                new JsResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The page stays open and the order row stays unpaid, so the expected payment-result
        // message is the only effect of the alert.
        assertEquals(context.getString(R.string.alipay_code_4000), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", BackEnd.find("pay_orders", "orderId", "9001").get("state"));

        // gradeId is passed as a String extra here, unlike the int stored in SharedPrefs.
        Intent intent = new Intent(context, VideoLessonInfoActivity.class).putExtra("targetId", "P1").putExtra("gradeId", "7");
        VideoLessonInfoActivity player = Robolectric.buildActivity(VideoLessonInfoActivity.class, intent).setup().get();
        final TextView title = (TextView) player.findViewById(R.id.vl_title);
        Jobs.waitFor(() -> "Exam strategies".equals(title.getText().toString()));
        // Because order 9001 stays unpaid, starting paid lesson P1 must open the locked screen
        // instead of playing.
        player.findViewById(R.id.start_bt).performClick();
        final ShadowActivity shadow = Shadows.shadowOf(player);
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(LockedKPointActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
