/*
 * Shows one class's members on two swipeable pages: teachers and students under header rows on the
 * first, parents on the second, with a sliding indicator under two tab labels. onCreate wires the
 * title icons, tabs and pager, and sets the static needReload flag so that onResume fetches the
 * roster once; because the flag is public and static, setting it from elsewhere forces another
 * fetch on the next resume. loadClassInfo parses the server reply into ClassInfoBean and hands the
 * data to showClassInfo. showClassInfo fills both fragments, reveals the title icons when the data
 * allows, and collects SQL for every listed user, which UserDbManager then runs on a background
 * thread. moveIndicator keeps indicatorOffset at the last tab's left edge, so each animation
 * starts where the previous one ended.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassInfoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.ch.teacher.classes.ClassGroupListActivity;
import com.fenvolio.wxapp.v2.ch.teacher.classuser.ClassUserFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级信息
 */
public class ClassInfoActivity extends BaseActivity {

    /**
     * Read and cleared in onResume, where true means the roster must be fetched again; it is
     * static, so every instance shares one value.
     */
    public static boolean needReload = false;

    TextView userTab;
    TextView parentTab;

    private ImageView indicator;// 动画图片
    /**
     * X position the indicator last animated to, used as the start of the next TranslateAnimation;
     * it starts at 0 and is updated after every move.
     */
    private int indicatorOffset = 0;

    private ViewPager viewPager;
    ClassUserFragment userFragment;
    ClassUserFragment parentFragment;

    /**
     * Required extra, sent with the roster request and passed to both fragments and to the group
     * screen.
     */
    String classId;

    /**
     * Set by showClassInfo; while it is null, taps on the code icon do nothing.
     */
    String invitationCode;
    /**
     * Set only when the signed-in user appears among the teachers, and reset to null at each load,
     * so the group icon click does nothing until a load finds that user.
     */
    String subject;

    ImageView codeIcon;
    ImageView groupIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_class_info);
        needReload = true;
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both title icons start hidden; showClassInfo makes them visible once the loaded data
        // supports them.
        codeIcon = titleImage();
        codeIcon.setVisibility(View.GONE);
        codeIcon.setImageResource(R.drawable.v2_class_code_icon);
        codeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (invitationCode != null) {
                    NormalDialog.Builder builder = new NormalDialog.Builder(getHostActivity());
                    builder.setMessage("班级邀请码\n"+invitationCode);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    NormalDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        groupIcon = titleImage2();
        groupIcon.setVisibility(View.GONE);
        groupIcon.setImageResource(R.drawable.v2_class_group_manager_icon);
        groupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subject != null) {
                    Intent groupIntent = new Intent(getHostActivity(), ClassGroupListActivity.class);
                    groupIntent.putExtra("subjectStr",subject);
                    groupIntent.putExtra("classId",classId);
                    startActivity(groupIntent);
                }
            }
        });
        classId = getIntent().getStringExtra("classId");
        // Without a class id there is nothing to request.
        if (classId == null) {
            finish();
        }
        setTitleText(getIntent().getStringExtra("className"));
        userTab = (TextView) findViewById(R.id.txt_user);
        parentTab = (TextView) findViewById(R.id.txt_parent);
        indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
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
        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The indicator spans half the screen, one tab's width; for example, a 1080 px wide
        // display gives 540 px.
        int screenW = dm.widthPixels / 2;// 指示条宽度为屏幕宽度的一半
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        lp.width = screenW;
        indicator.setLayoutParams(lp);
        initTabListeners();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // Makes both fragments read-only; the class manager list passes true when the class type
        // is 2.
        boolean isCen = getIntent().getBooleanExtra("isCen", false);
        userFragment = new ClassUserFragment();
        userFragment.setReadOnly(isCen);
        userFragment.setClassId(classId);
        fragments.add(userFragment);
        parentFragment = new ClassUserFragment();
        parentFragment.setReadOnly(isCen);
        parentFragment.setClassId(classId);
        fragments.add(parentFragment);
        // The list order fixes the page indexes: 0 is the teacher and student list, 1 is the
        // parent list, matching moveIndicator and the tab listeners.
        FragmentTabAdapter myPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit above the page count keeps both fragments alive, so showClassInfo can fill the
        // parent page while the first page is on screen.
        viewPager.setOffscreenPageLimit(3);

        // Sets the initial highlight, and the indicator starts at offset 0.
        moveIndicator(0);

    }


    /**
     * Any index other than 0 selects the parent tab. The indicator is animated from
     * indicatorOffset to the tab's left edge over 100 ms; for example, with tabs at 0 and 540,
     * moving to 1 runs 0→540 and moving back runs 540→0.
     */
    public void moveIndicator(int index) {
        View current = null;
        if (index == 0) {
            current = userTab;
        } else {
            current = parentTab;
        }
        TranslateAnimation animationHomepage = new TranslateAnimation(indicatorOffset, current.getLeft(), 0, 0);// 平移动画
        animationHomepage.setInterpolator(new LinearInterpolator());
        animationHomepage.setDuration(100);
        animationHomepage.setFillAfter(true);// True:图片停留在动画结束位置
        highlightTab(index);
        indicator.startAnimation(animationHomepage);// 开始动画
        // Stored after the animation starts, so the next move begins from this tab.
        indicatorOffset = current.getLeft();
    }

    /**
     * Both labels go back to the normal color first, so only the selected tab ends up blue.
     */
    private void highlightTab(int index) {
        userTab.setTextColor(getResources().getColor(R.color.f2));
        parentTab.setTextColor(getResources().getColor(R.color.f2));
        if (index == 0) {
            userTab.setTextColor(getResources().getColor(R.color.blue));
        } else {
            parentTab.setTextColor(getResources().getColor(R.color.blue));
        }
    }


    private void initTabListeners() {
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indicator moves at once; if the page changes, onPageSelected calls
                // moveIndicator again with the same index, which animates from this tab to itself
                // and leaves it in place.
                moveIndicator(0);
                viewPager.setCurrentItem(0);

            }
        });
        parentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveIndicator(1);
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            // Cleared before loading, so later resumes do not fetch again unless the flag is set
            // once more.
            needReload = false;
            loadClassInfo();
        }
    }

    public void loadClassInfo() {
        // Clearing here keeps a subject from an earlier load from being reused if the user is no
        // longer among the teachers.
        subject = null;
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getTeacherClassUserList(getHostActivity(), classId, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    // A null bean or any parse error lands in the catch block and shows the
                    // network error toast; a result above 0 means success, and any other result
                    // shows the server's message.
                    ClassInfoBean classInfoBean = gson.fromJson(msg, ClassInfoBean.class);
                    if (classInfoBean.getResult() > 0) {
                        showClassInfo(classInfoBean.getData());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), classInfoBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // Request-level failure: the progress is hidden and the same generic network error
                // is shown.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }
        });
    }

    private void showClassInfo(ClassInfoBean.ClassInfoData data) {
        invitationCode = data.getInvitationCode();
        // The code icon stays hidden only for the exact string "-1"; any other value, including
        // null, shows it.
        if (!"-1".equals(invitationCode)) {
            codeIcon.setVisibility(View.VISIBLE);
        }
        // With no teachers, the method returns before either fragment is filled or anything is
        // saved, so both pages keep their previous content.
        if (data.getTeacherList() == null || data.getTeacherList().size() == 0) {
            return;
        }
        final UserDbManager userDbManager = UserDbManager.getInstance(getHostActivity());
        List<String> sqlList = new ArrayList<String>();
        String jid =  DesCrypto.getJid(getApplicationContext());
        for (UserData teacher : data.getTeacherList()) {
            // collectUserSql returns the list to use from then on, so its result is reassigned
            // each time rather than relying on the list being changed in place.
            sqlList = userDbManager.collectUserSql(teacher, sqlList);
            // A match with the signed-in user's id gives this screen a subject and enables group
            // management.
            if (jid.equals(teacher.getUserId())) {
                subject = teacher.getSubjectStr();
                groupIcon.setVisibility(View.VISIBLE);
            }
        }
        // Each section starts with a header row that holds its label and size; for example, 3
        // teachers and 20 students give 25 rows: the 教师 header with 3, three teachers, the 学生
        // header with 20, and twenty students.
        UserData group = new UserData();
        group.setIsGroup(true);
        group.setUserName("教师");
        group.setGroupNum(data.getTeacherList().size());
        List<UserData> userDataList = new ArrayList<UserData>();
        userDataList.add(group);
        userDataList.addAll(data.getTeacherList());
        // The student section is added only when it has entries; the parent list gets no header
        // rows.
        if (data.getStudentList() != null && data.getStudentList().size() > 0) {
            group = new UserData();
            group.setIsGroup(true);
            group.setUserName("学生");
            group.setGroupNum(data.getStudentList().size());
            userDataList.add(group);
            userDataList.addAll(data.getStudentList());
            for (UserData student : data.getStudentList()) {
                sqlList = userDbManager.collectUserSql(student, sqlList);
            }
        }
        userFragment.showUsers(userDataList);
        if (data.getPartentList() != null && data.getPartentList().size() > 0) {
            parentFragment.showUsers(data.getPartentList());
            for (UserData parent : data.getPartentList()) {
                sqlList = userDbManager.collectUserSql(parent, sqlList);
            }
        } else {
            // An empty list is passed instead of skipping, so the parent page is cleared of
            // content from an earlier load.
            parentFragment.showUsers(new ArrayList<UserData>());
        }
        // The final copy lets the anonymous thread reach the list; the database writes start after
        // the UI is filled and nothing waits for them.
        final List<String> sqlCopy = sqlList;
        new Thread() {
            @Override
            public void run() {
                super.run();
                userDbManager.executeSqlList(sqlCopy);
            }
        }.start();
    }

}
