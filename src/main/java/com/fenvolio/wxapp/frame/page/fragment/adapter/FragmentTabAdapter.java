/*
 * Supplies a pager with pages from a fragment list held by reference. getItem returns the fragment
 * at a position and getCount returns the list size, so the list needs one entry per page.
 */
package com.fenvolio.wxapp.frame.page.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        //获取不同 Fragment 类型
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        //获取 Fragment 数量
        return fragments.size();
    }
}
