/*
 * Shows a subject's topics as a grid placed in the header of a pull-to-refresh list, fetching
 * pages directly over HTTP. loadTopics keeps a 1-based page number, calls
 * ApiRequests.getSubjectInfo, and hands the reply to parseTopics. parseTopics builds TopicBeans
 * and either replaces topicList or extends it. A failed request rolls back the page counter,
 * clears the grid and shows a retry image that reloads from page 1. The list view itself only
 * holds an empty ClassListAdapter, and every topic row lives in the grid adapter.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.sroll.list.ScrollGridView;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.fenvolio.wxapp.v2.campus.adapter.TopicAdapter;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络课堂作业主题列表页  新版
 */
public class TopicListActivity2 extends BaseActivity implements View.OnClickListener {
    private final String tag = this.getClass().getSimpleName();
    private View backView;
    private TextView tvTitle;
    private XListView listView;
    private ImageView ivError;
    /**
     * parseTopics replaces this reference on refresh, so gridAdapter.setTopics is called after
     * every change.
     */
    private List<TopicBean> topicList;
    private CourseBean subject;
    private ImageView ivRight;
    private Button btnStatistics;

    /**
     * page is set to 1 on refresh, raised by one for each load-more, and lowered again when a
     * load-more fails. For example, a refresh plus two load-mores gives 3; a failing third
     * load-more goes to 4 and back to 3.
     */
    private int type, page;
    private GridView gridView;
    private TopicAdapter gridAdapter;

    /**
     * Created up front so initGrid can hand it to the grid adapter.
     */
    public TopicListActivity2() {
        this.topicList = new ArrayList<TopicBean>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_topic_list);
        subject = (CourseBean) getIntent().getSerializableExtra("subjectItem");
        type = getIntent().getIntExtra("type", 0);
        // initViews creates gridView from the list header.
        // initGrid then sets its adapter, so swapping the two throws on a null
        // gridView.
        initViews();
        initGrid();
        loadTopics(true);
    }

    private void initGrid() {
        gridAdapter = new TopicAdapter(this);
        gridAdapter.setTopics(topicList);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopicTask(position);
            }
        });
    }


    private void initViews() {
        ivRight = titleImage();
        ivRight.setVisibility(View.GONE);
        tvTitle = titleText();
        // subject is read unchecked here, so the "subjectItem" extra must be present.
        tvTitle.setText(subject.getSubjectName());
        backView = findViewById(R.id.title_back);
        //科目统计
        btnStatistics = finishButton2();
        btnStatistics.setBackgroundResource(R.drawable.btn_selector_line_round_5_white_to_deep);
        if (type != 1) {
            btnStatistics.setVisibility(View.VISIBLE);
        }
        btnStatistics.setText(R.string.subject_statistics);
        backView.setOnClickListener(this);
        btnStatistics.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.xlistview_campus_topic);
        ivError = (ImageView) findViewById(R.id.img_error_again);
        ivError.setOnClickListener(this);

        // Load-more starts enabled. parseTopics later turns it off when the reply's result is 2.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The list is given an empty adapter, because the visible content is the grid in its
        // header.
        listView.setAdapter(new ClassListAdapter(new ArrayList<>(), getHostActivity()));
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                loadTopics(true);
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        View headView = LayoutInflater.from(getHostActivity()).inflate(R.layout.v205_campus_topic_gridview, null);
        // The grid lives in the list header, so it scrolls with the list and takes part in its
        // pull gestures.
        gridView = (ScrollGridView) headView.findViewById(R.id.study_grid_view);
        listView.addHeaderView(headView);
    }

    private void loadNextPage() {
        loadTopics(false);
    }


    private void loadTopics(boolean isRefresh) {
        // A progress dialog is shown for each request and hidden in both callbacks.
        ProgressHelper.showProgress(this);
        if (isRefresh) {
            page = 1;
        } else {
            // The counter moves before the request. onResult undoes the move if the request fails.
            page++;
        }
        ApiRequests.getSubjectInfo(this, type, subject.getSubjectId(), page, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopRefresh();
                listView.stopLoadMore();
                // The refresh and load-more animations are stopped before parsing, so a parse
                // error still leaves the list idle.
                parseTopics(message, isRefresh);
            }

            @Override
            public void onResult(HttpException error, String responseMsg) {
                ProgressHelper.hideProgress(getHostActivity());
                if (!isRefresh) {
                    // Only a load-more rolls the counter back. A refresh sets it to 1 again on its
                    // next call anyway.
                    page--;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // showError(true) also empties topicList, so a failed load-more clears the pages
                // already shown.
                showError(true);
            }
        });
    }


    private void parseTopics(String jsonStr, boolean isRefresh) {
        Log.e(tag, "jsonStr" + jsonStr);
        try {
            JSONObject master = new JSONObject(jsonStr);
            int result = master.getInt("result");
            String msg = master.getString("msg");
            // Results 1 and 2 both carry data, and 2 also marks the last page. Results 3 and any
            // value of 0 or below only toast msg. Any other value changes nothing.
            if (result == 1 || result == 2) {
                JSONObject object = master.getJSONObject("data");
                String unfinishedNum = object.getString("unfinishedNum");//未完成任务数
                // Each getString or getJSONArray throws JSONException when its key is missing.
                // That lands in the catch, which clears the grid and shows the error image.
                JSONArray topicListArray = object.getJSONArray("topicList");//任务列表

                List<TopicBean> list = new ArrayList<TopicBean>();
                for (int i = 0; i < topicListArray.length(); i++) {
                    JSONObject item = topicListArray.getJSONObject(i);
                    String topicName = item.getString("topicName");
                    String topicId = item.getString("topicId");
                    String isUnfinihsed = item.getString("isUnfinished");

                    TopicBean topicBean = new TopicBean();
                    topicBean.setId(topicId);
                    topicBean.setTitle(topicName);
                    // Only the exact string "1" counts as unfinished. Any other value, including a
                    // missing flag text like "0", counts as finished.
                    boolean unfinish = "1".equals(isUnfinihsed);
                    topicBean.setIsUnfinished(unfinish);
                    list.add(topicBean);
                }
                // An empty page leaves the grid as it was, even on refresh, so a refresh that
                // returns no topics keeps the previous topics on screen.
                if (list.size() > 0) {
                    if (isRefresh) {
                        topicList = list;
                    } else {
                        topicList.addAll(list);
                    }
                    gridAdapter.setTopics(topicList);
                    gridAdapter.notifyDataSetChanged();
                }

                if (result == 2) {
                    //没有更多数据了
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                showError(false);
            } else if (result == 3) {
                ToastUtil.showShortToast(TopicListActivity2.this, msg);
            } else if (result <= 0) {
                ToastUtil.showShortToast(TopicListActivity2.this, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(true);
        }
    }

    private void openTopicTask(int position) {
        Intent intent = new Intent(getHostActivity(), TopicTaskListActivity.class);
        // The grid has no header rows, so the grid position indexes topicList directly.
        intent.putExtra("topicBean", topicList.get(position));
        intent.putExtra("type", type);
        getHostActivity().startActivity(intent);
    }


    private void showError(boolean show) {
        if (show) {
            Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            // Any error empties both the list and the grid before showing the retry image.
            topicList.clear();
            gridAdapter.setTopics(topicList);
            gridAdapter.notifyDataSetChanged();
            ivError.setVisibility(View.VISIBLE);
        } else {
            ivError.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_finish2://科目统计
                Intent statistics = new Intent(this, TopicSubjectStatisticsActivity.class);
                statistics.putExtra("subjectId", subject.getSubjectId());
                statistics.putExtra("type", type);
                startActivity(statistics);
                break;
            case R.id.img_error_again:
                // Retry always restarts from page 1.
                loadTopics(true);
                break;
        }
    }


}
