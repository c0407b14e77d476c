/*
 * Shows a pull-to-refresh list of activity items built in memory. initViews binds the XListView,
 * enables pull-to-refresh only and starts an ActivitiesRefreshTask on each pull. onResume and the
 * end of that task both call loadActivities, which rebuilds the whole item list and either creates
 * the adapter or hands it the new items. The task sleeps three seconds on a background thread,
 * then on the main thread reloads the list and closes the refresh header. onDestroy clears the
 * shared adapter field, so the next load constructs a new adapter.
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
import com.fenvolio.wxapp.frame.adapter.ActivitiesAdapter2;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.bean.ActivitiesBean;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesFragment extends Fragment{

    /**
     * Assigned in initViews; loadActivities and the refresh task both use it, so they rely on
     * onViewCreated having run first.
     */
    XListView listView;
    /**
     * Null before the first load and again after onDestroy; loadActivities uses null to choose
     * between constructing an adapter and calling replaceItems.
     */
    ActivitiesAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.base_frame_bottom_fragment_discover_child,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs before onResume, so listView is set by the time loadActivities reads it.
        initViews(view);
    }

    private void initViews(View view)
    {
        listView = (XListView)view.findViewById(R.id.xlist);
        // Paging is off, so onLoadMore below only has to stop the footer if it is ever triggered.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A new task is made for each pull because an AsyncTask instance can be executed
                // only once.
                new ActivitiesRefreshTask().execute();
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
        // Reloading on every resume rebuilds the list and scrolls it back to the top whenever the
        // fragment returns to the foreground.
        loadActivities();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forces the next loadActivities to build a new adapter with the current getActivity()
        // rather than reuse this one.
        adapter = null;
    }

    /**
     * Builds 18 beans from the titles below, applies per-index edits, then wraps them with two
     * id-only entries, giving 20 rows in total.
     */
    public void loadActivities()
    {
        List<String> titles = new ArrayList<String>();
        titles.add("51岁老师2年背22万单词");
        titles.add("超脑妈妈和自闭儿");
        titles.add("80后女孩每天发微博陪亡母聊天(图)");
        titles.add("大学生代扫墓代哭坟生意红火 1分钟收300元");
        titles.add("92岁南大院士为夫人写情诗60年(图)");
        titles.add("2015年考研复试线及国家线公布");
        titles.add("大学生宠物店虐猫致死 称就是学这个专业的");
        titles.add("中国自闭症教育康复行业发展报告在京发布");
        titles.add("新浪教育招聘策划编辑");
        titles.add("东北师范大学声明");
        titles.add("那些巴展品牌出过的春宫表");
        titles.add("网购人奶风险多");
        titles.add("这些明星咋考上名校EMBA(图)");
        titles.add("田朴珺为何死活不嫁王石");
        titles.add("四大险企每天广告费3578万");
        titles.add("解读2015北京中招8大关键词");
        titles.add("优秀中考生听课10个诀窍");
        titles.add("西方妈坚持摔打能成才");

        List<ActivitiesBean> activitiesBeans = new ArrayList<ActivitiesBean>();

        for (String title : titles)
        {
            ActivitiesBean bean = new ActivitiesBean();
            bean.title =  title;
            // The content is the title repeated three times, so a title "abc" gives "abcabcabc".
            bean.content = title+title+title;
            bean.master = "小明";
            bean.state_str = "正在进行";
            bean.state = 1;
            bean.num = 16;
            bean.total_num = 25;
            bean.place = "线上";

            activitiesBeans.add(bean);
        }
        // These edits address real items by index and need at least 16 beans, or get throws
        // IndexOutOfBoundsException; with 18 titles, indices 16 and 17 keep no img_url.
        activitiesBeans.get(0).img_url = "http://img1.imgtn.bdimg.com/it/u=864268771,1334166720&fm=21&gp=0.jpg";
        activitiesBeans.get(1).img_url = "http://img0.imgtn.bdimg.com/it/u=3784457295,3493113115&fm=21&gp=0.jpg";
        // state and state_str are changed together here and at index 5, so the number and the
        // label stay consistent for ended items.
        activitiesBeans.get(1).state = 0;
        activitiesBeans.get(1).state_str = "已经结束";
        activitiesBeans.get(1).place = "北京";
        activitiesBeans.get(2).img_url = "http://img5.imgtn.bdimg.com/it/u=2940432815,3324902566&fm=21&gp=0.jpg";
        activitiesBeans.get(3).img_url = "http://img3.imgtn.bdimg.com/it/u=3814038977,3238035302&fm=21&gp=0.jpg";
        activitiesBeans.get(4).img_url = "http://img0.bdstatic.com/img/image/shouye/sheying0403.jpg";
        activitiesBeans.get(5).img_url = "http://img0.bdstatic.com/img/image/shouye/bizhi0403.jpg";
        activitiesBeans.get(5).state = 0;
        activitiesBeans.get(5).state_str = "已经结束";
        activitiesBeans.get(6).img_url = "http://img0.bdstatic.com/img/image/shouye/mingxing0403.jpg";
        activitiesBeans.get(7).img_url = "http://img0.bdstatic.com/img/image/shouye/lvyou0403.jpg";
        activitiesBeans.get(8).img_url = "http://img0.bdstatic.com/img/image/shouye/dongman0403.jpg";
        activitiesBeans.get(9).img_url = "http://img0.bdstatic.com/img/image/shouye/shishang0403.jpg";
        activitiesBeans.get(9).place = "上海";
        activitiesBeans.get(10).img_url = "http://img0.bdstatic.com/img/image/shouye/chongwu0403.jpg";
        activitiesBeans.get(11).img_url = "http://img0.bdstatic.com/img/image/shouye/qiche0403.jpg";
        activitiesBeans.get(12).img_url = "http://img0.bdstatic.com/img/image/shouye/bizhi0403.jpg";
        activitiesBeans.get(13).img_url = "http://img0.bdstatic.com/img/image/shouye/qiche0403.jpg";
        activitiesBeans.get(14).img_url = "http://img0.bdstatic.com/img/image/shouye/jiaju0403.jpg";
        activitiesBeans.get(15).img_url = "http://img0.bdstatic.com/img/image/shouye/meishi0403.jpg";

        // The marker entries are added after the index edits, so indices 0 to 15 above refer to
        // real items; the insert at 0 then shifts every real item down one place.
        ActivitiesBean searchBean =  new ActivitiesBean();
        searchBean.id = "search";
        activitiesBeans.add(0,searchBean);
        ActivitiesBean moreBean =  new ActivitiesBean();
        moreBean.id = "more";
        activitiesBeans.add(moreBean);

        // Reusing the adapter keeps the same instance across refreshes; only its items are
        // swapped.
        if(adapter == null) {
            adapter = new ActivitiesAdapter2(activitiesBeans,getActivity());
        }else{
            adapter.replaceItems(activitiesBeans);
        }
        listView.setAdapter(adapter);
        // With the two marker entries the count is at least 2 here, so the list always jumps back
        // to its first row.
        if(adapter.getCount()!=0)
        {
            listView.setSelection(0);
        }
    }

    private class ActivitiesRefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPostExecute(Boolean result) {
            onRefreshFinished(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the background thread; the returned value is delivered to onPostExecute on
            // the main thread.
            return simulateDelay(params);
        }


        protected Boolean simulateDelay(Void... params){
            try {
                // An interruption is printed and still yields true, so the reload after it happens
                // either way.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
        protected void onRefreshFinished(Boolean result)
        {
            super.onPostExecute(result);

            // Reloading before stopRefresh means the header closes only once the new rows are in
            // place.
            loadActivities();
            listView.stopRefresh();

        }
    }
}
