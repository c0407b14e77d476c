/*
 * Feeds help-each-other questions into the app through the Umeng push handler and follows them
 * through the notice, HBHXMsgListActivity and HBHXActivity. push builds the question JSON and
 * wraps it in an XMPP message stanza inside a Umeng custom message. It hands that to PushAgent's
 * handler and runs the main looper so the work the handler posted is done. The tests check three
 * things: the notice opens the list, the list shows ten questions and loads the rest from a
 * footer, and the question page's JS alerts open one file after another.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.SuperChatActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import backend.BackEnd;

/** A help-each-other question pushed to the student is notified, listed, and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HBHXTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        Jobs.logIn("1001", 3);
        // currentChatId is static, so a value left by an earlier test would survive into this one.
        // Clearing it keeps the outcome of the push independent of earlier tests.
        SuperChatActivity.currentChatId = null;
        // quiet hours (23:00 to 08:00) off, as a user may set, so that notices show at any hour the test runs
        SharedPrefs.putBoolean(context, SharedPrefs.PrefKeys.MODE_TROUBLE, false);
    }

    @Test
    public void aPushedQuestionIsListedAndOpensItsPage() throws Exception {
        push("1", System.currentTimeMillis(), "77", "How to add fractions?");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; the saved intent of its content PendingIntent is
        // the one a tap would start.
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        Intent toList = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        Activity list = Robolectric.buildActivity(HBHXMsgListActivity.class, toList).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_hbhx_msg);
        // The adapter count includes header and footer views, so both are subtracted to count
        // question rows, which is one here.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The first question row comes right after the headers, so its position equals the header
        // count.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("How to add fractions?", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        rows.performItemClick(row, rows.getHeaderViewsCount(), 0);
        Intent toPage = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(HBHXActivity.class.getName(), toPage.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(HBHXActivity.class, toPage).setup().get();
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page URL carries question id 77 from the push and the signed-in user 1001.
        assertTrue(url, url.endsWith("question_detail.html?questionId=77&fromTag=hardware&userId=1001"));
    }

    @Test
    public void loadingMoreListsTheNextQuestionsOnce() throws Exception {
        long now = System.currentTimeMillis();
        // Times step back one second each, so question 1 has the latest time and question 11 the
        // earliest. Eleven questions fill one page of ten with one left over.
        for (int i = 1; i <= 11; i++) { // one more than the list's page of 10
            push(String.valueOf(i), now - i * 1000, String.valueOf(70 + i), "Question " + i);
        }
        // The list is opened from a plain intent with no extras.
        Intent toList = new Intent(context, HBHXMsgListActivity.class); // as the message tab opens it
        ListView rows = (ListView) Robolectric.buildActivity(HBHXMsgListActivity.class, toList).setup().get()
                .findViewById(R.id.lv_hbhx_msg);
        // At first only the first page of ten is listed.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // The footer is the last adapter position. Clicking it loads the next page, which holds
        // just the eleventh question, so the count becomes 11 with no row repeated.
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick(); // "load more" footer
        assertEquals(11, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // Position header count plus 10 is the eleventh question row, "Question 11".
        View last = rows.getAdapter().getView(rows.getHeaderViewsCount() + 10, null, rows);
        assertEquals("Question 11", ((TextView) last.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theQuestionPageDownloadsOneFileAfterAnother() throws Exception {
        // Two files with ids 1 and 2, of 4096 and 8192 bytes, are kept in the back end's file
        // table.
        BackEnd.table("files").add(BackEnd.json("fileId", 1, "bytes", new byte[4096]));
        BackEnd.table("files").add(BackEnd.json("fileId", 2, "bytes", new byte[8192]));
        // The page is opened with only the question id as an extra.
        Intent toPage = new Intent(context, HBHXActivity.class).putExtra("qId", "77");
        Activity page = Robolectric.buildActivity(HBHXActivity.class, toPage).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        for (int id = 1; id <= 2; id++) { // the question's two attachments, tapped one after the other
            // Each alert carries result 2004 and the URL of one file. A new screen must open for
            // the second file after the first, with each file's own id in the data path.
            String alert = "{\"result\":2004,\"msg\":\"\",\"data\":{\"url\":\"http://files.example/imfiles/file.do?id=" + id + "\"}}";
            Shadows.shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), alert, new JsResult(result -> { }));
            Intent open = Jobs.nextScreen(page);
            assertTrue(open.getData().getPath(), open.getData().getPath().endsWith("file.do?id=" + id));
        }
    }

    /** Pushes (as Umeng delivers it) a help-each-other question (subject 601) to the student. */
    private void push(String n, long time, String qId, String title) throws Exception {
        // The pid and the stanza id both take n, so pushes with different n differ; n "1" gives
        // pid "q1" and id "h1".
        String body = "{\"pid\":\"q" + n + "\",\"time\":" + time + ",\"subject\":601,\"content\":\"新问题\","
                + "\"qInfo\":{\"qId\":\"" + qId + "\",\"title\":\"" + title + "\",\"describe\":\"Ann asks\",\"iconUrl\":\"\"}}";
        // The body is escaped for XML, & first and then <, so the & that the second step adds is
        // not escaped again: "a<b" becomes "a&lt;b".
        String stanza = "<message id=\"h" + n + "\" from=\"hbhx@im.chatservice.example\" to=\"1001@im.chatservice.example\">"
                + "<body>" + body.replace("&", "&amp;").replace("<", "&lt;") + "</body></message>";
        JSONObject json = new JSONObject().put("display_type", "custom").put("body", new JSONObject().put("custom", stanza));
        // The message goes to the handler in the form Umeng delivers it.
        PushAgent.getInstance(context).getMessageHandler().handleMessage(context, new UMessage(json));
        // Runs the main-looper work the handler posted, so the notice and the saved question exist
        // before the test reads them.
        ShadowLooper.idleMainLooper();
    }
}
