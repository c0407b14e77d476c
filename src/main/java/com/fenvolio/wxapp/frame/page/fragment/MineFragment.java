/*
 * Profile page whose settings button opens a right-side drawer, keeping the drawer's swipe lock
 * and the host's bottom bar in step with the drawer state. onViewCreated wires the clicks and then
 * calls bindViews, which locks the drawer closed, before setupDrawerListener. That order matters
 * because the listener setup uses the drawerLayout that bindViews assigns. While the drawer
 * slides, the host's bottom bar is hidden and the drawer is scaled and shifted. On close, the bar
 * is shown again and swiping is locked. onResume refreshes the avatar and header through
 * UserInfoBinder.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.ui.UserInfoBinder;

/**
 * 个人中心
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so onResume can hand the inflated view to UserInfoBinder.
     */
    View rootView;

    private DrawerLayout drawerLayout;

    TextView userNameText;

    ImageView userLevelIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // All of these views share onClick, which dispatches on the view id.
        view.findViewById(R.id.title_setting).setOnClickListener(this);
        view.findViewById(R.id.head_icon_view).setOnClickListener(this);
        view.findViewById(R.id.my_circle).setOnClickListener(this);
        view.findViewById(R.id.my_attention).setOnClickListener(this);
        view.findViewById(R.id.my_collect).setOnClickListener(this);
        view.findViewById(R.id.task_view).setOnClickListener(this);
        view.findViewById(R.id.class_view).setOnClickListener(this);
        view.findViewById(R.id.activity_view).setOnClickListener(this);

        userNameText = (TextView) view.findViewById(R.id.user_name);
        userLevelIcon = (ImageView) view.findViewById(R.id.user_level_view);

        // Must run before setupDrawerListener, which dereferences drawerLayout.
        bindViews(view);
        setupDrawerListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes to user info show when returning to this page.
        UserInfoBinder.bindAvatar(rootView, getActivity());
        UserInfoBinder.bindUserHeader(rootView, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_setting:
                openDrawer();
                break;
        }
    }

    /**
     * 打开设置页面
     */
    public void openDrawer(){
        // Unlocking after opening lets the user swipe the drawer shut. onDrawerClosed locks it
        // again, so it cannot be swiped open from the edge.
        drawerLayout.openDrawer(Gravity.RIGHT);
        //开启手势滑动
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    /**
     * 关闭设置页面
     */
    public void closeDrawer(){
        // Closing leads to onDrawerClosed, which locks the drawer again after this unlock.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        //开启手势滑动
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    /**
     * 设置DrawerLayout监听
     */
    private void setupDrawerListener(){

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            // 不断的调用
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Runs on every slide step. The host's bottom bar is hidden, which requires the
                // host to be StudentGroupActivity. The layout's first child is taken as the main
                // content, and its measured size sets the pivots.
                View content = drawerLayout.getChildAt(0);
                // scale runs from 1 when closed to 0 when fully open, so rightScale falls from 1.0
                // to 0.8. At slideOffset 0.5, rightScale is 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                ((StudentGroupActivity)getActivity()).setBottomVisible(false);

                // A drawer tagged with the string LEFT takes the left-side effect, and any other
                // tag takes the right-side one.
                if (drawerView.getTag().equals("LEFT")) {
                    // leftScale grows from 0.7 when closed to 1 when open, while alpha rises from
                    // 0.6 to 1.
                    float leftScale = 1 - 0.3f * scale;

                    drawerView.setScaleX(leftScale);
                    drawerView.setScaleY(leftScale);
                    drawerView.setAlpha(0.6f + 0.4f * (1 - scale));
                    drawerView.setTranslationX(drawerView.getMeasuredWidth() * (1 - scale));
                    drawerView.setPivotX(0);
                    drawerView.setPivotY(content.getMeasuredHeight() / 2);
                    content.invalidate();

                    drawerView.setScaleX(leftScale);
                    drawerView.setScaleY(leftScale);
                } else {
                    // Shifts left by the drawer width times slideOffset and scales about the
                    // content's right edge at half its height. At slideOffset 1, the drawer moves
                    // a full width left and is drawn at 0.8 size.
                    drawerView.setTranslationX(-drawerView.getMeasuredWidth() * slideOffset);
                    drawerView.setPivotX(content.getMeasuredWidth());
                    drawerView.setPivotY(content.getMeasuredHeight() / 2);
                    content.invalidate();
                    drawerView.setScaleX(rightScale);
                    drawerView.setScaleY(rightScale);
                }
            }

            // 打开
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // 关闭
            @Override
            public void onDrawerClosed(View drawerView) {
                ((StudentGroupActivity)getActivity()).setBottomVisible(true);
                // 关闭手势滑动
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }

            // 状态改变
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    /**
     * 绑定控件
     * @param view
     */
    private void bindViews(View view){
        drawerLayout = (DrawerLayout) view.findViewById(R.id.id_drawerLayout);

        // Starts locked closed, so the right drawer opens only through openDrawer, never by an
        // edge swipe.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

}
