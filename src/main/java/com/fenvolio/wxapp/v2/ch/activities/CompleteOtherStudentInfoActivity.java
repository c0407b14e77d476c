/*
 * Collects a student's user name, real name, grade and city, sends them to complete the account,
 * and then opens a main screen. onCreate wires all the views. Two grade fragments in a two-page
 * ViewPager share the gradeButtons list and send clicks to onClick, which turns the view id into a
 * grade through selectGrade. The city dialog reports back through onCitySelected. Every input
 * change calls updateNextButtonState, so the next button is enabled only when all four values are
 * present. On a successful reply the values are saved to SharedPrefs, other activities are closed
 * through ExitApplication, and the main screen is chosen from the stored uType.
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

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.db.city.CityDb;
import com.fenvolio.wxapp.frame.db.city.ProvinceList;
import com.fenvolio.wxapp.frame.dialog.ProvinceCityDialog;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LoginBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.home.LowerGradeFragment;
import com.fenvolio.wxapp.v2.home.UpperGradeFragment;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class CompleteOtherStudentInfoActivity extends BaseActivity implements View.OnClickListener, ProvinceCityDialog.OnCitySelectedListener {
    EditText usernameInput;
    EditText trueNameInput;

    View clearUsernameButton;
    View clearTrueNameButton;

    View cityButton;
    TextView cityText;

    /**
     * Filled by the two grade fragments through setButtons. selectGrade walks this list to reset
     * each button's background, so a button that is not in the list keeps whatever background it
     * was last given.
     */
    List<Button> gradeButtons;

    Button nextButton;

    /**
     * Chosen grade from 1 to 12, set only in selectGrade. The field's default of 0 means no grade
     * has been picked yet, and that keeps the next button disabled.
     */
    int gradeId;
    /**
     * Id of the city last picked in the dialog; it stays 0 until onCitySelected runs.
     */
    long cityId;
    ProvinceList provinces;
    private TextView firstTab;
    private TextView secondTab;
    private ViewPager pager;
    private ImageView indicator;
    /**
     * Left edge in pixels where the indicator's last animation ended. moveIndicator starts the
     * next animation from here.
     */
    private int indicatorOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_complete_other_student);
        setTitleText(getString(R.string.title_complete));
        setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes first, then hides the soft keyboard for both inputs using each input's
                // window token.
                CompleteOtherStudentInfoActivity.this.finish();
                InputMethodManager manager = ((InputMethodManager) CompleteOtherStudentInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(CompleteOtherStudentInfoActivity.this.usernameInput.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(CompleteOtherStudentInfoActivity.this.trueNameInput.getWindowToken(), 0);
            }
        });
        usernameInput = (EditText) findViewById(R.id.et_username);
        clearUsernameButton = findViewById(R.id.del_username);

        trueNameInput = (EditText) findViewById(R.id.et_truename);
        clearTrueNameButton = findViewById(R.id.del_truename);

        cityButton = findViewById(R.id.bt_city);
        cityText = (TextView) findViewById(R.id.tv_city);

        nextButton = (Button) findViewById(R.id.bt_next);
        // Disabled until updateNextButtonState finds the user name, real name, grade and city all
        // filled.
        nextButton.setEnabled(false);


        //导航显示移动线
        indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        pager = (ViewPager) findViewById(R.id.mViewPager);
        firstTab = (TextView) findViewById(R.id.txt_g_m);
        secondTab = (TextView) findViewById(R.id.txt_g_s);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // There are two tabs, so the indicator spans half the screen width; for example, 540 px on
        // a display 1080 px wide.
        int indicatorWidth = dm.widthPixels / 2;
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        lp.width = indicatorWidth;
        indicator.setLayoutParams(lp);

        setupTabClicks();

        gradeButtons = new ArrayList<Button>();

        // Both fragments get the same gradeButtons list and this activity as click handler. Grades
        // from either page therefore land in onClick, and one reset pass in selectGrade covers
        // both pages.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Fragment mLowerGradeFragment = new LowerGradeFragment();
        ((LowerGradeFragment) mLowerGradeFragment).setButtons(gradeButtons, this);
        fragments.add(mLowerGradeFragment);
        Fragment mUpperGradeFragment = new UpperGradeFragment();
        ((UpperGradeFragment) mUpperGradeFragment).setButtons(gradeButtons, this);

        fragments.add(mUpperGradeFragment);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(),
                fragments);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // A limit of 3 is more than the two pages, so neither fragment is torn down while the
        // other page shows.
        pager.setOffscreenPageLimit(3);
        // Runs during onCreate, before layout, while the first tab's left edge is still 0, so the
        // indicator starts at the left. The call also colours the first tab.
        moveIndicator(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                moveIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //init city db
        provinces = CityDb.getInstance(getApplicationContext()).loadProvinces();

        // The extra must be present, because data is read without a null check. If its userName is
        // not null, it pre-fills the user name.
        LoginBean.LoginData data = (LoginBean.LoginData) getIntent().getSerializableExtra("tag_user_data");

        String name = data.userName;
        if (name != null) usernameInput.setText(name);


        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog lists the preloaded provinces. This activity, which implements
                // OnCitySelectedListener, is handed to the builder, and a chosen city reaches
                // onCitySelected, which sets cityText and cityId.
                new ProvinceCityDialog.Builder(getSelfActivity())
                        .setNegativeButton("确定", CompleteOtherStudentInfoActivity.this)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create(provinces, true).show();
            }
        });


        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInput.setText("");
            }
        });

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the button on every edit, including clears made with the clear
                // button. The pre-fill above happens before this watcher is added, so onResume is
                // what covers that text.
                updateNextButtonState();

                if (s.length() == 0) {
                    clearUsernameButton.setVisibility(View.GONE);
                } else {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the clear button shows only for non-empty text. On losing focus
                // it hides even if text remains, while the text watcher shows it after any
                // non-empty edit.
                if (hasFocus) {//获取焦点
                    if (!(usernameInput.getText().length() == 0)) {
                        clearUsernameButton.setVisibility(View.VISIBLE);
                    }

                } else {//失去焦点
                    clearUsernameButton.setVisibility(View.GONE);
                }
            }
        });

        clearTrueNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trueNameInput.setText("");
            }
        });


        trueNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();

                if (s.length() == 0) {
                    clearTrueNameButton.setVisibility(View.GONE);
                } else {
                    clearTrueNameButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        trueNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//获取焦点
                    if (!(trueNameInput.getText().length() == 0)) {
                        clearTrueNameButton.setVisibility(View.VISIBLE);
                    }

                } else {//失去焦点
                    clearTrueNameButton.setVisibility(View.GONE);
                }
            }
        });


        // cityText changes only through onCitySelected, so this watcher is what re-checks the
        // button after a city is picked.
        cityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read when the button is pressed and kept final, so the reply callback
                // stores exactly what was sent.
                final String userNamePost = usernameInput.getText().toString();
                final String realName = trueNameInput.getText().toString();

                String jid = DesCrypto.getJid(getApplicationContext());
                // jid, cityId and gradeId go out as strings. gradeId is non-zero here, because
                // the button is enabled only after a grade is chosen.
                EttApiClient.completeOtherStudent(getSelfActivity(), userNamePost, jid, String.valueOf(cityId), String.valueOf(gradeId), realName, new BaseHttpTask() {
                    @Override
                    public void onMessage(String response) {
                        // Progress is hidden first, on the success path as on the failure path.
                        ProgressHelper.hideProgress(getSelfActivity());
                        try {
                            Gson gson = new Gson();
                            // A reply that does not parse throws, and a null parse result fails at
                            // getResult. The catch below turns either case into the generic
                            // failure toast.
                            SuperBean superBean = gson.fromJson(response, SuperBean.class);

                            // Only a result above 0 counts as success. Anything else, including 0
                            // and negative values, shows the server's message.
                            if (superBean.getResult() > 0) {
                                SharedPrefs.putInt(getSelfActivity(), "gradeId", gradeId);
                                SharedPrefs.putString(getSelfActivity(), "user_name", userNamePost);
                                SharedPrefs.putString(getSelfActivity(), "realName", realName);
                                // The city is saved by its displayed name, not by cityId.
                                SharedPrefs.putString(getSelfActivity(), "city", cityText.getText().toString());
                                SharedPrefs.putBoolean(getSelfActivity(), "is_login", true);
                                // Other open activities are closed before the main screen starts,
                                // so going back from the main screen does not return to them.
                                ExitApplication.getInstance().finishAll();


                                // uType defaults to 3 when unset. Values 3 and 4 open
                                // StudentGroupActivity, 1 and 2 open TeacherGroupActivity, and 6
                                // opens ParentGroupActivity. Any other value opens nothing, yet
                                // this screen still finishes.
                                int uType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 3);
                                switch (uType) {
                                    case 3:
                                    case 4:
                                        startActivity(new Intent(getSelfActivity(), StudentGroupActivity.class));
                                        break;
                                    case 1:
                                    case 2:
                                        startActivity(new Intent(getSelfActivity(), TeacherGroupActivity.class));
                                        break;
                                    case 6:
                                        startActivity(new Intent(getSelfActivity(), ParentGroupActivity.class));
                                }


                                CompleteOtherStudentInfoActivity.this.finish();
                            } else {
                                ToastUtil.showShortToast(getSelfActivity(), superBean.getMsg());

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError("registeredStudent E : " + e.toString());
                            ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onResult(HttpException errorCode, String errorMessage) {
                        ProgressHelper.hideProgress(getSelfActivity());
                        // Handles the HttpException path: it logs the error and shows the same
                        // generic failure toast as a reply that cannot be read.
                        Logger.logError("registeredStudent E : " + errorCode.toString() + " " + errorMessage);
                        ToastUtil.showShortToastRes(getSelfActivity(), R.string.fail_complete);
                    }


                });
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Maps each grade button id to its grade number; for example, R.id.grade_09 gives 9.
        // Clicks from other views fall to default and change nothing.
        switch (v.getId()) {
            case R.id.grade_12:
                selectGrade(12, v);
                break;
            case R.id.grade_11:
                selectGrade(11, v);
                break;
            case R.id.grade_10:
                selectGrade(10, v);
                break;
            case R.id.grade_09:
                selectGrade(9, v);
                break;
            case R.id.grade_08:
                selectGrade(8, v);
                break;
            case R.id.grade_07:
                selectGrade(7, v);
                break;
            case R.id.grade_06:
                selectGrade(6, v);
                break;
            case R.id.grade_05:
                selectGrade(5, v);
                break;
            case R.id.grade_04:
                selectGrade(4, v);
                break;
            case R.id.grade_03:
                selectGrade(3, v);
                break;
            case R.id.grade_02:
                selectGrade(2, v);
                break;
            case R.id.grade_01:
                selectGrade(1, v);
                break;
            default:
                break;
        }
    }

    /**
     * Records the grade, resets every button in gradeButtons to one background and gives the
     * clicked view another, so only the latest choice stands out. It then re-checks the next
     * button.
     */
    private void selectGrade(int value, View v) {
        gradeId = value;

        for (Button b : gradeButtons) {
            b.setBackgroundResource(R.drawable.v2_btn_color_round_br_cbcbcb);
        }
        v.setBackgroundResource(R.drawable.v2_btn_color_round_br_4fd263);

        updateNextButtonState();
    }

    /**
     * A gradeId of 0 means no grade is picked. The city check is a non-empty cityText, which only
     * onCitySelected sets.
     */
    private void updateNextButtonState() {
        if (trueNameInput.getText().toString().length() > 0
                && usernameInput.getText().toString().length() > 0
                && gradeId != 0 && cityText.getText().toString().length() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on return, so the button matches fields that were filled before any watcher
        // ran, such as the pre-filled user name.
        updateNextButtonState();
    }

    @Override
    public void onCitySelected(long provinceId, String provinceName,
                               long cityId, String cityName) {
        cityText.setText(cityName);

        // The id of the chosen city is what the request later sends as cityId.
        this.cityId = cityId;
    }

    /**
     * Slides the indicator from its previous end point to the target tab's left edge over 100 ms,
     * then records that edge for the next move. For example, moving to a second tab that starts at
     * 540 px slides it from 0 to 540. Any index other than 0 targets the second tab.
     */
    public void moveIndicator(int index) {
        TextView to = null;
        if (index == 0) {
            to = firstTab;
        } else {
            to = secondTab;
        }
        TranslateAnimation anim = new TranslateAnimation(indicatorOffset, to.getLeft(), 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(100);
        // Keeps the indicator at its end position after the animation, since the view's layout
        // position is never changed.
        anim.setFillAfter(true);
        highlightTab(index);
        indicator.startAnimation(anim);
        indicatorOffset = to.getLeft();
    }

    /**
     * Sets both tabs to the plain colour, then only the selected tab to blue. Any position other
     * than 0 picks the second tab.
     */
    private void highlightTab(int position) {
        firstTab.setTextColor(getResources().getColor(R.color.f2));
        secondTab.setTextColor(getResources().getColor(R.color.f2));

        TextView mTab = position == 0 ? firstTab : secondTab;
        mTab.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Tab taps only change the pager page. The pager's page listener then moves the indicator, so
     * taps and swipes share one path.
     */
    private void setupTabClicks() {
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
    }
}
