/*
 * Hosts the show feed as a ViewPager of ShowFragment pages (square, an optional class page, and
 * follow) under clickable headers that either switch pages or act on the visible page. The class
 * page exists only while the shared-preference flag hasAdd2Class is true. initViews reads that
 * flag once, and checkClassTabAdded, run on resume and when the tab is shown, later turns the page
 * at index 1 into the class page and appends a new follow page. Page positions therefore depend on
 * hasClassTab: follow sits at 1 without the class page and at 2 with it, and getCurrentTab,
 * updateTabColors and onClick all branch on this. The static needRefresh flag lets other code ask
 * that every page be marked for reload at the next onResume.
 */
package com.fenvolio.wxapp.v2.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class ShowTabsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Read and cleared only in onResume; while it is true, the next resume sets needReload on each
     * existing page.
     */
    public static boolean needRefresh = false;
    ViewPager viewPager;
    LinearLayout squareLayout, classLayout, followLayout;
    ShowFragment squareTab, classTab, followTab;
    /**
     * Holds the hasAdd2Class preference as of the last check. It decides both the page count (2 or
     * 3) and which position holds the follow page.
     */
    boolean hasClassTab;
    private TabPagerAdapter pagerAdapter;
    ImageView titleBackImg, titleAddImg, titleSkinBr, titleCameraImg, appBaseBr;
    private ShowFragment currentTab;
    /**
     * Set by onPageSelected and getCurrentTab; onClick compares it with header positions to choose
     * between acting on the page and switching to it.
     */
    private int currentPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_show_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View root) {
        appBaseBr = (ImageView) root.findViewById(R.id.app_base_br);
        titleSkinBr = (ImageView) root.findViewById(R.id.title_skin_br);
        titleCameraImg = (ImageView) root.findViewById(R.id.title_img);
        squareLayout = (LinearLayout) root.findViewById(R.id.ll_square);
        classLayout = (LinearLayout) root.findViewById(R.id.ll_class);
        followLayout = (LinearLayout) root.findViewById(R.id.ll_follow);
        squareLayout.setOnClickListener(this);
        classLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);

        titleBackImg = (ImageView) root.findViewById(R.id.title_back_img);
        titleBackImg.setVisibility(View.VISIBLE);
        titleBackImg.setImageResource(R.drawable.v21_nav_button_user);
        titleBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user button opens the personal page of the logged-in user, whose jid comes
                // from DesCrypto.
                startPersonalShow(DesCrypto.getJid(getActivity()));
            }
        });
        // This looks up the same view id as titleCameraImg, so both fields point to one view; its
        // clicks go to the title_img case in onClick.
        titleAddImg = (ImageView) root.findViewById(R.id.title_img);
        titleAddImg.setOnClickListener(this);
        // Must be read before createTab runs, because createTab's position lookup depends on it.
        hasClassTab = SharedPrefs.getBooleanOrDefault(getActivity(), "hasAdd2Class", false);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // With at most three pages, a limit of 2 keeps every page's fragment alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // createTab reads viewPager.getId() and hasClassTab, so both must already be set at this
        // point. The order of addFragment calls below fixes the page positions: square first, then
        // class if present, then follow.
        squareTab = createTab(1);
        followTab = createTab(3);
        pagerAdapter.addFragment(squareTab);
        if (hasClassTab) {
            root.findViewById(R.id.ll_class).setVisibility(View.VISIBLE);
            classTab = createTab(2);
            pagerAdapter.addFragment(classTab);
        } else {
            root.findViewById(R.id.ll_class).setVisibility(View.GONE);
        }
        pagerAdapter.addFragment(followTab);
        viewPager.setAdapter(pagerAdapter);
    }

    // show type: 1 square, 2 class, 3 follow
    private ShowFragment createTab(int type) {
        // A tab restored by the child fragment manager is reused so the fields point to the attached page.
        int position = type == 1 ? 0 : (type == 2 || !hasClassTab ? 1 : 2);
        // The tag is the name FragmentPagerAdapter gives a page at each position. Worked example:
        // type 2 maps to position 1; type 3 maps to 1 without the class page and to 2 with it;
        // type 1 maps to 0.
        ShowFragment frag = (ShowFragment) getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
        if (frag == null) {
            frag = new ShowFragment();
        }
        // The type is set even on a restored fragment, overriding whatever it held before.
        frag.showType = type;
        return frag;
    }

    public void startPersonalShow(String personalJid) {
        Intent intent = new Intent(getActivity(), PersonalShowActivity.class);
        // PersonalShowActivity receives the jid under the "aimJid" extra.
        intent.putExtra("aimJid", personalJid);
        startActivity(intent);
    }

    private void updateTabColors(int index) {
        // The header views are found through the activity, so this fragment's view must be
        // attached when this runs.
        TextView squareTv = (TextView) getActivity().findViewById(R.id.tv_ss_square);
        TextView classTv = (TextView) getActivity().findViewById(R.id.tv_ss_class);
        TextView followTv = (TextView) getActivity().findViewById(R.id.tv_ss_follow);

        View squareLine = getActivity().findViewById(R.id.iv_ss_square);
        View classLine = getActivity().findViewById(R.id.iv_ss_class);
        View followLine = getActivity().findViewById(R.id.iv_ss_follow);

        if (index == 0) {
            squareTv.setTextColor(getResources().getColor(R.color.f4));
            classTv.setTextColor(getResources().getColor(R.color.f4p6));
            followTv.setTextColor(getResources().getColor(R.color.f4p6));
            squareLine.setVisibility(View.VISIBLE);
            classLine.setVisibility(View.INVISIBLE);
            followLine.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            squareTv.setTextColor(getResources().getColor(R.color.f4p6));
            squareLine.setVisibility(View.INVISIBLE);
            // Without the class page, index 1 is the follow page; the class views are then left as
            // they are.
            if (hasClassTab) {
                classTv.setTextColor(getResources().getColor(R.color.f4));
                followTv.setTextColor(getResources().getColor(R.color.f4p6));
                classLine.setVisibility(View.VISIBLE);
                followLine.setVisibility(View.INVISIBLE);
            } else {
                followTv.setTextColor(getResources().getColor(R.color.f4));
                followLine.setVisibility(View.VISIBLE);
            }
        } else if (index == 2) {
            squareTv.setTextColor(getResources().getColor(R.color.f4p6));
            classTv.setTextColor(getResources().getColor(R.color.f4p6));
            followTv.setTextColor(getResources().getColor(R.color.f4));
            squareLine.setVisibility(View.INVISIBLE);
            classLine.setVisibility(View.INVISIBLE);
            followLine.setVisibility(View.VISIBLE);
        }
    }

    private ShowFragment getCurrentTab() {
        // Reads the pager directly rather than the currentPage field, so the mapping is right even
        // before any onPageSelected call. A position with no match keeps the previously stored
        // currentTab.
        currentPage = viewPager.getCurrentItem();
        if (hasClassTab) {
            if (currentPage == 0)
                currentTab = squareTab;
            else if (currentPage == 1)
                currentTab = classTab;
            else if (currentPage == 2)
                currentTab = followTab;
        } else {
            if (currentPage == 0)
                currentTab = squareTab;
            else if (currentPage == 1)
                currentTab = followTab;
        }
        return currentTab;
    }

    public void onTabShown() {
        // Runs first so that getCurrentTab maps positions using the updated hasClassTab.
        checkClassTabAdded();
        if (getCurrentTab() != null) {
            getCurrentTab().updateNewMessageItem();
        }
    }

    /**
     * Called by the home screen when this tab is shown again or new follow and praise messages
     * arrive; same as onTabShown.
     */
    public void refresh() {
        onTabShown();
    }

    public void onTabHidden() {
        // Leaving the tab calls refresh on the visible page only.
        if (getCurrentTab() != null) {
            getCurrentTab().refresh();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
        // Smooth switches made from onClick also arrive here, so header colors stay in step with
        // the pager.
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img:
                Intent intent = new Intent(getActivity(), PushShowActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_square:
                // Tapping the header of the visible page scrolls that page to the top; tapping any
                // other header switches the pager.
                if (currentPage == 0) {
                    squareTab.scrollToTop();
                } else {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.ll_class:
                // ll_class is visible only when hasClassTab is true, so position 1 here is always
                // the class page.
                if (currentPage == 1) {
                    classTab.scrollToTop();
                } else {
                    viewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.ll_follow:
                if (hasClassTab) {
                    // With the class page present, tapping the follow header while on it calls
                    // reloadFromStart; without the class page, the same tap calls scrollToTop.
                    if (currentPage == 2) {
                        followTab.reloadFromStart();
                    } else {
                        viewPager.setCurrentItem(2, true);
                    }
                } else {
                    if (currentPage == 1) {
                        followTab.scrollToTop();
                    } else {
                        viewPager.setCurrentItem(1, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the flags below, so a class page added here already has classTab set when
        // the flags are marked.
        checkClassTabAdded();
        if(needRefresh){
            // Cleared before the pages are marked, so a single request causes at most one reload.
            // classTab may be null when there is no class page.
            needRefresh = false;
            squareTab.needReload = true;
            if (hasClassTab && classTab != null) {
                classTab.needReload = true;
            }
            followTab.needReload = true;
        }
        // Skin icons are reapplied on every resume; each call names the fallback resource to use
        // for its view.
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), titleSkinBr, R.string.fragment_friend_title_br, R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), appBaseBr, R.string.app_base_br, R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), titleBackImg, R.string.chat_title_personalpage_icon, R.drawable.v21_nav_button_user);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), titleCameraImg, R.string.chat_title_camera_icon, R.drawable.v2_img_title_camera_icon);
    }

    private void checkClassTabAdded() {
        boolean hasAdd2classAfterUpdate = SharedPrefs.getBooleanOrDefault(getActivity(), "hasAdd2Class", false);
        // Acts only on the change from false to true. Worked example: the pages [square, follow]
        // become [square, class, new follow]. The old follow fragment is reused as the class page,
        // and createTab(3) now looks up position 2.
        if (!hasClassTab && hasAdd2classAfterUpdate) {
            hasClassTab = true;
            // the tab at index 1 becomes the class tab, a new follow tab is appended
            classTab = (ShowFragment) pagerAdapter.getItem(1);
            // The reused fragment still holds follow content, so it is given type 2 and reloaded
            // from the start.
            classTab.showType = 2;
            classTab.reloadFromStart();
            followTab = createTab(3);
            pagerAdapter.addFragment(followTab);
            followTab.reloadFromStart();
            // Tells the pager its count has grown from 2 to 3 so the appended follow page is
            // shown.
            pagerAdapter.notifyDataSetChanged();
            classLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions are indices into the fragments list. The pager caches each fragment under a tag
     * built from its position, which createTab relies on.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        /**
         * The list is created lazily, so getItem and getCount fail until at least one fragment has
         * been added.
         */
        public void addFragment(Fragment fragment) {
            if (fragments == null) {
                List<Fragment> list = new ArrayList<>();
                list.add(fragment);
                this.setFragments(list);
            } else {
                fragments.add(fragment);
            }
        }

        public void addFragmentAt(int index, Fragment fragment) {
            // When the list is still null the index is ignored and the fragment becomes the only
            // element.
            if (fragments == null) {
                List<Fragment> list = new ArrayList<>();
                list.add(fragment);
                this.setFragments(list);
            } else {
                fragments.add(index, fragment);
            }
        }

        public void addAllFragments(List<Fragment> fragmentlist) {
            if (fragments == null) {
                // When the list is still null the caller's list itself is stored, so later
                // additions also change that list.
                this.setFragments(fragmentlist);
            } else {
                fragments.addAll(fragmentlist);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
