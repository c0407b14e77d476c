/*
 * Parent home screen that reuses StudentGroupActivity's tabs and changes what three of them hold.
 * After the superclass onCreate it relabels tabs 0 and 1. It builds its own fragments for indexes
 * 0 to 2 and hands every other index back to the superclass. It keeps references to the home and
 * friend fragments so that refreshTabFragment can reach them.
 */
package com.fenvolio.wxapp.frame.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.fragment.ChildFragment;
import com.fenvolio.wxapp.v2.home.FriendFragment;
import com.fenvolio.wxapp.v2.home.ParentHomeFragment;

/**
 * 家长首页：与学生首页同样的五个 tab，首个 tab 为家长主页（孩子的学习概况），第二个为孩子的测验与成长，
 * 第三个为好友；消息、我的与学生相同。
 */
public class ParentGroupActivity extends StudentGroupActivity {

    private ParentHomeFragment homeFragment;
    private FriendFragment friendListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabLabel(0, R.string.tab_home);
        setTabLabel(1, R.string.tab_child);
    }

    @Override
    protected Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                // homeFragment is set only here, so refreshTabFragment(0) relies on this having
                // run first; the same holds for friendListFragment and tab 2.
                return homeFragment = new ParentHomeFragment();
            case 1:
                return new ChildFragment();
            case 2:
                return friendListFragment = new FriendFragment();
            default:
                return super.createTabFragment(index);
        }
    }

    @Override
    protected void refreshTabFragment(int index) {
        switch (index) {
            case 0:
                homeFragment.refreshProfile();
                break;
            case 1:
                // The child page fills itself from local data when it is created.
                break;
            case 2:
                friendListFragment.refresh();
                break;
            default:
                super.refreshTabFragment(index);
                break;
        }
    }

    @Override
    protected int getFirstTab() {
        return 0;
    }

    /**
     * Shows the unread message count on the message tab (0 hides it).
     */
    public void setPromptNum(int count) {
        setBadgeCount(count);
    }
}
