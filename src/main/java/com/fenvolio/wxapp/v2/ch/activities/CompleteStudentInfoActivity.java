/*
 * Collects a name, a grade and a city, then submits them with the DesCrypto.getJid value to finish
 * a student profile. A two-page ViewPager holds grade fragments that share gradeButtons and send
 * clicks to this activity's onClick, which maps each button id to a grade from 1 to 12. The
 * province and city dialog reports back through onCitySelected, which sets cityText and
 * selectedCityId. Name edits, city changes, grade picks and onResume all go through
 * updateNextButton. A reply with result above zero stores the grade, name and city text, calls
 * finishAll and opens a home screen chosen by the stored uType.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.db.city.CityDb;
import com.fenvolio.wxapp.frame.db.city.ProvinceList;
import com.fenvolio.wxapp.frame.dialog.ProvinceCityDialog;
import com.fenvolio.wxapp.frame.dialog.ProvinceCityDialog.OnCitySelectedListener;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.home.LowerGradeFragment;
import com.fenvolio.wxapp.v2.home.UpperGradeFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CompleteStudentInfoActivity extends BaseActivity implements View.OnClickListener, OnCitySelectedListener {


    EditText usernameEdit;
    View clearButton;
    View cityButton;
    TextView cityText;
    Button nextButton;

    /**
     * Both grade fragments get this same list through setButtons. selectGrade repaints every
     * button in it as unselected before it highlights the clicked one.
     */
    List<Button> gradeButtons;

    /**
     * Loaded once in onCreate from CityDb and reused by every city dialog.
     */
    ProvinceList provinces;
    private ImageView indicator;
    /**
     * Left x of the tab the indicator last moved to, used as the start of the next slide. It is 0
     * before the first move.
     */
    private int indicatorOffset = 0;
    private ViewPager viewPager;
    private TextView middleTab;
    private TextView seniorTab;
    /**
     * 0 means no grade is chosen; selectGrade sets 1 to 12, and updateNextButton treats 0 as
     * missing.
     */
    int selectedGrade;

    /**
     * Set only by onCitySelected. It stays 0 until a city is picked and is sent to the server as a
     * decimal string.
     */
    long selectedCityId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_complete_student);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
            }
        });
        setTitleText(getString(R.string.title_complete));
        usernameEdit = (EditText) findViewById(R.id.et_username);
        clearButton = findViewById(R.id.del_username);
        cityButton = findViewById(R.id.bt_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        nextButton = (Button) findViewById(R.id.bt_next);
        // Starts disabled because no grade is chosen yet; after this, only updateNextButton
        // changes it.
        nextButton.setEnabled(false);
        indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        middleTab = (TextView) findViewById(R.id.txt_g_m);
        seniorTab = (TextView) findViewById(R.id.txt_g_s);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The tab indicator spans half the screen width
        int screenW = displayMetrics.widthPixels;
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // Example: a screen 1080 pixels wide gives an indicator 540 pixels wide, one per tab.
        lp.width = screenW / 2;
        indicator.setLayoutParams(lp);

        // Tab clicks only change the page; the page-change listener below then moves the
        // indicator, so taps and swipes both go through moveIndicator.
        setupTabClicks();

        gradeButtons = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        LowerGradeFragment lowerFragment = new LowerGradeFragment();
        // This activity is passed as the click listener, so grade buttons on either page are
        // routed into onClick below.
        lowerFragment.setButtons(gradeButtons, this);
        fragments.add(lowerFragment);

        UpperGradeFragment upperFragment = new UpperGradeFragment();
        upperFragment.setButtons(gradeButtons, this);
        fragments.add(upperFragment);

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);

        viewPager.setCurrentItem(0);
        // A limit of 3 is above the two pages, so neither grade fragment is dropped while its page
        // is off screen.
        viewPager.setOffscreenPageLimit(3);
        // Sets the starting highlight on tab 0, since setCurrentItem(0) on the first page does not
        // fire onPageSelected here.
        moveIndicator(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                moveIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        provinces = CityDb.getInstance(getApplicationContext()).loadProvinces();

        // The name is filled in before the watcher is attached, so filling it does not check
        // "next"; onResume, which runs after onCreate, does that check.
        LoginBean.LoginData data = (LoginBean.LoginData) getIntent().getSerializableExtra("tag_user_data");
        String userName = data.userName;
        if(userName!=null)
            usernameEdit.setText(userName);

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed with the negative button as the OnCitySelectedListener;
                // the positive button only cancels the dialog.
                ProvinceCityDialog dialog = new ProvinceCityDialog.Builder(getSelfActivity())
                        .setNegativeButton("确定",CompleteStudentInfoActivity.this)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create(provinces,true);
                dialog.show();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEdit.setText("");
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-checks "next", so clearing the name disables it even when a grade
                // and a city are set.
                updateNextButton();
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}


        });

        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameEdit.getText().length() != 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // A city chosen in the dialog reaches cityText through onCitySelected's setText; this
        // watcher then re-checks "next".
        cityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = usernameEdit.getText().toString();
                // The city id and the grade go as decimal strings. Example: grade 7 and city 1234
                // are sent as "7" and "1234".
                EttApiClient.completeStudent(getSelfActivity(),
                        username,
                        DesCrypto.getJid(getApplicationContext()),
                        String.valueOf(selectedCityId),
                        String.valueOf(selectedGrade),
                        new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        try {
                            Gson gson = new Gson();
                            SuperBean baseBean = gson.fromJson(message, SuperBean.class);

                            // A result above zero is success; any other value shows the server's
                            // msg and keeps the form open.
                            if (baseBean.getResult() > 0) {
                                // The grade is stored as an int, but the city is stored as the
                                // name shown in cityText, not as selectedCityId.
                                SharedPrefs.putInt(getSelfActivity(), "gradeId",
                                        selectedGrade);
                                SharedPrefs.putString(getSelfActivity(), "user_name", username);
                                SharedPrefs.putString(getSelfActivity(), "city", cityText.getText().toString());

                                SharedPrefs.putBoolean(CompleteStudentInfoActivity.this, "is_login", true);

                                // finishAll runs before the new home screen starts, and finish()
                                // below then closes this activity.
                                ExitApplication.getInstance().finishAll();
                                // Open the home screen that matches the stored user type
                                switch (SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3)) {
                                    // A missing uType defaults to 3, the student home screen. A
                                    // value matching no case, such as 5, opens nothing, but the
                                    // activity still finishes.
                                    case 1:
                                    case 2:
                                        startActivity(new Intent(getSelfActivity(), TeacherGroupActivity.class));
                                        break;
                                    case 3:
                                    case 4:
                                        startActivity(new Intent(getSelfActivity(), StudentGroupActivity.class));
                                        break;
                                    case 6:
                                        startActivity(new Intent(getSelfActivity(), ParentGroupActivity.class));
                                        break;
                                }

                                finish();
                            } else {
                                ToastUtil.showShortToast(getSelfActivity(), baseBean.getMsg());
                            }
                        } catch (Exception e) {
                            // Parse or handling exceptions, for example malformed JSON, give the
                            // generic failure toast and leave the form as it was.
                            e.printStackTrace();
                            Logger.logError("registeredStudent E : " + e.toString());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                        }
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize, boolean isDone) {

                    }

                    @Override
                    public void onResult(HttpException error, String result) {
                        // Request errors clear the progress indicator, log the error with the raw
                        // result and show the generic failure toast.
                        ProgressHelper.hideProgress(getSelfActivity());
                        Logger.logError("registeredStudent E : " + error.toString() + " " + result);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                    }
                });

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each grade_NN id maps to grade NN, for example grade_09 to 9. Any other view id matches
        // no case and changes nothing.
        switch (view.getId()) {
            case R.id.grade_12:
                selectGrade(12, view);
                break;
            case R.id.grade_11:
                selectGrade(11, view);
                break;
            case R.id.grade_10:
                selectGrade(10, view);
                break;
            case R.id.grade_09:
                selectGrade(9, view);
                break;
            case R.id.grade_08:
                selectGrade(8, view);
                break;
            case R.id.grade_07:
                selectGrade(7, view);
                break;
            case R.id.grade_06:
                selectGrade(6, view);
                break;
            case R.id.grade_05:
                selectGrade(5, view);
                break;
            case R.id.grade_04:
                selectGrade(4, view);
                break;
            case R.id.grade_03:
                selectGrade(3, view);
                break;
            case R.id.grade_02:
                selectGrade(2, view);
                break;
            case R.id.grade_01:
                selectGrade(1, view);
                break;
        }
    }

    /**
     * Example: clicking grade_03 sets selectedGrade to 3. Every listed button gets the unselected
     * background, the clicked view gets the selected one, and then "next" is re-checked.
     */
    private void selectGrade(int grade, View view) {
        selectedGrade = grade;
        for (Button button : gradeButtons) {
            button.setBackgroundResource(R.drawable.v2_btn_color_round_br_cbcbcb);
        }
        view.setBackgroundResource(R.drawable.v2_btn_color_round_br_4fd263);
        updateNextButton();
    }

    // Enables "next" only when a name, a grade and a city are all set
    private void updateNextButton() {
        if (usernameEdit.getText().toString().length() > 0 && selectedGrade != 0 && cityText.getText().toString().length() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Re-checked on each resume. This also covers the name filled in during onCreate, before any
     * watcher was attached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateNextButton();
    }


    /**
     * The province arguments are not used. setText runs cityText's watcher before selectedCityId
     * is assigned, which does no harm because updateNextButton never reads the id.
     */
    @Override
    public void onCitySelected(long provinceid, String provinceName, long cityId, String cityName) {
        cityText.setText(cityName);
        selectedCityId = cityId;
    }



    /**
     * Index 0 picks middleTab and any other index picks seniorTab. The slide runs over 100 ms from
     * indicatorOffset to the tab's left edge, and fillAfter keeps the indicator there. Example:
     * with tabs at x 0 and 540, moving to index 1 animates from 0 to 540 and stores 540 for the
     * next move.
     */
    public void moveIndicator(int index) {

        View tab = index == 0 ? middleTab : seniorTab;
        TranslateAnimation tAnimation = new TranslateAnimation(indicatorOffset, tab.getLeft(), 0, 0);
        tAnimation.setInterpolator(new LinearInterpolator());
        tAnimation.setDuration(100);
        tAnimation.setFillAfter(true);
        highlightTab(index);
        indicator.startAnimation(tAnimation);
        indicatorOffset = tab.getLeft();
    }

    private void highlightTab(int index) {
        // Both tabs are reset to f2 before the chosen one turns blue, so only one tab is
        // highlighted at a time.
        middleTab.setTextColor(getResources().getColor(R.color.f2));
        seniorTab.setTextColor(getResources().getColor(R.color.f2));
        TextView tab = index == 0 ? middleTab : seniorTab;
        tab.setTextColor(getResources().getColor(R.color.blue));
    }

    private void setupTabClicks() {
        middleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        seniorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

    }

}
