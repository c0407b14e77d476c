/*
 * Hosts three child pages in a ViewPager under a tab row with a sliding indicator line.
 * onViewCreated sets tabWidth to a third of the screen width, binds the views, sizes the
 * indicator, then builds the page list in the order DiscoverFragment2, CircleFragment,
 * ActivitiesFragment and attaches it through a FragmentTabAdapter. Clicking a tab sets the pager's
 * page; the page-change listener then calls moveIndicator, which slides the line from the previous
 * tab to the new one and recolors the labels. tabWidth and currentTab are the state shared by
 * these steps.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment implements View.OnClickListener {

    ImageView selectorLine;
    ViewPager viewPager;
    TextView postText;
    TextView circleText;
    TextView activitiesText;
    /**
     * Width of one tab in pixels; on a screen 1080 px wide it is 360.
     */
    int tabWidth;

    private List<Fragment> fragments;
    private FragmentTabAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_discover,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be computed before setupIndicator and any moveIndicator call, since both read it.
        tabWidth = DensityUtil.getScreenWidth(getActivity()) / 3;
        initViews(view);
        setupIndicator();

        fragments = new ArrayList<Fragment>();
        fragments.add(new DiscoverFragment2());
        fragments.add(new CircleFragment());
        fragments.add(new ActivitiesFragment());

        // The child fragment manager nests the pages inside this fragment rather than the
        // activity.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        // A limit of 3 covers every one of the three pages, so pages stay alive once created
        // instead of being rebuilt when swiped away.
        viewPager.setOffscreenPageLimit(3);

    }

    //UI
    private void initViews(View view)
    {
        selectorLine = (ImageView)view.findViewById(R.id.selector_line);
        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        postText = (TextView)view.findViewById(R.id.post_text);
        circleText = (TextView)view.findViewById(R.id.circle_text);
        activitiesText = (TextView)view.findViewById(R.id.activities_text);


        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);//这句话的作用是 告诉父view，我的单击事件我自行处理，不要阻碍我。
                return false;//返回false是让事件依然下发下去，让viewpager自己处理。
            }
        });


        view.findViewById(R.id.post_view).setOnClickListener(this);
        view.findViewById(R.id.circle_view).setOnClickListener(this);
        view.findViewById(R.id.activity_view).setOnClickListener(this);

        // onPageSelected fires both for swipes and for setCurrentItem in onClick, so the indicator
        // has a single update path.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                moveIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupIndicator()
    {
        // The first label starts highlighted to match page 0 shown at startup.
        postText.setTextColor(getResources().getColor(R.color.main_text_blue));

        //初始位置
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(tabWidth, DensityUtil.dipToPx(getActivity(), (float) 2.0));
        // The line is one tab wide and 2 dp tall, converted to pixels.
        selectorLine.setLayoutParams(para);

    }

    /**
     * Page the indicator was last moved to; it is the start point of the next slide.
     */
    int currentTab = 0;
    private void moveIndicator() {

        // Slides along x from the old tab's offset to the new one; going from tab 0 to tab 2 with
        // tabWidth 360 moves it from 0 to 720 px.
        TranslateAnimation animation = new TranslateAnimation(currentTab*tabWidth,
                viewPager.getCurrentItem()*tabWidth,0, 0);
        animation.setDuration(200);
        // The animation only shifts how the line is drawn, so fillAfter is needed to keep it at
        // the end offset instead of snapping back to 0.
        animation.setFillAfter(true);
        selectorLine.startAnimation(animation);

        // Updated only after the animation is built, because the old value supplies its start
        // offset.
        currentTab = viewPager.getCurrentItem();

        // Exactly one label gets the blue color, chosen by the page index; other indices leave the
        // colors unchanged.
        switch (currentTab){
            case 0:
                postText.setTextColor(getResources().getColor(R.color.main_text_blue));
                circleText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                activitiesText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                break;
            case 1:
                postText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                circleText.setTextColor(getResources().getColor(R.color.main_text_blue));
                activitiesText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                break;
            case 2:
                postText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                circleText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                activitiesText.setTextColor(getResources().getColor(R.color.main_text_blue));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The page indices match the order of the fragments list built in onViewCreated.
        switch (v.getId())
        {
            case R.id.post_view:
                viewPager.setCurrentItem(0);
                break;
            case R.id.circle_view:
                viewPager.setCurrentItem(1);
                break;
            case R.id.activity_view:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's references to the pages and adapter once it is destroyed.
        fragments = null;
        pagerAdapter = null;
    }
}
