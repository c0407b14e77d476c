/*
 * Shows the user's score, task count, attendance and rank for one subject, per class, with a popup
 * for choosing the class. initData wires the popup and adapters, registers for event 17, and asks
 * SubjectStatFetcher to load. The reply arrives through onEvent as a list of ClassmatesBean, and
 * showClasses displays the first class. Picking another class in the popup runs showClassStats
 * again and swaps the student ranking list. The popup, its item click handler and showClasses all
 * read and replace the shared classList, classId and studentList.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.v2.campus.adapter.ClassSelectAdapter;
import com.fenvolio.wxapp.v2.campus.adapter.StudentScoreAdapter;
import com.fenvolio.wxapp.v2.campus.api.SubjectStatFetcher;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;
import com.fenvolio.wxapp.v2.campus.bean.Student;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习科目成绩统计页
 */
public class TopicSubjectStatisticsActivity extends BaseActivity implements EventListener{
    private final String tag = this.getClass().getSimpleName();

    private PopupWindow popup;//班级列表
    private TextView tvTaskCount;//完成任务数
    private TextView tvAttendance;//出勤人数
    private StudentScoreAdapter studentAdapter;//成绩统计adapter
    private ClassSelectAdapter classAdapter;//班级列表adapter

    private TextView tvClassName;
    private ImageView ivArrow;//下拉箭头
    private TextView tvScore;//用户成绩
    private View classSelector;
    private ListView listView;
    private List<Student> studentList;

    private SubjectStatFetcher manager = null;
    /**
     * Read with getIntExtra with a default of 0, and sent to the fetcher as a String.
     */
    private int subjectId;
    private TextView tvAttendanceLabel;//出勤文字标题
    int type = 0;

    private List<ClassmatesBean> classList;
    private ListView dialogListView;

    /**
     * Id of the class on screen. It is handed to classAdapter each time the popup opens so the
     * current class is marked as selected.
     */
    private String classId;
    private TextView tvRank;//当前用户在班级中的排名
    private View positionView;
    private ScrollView scrollView;

    /**
     * Both lists start empty so the adapters hold a list before the event data arrives.
     */
    public TopicSubjectStatisticsActivity() {
        classList = new ArrayList<>();
        this.studentList = new ArrayList<Student>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_topic_subject);
        type = getIntent().getIntExtra("type", 0);
        // initViews binds the views that initData and its helpers use, so it must
        // run first.
        initViews();
        initData();
    }

    private void initViews() {
        tvScore = (TextView) findViewById(R.id.subject_statistics_tv_scoreboard);
        tvTaskCount = (TextView) findViewById(R.id.subject_statistics_tv_task);
        tvAttendance = (TextView) findViewById(R.id.subject_statistics_tv_attendance);
        tvAttendanceLabel = (TextView) findViewById(R.id.subject_statistics_tv_view);
        listView = (ListView) findViewById(R.id.subject_statstics_listView);
        tvClassName = (TextView) findViewById(R.id.title_text);
        ivArrow = (ImageView) findViewById(R.id.title_text_right_drawable);
        classSelector = findViewById(R.id.title_middle_btn);
        tvRank = (TextView) findViewById(R.id.subject_statstics_home_rank_tv);
        positionView = findViewById(R.id.postion_view);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }


    private void initClassPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.v2_campus_activity_topic_subject_dialog, null);
        dialogListView = (ListView) popupView.findViewById(R.id.subject_statstics_dialog_listView);
        // -1 is MATCH_PARENT for width and height. The third argument makes the popup focusable.
        popup = new PopupWindow(popupView, -1, -1, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside can dismiss the popup. The null
        // bitmap means nothing is actually drawn.
        popup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The arrow flips back down whenever the popup closes, whether by a pick or by a
                // touch outside.
                ivArrow.setBackgroundResource(R.drawable.v2_campus_subject_arrow_down);
            }
        });

        classSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivArrow.setBackgroundResource(R.drawable.v2_campus_subject_arrow_up);
                // The adapter is refreshed with the current classList and classId on each open,
                // because showClasses may have replaced the list since the last open.
                classAdapter.setClasses(classList);
                classAdapter.setSelectedClassId(classId);
                dialogListView.setAdapter(classAdapter);
                popup.showAsDropDown(v);
            }
        });
        initBackButton();
    }


    private void initBackButton() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void initData() {
        // This must run before dialogListView is used below, because initClassPopup creates
        // dialogListView.
        initClassPopup();
        EventBus.getInstance().register(17, this);
        // A second ClassSelectAdapter is created further down and replaces this field. The
        // selector's click handler attaches whichever adapter the field holds when the popup
        // opens.
        classAdapter = new ClassSelectAdapter(this);
        classAdapter.setClasses(classList);
        dialogListView.setAdapter(classAdapter);
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popup != null) {
                    popup.dismiss();
                }
                // The popup list has no header rows, so position indexes classList directly.
                ClassmatesBean classmatesBean = classList.get(position);
                classId = classmatesBean.getClassId();
                tvClassName.setText(classmatesBean.getClassName());
                showClassStats(classmatesBean);
                studentList = classList.get(position).getStudentRankList();
                studentAdapter.setStudents(studentList);
                // The page scrolls back to the top so the newly chosen class's summary is in view.
                scrollView.smoothScrollTo(0, 0);
            }
        });

        classAdapter = new ClassSelectAdapter(this);
        subjectId = getIntent().getIntExtra("subjectId", 0);
        manager = SubjectStatFetcher.getInstance();
        studentAdapter = new StudentScoreAdapter(this);
        studentAdapter.setStudents(studentList);
        scrollView.smoothScrollTo(0, 0);
        listView.setAdapter(studentAdapter);
        // The result does not come back from this call. It arrives later as event 17 in onEvent.
        manager.loadSubjectStat(this, String.valueOf(subjectId), type);
    }


    @Override
    public void onEvent(final EventMessage event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only code 17 is handled. Other codes are ignored.
                switch (event.getValue()) {
                    case 17://班级统计数据
                        List<ClassmatesBean> classLists = (List<ClassmatesBean>) event.getData();
                        showClasses(classLists);
                        break;
                }
            }
        });
    }

    private void showClasses(List<ClassmatesBean> classes) {
        // A null or empty reply leaves the screen unchanged.
        if (classes != null && classes.size() > 0) {
            classList = classes;
            ClassmatesBean firstClass = classList.get(0);  // 默认显示第一个班级的数据
            studentList = firstClass.getStudentRankList();
            tvClassName.setText(firstClass.getClassName());
            classId = firstClass.getClassId();
            studentAdapter.setStudents(studentList);
            scrollView.smoothScrollTo(0, 0);
            // With a single class the arrow is hidden and the selector made unclickable, so the
            // popup cannot open.
            if (classes.size() == 1) {
                ivArrow.setVisibility(View.GONE);
                tvClassName.setClickable(false);
                classSelector.setClickable(false);
            } else {
                ivArrow.setBackgroundResource(R.drawable.v2_campus_subject_arrow_down);
                ivArrow.setVisibility(View.VISIBLE);
                tvClassName.setClickable(true);
                classSelector.setClickable(true);
            }
            showClassStats(firstClass);
        }
    }


    private void showClassStats(ClassmatesBean data) {
        tvScore.setText(String.valueOf(data.getUserScore()));
        tvTaskCount.setText(String.valueOf(data.getDoTaskNum()));
        try {
            // presenceNum is a String. A zero or non-numeric value hides the label, while
            // tvAttendance keeps whatever text it had before.
            int presence = Integer.parseInt(data.getPresenceNum());
            if (presence != 0) {
                tvAttendanceLabel.setVisibility(View.VISIBLE);
                tvAttendance.setText(String.valueOf(data.getPresenceNum()));
            } else {
                tvAttendanceLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            tvAttendanceLabel.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // The rank row is hidden first, so a class that does not include the user shows no stale
        // rank.
        positionView.setVisibility(View.GONE);
        for (Student student : data.getStudentRankList()) {
            String studentJid = String.valueOf(student.getJid());
            // Each student's jid, compared as a String, is checked against the value
            // DesCrypto.getJid returns. The first match sets the rank and ends the loop.
            String spJid = DesCrypto.getJid(getApplicationContext());
            if (studentJid.equals(spJid)) {
                tvRank.setText(String.valueOf(student.getuPosition()));
                positionView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration for code 17 in initData.
        EventBus.getInstance().unregister(17, this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title skin is reapplied on every resume, not only when the screen is first created.
        applyTitleSkin();
    }
}
