/*
 * Hosts two swipeable pages, the message records and the friend list, under two tab labels with a
 * sliding underline, and shows the chat connection state. onViewCreated takes half the screen
 * width as the tab width, binds the views, sizes the underline and builds the pager. Every page
 * change, whether swiped or triggered by tapping a label, reaches onPageSelected and then
 * moveIndicator. moveIndicator animates the underline from currentTab to the new page and recolors
 * the labels. Between onResume and onPause, a broadcast receiver redraws the connection indicator
 * from XmppManager's state.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息系统首页
 */
public class MessageTabFragment extends Fragment implements View.OnClickListener{

    ImageView selectorLine;
    ViewPager viewPager;
    TextView friendText;
    TextView messageText;
    View lostConnectView;
    ProgressBar connectingBar;

    /**
     * Width of one tab slot in pixels. On a screen 1080 px wide, each tab and the underline are
     * 540 px.
     */
    int tabWidth;

    private List<Fragment> fragments;
    private FragmentTabAdapter pagerAdapter;

    /**
     * Page the underline currently sits under. moveIndicator reads it as the animation start and
     * then overwrites it, so it should only change there.
     */
    int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be computed before initIndicator, which sizes the underline from it.
        tabWidth = DensityUtil.getScreenWidth(getActivity()) / 2;
        //绑定控件
        bindViews(view);
        //初始化分割线
        initIndicator();

        //初始化碎片列表
        fragments = new ArrayList<>();
        // The order is relied on elsewhere: index 0 is the message page, matching onClick's
        // message_view, and index 1 is the friend page, matching the cast in onPageSelected.
        fragments.add(new MessageRecordFragment());
        fragments.add(new FriendListFragment());

        // ViewPager适配器
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        // A limit of 3 exceeds the two pages, so both pages stay alive once created and are not
        // rebuilt when swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * 控件绑定
     */
    private void bindViews(View view){
        //分割线
        selectorLine = (ImageView) view.findViewById(R.id.selector_line);
        //碎片显示
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        //好友切换
        friendText = (TextView) view.findViewById(R.id.friend_text);
        //消息切换
        messageText = (TextView) view.findViewById(R.id.message_text);

        //连接断开
        lostConnectView = view.findViewById(R.id.xmpp_lost_connect);
        //加载中图标
        connectingBar = (ProgressBar) view.findViewById(R.id.xmpp_is_connecting);


        //禁止父窗口拦截触摸事件
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override 
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from taking the gesture as their own scroll, so horizontal
                // swipes reach the pager. Returning false still lets the pager handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        view.findViewById(R.id.friend_view).setOnClickListener(this);
        view.findViewById(R.id.message_view).setOnClickListener(this);

        //滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires only when the page actually changes, whether by swipe or by setCurrentItem
                // in onClick.
                moveIndicator();
                if (position == 1){
                    // 滚动到顶部
                    FriendListFragment friendFragment = (FriendListFragment) fragments.get(1);
                    friendFragment.scrollToTop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化分割线
     */
    private void initIndicator(){
        // Highlights the message label at start, since page 0 is shown first.
        messageText.setTextColor(getResources().getColor(R.color.main_text_blue));
        // The underline is one tab wide and 2 dp tall.
        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(tabWidth, DensityUtil.dp2px(getActivity(), 2));
        selectorLine.setLayoutParams(lp);
    }

    /**
     * 分割线移动
     */
    private void moveIndicator(){
        //创建动画
        TranslateAnimation animation = new TranslateAnimation(currentTab * tabWidth, viewPager.getCurrentItem() * tabWidth, 0, 0);
        // Slides from the old slot to the new one. Going from page 0 to page 1 with tabWidth 540
        // moves the line from x 0 to x 540 over 200 ms.
        animation.setDuration(200);
        // A TranslateAnimation does not move the view's layout position, so fillAfter is what
        // keeps the line at its end point.
        animation.setFillAfter(true);
        //启动动画
        selectorLine.startAnimation(animation);

        // Updated only after the animation is built, because the animation needs the old value as
        // its start.
        currentTab = viewPager.getCurrentItem();
        switch (currentTab){
            case 0:
                friendText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                messageText.setTextColor(getResources().getColor(R.color.main_text_blue));
                break;
            case 1:
                friendText.setTextColor(getResources().getColor(R.color.main_text_blue));
                messageText.setTextColor(getResources().getColor(R.color.main_text_gray_light));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_view:
                viewPager.setCurrentItem(0);
                break;
            case R.id.friend_view:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on resume because broadcasts sent while paused are not received.
        refreshConnectionState();
        // Registered on each resume and unregistered in onPause, so at most one registration is
        // active at a time.
        registerConnectionReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterConnectionReceiver();
    }

    // 刷新连接状态显示
    private void refreshConnectionState(){
        // Three display states: when authenticated both indicators are hidden; while logging in
        // the spinner shows; otherwise the lost-connection view shows.
        if(XmppManager.getInstance().isAuthenticated()){
            connectingBar.setVisibility(View.GONE);
            lostConnectView.setVisibility(View.GONE);
        }else{
            if(XmppManager.loggingIn){
                connectingBar.setVisibility(View.VISIBLE);
                lostConnectView.setVisibility(View.GONE);
            }else{
                connectingBar.setVisibility(View.GONE);
                lostConnectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created on the first registration and reused on later resumes; nulled in onDestroy.
     */
    ConnectionReceiver receiver;
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConnectionState();
        }
    }

    //注册广播
    private void registerConnectionReceiver(){
        try {
            IntentFilter myIntentFilter = new IntentFilter();
            // Only broadcasts with this action trigger a redraw.
            myIntentFilter.addAction("broadcast_tag_connect2");
            if(receiver==null)  receiver = new ConnectionReceiver();
            getActivity().registerReceiver(receiver, myIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注销广播
    private void unregisterConnectionReceiver(){
        try {
            // Unregistering a receiver that is not registered throws, and the exception is printed
            // and ignored.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragments = null;
        pagerAdapter = null;
        receiver = null;
    }


}
