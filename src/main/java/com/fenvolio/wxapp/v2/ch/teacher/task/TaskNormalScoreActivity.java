/*
 * onCreate finds the views, wires the title picker, the panel and the six tabs, then starts one
 * statistics request. A successful response builds the class picker and passes the chosen class to
 * showClass. showClass fills the ring, counts, tab labels and study-time list, and stores the
 * class in shownClass; selectTab then reads that stored class to fill the shared group list. Until
 * a response with classes arrives, classAdapter and shownClass stay null, so the title button and
 * tabs do nothing.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.canva.PieChartView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.adapter.ScoreGroupAdapter;
import com.fenvolio.wxapp.v2.adapter.StudyTimeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务统计界面（老师）
 * Shows, for one task, the statistics of each class it was sent to: finished and unfinished
 * counts on a ring, the unfinished students by group, the score levels A to E with their students
 * by group, and the students' study times. The "taskId" extra is required; "classId" picks the
 * class shown first, and without a match the first class is shown. All classes come in one
 * response, so switching class in the title picker needs no further request.
 */
public class TaskNormalScoreActivity extends BaseActivity {

    private String taskId;
    /**
     * Starts as the extra and is overwritten by showClass, so once a class is shown it names the
     * class on screen.
     */
    private String classId;

    private View classPanel;
    private ListView classList;
    private ImageView arrowImage;
    private View titleButton;
    private ClassChoiceAdapter classAdapter;

    private PieChartView pieChart;
    private TextView finishedText;
    private TextView unfinishedText;

    private View levelView;
    /** Tab 0 is the unfinished students, tabs 1 to 5 are the score levels A to E. */
    private TextView[] tabTexts;
    private ListView groupList;
    private ScoreGroupAdapter groupAdapter;
    private View emptyView;

    private ListView studyTimeList;
    private StudyTimeAdapter studyTimeAdapter;

    /**
     * Set only by showClass; selectTab reads its lists on every tab click.
     */
    private ClassData shownClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_task_score);
        taskId = getIntent().getStringExtra("taskId");
        classId = getIntent().getStringExtra("classId");

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        classPanel = findViewById(R.id.score_class_view);
        classList = (ListView) findViewById(R.id.score_class_list);
        arrowImage = (ImageView) findViewById(R.id.img_title_arrow);
        titleButton = findViewById(R.id.title_btn);
        classPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel itself closes the picker without changing class.
                hideClassPanel();
            }
        });
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classPanel.getVisibility() == View.VISIBLE) {
                    hideClassPanel();
                } else if (classAdapter != null) {
                    classPanel.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_up);
                }
            }
        });
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideClassPanel();
                // The panel closes before the chosen class is drawn from the data already loaded.
                showClass((ClassData) classAdapter.getItem(position));
            }
        });

        pieChart = (PieChartView) findViewById(R.id.draw_view);
        // The ring is drawn from the view's top left corner, so a radius of 60dp fills a 120dp view.
        pieChart.setRadius((int) (getResources().getDisplayMetrics().density * 60));
        finishedText = (TextView) findViewById(R.id.txt_finished_num);
        unfinishedText = (TextView) findViewById(R.id.txt_unfinished_num);

        levelView = findViewById(R.id.score_level_view);
        // This order ties each view to its tab index, which showClass and selectTab both rely on.
        tabTexts = new TextView[]{
                (TextView) findViewById(R.id.txt_not_finished),
                (TextView) findViewById(R.id.txt_score_a),
                (TextView) findViewById(R.id.txt_score_b),
                (TextView) findViewById(R.id.txt_score_c),
                (TextView) findViewById(R.id.txt_score_d),
                (TextView) findViewById(R.id.txt_score_e)};
        for (int i = 0; i < tabTexts.length; i++) {
            final int tab = i;
            tabTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        groupList = (ListView) findViewById(R.id.list_group);
        emptyView = findViewById(R.id.empty_view);
        studyTimeList = (ListView) findViewById(R.id.list_study_time);

        // Runs last because the callbacks write into the views found above.
        loadStatistics();
    }

    private void hideClassPanel() {
        classPanel.setVisibility(View.GONE);
        arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
    }

    /**
     * 获取任务在各班级的统计
     */
    private void loadStatistics() {
        // Both callbacks hide this progress first.
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getTaskStatistics(getHostActivity(), taskId, new BaseHttpTask() {
            @Override
            public void onProgress(long count, long current, boolean complete) {
            }

            @Override
            public void onResult(HttpException error, String message) {
                // Handled as a network failure: only the generic error toast is shown, and nothing
                // else on screen changes.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    TeacherClassBean bean = new Gson().fromJson(message, TeacherClassBean.class);
                    // A result above 0 means success; otherwise the server's message is toasted.
                    if (bean.getResult() > 0) {
                        List<ClassData> classes = bean.getData().getClassList();
                        if (classes == null || classes.size() == 0) {
                            // With no classes the empty view is shown and classAdapter stays null,
                            // so the picker never opens.
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        classAdapter = new ClassChoiceAdapter(classes, getApplicationContext());
                        classList.setAdapter(classAdapter);
                        // With one class there is nothing to choose.
                        if (classes.size() == 1) {
                            // The title is disabled and its arrow hidden, so the picker cannot
                            // open.
                            titleButton.setEnabled(false);
                            arrowImage.setVisibility(View.GONE);
                        }
                        // Defaults to the first class; the loop replaces it with the class whose
                        // id equals the classId extra. A null extra or a null id never matches.
                        // For classes 11, 12 and 13, an extra of 12 shows 12, and an extra of 99
                        // shows 11.
                        ClassData first = classes.get(0);
                        for (ClassData cd : classes) {
                            if (cd.getClassId() != null && cd.getClassId().equals(classId)) {
                                first = cd;
                                break;
                            }
                        }
                        showClass(first);
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    // Any parse failure or missing data field lands here and is reported as a
                    // network error.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    private void showClass(ClassData classData) {
        shownClass = classData;
        // Remembering the id keeps the picker's mark on the shown class.
        classId = classData.getClassId();
        setTitleText(classData.getClassName());
        classAdapter.setSelectedClassId(classId);
        // Redraws the picker rows so the new selection mark appears.
        classAdapter.notifyDataSetChanged();

        int finished = classData.getFinishedNum();
        int unfinished = classData.getNoFinishedNum();
        finishedText.setText(getString(R.string.task_score_finished, finished));
        unfinishedText.setText(getString(R.string.task_score_unfinished, unfinished));
        // Integer sweep in degrees: 7 finished of 10 gives 7 * 360 / 10 = 252, and 1 of 7
        // truncates to 51; zero students gives 0 instead of dividing by zero.
        pieChart.setSweepAngle(finished + unfinished > 0 ? finished * 360 / (finished + unfinished) : 0);
        pieChart.invalidate();

        tabTexts[0].setText(getString(R.string.task_score_unfinished, unfinished));
        // Level tabs show only when the server sent a level list, but their counts come from the
        // separate per-level number fields.
        boolean hasLevels = classData.getTestScoreList() != null && classData.getTestScoreList().size() > 0;
        int[] levelNums = {classData.getScoreANum(), classData.getScoreBNum(), classData.getScoreCNum(),
                classData.getScoreDNum(), classData.getScoreENum()};
        String[] levelNames = getResources().getStringArray(R.array.task_score_levels);
        for (int i = 1; i < tabTexts.length; i++) {
            // Tab i takes name i - 1 and count i - 1, so tab 3 shows the third name with the C
            // count; the string array needs at least five entries.
            tabTexts[i].setText(getString(R.string.task_score_level, levelNames[i - 1], levelNums[i - 1]));
        }
        levelView.setVisibility(hasLevels ? View.VISIBLE : View.GONE);
        // Every class switch starts again on the unfinished tab.
        selectTab(0);

        List<ClassData.StudyTimeGroup> times = classData.getStudyTimeGroup();
        if (times != null && times.size() > 0) {
            studyTimeList.setVisibility(View.VISIBLE);
            // The adapter is created once and afterwards only given new groups.
            if (studyTimeAdapter == null) {
                studyTimeAdapter = new StudyTimeAdapter(times, getHostActivity());
                studyTimeList.setAdapter(studyTimeAdapter);
            } else {
                studyTimeAdapter.setGroups(times);
            }
        } else {
            studyTimeList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows in the group list the unfinished students (tab 0) or the students of score level
     * tab - 1, where the server lists the levels A to E in order.
     */
    private void selectTab(int tab) {
        if (shownClass == null) {
            return;
        }
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setSelected(i == tab);
        }
        List<ClassData.ScoreGroup> groups = null;
        if (tab == 0) {
            groups = shownClass.getNotFinGroupList();
        } else if (shownClass.getTestScoreList() != null && shownClass.getTestScoreList().size() >= tab) {
            groups = shownClass.getTestScoreList().get(tab - 1).getScoreGroupList();
        }
        // Null becomes an empty list, so the adapter never receives null and the empty view below
        // shows.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        if (groupAdapter == null) {
            groupAdapter = new ScoreGroupAdapter(groups, getHostActivity());
            groupList.setAdapter(groupAdapter);
        } else {
            groupAdapter.setGroups(groups);
        }
        // The empty view is shared with the no-classes case in loadStatistics.
        emptyView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
