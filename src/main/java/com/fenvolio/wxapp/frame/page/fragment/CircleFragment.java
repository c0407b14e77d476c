/*
 * Shows a pull-to-refresh list of circles generated in memory. Once the view exists, initViews
 * binds the XListView and starts a CircleRefreshTask on each pull; onResume and the task's
 * completion both call loadCircles. loadCircles builds the rows, then creates the CircleAdapter or
 * replaces its items, depending on whether the adapter field is null. The task waits three seconds
 * in the background, then on the main thread reloads and closes the refresh header.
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
import com.fenvolio.wxapp.frame.adapter.CircleAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.bean.CircleData;

import java.util.ArrayList;
import java.util.List;

public class CircleFragment  extends Fragment{

    /**
     * Set in initViews; loadCircles and CircleRefreshTask need it, so both depend on onViewCreated
     * having run.
     */
    XListView listView;
    /**
     * Null until the first loadCircles and again after onDestroy, which decides whether the next
     * load constructs or reuses it.
     */
    CircleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as ActivitiesFragment, so the list is found under the same xlist
        // id.
        return inflater.inflate(R.layout.base_frame_bottom_fragment_discover_child,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view)
    {
        listView = (XListView)view.findViewById(R.id.xlist);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A fresh task per pull, since one AsyncTask instance cannot be executed twice.
                new CircleRefreshTask().execute();
            }

            @Override
            public void onLoadMore() {
                // Load-more is disabled above; this only stops the footer if the callback still
                // fires.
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
        // Each resume rebuilds the list and resets the scroll position to the top.
        loadCircles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * Produces 20 generated circles, overrides the first seven, then adds a search entry in front
     * and a more entry at the end, for 22 rows.
     */
    public void loadCircles()
    {
        List<CircleData> circleDatas = new ArrayList<CircleData>();

        for (int i=0; i<20; i++)
        {

            CircleData bean = new CircleData();
            // Name, info and master end with the loop index, so item 3 gets names ending in 3;
            // every item starts with the same image.
            bean.name =  "圈子"+i;
            bean.info =  "这是一个圈子的简要介绍 "+i;
            bean.num ="999";
            bean.post_num ="123";
            bean.master =  "圈主"+i;
            bean.img_url = "http://img0.bdstatic.com/img/image/shouye/mingxing0417.jpg";

            circleDatas.add(bean);
        }
        // These overrides need the loop to create at least seven entries; items 7 to 19 keep their
        // generated values.
        circleDatas.get(0).master = "萧峰";
        circleDatas.get(0).name = "英雄会";
        circleDatas.get(0).info = "责任、担当、不屈";

        circleDatas.get(0).img_url = "http://img5.imgtn.bdimg.com/it/u=704671476,603054407&fm=21&gp=0.jpg";

        circleDatas.get(1).master = "鸠摩智";
        circleDatas.get(1).name = "武学讨论";
        circleDatas.get(1).info = "大家都来讨论下武学";
        circleDatas.get(1).img_url = "http://img0.bdstatic.com/img/image/shouye/qdwzmx002.jpg";

        circleDatas.get(2).master = "虚竹";
        circleDatas.get(2).name = "红尘若梦";
        circleDatas.get(2).info = "人活着究竟为了什么";
        circleDatas.get(2).img_url = "http://img0.bdstatic.com/img/image/shouye/qddamx03.jpg";

        circleDatas.get(3).master = "王语嫣";
        circleDatas.get(3).name = "什么是爱情";
        circleDatas.get(3).info = "亲情、仰慕与爱情";
        circleDatas.get(3).img_url = "http://img0.imgtn.bdimg.com/it/u=1794763179,3801169867&fm=21&gp=0.jpg";

        circleDatas.get(4).master = "慕容复";
        circleDatas.get(4).name = "大燕霸业";
        circleDatas.get(4).info = "非我不能！天不待我！！";
        circleDatas.get(4).img_url = "http://img0.bdstatic.com/img/image/shouye/tpmlmxqd07.jpg";

        circleDatas.get(5).master = "段延庆";
        circleDatas.get(5).name = "大理之梦";
        circleDatas.get(5).info = "失去的，再不可追寻";
        circleDatas.get(5).img_url = "http://img0.bdstatic.com/img/image/shouye/tpmlmxab001.jpg";

        circleDatas.get(6).master = "萧远山";
        circleDatas.get(6).name = "孩子的养成";
        circleDatas.get(6).info = "我儿子是萧峰！";
        circleDatas.get(6).img_url = "http://img3.imgtn.bdimg.com/it/u=57748913,204913132&fm=21&gp=0.jpg";


        // Added only after the index-based overrides, so indices 0 to 6 above are real circles;
        // afterwards they sit at positions 1 to 7.
        CircleData searchBean =  new CircleData();
        searchBean.id = "search";
        circleDatas.add(0,searchBean);
        CircleData moreBean =  new CircleData();
        moreBean.id = "more";
        circleDatas.add(moreBean);

        if(adapter == null) {
            adapter = new CircleAdapter(circleDatas,getActivity());
        }else{
            adapter.replaceItems(circleDatas);
        }
        listView.setAdapter(adapter);
        // The two marker entries keep the count above zero here, so the list is always returned to
        // its first row.
        if(adapter.getCount()!=0)
        {
            listView.setSelection(0);
        }
    }

    private class CircleRefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPostExecute(Boolean result) {
            onRefreshFinished(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return simulateDelay(params);
        }


        protected Boolean simulateDelay(Void... params){
            try {
                // Interruption is logged and the method still returns true, so the reload runs
                // regardless.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
        protected void onRefreshFinished(Boolean result)
        {
            super.onPostExecute(result);

            // The data is replaced before stopRefresh, so the header hides only after the new rows
            // are shown.
            loadCircles();
            listView.stopRefresh();

        }
    }
}
