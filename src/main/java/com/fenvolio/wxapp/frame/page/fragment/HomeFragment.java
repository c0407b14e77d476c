/*
 * Builds the home screen: an auto-playing image slideshow, eight shortcut tiles with badge dots,
 * and three cards (a read grid, a post list and an activities grid) filled from a fixed set of
 * titles and image URLs held in memory. onViewCreated binds the views, and every onResume picks
 * the tile icons from a saved skin tag and then calls loadData. loadData creates each card adapter
 * once and afterwards only hands it new data. A swipe gesture runs HomeRefreshTask, which waits in
 * the background and then reloads on the UI thread. onDestroy recycles the slideshow and clears
 * the adapters.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.ActivitiesAdapter;
import com.fenvolio.wxapp.frame.adapter.CirclePostAdapter;
import com.fenvolio.wxapp.frame.adapter.ReadGridAdapter;
import com.fenvolio.wxapp.frame.prefs.PrefsKeys;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.page.activities.RankActivity;
import com.fenvolio.wxapp.frame.view.slideimage.EndlessSlideShowView;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivitiesBean;
import com.fenvolio.wxapp.frame.xhttp.bean.CirclePostBean;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    EndlessSlideShowView slideShowView;
    GridView readGrid;
    GridView activitiesGrid;
    ListView circleList;
    SwipeRefreshLayout swipeLayout;
    ImageView readImage;
    ImageView activityImage;
    ImageView liveImage;
    ImageView showImage;
    ImageView circleImage;
    ImageView rankImage;
    ImageView luckyImage;
    ImageView placeImage;

    /**
     * Badge dots for the eight tiles, in this fixed order: read, activity, live, show, circle,
     * rank, lucky, place. setPointVisible addresses them by this index.
     */
    private View[] pointImages;

    /**
     * The three card adapters are null until the first loadData and again after onDestroy. onClick
     * checks each one for null before paging.
     */
    ReadGridAdapter readAdapter;
    CirclePostAdapter circleAdapter;
    ActivitiesAdapter activitiesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        slideShowView = (EndlessSlideShowView) view.findViewById(R.id.slideshowView);
        slideShowView.setOnItemClickListener(new EndlessSlideShowView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // Shows the tapped slide's index as a short toast, for example "2" for the third
                // image.
                ToastUtil.showShortToast(getActivity(), index + "");
            }
        });
        //点击监听
        view.findViewById(R.id.read_layout).setOnClickListener(this);
        view.findViewById(R.id.activity_layout).setOnClickListener(this);
        view.findViewById(R.id.live_layout).setOnClickListener(this);
        view.findViewById(R.id.show_layout).setOnClickListener(this);
        view.findViewById(R.id.circle_layout).setOnClickListener(this);
        view.findViewById(R.id.rank_layout).setOnClickListener(this);
        view.findViewById(R.id.lucky_layout).setOnClickListener(this);
        view.findViewById(R.id.place_layout).setOnClickListener(this);
        view.findViewById(R.id.card_item_read_title).setOnClickListener(this);
        view.findViewById(R.id.card_item_read_bottom).setOnClickListener(this);
        readGrid = (GridView) view.findViewById(R.id.read_grid);
        view.findViewById(R.id.card_item_circle_title).setOnClickListener(this);
        view.findViewById(R.id.card_item_circle_bottom).setOnClickListener(this);
        circleList = (ListView) view.findViewById(R.id.circle_list);
        view.findViewById(R.id.card_item_activities_title).setOnClickListener(this);
        view.findViewById(R.id.card_item_activities_bottom).setOnClickListener(this);
        activitiesGrid = (GridView) view.findViewById(R.id.activities_grid);
        // The adapters are still null when the view is first built; when the view is rebuilt after
        // the adapters already exist, this attaches them to the new views.
        readGrid.setAdapter(readAdapter);
        circleList.setAdapter(circleAdapter);
        activitiesGrid.setAdapter(activitiesAdapter);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on here and switched off in
                // HomeRefreshTask.onRefreshFinished once loadData has run.
                swipeLayout.setRefreshing(true);
                new HomeRefreshTask().execute();
            }
        });
        swipeLayout.setColorScheme(R.color.holo_green_dark, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        pointImages = new View[]{
                view.findViewById(R.id.read_point_image),
                view.findViewById(R.id.activity_point_image),
                view.findViewById(R.id.live_point_image),
                view.findViewById(R.id.show_point_image),
                view.findViewById(R.id.circle_point_image),
                view.findViewById(R.id.rank_point_image),
                view.findViewById(R.id.lucky_point_image),
                view.findViewById(R.id.place_point_image)
        };
        readImage = (ImageView) view.findViewById(R.id.read_image);
        activityImage = (ImageView) view.findViewById(R.id.activity_image);
        liveImage = (ImageView) view.findViewById(R.id.live_image);
        showImage = (ImageView) view.findViewById(R.id.show_image);
        circleImage = (ImageView) view.findViewById(R.id.circle_image);
        rankImage = (ImageView) view.findViewById(R.id.rank_image);
        luckyImage = (ImageView) view.findViewById(R.id.lucky_image);
        placeImage = (ImageView) view.findViewById(R.id.place_image);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty default means a missing key falls to the else branch and the eight distinct bar
        // icons.
        String tag = SharedPrefs.getString2(getActivity(), PrefsKeys.skinTagKey, "");
        if (tag.equals("ValueConstant.SKIN_BRIEF")) {
            // In this skin, all eight tiles show the same icon.
            readImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            activityImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            liveImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            showImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            circleImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            rankImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            luckyImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
            placeImage.setImageResource(R.drawable.base_frame_bottom_class_icon);
        } else {
            applyBarIcons();
        }
        // Runs after the icons are set, on every resume, so the slideshow and all three cards are
        // refilled each time the fragment comes back.
        loadData();
    }

    private void applyBarIcons() {
        readImage.setImageResource(R.drawable.base_frame_fragment_bar_read_icon);
        activityImage.setImageResource(R.drawable.base_frame_fragment_bar_activity_icon);
        liveImage.setImageResource(R.drawable.base_frame_fragment_bar_class_icon);
        showImage.setImageResource(R.drawable.base_frame_fragment_bar_show_icon);
        circleImage.setImageResource(R.drawable.base_frame_fragment_bar_circle_icon);
        rankImage.setImageResource(R.drawable.base_frame_fragment_bar_rank_icon);
        luckyImage.setImageResource(R.drawable.base_frame_fragment_bar_lucky_icon);
        placeImage.setImageResource(R.drawable.base_frame_fragment_bar_place_icon);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The slideshow stops and drops its drawables while the fragment is hidden; the next
        // onResume calls loadData, which passes the image URLs to it again.
        slideShowView.stopAutoPlay();
        slideShowView.releaseDrawables();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slideshow is recycled and the field cleared. HomeRefreshTask checks this field for
        // null, so a refresh that finishes after destruction does nothing.
        slideShowView.recycle();
        slideShowView = null;
        pointImages = null;
        readAdapter = null;
        circleAdapter = null;
        activitiesAdapter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_layout:
                // Only the rank tile opens a screen; the other seven tiles and the card headers
                // have no case and do nothing.
                startActivity(new Intent(getActivity(), RankActivity.class));
                break;
            case R.id.card_item_read_bottom:
                if (readAdapter != null) {
                    readAdapter.nextPage();
                }
                break;
            case R.id.card_item_circle_bottom:
                if (circleAdapter != null) {
                    circleAdapter.nextPage();
                }
                break;
            case R.id.card_item_activities_bottom:
                if (activitiesAdapter != null) {
                    activitiesAdapter.nextPage();
                }
                break;
        }
    }

    /**
     * Shows or hides the badge dot at pos (see pointImages for the order); for example, pos 5 with
     * true shows the rank dot. Any exception is caught and reported as false. That covers a pos
     * outside 0 to 7, and a call after onDestroy, when pointImages is null.
     */
    public boolean setPointVisible(int pos, boolean isVisible) {
        boolean flag = false;
        try {
            if (isVisible) {
                pointImages[pos].setVisibility(View.VISIBLE);
            } else {
                pointImages[pos].setVisibility(View.GONE);
            }
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    private void loadData() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("http://img2.imgtn.bdimg.com/it/u=143942929,1605683455&fm=21&gp=0.jpg");
        imageUrls.add("http://img1.imgtn.bdimg.com/it/u=864268771,1334166720&fm=21&gp=0.jpg");
        imageUrls.add("http://img2.imgtn.bdimg.com/it/u=319466953,3724590781&fm=21&gp=0.jpg");
        imageUrls.add("http://img5.imgtn.bdimg.com/it/u=2940432815,3324902566&fm=21&gp=0.jpg");
        imageUrls.add("http://img1.imgtn.bdimg.com/it/u=3853956872,579817161&fm=21&gp=0.jpg");
        // Five slide URLs, dots of size 7, and a new slide every 3 seconds; the setters chain, so
        // setImageUrls comes last.
        slideShowView.setDotSize(7)
                .setIntervalSeconds(3)
                .setImageUrls(getActivity(), imageUrls);

        // One list of 18 titles feeds all three cards: read uses the strings directly, and circle
        // and activities wrap them in beans.
        ArrayList<String> list = new ArrayList<String>();
        list.add("51岁老师2年背22万单词");
        list.add("超脑妈妈和自闭儿");
        list.add("80后女孩每天发微博陪亡母聊天(图)");
        list.add("大学生代扫墓代哭坟生意红火 1分钟收300元");
        list.add("92岁南大院士为夫人写情诗60年(图)");
        list.add("2015年考研复试线及国家线公布");
        list.add("大学生宠物店虐猫致死 称就是学这个专业的");
        list.add("中国自闭症教育康复行业发展报告在京发布");
        list.add("新浪教育招聘策划编辑");
        list.add("东北师范大学声明");
        list.add("那些巴展品牌出过的春宫表");
        list.add("网购人奶风险多");
        list.add("这些明星咋考上名校EMBA(图)");
        list.add("田朴珺为何死活不嫁王石");
        list.add("四大险企每天广告费3578万");
        list.add("解读2015北京中招8大关键词");
        list.add("优秀中考生听课10个诀窍");
        list.add("西方妈坚持摔打能成才");
        // Each adapter is attached when created or when the view is rebuilt, and afterwards only
        // receives new data. It lives until onDestroy clears it.
        if (readAdapter == null) {
            readAdapter = new ReadGridAdapter(list, getActivity());
            readGrid.setAdapter(readAdapter);
        } else {
            readAdapter.setData(list);
        }

        // Each post bean starts with the same counts; the lines below override a few by index
        // (valid up to 17) and give a handful of them images.
        ArrayList<CirclePostBean> circlePostsBeenList = new ArrayList<CirclePostBean>();
        for (String item : list) {
            CirclePostBean bean = new CirclePostBean();
            bean.content = item;
            bean.praise_num = "101";
            bean.reply_num = "2653";
            circlePostsBeenList.add(bean);
        }
        circlePostsBeenList.get(3).prefix = "【火爆】";
        circlePostsBeenList.get(4).prefix = "〖热帖〗";
        circlePostsBeenList.get(4).reply_num = "16842";
        circlePostsBeenList.get(4).praise_num = "2";
        circlePostsBeenList.get(6).prefix = "〖置顶〗";
        circlePostsBeenList.get(6).reply_num = "16842";
        circlePostsBeenList.get(6).praise_num = "28941";
        circlePostsBeenList.get(12).prefix = "【火爆】";
        circlePostsBeenList.get(12).reply_num = "112.6万";
        circlePostsBeenList.get(12).praise_num = "12.6万";
        circlePostsBeenList.get(14).prefix = "〖置顶〗";
        circlePostsBeenList.get(1).img_url = "http://img2.imgtn.bdimg.com/it/u=143942929,1605683455&fm=21&gp=0.jpg";
        circlePostsBeenList.get(4).img_url = "http://img5.imgtn.bdimg.com/it/u=2940432815,3324902566&fm=21&gp=0.jpg";
        circlePostsBeenList.get(5).img_url = "http://img3.imgtn.bdimg.com/it/u=3814038977,3238035302&fm=21&gp=0.jpg";
        circlePostsBeenList.get(6).img_url = "http://img0.imgtn.bdimg.com/it/u=3784457295,3493113115&fm=21&gp=0.jpg";
        circlePostsBeenList.get(7).img_url = "http://img2.imgtn.bdimg.com/it/u=3370942957,3425570441&fm=21&gp=0.jpg";
        circlePostsBeenList.get(11).img_url = "ss";
        if (circleAdapter == null) {
            circleAdapter = new CirclePostAdapter(circlePostsBeenList, getActivity());
            circleList.setAdapter(circleAdapter);
        } else {
            circleAdapter.setData(circlePostsBeenList);
        }

        ArrayList<ActivitiesBean> activitiesBeanList = new ArrayList<ActivitiesBean>();
        // One activity bean per title, 18 in all. Only indices 0 to 15 get an image URL below, so
        // the last two keep whatever default the bean has.
        for (String item : list) {
            ActivitiesBean bean = new ActivitiesBean();
            bean.title = item;
            activitiesBeanList.add(bean);
        }

        activitiesBeanList.get(0).img_url = "http://img1.imgtn.bdimg.com/it/u=864268771,1334166720&fm=21&gp=0.jpg";
        activitiesBeanList.get(1).img_url = "http://img0.imgtn.bdimg.com/it/u=3784457295,3493113115&fm=21&gp=0.jpg";
        activitiesBeanList.get(2).img_url = "http://img5.imgtn.bdimg.com/it/u=2940432815,3324902566&fm=21&gp=0.jpg";
        activitiesBeanList.get(3).img_url = "http://img3.imgtn.bdimg.com/it/u=3814038977,3238035302&fm=21&gp=0.jpg";
        activitiesBeanList.get(4).img_url = "http://img0.bdstatic.com/img/image/shouye/sheying0403.jpg";
        activitiesBeanList.get(5).img_url = "http://img0.bdstatic.com/img/image/shouye/bizhi0403.jpg";
        activitiesBeanList.get(6).img_url = "http://img0.bdstatic.com/img/image/shouye/mingxing0403.jpg";
        activitiesBeanList.get(7).img_url = "http://img0.bdstatic.com/img/image/shouye/lvyou0403.jpg";
        activitiesBeanList.get(8).img_url = "http://img0.bdstatic.com/img/image/shouye/dongman0403.jpg";
        activitiesBeanList.get(9).img_url = "http://img0.bdstatic.com/img/image/shouye/shishang0403.jpg";
        activitiesBeanList.get(10).img_url = "http://img0.bdstatic.com/img/image/shouye/chongwu0403.jpg";
        activitiesBeanList.get(11).img_url = "http://img0.bdstatic.com/img/image/shouye/qiche0403.jpg";
        activitiesBeanList.get(12).img_url = "http://img0.bdstatic.com/img/image/shouye/bizhi0403.jpg";
        activitiesBeanList.get(13).img_url = "http://img0.bdstatic.com/img/image/shouye/qiche0403.jpg";
        activitiesBeanList.get(14).img_url = "http://img0.bdstatic.com/img/image/shouye/jiaju0403.jpg";
        activitiesBeanList.get(15).img_url = "http://img0.bdstatic.com/img/image/shouye/meishi0403.jpg";
        if (activitiesAdapter == null) {
            activitiesAdapter = new ActivitiesAdapter(activitiesBeanList, getActivity());
            activitiesGrid.setAdapter(activitiesAdapter);
        } else {
            activitiesAdapter.setData(activitiesBeanList);
        }
    }

    /**
     * Simulated refresh with no real fetch: the background step only waits, and the reload happens
     * in onRefreshFinished on the UI thread.
     */
    private class HomeRefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Three-second pause in the background so the swipe spinner stays visible; the
                // result is always true.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may lose its view or be destroyed during the three-second wait.
            // loadData would then touch views that are gone, so the result is dropped and the
            // spinner is left alone.
            if (getView() == null || slideShowView == null) {
                return;
            }
            onRefreshFinished(result);
        }

        protected void onRefreshFinished(Boolean result) {
            super.onPostExecute(result);
            loadData();
            // Called last so the spinner ends only after the slideshow and all three cards have
            // their new data.
            swipeLayout.setRefreshing(false);
        }
    }

}
