/*
 * Shows a tabbed pager with one PodcastFragment per course, plus shortcuts to watch history,
 * collections and lesson search. onCreate binds the views, subscribes to event value 18 and asks
 * SubjectListFetcher to load subjects. When onEvent receives a non-empty list, it builds one
 * fragment per course, each carrying its CourseBean under the "courseBean" argument, and only then
 * attaches the adapter and the tab indicator. courseList and fragments are shared with the inner
 * adapter, which reads both by the same index, so they must stay the same length; onDestroy drops
 * the subscription.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.v2.campus.api.SubjectListFetcher;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.study.PodcastFragment;
import com.fenvolio.wxapp.v2.campus.view.viewpagerindicator.TabPageIndicator;
import com.fenvolio.wxapp.v2.netschool.video.SearchVideoLessonActivity;
import com.fenvolio.wxapp.v2.netschool.video.VideoCollectActivity;
import com.fenvolio.wxapp.v2.netschool.video.VideoHistoryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PodCastHomepageActivity extends BaseActivity implements View.OnClickListener, EventListener {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private Context context = this;
    /**
     * Starts empty and non-null, so the adapter's getCount would return 0 until onEvent replaces
     * the list.
     */
    private List<CourseBean> courseList = new ArrayList<CourseBean>();
    private List<PodcastFragment> fragments = new ArrayList<PodcastFragment>();
    private LinearLayout historyLayout;
    private LinearLayout collectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_podcast_homepage);
        initViews();
        // The order matters: initData can lead to onEvent, which calls setupViewPager on viewPager
        // and tabIndicator, so initViews must bind those views first.
        initData();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.v2_podcast_viewpager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.v2_podcast_viewpager_indicator);
        historyLayout = (LinearLayout) findViewById(R.id.v2_podcast_lin_history);
        collectLayout = (LinearLayout) findViewById(R.id.v2_podcast_lin_collect);
        historyLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        findViewById(R.id.v2_podcast_edit_serch).setOnClickListener(this);
        initBackButton();
    }

    private void initBackButton() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // The listener is registered before the load starts, so the activity is already subscribed
        // when the fetcher reports back.
        registerCourseListener();
        SubjectListFetcher.getInstance().loadSubjects(this);
    }

    private void setupViewPager() {
        // Built only after fragments has been filled, because the adapter takes pages by position
        // from fragments and tab titles from courseList.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setViewPager is called after setAdapter, so the indicator sees a pager that already has
        // its adapter.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 监听课程列表事件
     */
    private void registerCourseListener() {
        // Subscribes under value 18, the only case onEvent handles; onDestroy removes the same
        // registration.
        EventBus.getInstance().register(18, this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same value before the activity goes away, so events no longer reach this
        // finished activity.
        EventBus.getInstance().unregister(18, this);
        super.onDestroy();
    }

    @Override
    public void onEvent(final EventMessage event) {
        // The handling is posted to the UI thread because it creates fragments and sets the
        // pager's adapter.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getValue()) {
                    case 18:
                        List<CourseBean> list = (List<CourseBean>) event.getData();
                        // A null or empty list leaves the pager without an adapter, so no tabs are
                        // shown.
                        if (list != null && list.size() > 0) {
                            courseList = list;
                            for (int i = 0; i < courseList.size(); i++) {
                                PodcastFragment fragment = new PodcastFragment();
                                Bundle bundle = new Bundle();
                                // Each course is passed to its fragment as a Serializable
                                // argument; for example, three courses give fragments 0 to 2, each
                                // paired with courseList entry 0 to 2.
                                bundle.putSerializable("courseBean", (Serializable) courseList.get(i));
                                fragment.setArguments(bundle);
                                fragments.add(fragment);
                            }
                            setupViewPager();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v2_podcast_lin_history: //观看纪录
                startActivity(new Intent(this, VideoHistoryActivity.class));
                break;
            case R.id.v2_podcast_lin_collect: //我的收藏
                startActivity(new Intent(this, VideoCollectActivity.class));
                break;
            case R.id.v2_podcast_edit_serch: //搜索
                Intent serchIntent = new Intent(context, SearchVideoLessonActivity.class);
                context.startActivity(serchIntent);
                break;
        }
    }

    class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes fragments, which onEvent filled in courseList order.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The tab title is the subject name of the course at the same position as the
            // fragment.
            return courseList != null ? courseList.get(position).getSubjectName() : null;
        }

        @Override
        public int getCount() {
            // The count comes from courseList, while getItem reads fragments, so both lists have
            // to be filled together, as onEvent does.
            return courseList != null ? courseList.size() : 0;
        }
    }
}
