/*
 * Shows a teacher the paged task list for one lesson, with pull-to-refresh, load-more, a one-time
 * guide overlay, a dropdown menu for the score and share screens, and long-press deletion.
 * onCreate reads the lesson from the "subjectListData" intent extra, wires the views, then calls
 * loadTasks and showGuide. loadTasks requests page pageIndex + 1 and increments pageIndex after
 * each parsed page. Refresh, deletion and a resume with needRefresh set all reset pageIndex to 0
 * first, so the next response replaces the list instead of appending to it. The same subject
 * object is forwarded to the create, score and share screens, and loadTasks stores the returned
 * class list on it.
 */
package com.fenvolio.wxapp.v2.ch.teacher.lesson;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonTaskBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.TaskAdapter2;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.book.BookDownloader;
import com.fenvolio.wxapp.v2.ch.teacher.task.CreateTaskActivity;
import com.google.gson.Gson;

public class LessonTaskActivity extends BaseActivity {

    /**
     * Preference key for the guide overlay. A missing value reads as -1, meaning the guide has
     * never been shown, and showGuide then stores 1.
     */
    private static final String createTaskGuideKey = "create_task_guide";

    /**
     * Static, so it is not tied to one instance. onResume reloads from the first page when it is
     * true, and every loadTasks call clears it.
     */
    public static  boolean needRefresh = false;

    /**
     * 顶部导航栏
     */
    TextView title_menu_1, title_menu_2;
    ImageView title_img_1, title_img_2;
    TextView title_text;

    /**
     * Taken from the intent extra in onCreate. Its lesson id selects which tasks are fetched, and
     * loadTasks overwrites its class list on every parsed response.
     */
    SubLessonBean.SubLessonData.SubjectListData subject;

    XListView xListView;

    TaskAdapter2 taskAdapter;
    /**
     * Count of pages loaded so far. 0 means the next load shows the progress dialog and replaces
     * the adapter's tasks rather than appending to them.
     */
    int pageIndex = 0;

    View empty_view;

    /**
     * Dropdown menu toggled by title_img_2. Choosing an entry or touching the list hides it.
     */
    View view_more;

    View rl_guide;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_task);
        findViewById(R.id.title_view).setOnClickListener(new View.OnClickListener() {
            /**
             * 点击标题栏返回
             */
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_guide=findViewById(R.id.rl_guide);

        /**
         * 获取传递参数
         */
        subject = (SubLessonBean.SubLessonData.SubjectListData) this.getIntent().getSerializableExtra("subjectListData");
        // Grade and subject ids arrive as strings and are parsed with Integer.valueOf for the
        // label lookups, so a non-numeric id throws here.
        setTitleText(GradeLabels.getGradeName(Integer.valueOf(subject.getGradetId())) + GradeLabels.getSubjectName(Integer.valueOf(subject.getSubjectId())));



        title_menu_1 = (TextView) findViewById(R.id.txt_menu_1);
        title_menu_2 = (TextView) findViewById(R.id.txt_menu_2);
        title_text = (TextView)findViewById(R.id.title_text);
        if (subject != null && subject.getLessonName()!=null) {
            title_text.setText(subject.getLessonName());
        }

        title_menu_1.setText(getResources().getString(R.string.tag_score_lesson));
        title_menu_2.setText(getResources().getString(R.string.tag_score_share));

        empty_view = findViewById(R.id.empty_view);

        view_more = findViewById(R.id.view_more);

        rl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_guide.setVisibility(View.GONE);
            }
        });


        xListView = (XListView) this.findViewById(R.id.list_book);
        // Load-more starts disabled and is only enabled after a page comes back with result 1.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes loadTasks request page "1" and replace the list contents.
                pageIndex = 0;
                loadTasks();
            }

            @Override
            public void onLoadMore() {
                loadTasks();
            }
        });

        title_img_1 = (ImageView) findViewById(R.id.title_img_1);
        title_img_1.setImageResource(R.drawable.v2_teacher_task_create);
        title_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_more.setVisibility(View.GONE);
                Intent intent = new Intent(getHostActivity(), CreateTaskActivity.class);
                intent.putExtra("subjectListData", subject);
                startActivity(intent);
            }
        });
        findViewById(R.id.title_img_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_more.getVisibility() == View.VISIBLE) {
                    view_more.setVisibility(View.GONE);
                } else {
                    view_more.setVisibility(View.VISIBLE);
                }
            }
        });
        // The school id is stored as an int with default 0 and compared as a string with the
        // online_school_id resource. A match hides the score entry.
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0));
        if(schoolId.equals(getResources().getString(R.string.online_school_id))){
            findViewById(R.id.btn_score).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_more.setVisibility(View.GONE);
                Intent intent = new Intent(getHostActivity(), LessonScoreActivity.class);
                intent.putExtra("subjectListData", subject);
                startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.btn_book_img)).setBackgroundResource(R.drawable.v2_teacher_lesson_share);
        findViewById(R.id.btn_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_more.setVisibility(View.GONE);
                Intent intent = new Intent(getHostActivity(), LessonShareActivity.class);
                intent.putExtra("subjectListData", subject);
                startActivity(intent);
            }
        });

        // Returning false leaves the event unconsumed, so the list still scrolls and reports
        // clicks; the touch only closes the menu.
        xListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view_more.setVisibility(View.GONE);
                return false;
            }
        });

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts one, treating position 0 as the pull-to-refresh list's header row. For
                // example, tapping the first task gives position 1, which maps to index 0.
                TaskLauncher.launchTask(getSelfActivity(), taskAdapter.getTasks().get(position - 1));
            }
        });

        xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

                // The positive button uses dialog_choice_n and only cancels. The negative button
                // uses dialog_choice_y and performs the delete.
                NormalDialog normalDialog = new NormalDialog.Builder(getHostActivity()).setMessage(R.string.tag_del_task)
                        .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        })
                        .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                                ProgressHelper.showProgress(getHostActivity());
                                // The task id is looked up from the adapter's current list when
                                // the user confirms, using the position captured at the long
                                // press.
                                EttApiClient.deleteTask(getHostActivity(), taskAdapter.getTasks().get(position - 1).getTaskId(), new BaseHttpTask() {
                                    @Override
                                    public void onMessage(String res) {

                                        ProgressHelper.hideProgress(getHostActivity());

                                        try {
                                            Gson gson = new Gson();
                                            SuperBean bean = gson.fromJson(res, SuperBean.class);
                                            // Result 1 means the delete succeeded. The list is
                                            // reloaded from the first page so the removed task
                                            // disappears.
                                            if (bean.getResult() == 1) {
                                                pageIndex = 0;
                                                loadTasks();
                                            } else {
                                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.logError(e.toString());
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                        }


                                    }

                                    @Override
                                    public void onProgress(long total, long current, boolean isUploading) {
                                    }

                                    @Override
                                    public void onResult(HttpException error, String res) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                    }
                                });
                            }
                        }).create();
                normalDialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // launch the task.
                return true;
            }
        });

        // pageIndex is 0 here, so this first load shows the progress dialog and requests page 1.
        loadTasks();
        showGuide();
    }

    private void showGuide(){
        int guideVal=SharedPrefs.getIntOrDefault(this,createTaskGuideKey,-1);
        if(guideVal==-1){
            rl_guide.setVisibility(View.VISIBLE);
            SharedPrefs.putInt(this,createTaskGuideKey,1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        subject = (SubLessonBean.SubLessonData.SubjectListData) this.getIntent().getSerializableExtra("subjectListData");
    }


    private void loadTasks() {
        // Cleared at the start of every load, so a pending refresh request is satisfied by
        // whichever load runs next.
        needRefresh = false;
        // The blocking spinner appears only for first-page loads. Later pages rely on the list's
        // own load-more footer.
        if(pageIndex==0) {
            ProgressHelper.showProgress(getHostActivity());
        }
        // Both pull gestures are disabled while the request is in flight, so no second request
        // starts before this one answers. Each callback below re-enables refresh, and load-more
        // only comes back on result 1.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);

        // The page number is sent one-based as a string. pageIndex 0 requests "1" and pageIndex 2
        // requests "3".
        ApiRequests.getTeacherTaskList(getHostActivity(), subject.getLessonId(), String.valueOf(pageIndex + 1), new BaseHttpTask() {
            @Override
            public void onMessage(String res) {
                ProgressHelper.hideProgress(getHostActivity());

                xListView.stopLoadMore();
                xListView.stopRefresh();
                xListView.setPullRefreshEnable(true);

                // Hidden on every response and shown again only for an empty first page under
                // result 2.
                empty_view.setVisibility(View.GONE);

                try {
                    Gson gson = new Gson();

                    LessonTaskBean bean = gson.fromJson(res, LessonTaskBean.class);
                    // Runs before the result check, so the class list is stored for any result. A
                    // null data object throws here and lands in the catch below.
                    subject.setClassList(bean.getData().getClassList());
                    // Result 1 means a page arrived and more may follow, so load-more is turned
                    // on.
                    if (bean.getResult() == 1) {

                        xListView.setPullLoadEnable(true);

                        // Incremented only after a parsed page. After a refresh, pageIndex goes
                        // from 0 to 1, and the check below then replaces the tasks instead of
                        // appending them.
                        pageIndex++;
                        // The first successful page creates the adapter, attaches it and shows the
                        // lesson name as the title.
                        if (taskAdapter == null) {
                            taskAdapter = new TaskAdapter2(getApplicationContext(), bean.getData().getTaskList());
                            title_text.setText(subject.getLessonName());
                            xListView.setAdapter(taskAdapter);
                        } else {
                            if (pageIndex == 1) {
                                taskAdapter.setTasks(bean.getData().getTaskList());
                            } else {
                                taskAdapter.addTasks(bean.getData().getTaskList());
                            }
                        }
                    } else if (bean.getResult() == 2) {
                        pageIndex++;
                        xListView.setPullLoadEnable(false);
                        // An empty first page means the lesson has no tasks at all, so the empty
                        // view is shown.
                        if (pageIndex == 1 && (bean.getData().getTaskList() == null || bean.getData().getTaskList().size() == 0)) {
                            empty_view.setVisibility(View.VISIBLE);
                            if (taskAdapter != null) {
                                // Clears the adapter's list in place and notifies it. Deleting the
                                // last task therefore leaves the list empty instead of showing
                                // stale rows.
                                taskAdapter.getTasks().clear();
                                taskAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (taskAdapter == null) {
                                taskAdapter = new TaskAdapter2(getApplicationContext(), bean.getData().getTaskList());
                                title_text.setText(subject.getLessonName());
                                xListView.setAdapter(taskAdapter);
                            } else {
                                if (pageIndex == 1) {
                                    taskAdapter.setTasks(bean.getData().getTaskList());
                                } else {
                                    taskAdapter.addTasks(bean.getData().getTaskList());
                                }
                            }
                        }
                    } else {
                        // Any other result keeps the current rows, disables load-more and shows
                        // the server's message.
                        xListView.setPullLoadEnable(false);
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }


            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {
            }

            @Override
            public void onResult(HttpException error, String res) {
                ProgressHelper.hideProgress(getHostActivity());
                xListView.stopLoadMore();
                xListView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                xListView.setPullRefreshEnable(true);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, and hands the current
        // subject to BookDownloader.
        BookDownloader.downloadBookList(getHostActivity(), subject);

        if(needRefresh) {
            needRefresh = false;
            // Load-more is disabled before resetting the page so the gesture cannot fire while the
            // list is reloaded from page 1.
            xListView.setPullLoadEnable(false);
            pageIndex = 0;
            loadTasks();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first dismisses a visible guide overlay. Only when the overlay is not visible does
        // back fall through to the normal finish.
        if(rl_guide!=null&&rl_guide.getVisibility()==View.VISIBLE){
            rl_guide.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }

    }
}
