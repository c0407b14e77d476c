/*
 * Loads the school list from the server once when the screen is created, lets the user narrow it
 * by typed text, and returns the tapped school to the caller. The request callback stores the list
 * in schools and shows it, and each text change then filters that stored list into the adapter.
 * Choosing a row puts the school's name and id under EXTRA_SCHOOL_NAME and EXTRA_SCHOOL_ID in a
 * RESULT_OK result and finishes. The keyboard is hidden whenever the list is touched and before
 * the result is returned.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.SuperBaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SchoolBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SchoolBean.SchoolData.SchoolItemData;
import com.fenvolio.wxapp.v2.adapter.SchoolAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 */
public class ChoiceSchoolActivity extends SuperBaseActivity {

    /**
     * Extra keys under which the caller reads the chosen school from the result Intent.
     */
    public static final String EXTRA_SCHOOL_NAME = "school_name";
    public static final String EXTRA_SCHOOL_ID = "school_id";

    /**
     * Not read inside this class; it is offered to callers that start this screen for a result.
     */
    public static final int REQUEST_CODE = 606;

    EditText searchEdit;
    View   deleteView;

    ListView schoolList;
    SchoolAdapter schoolAdapter;

    /**
     * Full list from the server that every filter works from; it is null until a response
     * succeeds.
     */
    List<SchoolItemData> schools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_choiceschool);

        ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
        // The back image is blanked and set to 30 pixels wide, so it only pads the title; no click
        // handler is attached to it, so it does not close the screen.
        backImg.setImageResource(R.color.transparent);
        ViewGroup.LayoutParams layoutParams = backImg.getLayoutParams();
        layoutParams.width = 30;
        backImg.setLayoutParams(layoutParams);

        searchEdit = (EditText) findViewById(R.id.found_search_frame);
        searchEdit.setHint(R.string.tag_search_school);
        deleteView = findViewById(R.id.del_view);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the TextWatcher, which hides this button and restores the full
                // list.
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }

                // Filtering is a case-sensitive substring match on schoolName, and an empty text
                // matches every school.
                List<SchoolItemData> filterList = new ArrayList<>();
                // the school list is still empty while loading or after a failed request
                if (schools != null) {
                    for (SchoolItemData schoolItemData : schools) {
                        if (schoolItemData.schoolName.contains(s)) {
                            filterList.add(schoolItemData);
                        }
                    }
                }

                // If text is typed before the list has loaded, this creates an adapter around an
                // empty list.
                if (schoolAdapter == null) {
                    schoolAdapter = new SchoolAdapter(filterList, getSelfActivity());
                    schoolList.setAdapter(schoolAdapter);
                } else {
                    schoolAdapter.replaceItems(filterList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchEdit.getText().length() != 0) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });

        schoolList = (ListView) findViewById(R.id.school_list);
        schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                hideKeyboard();
                Intent intent = new Intent();
                // The items come from the adapter, which holds the filtered list, so the position
                // matches the row that is visible.
                intent.putExtra(EXTRA_SCHOOL_NAME, schoolAdapter.getItems().get(position).schoolName);
                intent.putExtra(EXTRA_SCHOOL_ID, schoolAdapter.getItems().get(position).schoolId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        schoolList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the list still scroll and take clicks after the keyboard
                // has been hidden.
                return false;
            }
        });

        // The request starts as soon as the screen is created, behind a progress dialog that both
        // callbacks close.
        ProgressHelper.showProgress(getSelfActivity());
        ApiRequests.getSchoolList(
                getSelfActivity(),
                new BaseHttpTask() {
                    @Override
                    public void onProgress(long progress, long maxProgress, boolean uploading) {
                    }

                    @Override
                    public void onResult(HttpException requestError, String message) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        Logger.logError("getSchoolList E : " + requestError.toString() + " " + message);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_get_school);
                    }

                    @Override
                    public void onMessage(String response) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        try {
                            SchoolBean schoolBean = new Gson().fromJson(response, SchoolBean.class);
                            // Any positive result code counts as success.
                            if (schoolBean.getResult() > 0) {
                                schools = schoolBean.data.schoolList;
                                // A fresh adapter holding the full list replaces any earlier one,
                                // whatever text is in the field.
                                schoolAdapter = new SchoolAdapter(schools, getSelfActivity());
                                schoolList.setAdapter(schoolAdapter);
                            } else {
                                ToastUtil.showShortToast(getSelfActivity(), schoolBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError("getSchoolList E : " + e.toString());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_get_school);
                        }
                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token is used, and the call is skipped when no input method is
        // active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Left empty, so no title skin is applied on this screen.
     */
    @Override
    public void applyTitleSkin() {

    }
}
