/*
 * Shows a pull-to-refresh list of discussion posts built from a fixed set of titles held in
 * memory. onViewCreated wires the list view, and every onResume calls loadData. loadData turns the
 * titles into post beans, wraps them between a leading "search" bean and a trailing "more" bean,
 * and hands them to one adapter that is kept across reloads. A pull gesture starts
 * DiscoverRefreshTask, which waits in the background and then calls loadData again on the UI
 * thread before ending the refresh animation.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.CirclePostAdapter2;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.bean.CirclePostBean;

import java.util.ArrayList;

/**
 * 发现
 */
public class DiscoverFragment2 extends Fragment {

    /**
     * Bound in initViews; loadData and the refresh task use it, so both must run after
     * onViewCreated.
     */
    XListView listView;
    /**
     * Created on the first loadData and refilled on later calls; set back to null in onDestroy, so
     * the next loadData builds a new one.
     */
    CirclePostAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_discover_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Only pull-to-refresh is enabled. Load-more is switched off, and its callback just ends any
     * load-more state without fetching anything.
     */
    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.xlist);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                new DiscoverRefreshTask().execute();
            }

            @Override
            public void onLoadMore() {
                listView.stopLoadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list is rebuilt and scrolled back to
        // the top each time the fragment returns to the foreground.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * Builds 18 post beans from the titles, then adds 2 marker beans, so the adapter receives 20
     * items.
     */
    public void loadData() {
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

        ArrayList<CirclePostBean> circlePostsBeenList = new ArrayList<CirclePostBean>();
        // Every bean starts with the same counts and an info text made of its title repeated three
        // times; the lines below then override a few of them.
        for (String item : list) {
            CirclePostBean bean = new CirclePostBean();
            bean.content = item;
            bean.info = item + item + item;
            bean.praise_num = "101";
            bean.reply_num = "2653";
            circlePostsBeenList.add(bean);
        }
        // These indices count positions before the search bean is inserted at the head, so each
        // bean moves down one place: the bean set at index 3 is shown at adapter position 4.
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

        // Marker bean with only an id set; index 0 puts it first in the list.
        CirclePostBean searchBean = new CirclePostBean();
        searchBean.id = "search";
        circlePostsBeenList.add(0, searchBean);

        // Marker bean with only an id set, appended after all posts.
        CirclePostBean moreBean = new CirclePostBean();
        moreBean.id = "more";
        circlePostsBeenList.add(moreBean);

        if (adapter == null) {
            adapter = new CirclePostAdapter2(circlePostsBeenList, getActivity());
        } else {
            adapter.replaceItems(circlePostsBeenList);
        }
        // Re-setting the adapter also covers the reuse case, where the kept adapter has only had
        // its items replaced.
        listView.setAdapter(adapter);
        if (adapter.getCount() != 0) {
            listView.setSelection(0);
        }
    }

    private class DiscoverRefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Three-second pause in the background so the refresh spinner stays visible; the
                // result is always true.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRefreshFinished(result);
        }

        /**
         * Reached from onPostExecute, so it runs on the UI thread, where touching loadData and the
         * list view is allowed.
         */
        protected void onRefreshFinished(Boolean result) {
            super.onPostExecute(result);
            loadData();
            // Stopped only after the new items are in place, so the header hides over the reloaded
            // list.
            listView.stopRefresh();
        }
    }
}
