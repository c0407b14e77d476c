/*
 * Ties a ViewPager to an optional CViewPageHeadView and an outside listener. The adapter is built
 * only once both the fragment list and the FragmentManager are set. Each of those setters retries,
 * so they work in either order, and the head view and color can likewise arrive before or after
 * the pages. Scroll events move the bar, and every page event is forwarded.
 */
package com.fenvolio.wxapp.v2.campus.view.viewpage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * 校园页的 ViewPager 控制：用给定的 Fragment 列表做页面，滑动时移动头部滑动条，并把翻页事件转给监听器。
 */
public class CampusPageController implements ViewPager.OnPageChangeListener {

    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    private final ViewPager viewPager;
    private CViewPageHeadView headView;
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    private PageChangeListener pageChangeListener;
    private int indicatorColor;

    public CampusPageController(Context context, ViewPager viewPager) {
        this.viewPager = viewPager;
        // Registered at construction, before any adapter exists.
        viewPager.addOnPageChangeListener(this);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (headView != null) {
            headView.setIndicatorColor(color);
        }
    }

    public void setHeadView(CViewPageHeadView headView) {
        this.headView = headView;
        // Pushes the stored color even if setIndicatorColor was never called, in which case the
        // field's default int is passed.
        headView.setIndicatorColor(indicatorColor);
        if (fragments != null) {
            headView.setPageCount(fragments.size());
        }
        // Syncs the bar to the page already showing, with no scroll offset.
        headView.setScrollPosition(viewPager.getCurrentItem(), 0);
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        if (headView != null) {
            headView.setPageCount(fragments.size());
        }
        bindAdapter();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        bindAdapter();
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private void bindAdapter() {
        if (fragments == null || fragmentManager == null) {
            return;
        }
        // Each successful call installs a new adapter, which reads fragments by index from the
        // stored list every time.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (headView != null) {
            // Position plus offset makes the bar track the finger between pages.
            headView.setScrollPosition(position, positionOffset);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (headView != null) {
            // Snaps the bar to a whole page once a page is chosen.
            headView.setScrollPosition(position, 0);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state changes do not affect the bar and are only forwarded.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
