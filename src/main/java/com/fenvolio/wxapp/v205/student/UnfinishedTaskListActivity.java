/*
 * Shows the user's unfinished tasks in a pull-to-refresh list and lets the user pick time or
 * subject ordering. onCreate binds the views; then initTaskList registers this activity on the
 * EventBus, wires the adapter to one shared taskList and starts the first TaskListLoader request.
 * The reload paths here (pull, sort buttons, error tap and resume with a pending retry) show
 * progress and call loadTasks with sortType. Results come back only through onEvent, which hides
 * progress and switches between the list, the empty view and the error view.
 */
package com.fenvolio.wxapp.v205.student;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

public class UnfinishedTaskListActivity extends BaseActivity implements EventListener {

    private XListView taskListView;
    private TaskItemAdapter adapter;
    private TaskListLoader loader;
    private View noTaskView;
    private View errorView;
    /**
     * The one list the adapter reads. onEvent refills it in place instead of replacing it, and
     * item clicks index into it.
     */
    private List<TaskItemData> taskList = new ArrayList<>();

    private TextView titleView;
    private ImageView sortToggleButton;
    private View sortDialogView;
    private TextView timeSortText;
    private TextView subjectSortText;
    int sortType = 1; // 排序方式：1时间排序，2学科排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run first because it binds taskListView and the other
        // views that initTaskList uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v205_campus_activity_task_list);
        bindViews();
        initTaskList();
    }

    private void bindViews() {
        titleView = titleText();
        titleView.setText(getString(R.string.unfinished_tasks));
        taskListView = (XListView) this.findViewById(R.id.study_task_listView);
        sortToggleButton = sortButton();
        sortDialogView = this.findViewById(R.id.dialog_task_sort);
        timeSortText = (TextView) this.findViewById(R.id.text_time_sort);
        subjectSortText = (TextView) this.findViewById(R.id.text_subject_sort);
        noTaskView = this.findViewById(R.id.img_no_unfinished_task);
        errorView = this.findViewById(R.id.img_get_unfinished_task_error);
        // The saved order overrides the field's default of 1. Any stored value other than 1
        // highlights subject ordering with c6 and time ordering with f1.
        sortType = SharedPrefs.getIntOrDefault(this, "UnfinishedTaskSortType", 1);
        if (sortType == 1) {
            timeSortText.setTextColor(getResources().getColor(R.color.c6));
            subjectSortText.setTextColor(getResources().getColor(R.color.f1));
        } else {
            timeSortText.setTextColor(getResources().getColor(R.color.f1));
            subjectSortText.setTextColor(getResources().getColor(R.color.c6));
        }
        sortToggleButton.setVisibility(View.VISIBLE);
        taskListView.setPullRefreshEnable(true);
        // Load-more stays off, matching the empty onLoadMore below.
        taskListView.setPullLoadEnable(false);
        taskListView.setHeaderDividersEnabled(false);
        taskListView.setFooterDividersEnabled(false);
        // loader is assigned in initTaskList, which onCreate calls after this method, so it is set
        // before the user can start a pull refresh.
        taskListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                ProgressHelper.showProgress(UnfinishedTaskListActivity.this);
                loader.loadTasks(UnfinishedTaskListActivity.this, sortType);
            }

            @Override
            public void onLoadMore() {

            }
        });
        bindBackButton();
    }

    private void bindBackButton() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initTaskList() {
        // Registering before the first loadTasks call ensures this activity is listening when the
        // result message is dispatched.
        registerEvents();
        loader = TaskListLoader.getInstance();
        adapter = new TaskItemAdapter(this);
        // The adapter and this activity share the same list object, so clearing and refilling
        // taskList in onEvent, then calling setTaskList, is enough to redraw.
        adapter.setTaskList(taskList);
        taskListView.setAdapter(adapter);
        //点击其它ListItem
        taskListView.setOnTouchListener(hideSortDialogListener);
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one higher than the task index: position 1 opens
                // taskList[0]. The item is marked done before TaskLauncher starts it.
                taskList.get(position - 1).setIsDone(true);
                TaskLauncher.launchTask(getSelfActivity(), taskList.get(position - 1));
            }
        });

        //request data task
        ProgressHelper.showProgress(this);
        loader.loadTasks(this, sortType);
        //点击空白位置关闭对话筐
        this.findViewById(R.id.page_task_list).setOnTouchListener(hideSortDialogListener);
        //按时间排序
        this.findViewById(R.id.btn_task_time_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected ordering is highlighted with c6 and the other with f1. The choice
                // is saved before reloading, so it carries over to the next launch.
                timeSortText.setTextColor(getResources().getColor(R.color.c6));
                subjectSortText.setTextColor(getResources().getColor(R.color.f1));
                sortDialogView.setVisibility(View.GONE);
                sortType = 1;
                SharedPrefs.putInt(UnfinishedTaskListActivity.this, "UnfinishedTaskSortType", sortType);
                ProgressHelper.showProgress(UnfinishedTaskListActivity.this);
                loader.loadTasks(UnfinishedTaskListActivity.this, sortType);
            }
        });
        //按科目排序
        this.findViewById(R.id.btn_task_subject_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the time-sort button, with sortType 2 and the colors swapped.
                timeSortText.setTextColor(getResources().getColor(R.color.f1));
                subjectSortText.setTextColor(getResources().getColor(R.color.c6));
                sortDialogView.setVisibility(View.GONE);
                sortType = 2;
                SharedPrefs.putInt(UnfinishedTaskListActivity.this, "UnfinishedTaskSortType", sortType);
                ProgressHelper.showProgress(UnfinishedTaskListActivity.this);
                loader.loadTasks(UnfinishedTaskListActivity.this, sortType);
            }
        });

    }

    /**
     * Opens or closes the sort dialog. Only the 22 branch of onEvent attaches it to the sort
     * button, so the dialog can be toggled only while tasks are listed.
     */
    private View.OnClickListener sortToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sortDialogView.getVisibility() == View.VISIBLE)
                sortDialogView.setVisibility(View.GONE);
            else
                sortDialogView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Closes the sort dialog on a touch-down while it is open. Returning false leaves the event
     * unconsumed, so the list still scrolls and receives item clicks.
     */
    private View.OnTouchListener hideSortDialogListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (sortDialogView.getVisibility() == View.VISIBLE)
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sortDialogView.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                }

            return false;
        }
    };

    @Override
    public void onEvent(final EventMessage message) {
        // Progress is hidden for every registered value, including 7, which falls into the empty
        // default branch.
        ProgressHelper.hideProgress(this);
        // Routing through runOnUiThread makes the view changes below run on the UI thread,
        // whichever thread dispatched the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (message.getValue()) {
                    case 22: // 有未完成任务
                        errorView.setVisibility(View.GONE);
                        noTaskView.setVisibility(View.GONE);
                        taskListView.setPullRefreshEnable(true);
                        sortToggleButton.setOnClickListener(sortToggleListener);
                        // The loader builds an ArrayList, which this cast relies on. A null
                        // payload leaves the previous rows in place.
                        ArrayList<TaskItemData> list = (ArrayList<TaskItemData>) message.getData();
                        if (list != null) {
                            taskList.clear();
                            taskList.addAll(list);
                        }
                        taskListView.stopRefresh();
                        adapter.setTaskList(taskList);
                        break;
                    case 23: // 没有未完成任务
                        noTaskView.setVisibility(View.VISIBLE);
                        taskListView.stopRefresh();
                        // Here and in the failure branch, pull refresh is switched off and the
                        // sort button loses its listener, so the list cannot be pulled and the
                        // dialog cannot be opened from that button.
                        taskListView.setPullRefreshEnable(false);
                        sortToggleButton.setOnClickListener(null);
                        taskList.clear();
                        adapter.setTaskList(taskList);
                        adapter.notifyDataSetChanged();
                        break;
                    case 24: // 获取失败
                        errorView.setVisibility(View.VISIBLE);
                        taskListView.stopRefresh();
                        taskListView.setPullRefreshEnable(false);
                        sortToggleButton.setOnClickListener(null);
                        // Tapping the error view hides it and retries with the current sortType.
                        // The listener is replaced each time this branch runs.
                        errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("ERROR", "GET_NEW_UNFINISHED_TASK_LIST_ERROR");
                                errorView.setVisibility(View.GONE);
                                ProgressHelper.showProgress(UnfinishedTaskListActivity.this);
                                loader.loadTasks(UnfinishedTaskListActivity.this, sortType);
                            }
                        });
                        break;
                    default:
                }
            }
        });
    }

    private void registerEvents() {
        EventBus.getInstance().register(22, this);
        EventBus.getInstance().register(7, this);
        EventBus.getInstance().register(23, this);
        EventBus.getInstance().register(24, this);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the same four values that registerEvents registered, so the bus stops
        // delivering to this activity.
        EventBus.getInstance().unregister(22, this);
        EventBus.getInstance().unregister(7, this);
        EventBus.getInstance().unregister(23, this);
        EventBus.getInstance().unregister(24, this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null TaskLauncher.pendingRetryId triggers one reload when this screen resumes. It
        // is then cleared, so later resumes do not reload again.
        if (TaskLauncher.pendingRetryId != null && taskList != null) {
            ProgressHelper.showProgress(this);
            loader.loadTasks(this, sortType);
            TaskLauncher.pendingRetryId = null;
        }
    }
}
