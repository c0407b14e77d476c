/*
 * Hosts a three-page campus screen (study, classmates, dynamic) in a ViewPager with tappable tab
 * headers, and switches between a school homepage and an empty "add class" prompt based on bus
 * events. onViewCreated binds the views first, then registers for event codes 2 and 3 and builds
 * the pager. Page selection recolors the tab texts and refreshes the newly shown page. Events are
 * posted to the UI thread before they touch views, and onDestroy unregisters both codes. The
 * red-dot views are exposed through small public show, hide and query methods.
 */
package com.fenvolio.wxapp.v2.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.study.ClassmatesListFragment;
import com.fenvolio.wxapp.v2.campus.study.StudyFragment;
import com.fenvolio.wxapp.v2.campus.view.viewpage.CViewPageHeadView;
import com.fenvolio.wxapp.v2.campus.view.viewpage.CampusPageController;
import com.fenvolio.wxapp.v2.show.ShowTabsFragment;

import java.util.ArrayList;
import java.util.List;

public class CampusFragment extends Fragment implements View.OnClickListener, EventListener {

    /**
     * 头部标题
     */
    private TextView titleText;

    /**
     * 头部滑动条
     */
    private CViewPageHeadView pageHeadView;

    private ViewPager viewPager;

    /**
     * 3个项目
     */
    private TextView studyTabText, classmatesTabText, dynamicTabText;
    private RelativeLayout studyTabLayout,classmatesTabLayout, dynamicTabLayout;

    /**
     * 判断有新内容
     */
    private ImageView studyRedDot, classmatesRedDot, dynamicRedDot;

    private StudyFragment studyPage;
    private ClassmatesListFragment classmatesPage;
    private ShowTabsFragment dynamicPage;

    /**
     * Order here fixes the page index: 0 is study, 1 is classmates and 2 is dynamic, matching the
     * switch cases in onPageSelected and onClick.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * homepageLabelLayout and emptyLayout are always toggled in opposite directions by onEvent, so
     * only one is visible after each handled event.
     */
    private LinearLayout homepageLabelLayout,emptyLayout;
    /**
     * Handed to the study page together with homepageLabelLayout in setupViewPager.
     */
    private View errorView;

    //修改背景
    ImageView skinBarImage;
    ImageView baseBarImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_bottom_fragment_schoolyard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initData, because setupViewPager reads homepageLabelLayout
        // and errorView, and a delivered event updates the bound views.
        initViews(view);
        initData();
    }

    private void initViews(View view) {
        titleText     = (TextView)     view.findViewById(R.id.title_text);
        pageHeadView  = (CViewPageHeadView) view.findViewById(R.id.campus_viewpage_headView);
        viewPager     = (ViewPager)    view.findViewById(R.id.campus_viewpager);

        studyTabText             = (TextView)       view.findViewById(R.id.campus_text_study);
        classmatesTabText            = (TextView)       view.findViewById(R.id.campus_text_classmates);
        dynamicTabText             = (TextView)       view.findViewById(R.id.campus_text_dynamic);

        studyTabLayout           = (RelativeLayout) view.findViewById(R.id.campus_rel_study);
        classmatesTabLayout          = (RelativeLayout) view.findViewById(R.id.campus_rel_classmates);
        dynamicTabLayout           = (RelativeLayout) view.findViewById(R.id.campus_rel_dynamic);

        studyRedDot= (ImageView)view.findViewById(R.id.campus_img_study_redcircle);

        errorView=view.findViewById(R.id.img_error_again);

        classmatesRedDot= (ImageView)view.findViewById(R.id.campus_img_classmates_redcircle);
        dynamicRedDot= (ImageView)view.findViewById(R.id.campus_img_dynamic_redcircle);

        emptyLayout=(LinearLayout)view.findViewById(R.id.schoolyard_empty_lin);

        homepageLabelLayout=(LinearLayout)view.findViewById(R.id.schoolyard_lin_homepage_lable);
        // INVISIBLE hides the back arrow but keeps its space in the title bar layout.
        view.findViewById(R.id.title_back_img).setVisibility(View.INVISIBLE);

        // onClick dispatches by view id, so this button and the three tab layouts share one
        // handler.
        view.findViewById(R.id.schoolyard_empty_lin_add2class).setOnClickListener(this);

        studyTabLayout.setOnClickListener(this);
        classmatesTabLayout.setOnClickListener(this);
        dynamicTabLayout.setOnClickListener(this);

        skinBarImage = (ImageView) view.findViewById(R.id.title_skin_br);
        baseBarImage = (ImageView) view.findViewById(R.id.app_base_br);
    }

    private void initData() {
        registerListeners();
        setupViewPager();
    }

    private void setupViewPager() {
        studyPage=new StudyFragment();
        studyPage.onLayoutChanged(homepageLabelLayout,errorView);
        classmatesPage=new ClassmatesListFragment();
        dynamicPage=new ShowTabsFragment();

        // A fragment's view can be recreated while the instance and this list survive, so clearing
        // avoids stacking duplicate pages on a second setup.
        fragmentList.clear();
        fragmentList.add(studyPage);
        fragmentList.add(classmatesPage);
        fragmentList.add(dynamicPage);

        // With three pages, a limit of 2 keeps every page alive, since each other page is at most
        // two positions away from the current one.
        viewPager.setOffscreenPageLimit(2);
        CampusPageController controller = new CampusPageController(getActivity(), viewPager);
        controller.setIndicatorColor(getResources().getColor(R.color.campus_slide_line));
        controller.setHeadView(pageHeadView);
        // The cast succeeds only because fragmentList is created as an ArrayList; assigning
        // another List type to it would make this throw.
        controller.setFragments((ArrayList<Fragment>)fragmentList);
        // The child manager is used because the pages are nested inside this fragment rather than
        // in the activity.
        controller.setFragmentManager(getChildFragmentManager());
        controller.setPageChangeListener(new CampusPageController.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected tab gets the highlight color and the other two get the neutral
                // color; for example position 1 highlights classmates and grays study and dynamic.
                switch (position) {
                    case 0:
                        studyTabText.setTextColor(getResources().getColor(R.color.campus_add2class_search));
                        classmatesTabText.setTextColor(getResources().getColor(R.color.campus_color_555));
                        dynamicTabText.setTextColor(getResources().getColor(R.color.campus_color_555));
                        if(studyPage!=null){
                            studyPage.refresh();
                        }
                        break;
                    case 1:
                        classmatesTabText.setTextColor(getResources().getColor(R.color.campus_add2class_search));
                        studyTabText.setTextColor(getResources().getColor(R.color.campus_color_555));
                        dynamicTabText.setTextColor(getResources().getColor(R.color.campus_color_555));
                        if(classmatesPage!=null){
                            classmatesPage.refresh();
                        }

                        break;
                    case 2:
                        dynamicTabText.setTextColor(getResources().getColor(R.color.campus_add2class_search));
                        studyTabText.setTextColor(getResources().getColor(R.color.campus_color_555));
                        classmatesTabText.setTextColor(getResources().getColor(R.color.campus_color_555));
                        // Unlike cases 0 and 1, the dynamic page gets onTabShown instead of
                        // refresh.
                        dynamicPage.onTabShown();
                        break;
                    default:
                        break;
                }
            }



            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campus_rel_study:
                // Tab taps only change the current pager item here; the tab colors are set in
                // onPageSelected.
                viewPager.setCurrentItem(0);
                break;
            case R.id.campus_rel_classmates:
                viewPager.setCurrentItem(1);
                break;
            case R.id.campus_rel_dynamic:
                viewPager.setCurrentItem(2);
                if(dynamicPage!=null){
                    dynamicPage.onTabHidden();
                }
                break;
            case R.id.schoolyard_empty_lin_add2class:
                //添加班级跳转
                Intent add2ClassIntent=new Intent(getActivity(), Add2ClassActivity.class);
                getActivity().startActivity(add2ClassIntent);
                break;
        }
    }

    private void registerListeners() {
        // Codes 2 and 3 are exactly the values switched on in onEvent; both registrations are
        // undone in onDestroy.
        EventBus.getInstance().register(2, this);
        EventBus.getInstance().register(3,this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching this fragment
        // once it is being destroyed.
        EventBus.getInstance().unregister(2, this);
        EventBus.getInstance().unregister(3,this);
        super.onDestroy();
    }

    @Override
    public void onEvent(final EventMessage message) {
        // Events may arrive on any thread, so view updates are posted to the UI thread;
        // getActivity is checked again inside run because the fragment can detach between posting
        // and running.
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()==null){
                        return;
                    }
                    switch (message.getValue()) {
                        case 2:
                            // getData is cast to int, so the payload must be an Integer; null
                            // would throw on unboxing.
                            int type=(int)message.getData();
                            // Type 1 shows the homepage with the stored school name, and only when
                            // that name is non-empty; otherwise nothing changes.
                            if(type==1){
                                String schoolName=String.valueOf(SharedPrefs.getString(getActivity(),"schoolName",""));
                                if(!TextUtils.isEmpty(schoolName)){
                                    homepageLabelLayout.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    titleText.setText(schoolName);
                                }
                            }else if(type==2){
                                studyRedDot.setVisibility(View.INVISIBLE);
                                titleText.setText(getText(R.string.campus_middle_title));
                                homepageLabelLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);

                            }else if(type==3){
                                studyRedDot.setVisibility(View.INVISIBLE);
                                titleText.setText(getText(R.string.campus_middle_title));
                                homepageLabelLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 3:
                            int num=(int)message.getData();
                            // A positive count shows the study dot; zero or a negative count hides
                            // it.
                            if(num>0){
                                studyRedDot.setVisibility(View.VISIBLE);
                            }else{
                                studyRedDot.setVisibility(View.INVISIBLE);
                            }
                            ((StudentGroupActivity)getActivity()).updateFollowPoint();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skin images for the title bar and base bar are reapplied on every resume.
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), skinBarImage, R.string.fragment_school_title_br, R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(),baseBarImage,R.string.app_base_br,R.color.transparent);

        // The dynamic page is told it is shown on each resume, whichever pager page is current.
        refreshDynamicPage();

    }

    public void refreshDynamicPage() {
        // dynamicPage stays null until setupViewPager runs from onViewCreated.
        if (dynamicPage != null) {
            dynamicPage.onTabShown();
        }
    }

    /**
     * These public dot methods use views bound in initViews, so they must not be called before
     * onViewCreated.
     */
    public void showDynamicRedDot() {
        dynamicRedDot.setVisibility(View.VISIBLE);
    }

    public void hideDynamicRedDot() {
        dynamicRedDot.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts, so a dot set to GONE or INVISIBLE both report false.
     */
    public boolean isDynamicRedDotShown()
    {

        return dynamicRedDot.getVisibility()==View.VISIBLE;
    }

    public boolean isStudyRedDotShown()
    {
        return studyRedDot.getVisibility() == View.VISIBLE;
    }

}
