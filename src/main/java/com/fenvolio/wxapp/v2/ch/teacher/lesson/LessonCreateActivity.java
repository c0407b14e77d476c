/*
 * Two-step screen that creates a lesson for the subject passed in as "subjectListData". Step 1
 * (title "1/2") lists lessons from the cached book list, filtered by the title text. Picking a
 * lesson records its id; typing a title and pressing next clears that id. Either way nextView, the
 * step 2 panel, is shown. In step 2 time slots are either one shared slot with a null label or one
 * slot per chosen class. Submitting turns them into a JSON array of classId/startTime/endTime and
 * sends it with title, content and lesson id to EttApiClient.createLesson. On success the new
 * topic id and name are stored on subjectData and LessonTaskActivity is started with it. Both the
 * title back view and the hardware back key return from step 2 to step 1 with the selection reset.
 */
package com.fenvolio.wxapp.v2.ch.teacher.lesson;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.DateTimeDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.BookListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubjectCreateBean;
import com.fenvolio.wxapp.v2.adapter.BookLessonAdapter;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.fenvolio.wxapp.v2.adapter.TimeAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.LessonActivity;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.book.BookDownloader;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonCreateActivity extends BaseActivity implements TimeAdapter.OnTimeClickListener {

    EditText titleEdit;
    ListView lessonList;

    Button nextButton;

    /**
     * Supplies the class list and the subject and grade ids for the request, and carries the
     * created lesson to the next screen.
     */
    SubLessonBean.SubLessonData.SubjectListData subjectData;

    /**
     * Read from BookDownloader's cache; if it cannot be read, filterLessons logs the exception and
     * the lesson list stays empty.
     */
    BookListBean bookList;

    BookLessonAdapter lessonAdapter;

    /**
     * Id of the lesson picked in step 1, or null when a typed title names the lesson instead; sent
     * unchanged to createLesson.
     */
    String selectedLessonId;



    /**
     * Its visibility is the step indicator: onKeyDown checks it to decide whether back returns to
     * step 1 or closes the screen.
     */
    View nextView;
    View backView;
    View subView;

    EditText contentEdit;
    ListView classList;
    ListView timeList;
    TextView classChoice;//选择是否有课

    ClassListAdapter classAdapter;
    TimeAdapter timeAdapter;
    /**
     * Either one item with a null label, shared by every chosen class, or one item per chosen
     * class labelled with its class id; item 0's label tells the two modes apart. refreshTimeSlots
     * always adds at least one item, so get(0) is always valid.
     */
    List<TimeAdapter.TimeItem> timeSlots;

    /**
     * Not read from the system: it flips on each ACTION_UP over the scroll view, so every second
     * tap hides the keyboard.
     */
    boolean keyboardShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_lesson_create);

        setTitleText("1/2");

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        subjectData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        titleEdit = (EditText) findViewById(R.id.title_edit);
        lessonList = (ListView) findViewById(R.id.list_lesson);
        nextButton = finishButton();
        nextButton.setText(getResources().getString(R.string.tag_next));

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text hides "next" and shows the full lesson list again.
                if (s.length() == 0) {
                    nextButton.setVisibility(View.GONE);
                    filterLessons("");
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    filterLessons(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list held by the adapter, not the full book list.
                // Clearing the title fires the watcher, which hides next and restores the full
                // list.
                selectedLessonId = lessonAdapter.getLessons().get(position).getLessonId();
                titleEdit.setText("");
                nextView.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        // filterLessons does not touch nextView, so it can run before nextView is looked up below.
        bookList = BookDownloader.getCachedBookList(getHostActivity(), subjectData);

        filterLessons("");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A typed title is used on its own, so any lesson picked earlier is cleared; after
                // a pick the title is emptied instead, so each request carries a lesson id or a
                // name.
                selectedLessonId = null;
                nextView.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });


        // The listeners above use nextView, but they only fire on user events after onCreate has
        // returned, by which time it is set here.
        nextView = findViewById(R.id.next_view);
        backView = findViewById(R.id.title_back_2);
        subView = findViewById(R.id.title_sub);

        contentEdit = (EditText) findViewById(R.id.content_edit);
        classList = (ListView) findViewById(R.id.class_list);
        timeList = (ListView) findViewById(R.id.time_list);
        classChoice = (TextView) findViewById(R.id.class_choice);



        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the hardware back key in onKeyDown: empty title, no lesson id,
                // full list, step 1 shown.
                titleEdit.setText("");
                selectedLessonId = null;
                nextView.setVisibility(View.GONE);
                filterLessons("");
                hideKeyboard();
            }
        });

        findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击scrollView在收起键盘
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(keyboardShown){
                        hideKeyboard();
                        keyboardShown = false;
                    }else{
                        keyboardShown = true;
                    }
                }
                // Returning false leaves the touch to the scroll view, so scrolling still works.
                return false;
            }
        });




        classAdapter = new ClassListAdapter(subjectData.getClassList(),getApplicationContext());
        classList.setAdapter(classAdapter);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isChoice is flipped on the ClassData item itself, which the submit handler
                // reads. In multi mode the slots are rebuilt, which discards edited times because
                // every new item starts at the current time.
                classAdapter.getItems().get(position).isChoice = !classAdapter.getItems().get(position).isChoice;
                classAdapter.notifyDataSetChanged();

                if(timeSlots.get(0).getLabel() != null){//当前为多班
                    refreshTimeSlotsForChosenClasses();
                }
            }
        });
        if(subjectData.getClassList().size() == 1){//只有一个班级的话，根本不用有选择
            classChoice.setVisibility(View.GONE);
        }

        classChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeSlots.get(0).getLabel() == null){//当前为单班
                    classChoice.setText(getResources().getString(R.string.tag_cancel_class));
                    // With no class chosen the rebuild gets an empty list, falls into single mode
                    // and sets the text back to tag_have_class, so this toggle has no visible
                    // effect until a class is chosen.
                    refreshTimeSlotsForChosenClasses();
                }else{//当前为多班
                    classChoice.setText(getResources().getString(R.string.tag_have_class));
                    refreshTimeSlots(null);
                }
            }
        });

        //时间
        refreshTimeSlots(null);

        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<ClassData> classes = new ArrayList<ClassData>();
                for(ClassData item : classAdapter.getItems()){
                    if(item.isChoice){
                        classes.add(item);
                    }
                }

                if(classes.size() == 0){
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.hint_must_class);
                    return;
                }

                String timeString= null;

                try {
                    // Single mode writes one entry per chosen class, all with slot 0's times;
                    // multi mode writes one entry per slot, taking classId from its label. With
                    // classes A and B and one slot, the array holds two entries with equal times.
                    if(timeSlots.get(0).getLabel() == null){
                        JSONArray timeArray = new JSONArray();
                        for(ClassData classData : classes){
                            JSONObject entry = new JSONObject();
                            entry.put("classId", classData.getClassId());
                            // SimpleDateFormat uses the device's default time zone, so the strings
                            // are local wall-clock times.
                            entry.put("startTime",(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(timeSlots.get(0).getStartTime()));
                            entry.put("endTime",(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(timeSlots.get(0).getEndTime()));
                            timeArray.put(entry);
                        }
                        timeString = timeArray.toString();
                    }else{
                        JSONArray timeArray = new JSONArray();
                        for(TimeAdapter.TimeItem slot : timeSlots){
                            JSONObject entry = new JSONObject();
                            entry.put("classId", slot.getLabel());
                            entry.put("startTime",(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(slot.getStartTime()));
                            entry.put("endTime",(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(slot.getEndTime()));
                            timeArray.put(entry);
                        }
                        timeString = timeArray.toString();
                    }
                } catch (Exception e) {
                    // If the JSON cannot be built, timeString stays null and is still passed to
                    // createLesson.
                    e.printStackTrace();
                }

                String content = contentEdit.getText().toString();
                // Empty strings become null so unset fields are sent as null rather than "".
                if(content.length() == 0){
                    content = null;
                }

                String name = titleEdit.getText().toString();
                if(name.length() == 0){
                    name = null;
                }

                //创建课
                ProgressHelper.showProgress(getHostActivity());
                EttApiClient.createLesson(getHostActivity(), String.valueOf(subjectData.getSubjectId()),
                        String.valueOf(subjectData.getGradetId()),
                        timeString,
                        name,
                        content,
                        selectedLessonId,
                        new BaseHttpTask() {
                    @Override
                    public void onResult(HttpException error, String result) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }

                    @Override
                    public void onMessage(String message) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try{
                            Gson gson = new Gson();
                            SubjectCreateBean bean = gson.fromJson(message,SubjectCreateBean.class);

                            // Before starting the task screen the response's topic id and name are
                            // copied onto subjectData, and finish() keeps back from returning to
                            // this screen.
                            if(bean.getResult() > 0){
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                LessonActivity.refreshNeeded = true;
                                //开始布置任务
                                Intent selectTask = new Intent(getHostActivity(),LessonTaskActivity.class);
                                subjectData.setLessonId(bean.getData().getTopicId());
                                subjectData.setLessonName(bean.getData().getTopicName());
                                selectTask.putExtra("subjectListData",subjectData);
                                startActivity(selectTask);
                                finish();
                            }else{
                                ToastUtil.showShortToast(getHostActivity(),bean.getMsg());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(getHostActivity(),R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long current, long total, boolean isUploading) {

                    }
                });

            }
        });



    }

    /**
     * Gathers the classes whose isChoice is set and rebuilds one slot per class; an empty
     * selection falls back to single mode.
     */
    private void refreshTimeSlotsForChosenClasses() {

        List<ClassData> classes = new ArrayList<ClassData>();
        for(ClassData item : classAdapter.getItems()){
            if(item.isChoice){
                classes.add(item);
            }
        }

        refreshTimeSlots(classes);
    }

    private void refreshTimeSlots(List<ClassData> classes){
        // Replaces the list and the adapter every time, so earlier TimeItem objects and their
        // times are dropped.
        this.timeSlots = new ArrayList<TimeAdapter.TimeItem>();
        if(classes == null || classes.size() == 0){//单班
            classChoice.setText(getResources().getString(R.string.tag_have_class));
            TimeAdapter.TimeItem newItem = new TimeAdapter.TimeItem();
            // The start defaults to the current time; no end time is set here.
            newItem.setStartTime(System.currentTimeMillis());
            this.timeSlots.add(newItem);
        }else{
            Logger.logTest("classList : 1");
            for(ClassData classData : classes){
                TimeAdapter.TimeItem newItem = new TimeAdapter.TimeItem();
                newItem.setStartTime(System.currentTimeMillis());
                newItem.setLabel(classData.getClassId());
                newItem.setClassName(classData.getClassName());
                this.timeSlots.add(newItem);
            }
        }

        // This activity is the click listener, so the position in onStartTimeClick and
        // onEndTimeClick indexes the timeSlots list just built.
        timeAdapter = new TimeAdapter(getHostActivity(),this.timeSlots,this);
        timeList.setAdapter(timeAdapter);


    }

    protected void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Both edit texts are cleared because the keyboard may belong to either step's input.
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * Keeps lessons whose name contains key as a case-sensitive substring; "" keeps all. The
     * adapter is created on the first call and only given a new list afterwards. Any exception is
     * logged and the shown list is left unchanged.
     */
    private void filterLessons(String key){
        try {
            List<BookListBean.BookListData.BookData> list = new ArrayList<BookListBean.BookListData.BookData>();
            for(BookListBean.BookListData.BookData lesson :bookList.getData().getLessonList() ){
                if(lesson.getLessonName().contains(key)){
                    list.add(lesson);
                }
            }

            if (lessonAdapter == null) {
                lessonAdapter = new BookLessonAdapter(list,getApplicationContext());
                lessonList.setAdapter(lessonAdapter);
            } else {
                lessonAdapter.setLessons(list);
            }
        }catch (Exception e){
            Logger.logError(e.toString());
        }

    }

    /**
     * In step 2, back returns to step 1 with the same reset as the title back button. Other keys
     * are passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(nextView.getVisibility() == View.VISIBLE){
                titleEdit.setText("");
                selectedLessonId = null;
                nextView.setVisibility(View.GONE);
                filterLessons("");
                hideKeyboard();
            }else{
                finish();
            }
            // The back key is always consumed here, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //select time


    @Override
    public void onStartTimeClick(final int position) {
        // A start in the past is clamped to now. If the start then lies after the end,
        // setHours(24) rolls the end over to 00:00 of the next day. A start at 15:30 thus gets an
        // end at midnight, with seconds kept from the start.
        DateTimeDialog.Builder builder = new DateTimeDialog.Builder(getHostActivity())
                .setTitle(R.string.tag_start_time);
        builder.setOnDateSetListener(new DateTimeDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Dialog dialog, long selectedDateTime) {
                //validate
                if(selectedDateTime < System.currentTimeMillis()){
                    selectedDateTime = System.currentTimeMillis();
                }

                timeSlots.get(position).setStartTime(selectedDateTime);

                if(timeSlots.get(position).getStartTime() > timeSlots.get(position).getEndTime()){
                    Date endTime = new Date(timeSlots.get(position).getStartTime());
                    endTime.setHours(24);
                    endTime.setMinutes(0);
                    timeSlots.get(position).setEndTime(endTime.getTime());
                }

                timeAdapter.notifyDataSetChanged();
            }
        });

        // The picker opens at the current time, not at the slot's stored value.
        builder.create(System.currentTimeMillis()).show();
    }

    @Override
    public void onEndTimeClick(final int position) {
        DateTimeDialog.Builder builder = new DateTimeDialog.Builder(getHostActivity())
                .setTitle(R.string.tag_end_time);
        builder.setOnDateSetListener(new DateTimeDialog.OnDateSetListener() {
            @Override
            public void onDateSet(Dialog dialog, long selectedDateTime) {
                //validate
                if(selectedDateTime < System.currentTimeMillis()){
                    selectedDateTime = System.currentTimeMillis();
                }

                // An end before the slot's start is rejected with a toast and the slot is left
                // unchanged; a past end is first clamped to now.
                if(timeSlots.get(position).getStartTime() > selectedDateTime){
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_time_is_wrong);
                }else{
                    timeSlots.get(position).setEndTime(selectedDateTime);
                    timeAdapter.notifyDataSetChanged();
                }

            }
        });

        builder.create(System.currentTimeMillis()).show();
    }
}
