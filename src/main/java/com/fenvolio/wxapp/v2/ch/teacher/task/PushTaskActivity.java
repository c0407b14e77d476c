/*
 * Last step of creating a task: the teacher picks classes or groups and their start and end times,
 * then pushes the task to the server. onCreate reads the lesson id, task type, grade and subject
 * ids and subjectListData from the intent, then runs initViews before initData, which uses the
 * views. initData preselects every class and group and shows one shared time row. The classChoice
 * toggle switches between a shared time row with a null label and one row per chosen class
 * labelled with its class id. Across the file, timeItems.get(0).getLabel() == null is the test for
 * shared mode. Finish collects the chosen classes, builds a JSON array of class or group entries
 * with their times, and sends it; on success the app returns to LessonTaskActivity.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.DateTimeDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter2;
import com.fenvolio.wxapp.v2.adapter.TimeAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushTaskActivity extends BaseActivity implements ClassListAdapter2.SelectionListener, TimeAdapter.OnTimeClickListener{

    ListView timeListView;
    ListView classListView;
    TextView classChoice;
    SubLessonBean.SubLessonData.SubjectListData subjectData;
    Button finishButton;
    View timeView;
    EditText timeEdit;

    ClassListAdapter2 classAdapter;
    TimeAdapter timeAdapter;
    /**
     * Rebuilt by refreshTimeList, which always leaves at least one item, so get(0) is valid after
     * initData.
     */
    List<TimeAdapter.TimeItem> timeItems;
    View nameView;
    EditText timeName;
    String lessonId;
    /**
     * A taskType of 2 shows the time-limit and task-name fields, requires a name, and makes
     * getTimeLimit read the field.
     */
    int taskType, getGradetId, getSubjectId;
    /**
     * Flips on each touch release over the scroll view; it follows touches rather than the real
     * keyboard state.
     */
    boolean keyboardShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_create);
        lessonId = getIntent().getStringExtra("id");
        taskType = getIntent().getIntExtra("type", 0);
        getGradetId = getIntent().getIntExtra("getGradetId", 0);
        getSubjectId = getIntent().getIntExtra("getSubjectId", 0);
        subjectData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        setTitleText(getResources().getString(R.string.title_task_create_3));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();

        initData();

    }

    public void initViews(){
        finishButton = finishButton2();
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setText(getResources().getString(R.string.tag_finish));
        timeListView = (ListView)findViewById(R.id.time_list);
        classListView = (ListView)findViewById(R.id.class_list);
        classChoice = (TextView)findViewById(R.id.class_choice);
        timeView = findViewById(R.id.time_view);
        timeEdit = (EditText)findViewById(R.id.time_edit);
        nameView = findViewById(R.id.name_view);
        timeName = (EditText)findViewById(R.id.time_name);
    }

    /**
     * Gives the typed time limit for type 2 tasks, e.g. "30" gives 30; other types, or text that
     * is not a number such as "" or "abc", give 0.
     */
    private int getTimeLimit(){
        try {
            if (taskType == 2) {
                return Integer.parseInt(timeEdit.getText().toString());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Both fields are asked, so the keyboard closes whichever of them holds it.
     */
    protected void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(timeEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(timeName.getWindowToken(), 0);
    }

    public void initData(){
        if(taskType == 2) {
            timeView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
        }
        // The first touch release only sets the flag and the second hides the keyboard and clears
        // it; returning false lets the scroll view handle the touch as usual.
        findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(keyboardShown){
                        hideKeyboard();
                        keyboardShown = false;
                    } else {
                        keyboardShown = true;
                    }
                }
                return false;
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 2 a blank or whitespace-only name stops the push with a toast.
                if(taskType == 2 && timeName.getText().toString().trim().length() == 0){
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_task_name);
                } else {
                    // A class counts as chosen if it is chosen itself or if at least one of its
                    // groups is; collectChosenClasses uses the same rule.
                    List<ClassData> classList = new ArrayList<ClassData>();
                    for(ClassData classData : classAdapter.getClasses()){
                        if(classData.isChoice){
                            classList.add(classData);
                        } else {
                            if(classData.getGroupDataList() == null || classData.getGroupDataList().size() == 0){

                            } else {
                                boolean groupchosen = false;
                                for(GroupData groupData : classData.getGroupDataList()){
                                    if(groupData.isChoice){
                                        groupchosen = true;
                                        break;
                                    }
                                }
                                if(groupchosen){
                                    classList.add(classData);
                                }
                            }
                        }
                    }

                    if(classList.size() == 0){
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_must_class);
                    } else {
                        // If building the JSON throws, classJson stays null and submitTask is
                        // still called with it.
                        String classJson = null;
                        try {
                            // Shared mode: every entry takes its times from the single row
                            // timeItems[0].
                            if (timeItems.get(0).getLabel() == null) {
                                JSONArray classArray = new JSONArray();

                                for (ClassData classData : classList) {
                                    // A whole chosen class gives one entry without groupId;
                                    // otherwise each chosen group gives its own entry, e.g. groups
                                    // g1 chosen and g2 not give one entry with groupId g1.
                                    if (classData.isChoice) {
                                        JSONObject classJo = new JSONObject();
                                        classJo.put("classId", classData.getClassId());
                                        // Times are sent as "yyyy-MM-dd HH:mm:ss" in the device's
                                        // default time zone.
                                        classJo.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItems.get(0).getStartTime()));
                                        classJo.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItems.get(0).getEndTime()));
                                        classArray.put(classJo);
                                    } else {
                                        if (classData.getGroupDataList() == null || classData.getGroupDataList().size() == 0) {

                                        } else {
                                            for (GroupData groupData : classData.getGroupDataList()) {
                                                if (groupData.isChoice) {
                                                    JSONObject classJo = new JSONObject();
                                                    classJo.put("classId", classData.getClassId());
                                                    classJo.put("groupId", groupData.getGroupId());
                                                    classJo.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItems.get(0).getStartTime()));
                                                    classJo.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItems.get(0).getEndTime()));
                                                    classArray.put(classJo);
                                                }
                                            }
                                        }
                                    }
                                }
                                classJson = classArray.toString();
                            } else {
                                JSONArray classArray = new JSONArray();
                                // Per-class mode: each time row is matched to the chosen class
                                // whose id equals its label, and its own times are used; rows
                                // whose class is no longer chosen add nothing.
                                for (TimeAdapter.TimeItem timeItem : timeItems) {
                                    for (ClassData classData : classList) {
                                        if(timeItem.getLabel().equals(classData.getClassId())) {
                                            if (classData.isChoice) {
                                                JSONObject classJo = new JSONObject();
                                                classJo.put("classId", timeItem.getLabel());
                                                classJo.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItem.getStartTime()));
                                                classJo.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItem.getEndTime()));
                                                classArray.put(classJo);
                                            } else {
                                                if (classData.getGroupDataList() == null || classData.getGroupDataList().size() == 0) {

                                                } else {
                                                    for (GroupData groupData : classData.getGroupDataList()) {
                                                        if (groupData.isChoice) {
                                                            JSONObject classJo = new JSONObject();
                                                            classJo.put("classId", classData.getClassId());
                                                            classJo.put("groupId", groupData.getGroupId());
                                                            classJo.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItem.getStartTime()));
                                                            classJo.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeItem.getEndTime()));
                                                            classArray.put(classJo);
                                                        }
                                                    }
                                                }
                                            }
                                            // Class ids are expected to be unique, so matching
                                            // stops at the first class found.
                                            break;
                                        }
                                    }
                                }
                                classJson = classArray.toString();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        submitTask(classJson);
                    }
                }
            }
        });
        // A null label means shared mode, so the click switches to per-class rows; otherwise it
        // returns to the single shared row.
        classChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeItems.get(0).getLabel() == null){
                    classChoice.setText(getResources().getString(R.string.tag_cancel_class));
                    collectChosenClasses();
                } else {
                    classChoice.setText(getResources().getString(R.string.tag_have_class));
                    refreshTimeList(null);
                }
            }
        });
        // All classes and groups start out chosen, set directly on the objects from subjectData,
        // which the adapter then shows.
        for (ClassData classData : subjectData.getClassList()) {
            classData.isChoice = true;
            if(classData.getGroupDataList() != null) {
                for (GroupData groupData : classData.getGroupDataList()) {
                    groupData.isChoice = true;
                }
            }
        }

        // The adapter calls back through this activity's onSelectionChanged when the selection
        // changes.
        classAdapter = new ClassListAdapter2(subjectData.getClassList(), getApplicationContext(), this);
        classListView.setAdapter(classAdapter);

        // The screen starts in shared mode with one unlabelled time row.
        refreshTimeList(null);

    }

    public void submitTask(String classJson){

        requestPush(classJson);
    }

    private void requestPush(String classJson){
        ProgressHelper.showProgress(getHostActivity());
        // The time limit and name are sent for every task type; for types other than 2 the limit
        // is 0.
        EttApiClient.pushTask(getHostActivity(), subjectData.getLessonId(), classJson, taskType, lessonId, getTimeLimit(),
                timeName.getText().toString(), String.valueOf(getGradetId), String.valueOf(getSubjectId),
                new BaseHttpTask() {
                    @Override
                    public void onMessage(String rspJson) {
                        // The server message is shown on every reply; a positive result clears the
                        // stack down to LessonTaskActivity and closes this screen.
                        ProgressHelper.setProgressComplete(getHostActivity());
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            Gson gson = new Gson();
                            SuperBean bean = gson.fromJson(rspJson, SuperBean.class);
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            if (bean.getResult()>0){
                                Intent intent = new Intent(getHostActivity(), LessonTaskActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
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
                    public void onResult(HttpException error, String msg) {
                        // On network failure the screen stays open so the teacher can press finish
                        // again.
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                    }
                });
    }

    /**
     * Gathers chosen classes in adapter order, using the same rule as the finish handler, and
     * rebuilds the time rows from them.
     */
    private void collectChosenClasses(){
        List<ClassData> classList = new ArrayList<ClassData>();
        for(ClassData classData : classAdapter.getClasses()){
            if(classData.isChoice){
                classList.add(classData);
            } else {
                if(classData.getGroupDataList() == null || classData.getGroupDataList().size() == 0){

                } else {
                    boolean groupchosen = false;
                    for(GroupData groupData : classData.getGroupDataList()){
                        if(groupData.isChoice){
                            groupchosen = true;
                            break;
                        }
                    }
                    if(groupchosen){
                        classList.add(classData);
                    }
                }
            }
        }

        refreshTimeList(classList);
    }

    /**
     * Replaces timeItems and the adapter, so times set earlier on any row are lost. A null or
     * empty list gives shared mode, e.g. deselecting every class in per-class mode falls back to a
     * single shared row. With fewer than two classes the toggle text is blank.
     */
    private void refreshTimeList(List<ClassData> classList){
        timeItems = new ArrayList<TimeAdapter.TimeItem>();
        if(subjectData.getClassList()==null || subjectData.getClassList().size()<2){
            classChoice.setText("");
        } else {
            classChoice.setText(getResources().getString(classList == null || classList.size() == 0 ? R.string.tag_have_class : R.string.tag_cancel_class));
        }
        if(classList == null || classList.size() == 0) {
            TimeAdapter.TimeItem timeItem = new TimeAdapter.TimeItem();
            // Each new row starts now; its end time is not set here.
            timeItem.setStartTime(System.currentTimeMillis());
            timeItems.add(timeItem);
        } else {
            Logger.logTest("classList : " + 1);
            for(ClassData classData : classList){
                TimeAdapter.TimeItem timeItem = new TimeAdapter.TimeItem();
                timeItem.setStartTime(System.currentTimeMillis());
                timeItem.setLabel(classData.getClassId());
                timeItem.setClassName(classData.getClassName());
                timeItems.add(timeItem);
            }
        }
        timeAdapter = new TimeAdapter(getHostActivity(), timeItems, this);
        timeListView.setAdapter(timeAdapter);
    }

    /**
     * Only per-class mode rebuilds the rows on a selection change; the shared row does not depend
     * on which classes are chosen.
     */
    @Override
    public void onSelectionChanged() {
        if(timeItems.get(0).getLabel() != null){
            collectChosenClasses();
        }
    }

    @Override
    public void onStartTimeClick(final int position) {
        DateTimeDialog.Builder builder = new DateTimeDialog.Builder(getHostActivity()).setTitle(R.string.tag_start_time);
        builder.setOnDateSetListener(new DateTimeDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Dialog dialog, long date) {
                // Times in the past are raised to the current time.
                if(date < System.currentTimeMillis()){
                    date = System.currentTimeMillis();
                }
                timeItems.get(position).setStartTime(date);
                // If the new start is after the end, the end moves to the next midnight:
                // setHours(24) rolls to 00 on the following day, and seconds are kept, so a start
                // at 14:30:20 gives an end of 00:00:20 the next day.
                if(timeItems.get(position).getStartTime() > timeItems.get(position).getEndTime()){
                    Date endTime = new Date(timeItems.get(position).getStartTime());
                    endTime.setHours(24);
                    endTime.setMinutes(0);
                    timeItems.get(position).setEndTime(endTime.getTime());
                }
                timeAdapter.notifyDataSetChanged();
            }
        });
        // The dialog always opens at the current time, not at the row's stored start.
        builder.create(System.currentTimeMillis()).show();
    }

    @Override
    public void onEndTimeClick(final int position) {
        DateTimeDialog.Builder builder = new DateTimeDialog.Builder(getHostActivity()).setTitle(R.string.tag_end_time);
        builder.setOnDateSetListener(new DateTimeDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Dialog dialog, long date) {
                // The end is first raised to now and then rejected with a toast if it falls before
                // the row's start, leaving the row unchanged.
                if(date < System.currentTimeMillis()){
                    date = System.currentTimeMillis();
                }
                if(timeItems.get(position).getStartTime() > date){
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_time_is_wrong);
                } else {
                    timeItems.get(position).setEndTime(date);
                    timeAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.create(System.currentTimeMillis()).show();
    }
}
