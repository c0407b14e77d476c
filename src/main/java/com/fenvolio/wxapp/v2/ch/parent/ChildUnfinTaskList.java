/*
 * Lists the child's unfinished tasks grouped by subject, loaded through one request for the given
 * schoolType. The reply's subject groups are flattened into a single TaskAdapter list, with the
 * first task of each group carrying the subject name and task count. Pull-to-refresh repeats the
 * same request, and loading more is disabled.
 */
package com.fenvolio.wxapp.v2.ch.parent;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.bean.ChildUnFinTaskBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.adapter.TaskAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChildUnfinTaskList extends BaseActivity {


    private XListView listView;
    private View emptyView;

    private int schoolType;
    private TaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_parent_unfin_task);

        setTitleText(getResources().getString(R.string.tag_parent_child_unfin_task));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // schoolType from the intent is 0 when absent, and it is the request's only parameter
        // besides the activity.
        schoolType = getIntent().getIntExtra("schoolType",0);

        emptyView = findViewById(R.id.empty_view);

        listView = (XListView) findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

                listView.stopLoadMore();
            }
        });

        loadData();

        // The progress dialog is shown only for the first load, while pull refreshes use the
        // list's own indicator. Both are stopped in either callback.
        ProgressHelper.showProgress(getHostActivity());
    }


    public  void  loadData(){

        ApiRequests.getUnFinTaskListBySubject(getHostActivity(), schoolType, new BaseHttpTask() {
            @Override
            public void onProgress(long total,long current,boolean isUpload) {

            }

            @Override
            public void onMessage(String result) {

                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();

                try {

                    // Result 1 means success; other values show the server's msg and leave the
                    // current list as it is. Parse errors and exceptions from showTasks end in the
                    // network-error toast.
                    ChildUnFinTaskBean taskBean = new Gson().fromJson(result, ChildUnFinTaskBean.class);
                    if (taskBean.getResult() == 1) {
                        showTasks(taskBean.getData().getSubTaskList());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), taskBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {

                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(),R.string.net_error);
            }
        });
    }


    private void showTasks(List<ChildUnFinTaskBean.SubTaskListData> taskList){

        // With no subjects, the empty view is shown and the adapter's previous rows are cleared.
        if(taskList==null||taskList.size()==0){

            emptyView.setVisibility(View.VISIBLE);
            if(adapter!=null){
                adapter.setTasks(new ArrayList<TaskItemData>());
            }
            return;
        }else {

            emptyView.setVisibility(View.GONE);
        }

        // Groups are flattened in reply order; groups with a null or empty task list add no rows.
        List<TaskItemData> taskItems=new ArrayList<>();

        for(ChildUnFinTaskBean.SubTaskListData subTaskListData:taskList){

            if(subTaskListData.getTaskList()!=null&&subTaskListData.getTaskList().size()>0){

                // The first task of a group carries its subject name and the group's size, e.g. a
                // subject with 3 tasks gives its first row taskNum 3. The group's other rows are
                // not modified.
                subTaskListData.getTaskList().get(0).setSubName(subTaskListData.getSubName());
                subTaskListData.getTaskList().get(0).setTaskNum(subTaskListData.getTaskList().size());
            }

            if(subTaskListData.getTaskList()!=null){
                taskItems.addAll(subTaskListData.getTaskList());
            }
        }


        // The adapter is created once, and later replies replace its rows.
        if(adapter==null){

            adapter=new TaskAdapter(getHostActivity(),taskItems);
            listView.setAdapter(adapter);
        }else {

            adapter.setTasks(taskItems);
        }

    }
}
