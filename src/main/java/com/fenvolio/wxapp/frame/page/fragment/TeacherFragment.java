/*
 * Shows a two-pane teacher browser, with categories in the left list and the chosen category's
 * teachers in the right list, plus a right-hand drawer opened by the search title button.
 * onViewCreated finds the views, locks the drawer closed and installs the drawer listener. Every
 * onResume picks the tab icons from the skin preference and then runs loadTeachers, which rebuilds
 * the data and feeds both adapters. Clicking a category swaps that category's teachers into the
 * content adapter. While the drawer slides, the bottom bar of the host activity is hidden, and it
 * comes back once the drawer closes. setPointVisible lets the host toggle four marker views, one
 * per tab.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.TeacherInfoAdapter;
import com.fenvolio.wxapp.frame.adapter.TeacherTypeAdapter;
import com.fenvolio.wxapp.frame.prefs.PrefsKeys;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherInfoData;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherTypeData;

import java.util.ArrayList;

public class TeacherFragment extends Fragment implements View.OnClickListener {
    /**
     * Built anew by loadTeachers on every resume, and the category click listener reads its
     * teacherTypeDatas by position.
     */
    TeacherBean teacher;
    ListView titleList;
    ListView contentList;
    /**
     * Only onDestroy clears the adapters, so they survive view recreation and loadTeachers
     * reattaches them to the new list views.
     */
    TeacherTypeAdapter typeAdapter;
    TeacherInfoAdapter infoAdapter;
    /**
     * onResume sets all four icons every time, either to one shared icon or to the per-tab icons
     * through resetTabIcons.
     */
    ImageView talkImage, rankImage, addressImage, answerImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.base_frame_bottom_fragment_teacher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        view.findViewById(R.id.talk_layout).setOnClickListener(this);
        view.findViewById(R.id.rank_layout).setOnClickListener(this);
        view.findViewById(R.id.address_layout).setOnClickListener(this);
        view.findViewById(R.id.answer_layout).setOnClickListener(this);


        // The search button is the only click handled in onClick, where it opens the right-hand
        // drawer.
        view.findViewById(R.id.title_search).setOnClickListener(this);


        titleList = (ListView) view.findViewById(R.id.title_list);
        contentList = (ListView) view.findViewById(R.id.content_list);

        // The array order fixes the indexes that setPointVisible accepts: 0 talk, 1 rank, 2
        // address, 3 answer.
        pointImages = new View[]{view.findViewById(R.id.talk_point_image), view.findViewById(R.id.rank_point_image),
                view.findViewById(R.id.address_point_image), view.findViewById(R.id.answer_point_image)};

        talkImage = (ImageView) view.findViewById(R.id.talk_image);
        rankImage = (ImageView) view.findViewById(R.id.rank_image);
        addressImage = (ImageView) view.findViewById(R.id.address_image);
        answerImage = (ImageView) view.findViewById(R.id.answer_image);

        // initDrawer must run first, because initDrawerListener dereferences drawerLayout, which
        // initDrawer assigns.
        initDrawer(view);
        initDrawerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The skin tag is read with an empty default, so an unset preference takes the else branch
        // and gets the per-tab icons.
        if (SharedPrefs.getString2(getActivity(), PrefsKeys.skinTagKey, "")
                .equals("ValueConstant.SKIN_BRIEF")) {
                talkImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
                rankImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
                addressImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
                answerImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
        } else {
            this.resetTabIcons();
        }
        // Data and adapters are refreshed on every resume, so coming back to the fragment shows
        // the first category's teachers again.
        loadTeachers();
    }

    /**
     * Builds 15 categories with 15 teachers each (225 entries). Category i gets type_id "i", and
     * each of its teachers carries the same id in type. It then renames the first eight categories
     * and the first five teachers of category 0, and binds the result to both lists.
     */
    private void loadTeachers() {
        teacher = new TeacherBean();
        ArrayList<TeacherTypeData> teacherTypeDatas = new ArrayList<>();
        // count sets both the number of categories and the number of teachers per category, so 10
        // would give 10 × 10 entries. The fixed get(0..7) and get(0..4) calls below need count to
        // be at least 8, or they throw IndexOutOfBoundsException.
        int count = 15;
        for (int i = 0; i < count; i++) {
            TeacherTypeData teacherTypeData = new TeacherTypeData();
            teacherTypeData.type_id = String.valueOf(i);
            teacherTypeData.type_name = "教师类别" + i;
            teacherTypeDatas.add(teacherTypeData);

            ArrayList<TeacherInfoData> teacherInfoDatas = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                TeacherInfoData teacherInfoData = new TeacherInfoData();
                // Links each teacher back to its category by id.
                teacherInfoData.type = teacherTypeData.type_id;
                teacherInfoData.name = "教师" + i + "&" + j;
                teacherInfoData.photo = "http://img0.bdstatic.com/img/image/ca3accc6b9c7736fc3f90ca6c407df341409737570.jpg";

                teacherInfoData.info = "简短的介绍，像是座右铭或者教育格言什么的，介绍自己也可以";
                teacherInfoDatas.add(teacherInfoData);
            }
            teacherTypeData.teacherInfoDatas = teacherInfoDatas;
        }
        teacher.teacherTypeDatas = teacherTypeDatas;

        teacher.teacherTypeDatas.get(0).type_name = "我是学霸";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(0).photo = "http://img0.bdstatic.com/img/image/cb5016e0d29c198a7b0e7f3dabf7a1351410240928.jpg";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(0).name = "Bady";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(1).photo = "http://img0.bdstatic.com/img/image/4cc395e24aa1598ce1216fee4dfa2ab91409805212.jpg";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(1).name = "艾薇儿";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(2).photo = "http://img0.bdstatic.com/img/image/44e206d007e8663c8161f386d2cbb9871409804255.jpg";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(2).name = "唐嫣";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(3).photo = "http://img0.bdstatic.com/img/image/e538cf88a26fc6f936b3047a3e12ceb81409111482.jpg";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(3).name = "范冰冰";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(4).photo = "http://img0.bdstatic.com/img/image/3532f52c4f51f417bceafc99201e5bd81413443352.jpg";
        teacher.teacherTypeDatas.get(0).teacherInfoDatas.get(4).name = "刘亦菲";
        teacher.teacherTypeDatas.get(1).type_name = "最新推荐";
        teacher.teacherTypeDatas.get(2).type_name = "直播课堂";
        teacher.teacherTypeDatas.get(3).type_name = "龙榜名师";
        teacher.teacherTypeDatas.get(4).type_name = "评价最高";
        teacher.teacherTypeDatas.get(5).type_name = "最受欢迎";
        teacher.teacherTypeDatas.get(6).type_name = "数学名师";
        teacher.teacherTypeDatas.get(7).type_name = "物理名师";

        // Adapters are created on the first resume only; later resumes swap the new lists into
        // them and attach them to a recreated list view.
        if (typeAdapter == null) {
            typeAdapter = new TeacherTypeAdapter(getActivity(), teacher.teacherTypeDatas);
            titleList.setAdapter(typeAdapter);
        } else {
            // This is the same list instance as teacher.teacherTypeDatas, which was assigned
            // above.
            typeAdapter.setTypes(teacherTypeDatas);
            if (titleList.getAdapter() != typeAdapter) {
                titleList.setAdapter(typeAdapter);
            }
        }
        // A new listener replaces the previous one on each call. It reads the field teacher at
        // click time, so it always sees the data from the latest loadTeachers run.
        titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both the adapter's list and teacher.teacherTypeDatas, and the
                // two agree only while the adapter shows the categories in that list's order.
                TeacherTypeData teacherTypeData = typeAdapter.getTypes().get(position);
                typeAdapter.setSelectedTypeId(teacherTypeData.type_id);
                // Redraws the rows so they can reflect the newly selected type id.
                typeAdapter.notifyDataSetChanged();

                // infoAdapter is assigned further down in loadTeachers, so it is non-null by the
                // time a row can be clicked.
                infoAdapter.setTeachers(teacher.teacherTypeDatas.get(position).teacherInfoDatas);
                // Scrolls back to the first teacher of the newly chosen category.
                contentList.setSelection(0);
            }
        });

        if (infoAdapter == null) {
            // Category 0 is shown first, both when the adapter is created and on every later
            // resume.
            infoAdapter = new TeacherInfoAdapter(getActivity(), teacher.teacherTypeDatas.get(0).teacherInfoDatas);
            contentList.setAdapter(infoAdapter);
        } else {
            infoAdapter.setTeachers(teacher.teacherTypeDatas.get(0).teacherInfoDatas);
            if (contentList.getAdapter() != infoAdapter) {
                contentList.setAdapter(infoAdapter);
            }
        }
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    /**
     * These per-tab icons are used whenever the skin tag check in onResume fails.
     */
    private void resetTabIcons() {
        talkImage.setImageResource(R.drawable.base_frame_fragment_t_bar_talk_icon);
        rankImage.setImageResource(R.drawable.base_frame_fragment_t_bar_rank_icon);
        addressImage.setImageResource(R.drawable.base_frame_fragment_t_bar_address_icon);
        answerImage.setImageResource(R.drawable.base_frame_fragment_t_bar_answer_icon);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here rather than in onDestroyView keeps the adapters across view recreation.
        // Once pointImages is null, setPointVisible returns false.
        pointImages = null;
        typeAdapter = null;
        infoAdapter = null;
        teacher = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_search:
                openDrawer();
                break;
        }
    }

    private DrawerLayout drawerLayout;
    private View[] pointImages;

    public void closeDrawer() {
        // The drawer stays unlocked here, and onDrawerClosed locks it closed again once it has
        // finished closing.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    public void openDrawer() {
        // Unlocks the right drawer while it is open so it can also be swiped shut. initDrawer and
        // onDrawerClosed keep it locked closed otherwise, so an edge swipe cannot open it.
        drawerLayout.openDrawer(Gravity.RIGHT);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    private void initDrawerListener() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of a DrawerLayout is its main content, and its size sets the pivot for
                // the drawer transform.
                View content = drawerLayout.getChildAt(0);
                View menu = drawerView;
                // scale runs from 1 when closed (slideOffset 0) to 0 when fully open, and
                // rightScale from 1.0 down to 0.8. For example, slideOffset 0.5 gives scale 0.5
                // and rightScale 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                ((StudentGroupActivity) getActivity()).setBottomVisible(false);
                // Each drawer view needs a non-null tag, and only the tag "LEFT" selects this
                // branch.
                if (drawerView.getTag().equals("LEFT")) {
                    float leftScale = 1 - 0.3f * scale;
                    menu.setScaleX(leftScale);
                    menu.setScaleY(leftScale);
                    // Alpha goes from 0.6 when closed (scale 1) to 1.0 when fully open (scale 0).
                    menu.setAlpha(0.6f + 0.4f * (1 - scale));
                    menu.setTranslationX(
                            menu.getMeasuredWidth() * (1 - scale));
                    menu.setPivotX(0);
                    menu.setPivotY(
                            content.getMeasuredHeight() / 2);
                    content.invalidate();
                    menu.setScaleX(rightScale);
                    menu.setScaleY(rightScale);
                } else {
                    // Shifts the drawer left by its width times slideOffset. For example, a 300 px
                    // drawer at slideOffset 0.5 moves 150 px.
                    menu.setTranslationX(
                            -menu.getMeasuredWidth() * slideOffset);
                    // Scaling pivots on the content's right edge at half its height, and that half
                    // is computed with integer division.
                    menu.setPivotX(content.getMeasuredWidth());
                    menu.setPivotY(
                            content.getMeasuredHeight() / 2);
                    content.invalidate();
                    menu.setScaleX(rightScale);
                    menu.setScaleY(rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ((StudentGroupActivity) getActivity()).setBottomVisible(true);
                // Relocking here pairs with the unlock in openDrawer and closeDrawer.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });
    }

    private void initDrawer(View view) {
        drawerLayout = (DrawerLayout) view.findViewById(R.id.id_drawerLayout);
        // Locked closed from the start so that the drawer opens only through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    /**
     * Returns true once the marker at index is made visible or set to GONE, which frees its layout
     * space. Any exception yields false, such as an index outside 0..3, or a call before
     * onViewCreated or after onDestroy while pointImages is null.
     */
    public boolean setPointVisible(int index, boolean visible) {
        try {
            if (visible) {
                pointImages[index].setVisibility(View.VISIBLE);
            } else {
                pointImages[index].setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
