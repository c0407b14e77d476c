/*
 * Checks PreviewActivity and PreviewStatisticsActivity against BackEnd tables of subjects, books,
 * chapters, knowledge points, their videos and the student's video progress. setUp gives a grade-7
 * student one subject with three books, and the student's saved choice is book 62. Only chapter 71
 * belongs to that book, and it holds points 81 and 82. The test reads the grid's key points from
 * PreviewGridAdapter. It then opens the statistics screen and waits for the day count before
 * reading the other figures.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewChapterBean;
import com.fenvolio.wxapp.v2.campus.adapter.PreviewGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import backend.BackEnd;

/** Previews: the grade's subjects, the chosen book's chapters with their points and stars, then the statistics. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Context context = RuntimeEnvironment.getApplication();
        // Both the account row and the saved preferences below hold grade 7.
        Jobs.account("pupil", "secret", 3, "5001").put("gradeId", 7);
        DesCrypto.saveJid("5001", context);
        SharedPrefs.putInt(context, "uType", 3);
        SharedPrefs.putInt(context, "gradeId", 7);
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 2, "subjectName", "Maths"));
        // Books 61 and 62 are grade 7 and book 63 is grade 8. The user_books row chooses book 62
        // for subject 2 in grade 7.
        BackEnd.table("books").add(BackEnd.json("bookId", 61, "bookName", "Maths 7A", "bookVersionId", 1,
                "subjectId", 2, "gradeId", 7));
        BackEnd.table("books").add(BackEnd.json("bookId", 62, "bookName", "Maths 7B", "bookVersionId", 1,
                "subjectId", 2, "gradeId", 7));
        BackEnd.table("books").add(BackEnd.json("bookId", 63, "bookName", "Maths 8A", "bookVersionId", 1,
                "subjectId", 2, "gradeId", 8));
        BackEnd.table("user_books").add(BackEnd.json("jid", "5001", "subjectId", 2, "gradeId", 7, "bookVersionId", 1L,
                "bookId", "62"));
        // Chapter 72 belongs to book 61 and must not be shown, which keeps the grid at two points.
        BackEnd.table("chapters").add(BackEnd.json("chapterId", 71, "chapterName", "Sets", "bookId", 62));
        BackEnd.table("chapters").add(BackEnd.json("chapterId", 72, "chapterName", "Other book", "bookId", 61));
        // The two points differ in needPay: 0 for point 81 and 1 for point 82.
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 81, "kPointName", "Union", "chapterId", 71, "needPay", 0));
        BackEnd.table("kpoints").add(BackEnd.json("kPointId", 82, "kPointName", "Venn", "chapterId", 71, "needPay", 1));
        // Point 81 has two videos, and point 82 has none. The progress rows mark video 91 as
        // watched at 60 and video 92 as not watched at 10.
        BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 91, "kPointId", 81));
        BackEnd.table("kpoint_videos").add(BackEnd.json("videoId", 92, "kPointId", 81));
        BackEnd.table("video_progress").add(BackEnd.json("jid", "5001", "kPointId", "81", "videoId", "91",
                "progress", 60, "watched", true));
        BackEnd.table("video_progress").add(BackEnd.json("jid", "5001", "kPointId", "81", "videoId", "92",
                "progress", 10, "watched", false));
    }

    @Test
    public void chosenBooksPointsShowTheirStarsAndLocksThenTheStatisticsCountThem() throws Exception {
        Activity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        final GridView points = (GridView) preview.findViewById(R.id.gridview_preview);
        // The adapter is set after loading, so both null and count are checked. A count of two
        // means only chapter 71's points are listed.
        Jobs.waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
        assertEquals("Maths", ((TextView) preview.findViewById(R.id.tv_preview_subject1)).getText().toString());
        // With only one subject, the second subject slot is hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.layout_preview_subject2).getVisibility());
        List<PreviewChapterBean.ChapterData.Chapter.KeyPoint> keyPoints = ((PreviewGridAdapter) points.getAdapter()).getKeyPoints();
        assertEquals("Union", keyPoints.get(0).getkPointName());
        // Point 81 shows one star, with one of its two videos watched. The asserts pair needPay 0
        // with isRoot 1 and needPay 1 with isRoot 0.
        assertEquals(1, keyPoints.get(0).getStarGet());
        assertEquals(1, keyPoints.get(0).getIsRoot());
        assertEquals(0, keyPoints.get(1).getIsRoot());

        preview.findViewById(R.id.iv_preview_statistics).performClick();
        Intent next = Shadows.shadowOf(preview).getNextStartedActivity();
        assertEquals(PreviewStatisticsActivity.class.getName(), next.getComponent().getClassName());
        final Activity statistics = Robolectric.buildActivity(PreviewStatisticsActivity.class, next).setup().get();
        final TextView days = (TextView) statistics.findViewById(R.id.tv_preview_statistics_days);
        // The statistics load after the screen opens, so the day count is waited for. The star
        // count of one and level 1 are read after it, and the star count matches the single star
        // above.
        Jobs.waitFor(() -> days.getText().toString().equals("学习1天"));
        assertEquals("摘到1颗", ((TextView) statistics.findViewById(R.id.tv_preview_statistics_stars)).getText().toString());
        assertEquals("1级", ((TextView) statistics.findViewById(R.id.tv_preview_statistics_level1)).getText().toString());
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.layout_preview_statistics_distribution).getVisibility());
    }
}
