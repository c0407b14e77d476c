/*
 * Teacher home screen that reuses StudentGroupActivity's tabs. It relabels tabs 0 and 2 and fills
 * them with a teacher home page and a teacher list. All other indexes go to the superclass, both
 * for creation and for refresh.
 */
package com.fenvolio.wxapp.frame.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.fragment.TeacherFragment;
import com.fenvolio.wxapp.v2.home.TeacherHomeFragment;

/**
 * 教师首页：与学生首页同样的五个 tab，首个 tab 为教师主页，第三个为教师列表；网校、消息、我的与学生相同。
 */
public class TeacherGroupActivity extends StudentGroupActivity {

    private TeacherHomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabLabel(0, R.string.tab_home);
        setTabLabel(2, R.string.tab_teacher);
    }

    @Override
    protected Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                // homeFragment is set only here, so refreshing tab 0 relies on that tab having
                // been created first.
                return homeFragment = new TeacherHomeFragment();
            case 2:
                // This fragment is not kept in a field because refreshTabFragment skips index 2.
                return new TeacherFragment();
            default:
                return super.createTabFragment(index);
        }
    }

    @Override
    protected void refreshTabFragment(int index) {
        if (index == 0) {
            homeFragment.refresh();
        } else if (index != 2) {
            // The teacher list reloads itself in onResume.
            super.refreshTabFragment(index);
        }
    }

    @Override
    protected int getFirstTab() {
        return 0;
    }

    /**
     * Shows the unread message count on the message tab (0 hides it).
     */
    public void updatePromptNum(int count) {
        setBadgeCount(count);
    }
}
