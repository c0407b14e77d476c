/*
 * Opens PodCastHomepageActivity against BackEnd subjects, topics and lessons, and checks its
 * ViewPager tabs and the grid in each tab's PodcastFragment. setUp saves the jid, user type 3 and
 * grade 7. It then adds two subjects, plus one grade-7 topic and one grade-7 lesson, both in
 * subject 1. openHome waits for the pager's adapter, and grid reaches a tab's grid through the
 * fragment manager's list. The first test checks the tab titles and where a topic, a lesson and
 * the collect button lead. The second adds rows that must be left out, plus an eleventh English
 * lesson that only a footer load brings in.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.campus.study.PodcastFragment;
import com.fenvolio.wxapp.v2.campus.view.pullview.AbPullToRefreshView;
import com.fenvolio.wxapp.v2.netschool.video.VideoCollectActivity;
import com.fenvolio.wxapp.v2.netschool.video.VideoLessonInfoActivity;
import com.fenvolio.wxapp.v2.netschool.video.VideoLessonTopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import backend.BackEnd;

/** The podcast home shows one tab per course, each with the course's topics and lessons of the user's grade. */
@RunWith(RobolectricTestRunner.class)
public class PodcastHomeTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        Context context = RuntimeEnvironment.getApplication();
        DesCrypto.saveJid("5001", context);
        SharedPrefs.putInt(context, "uType", 3);
        SharedPrefs.putInt(context, "gradeId", 7);
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 1, "subjectName", "Maths"));
        BackEnd.table("subjects").add(BackEnd.json("subjectId", 2, "subjectName", "English"));
        BackEnd.table("topics").add(BackEnd.json("targetId", 301, "targetTitle", "Fractions", "subjectId", 1,
                "gradeId", 7, "pic", "", "teacher", "Ms Lee", "topicIntroduce", "Five short films"));
        BackEnd.table("lessons").add(BackEnd.json("targetId", 401, "targetTitle", "Angles", "subjectId", 1,
                "gradeId", 7, "pic", "", "teacher", "Mr Kim", "targetHint", "One film"));
    }

    private PodCastHomepageActivity openHome() throws Exception {
        // The pager's adapter is set only after loading ends, so the wait keeps callers from
        // reading a null adapter.
        final PodCastHomepageActivity home = Robolectric.buildActivity(PodCastHomepageActivity.class).setup().get();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.v2_podcast_viewpager);
        Jobs.waitFor(() -> pager.getAdapter() != null);
        return home;
    }

    private static GridView grid(PodCastHomepageActivity home, int tab) {
        // Picks the fragment by its index in the fragment manager's list and takes that index to
        // match the tab order: index 0 is the first subject.
        PodcastFragment page = (PodcastFragment) home.getSupportFragmentManager().getFragments().get(tab);
        return (GridView) page.getView().findViewById(R.id.podcast_homePage_grid_view);
    }

    @Test
    public void coursesBecomeTabsAndTheirTopicsAndLessonsOpen() throws Exception {
        PodCastHomepageActivity home = openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.v2_podcast_viewpager);
        // There is one tab per subject, titled by subjectName in the order the subjects were
        // added.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Maths", pager.getAdapter().getPageTitle(0));
        assertEquals("English", pager.getAdapter().getPageTitle(1));

        final GridView grid = grid(home, 0);
        // The Maths grid holds the topic and the lesson, with the topic first.
        Jobs.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Fractions", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.podcast_frgment_content_item_tv_title)).getText().toString());

        ShadowActivity shadow = Shadows.shadowOf(home);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent topic = shadow.getNextStartedActivity();
        assertEquals(VideoLessonTopicActivity.class.getName(), topic.getComponent().getClassName());
        // Ids are stored as numbers but passed as string extras, so 301 becomes "301".
        assertEquals("301", topic.getStringExtra("targetId"));
        // A lesson opens a different screen from a topic and also carries the grade, "7", from the
        // saved gradeId.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent lesson = shadow.getNextStartedActivity();
        assertEquals(VideoLessonInfoActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("401", lesson.getStringExtra("targetId"));
        assertEquals("7", lesson.getStringExtra("gradeId"));

        // The collect button opens the video collection screen.
        home.findViewById(R.id.v2_podcast_lin_collect).performClick();
        assertEquals(VideoCollectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheUsersGradeIsListedAndMorePagesLoadOnPullingUp() throws Exception {
        // Lesson 402 is grade 8 and lesson 403 belongs to topic 301. Neither may be listed, so
        // Maths stays at two items.
        BackEnd.table("lessons").add(BackEnd.json("targetId", 402, "targetTitle", "Older", "subjectId", 1,
                "gradeId", 8, "pic", "", "teacher", "Mr Kim", "targetHint", ""));
        BackEnd.table("lessons").add(BackEnd.json("targetId", 403, "targetTitle", "In a topic", "subjectId", 1,
                "gradeId", 7, "topicId", 301, "pic", "", "teacher", "Ms Lee", "targetHint", ""));
        // English gets ten grade-7 lessons, 500 to 509, then 510 as an eleventh, one more than the
        // first page holds.
        for (int i = 0; i < 10; i++) {
            BackEnd.table("lessons").add(BackEnd.json("targetId", 500 + i, "targetTitle", "Words " + i, "subjectId", 2,
                    "gradeId", 7, "pic", "", "teacher", "Ms Park", "targetHint", ""));
        }
        BackEnd.table("lessons").add(BackEnd.json("targetId", 510, "targetTitle", "Words 10", "subjectId", 2,
                "gradeId", 7, "pic", "", "teacher", "Ms Park", "targetHint", ""));

        PodCastHomepageActivity home = openHome();
        final GridView maths = grid(home, 0);
        Jobs.waitFor(() -> maths.getAdapter().getCount() == 2);

        final GridView english = grid(home, 1);
        Jobs.waitFor(() -> english.getAdapter().getCount() == 10);
        PodcastFragment page = (PodcastFragment) home.getSupportFragmentManager().getFragments().get(1);
        // Calls the fragment's footer-load handler directly with its pull view, as a pull-up
        // would. The next page adds only "Words 10", making 11.
        page.onFooterLoad((AbPullToRefreshView) page.getView().findViewById(R.id.mPullRefreshView));
        Jobs.waitFor(() -> english.getAdapter().getCount() == 11);
        assertEquals("Words 10", ((TextView) english.getAdapter().getView(10, null, english)
                .findViewById(R.id.podcast_frgment_content_item_tv_title)).getText().toString());
    }
}
