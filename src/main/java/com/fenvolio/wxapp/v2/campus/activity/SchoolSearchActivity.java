/*
 * Lets the user pick a school from a list that is filtered as they type. initData registers for
 * event 12 and asks SchoolListFetcher to load schools; onEvent receives the list, stores it and
 * hands it to the adapter. Each text change runs filterSchools, which keeps names containing the
 * text or whose pinyin starts with it, sorted by PinyinComparator. A tap either opens a class
 * create or join screen when uType is 1 or 2, or returns the school to the caller. The static
 * finishOnResume flag lets other screens close this one when it comes back to the front.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.v2.campus.adapter.SchoolSearchAdapter;
import com.fenvolio.wxapp.v2.campus.api.SchoolListFetcher;
import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.view.sortlistview.CharacterParser;
import com.fenvolio.wxapp.v2.campus.view.sortlistview.PinyinComparator;
import com.fenvolio.wxapp.v2.ch.teacher.classes.AddClassByClass;
import com.fenvolio.wxapp.v2.ch.teacher.classes.CreateClassActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  学校搜索
 */
public class SchoolSearchActivity extends BaseActivity implements EventListener {

    private EditText searchInput;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private View cancelView; // 取消按钮
    private ListView resultList; // 学校搜索结果
    private Activity hostActivity = this;
    private SchoolListFetcher dataManager;
    private SchoolSearchAdapter schoolAdapter;
    /**
     * Full school list from the last event. filterSchools reads it, and an empty filter sorts this
     * same list in place.
     */
    private List<SchoolBean> schools = new ArrayList<>();
    private View clearButton; // 搜索框清除键
    /**
     * Static, so every instance shares it. onResume clears it before finishing, so it acts only
     * once.
     */
    public static boolean finishOnResume = false; // 是否在resume方法中自己finish
    /**
     * Read from the "isCreate" extra; on a tap it selects CreateClassActivity instead of
     * AddClassByClass.
     */
    private boolean createMode = false; // true:创建班级，false:加入班级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_campus_activity_class_search);
        initViews();
        initData();
    }

    private void initViews(){
        cancelView = findViewById(R.id.found_search_cancel);
        searchInput = (EditText) findViewById(R.id.found_search_frame);
        clearButton = findViewById(R.id.del_view);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
        createMode = getIntent().getBooleanExtra("isCreate", false);
        resultList = (ListView) findViewById(R.id.add2class_serch_listView);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change. The clear button is shown only while the trimmed
                // text is non-empty.
                filterSchools(s.toString());
                if(s.toString().trim().length()==0){
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hostActivity.finish();
                    }
                }
        );
    }

    private void initData(){
        dataManager = SchoolListFetcher.getInstance();
        // Registration happens before loadSchools, so a list delivered during that call is still
        // received; onDestroy removes it.
        EventBus.getInstance().register(12,this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        schoolAdapter = new SchoolSearchAdapter(this);
        schoolAdapter.setSchools(schools);
        resultList.setAdapter(schoolAdapter);
        // 点击学校
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int uType = SharedPrefs.getIntOrDefault(SchoolSearchActivity.this.getHostActivity(), "uType", 0);
                // The position indexes the adapter's current, possibly filtered list, so it
                // matches the row shown.
                SchoolBean schoolBean =  schoolAdapter.getSchools().get(position);
                if (uType == 1 || uType == 2) {
                    Intent intent = new Intent();
                    if (createMode) {
                        intent.setClass(getHostActivity(), CreateClassActivity.class);
                    } else {
                        intent.setClass(getHostActivity(), AddClassByClass.class);
                    }
                    // schoolId is a string and is parsed here; a non-numeric id makes parseInt
                    // throw.
                    intent.putExtra("schoolId", Integer.parseInt(schoolBean.getSchoolId()));
                    intent.putExtra("schoolName", schoolBean.getSchoolName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    // Any other uType gets the SchoolBean back with result code 1, and this screen
                    // closes.
                    intent.putExtra("schoolBean",schoolBean);
                    hostActivity.setResult(1, intent);
                    hostActivity.finish();
                }
            }
        });
        dataManager.loadSchools(this);
    }

    /**
     * Matches a school when the text is a substring of its name or the name's pinyin starts with
     * the text. An empty filter uses the full list itself, so the sort then reorders schools as
     * well.
     */
    private void filterSchools(String filterStr){
        List<SchoolBean> filterDateList = new ArrayList<>();
        if(StringUtil.isEmpty(filterStr)){
            filterDateList = schools;
        }else{
            for(SchoolBean school : schools){
                String name = school.getSchoolName();
                if(name.indexOf(filterStr.toString()) != -1 || characterParser.toPinyin(name).startsWith(filterStr.toString())){
                    filterDateList.add(school);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        schoolAdapter.setSchools(filterDateList);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(12,this);
        super.onDestroy();
    }

    @Override
    public void onEvent(final EventMessage message) {
        // Switches to the UI thread before touching the adapter. A null list leaves the current
        // one in place, and a new list is shown whole without reapplying the filter text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (message.getValue()) {
                    case 12:
                        List<SchoolBean> list = (List<SchoolBean>) message.getData();
                        if(list != null){
                            schools = list;
                            schoolAdapter.setSchools(schools);
                        }
                        break;
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(finishOnResume){
            finishOnResume = false;
            finish();
        }
    }
}
