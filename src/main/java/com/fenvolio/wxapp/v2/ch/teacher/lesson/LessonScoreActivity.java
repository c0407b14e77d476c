/*
 * Shows a score ranking for one subject's lesson, class by class. onCreate reads the subject from
 * the intent extra "subjectListData", wires the back button and the class drop-down panel, puts a
 * single ClassScoreFragment into the view pager, then calls loadClassRanking. That first request
 * fills the class list, sets the title to the first class name and hands its ranking to the
 * fragment. Picking a class in the list calls loadRankInfo, which fetches that class's ranking and
 * pushes it into the same fragment. The subject, classAdapter and rankFragment fields are shared
 * by both requests and the click handlers.
 */
package com.fenvolio.wxapp.v2.ch.teacher.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.CViewPager;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.PointClassBean;
import com.fenvolio.wxapp.frame.xhttp.bean.PointInfoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.ch.teacher.classuser.ClassScoreFragment;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 课程分数排名界面
 */
public class LessonScoreActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate; both requests take their subject, grade and lesson ids
     * from it, so it must be set before either runs.
     */
    SubLessonBean.SubLessonData.SubjectListData subject;

    private CViewPager viewPager;

    /**
     * Overlay holding the class list; the title button opens and closes it, and tapping the
     * overlay itself closes it.
     */
    View classPanel;
    private ImageView arrowImage;
    private View titleButton;
    private ListView classList;
    private ClassChoiceAdapter classAdapter;
    /**
     * The only page in the pager; both loadClassRanking and loadRankInfo replace its list through
     * showRankList.
     */
    ClassScoreFragment rankFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_class_score);
        subject = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        classPanel = findViewById(R.id.score_class_view);
        classList = (ListView) findViewById(R.id.score_class_list);
        // arrowImage is assigned a few lines below, which works because this listener can only
        // fire after onCreate has finished.
        classPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classPanel.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });

        findViewById(R.id.sec_title).setVisibility(View.GONE);
        titleButton = findViewById(R.id.title_btn);
        arrowImage = (ImageView) findViewById(R.id.img_title_arrow);
        viewPager = (CViewPager) findViewById(R.id.mViewPager);

        // A one-item list, so the pager has a single page.
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        rankFragment = new ClassScoreFragment();
        list.add(rankFragment);
        FragmentTabAdapter fragmentAdapter = new FragmentTabAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(fragmentAdapter);

        // The list has no adapter until loadClassRanking succeeds with a non-empty class list, so
        // there are no items to click before classAdapter is set.
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassData classData = classAdapter.getItems().get(position);
                // Store the chosen id and redraw so the adapter can highlight the new selection
                // before the ranking request goes out.
                classAdapter.setSelectedClassId(classData.getClassId());
                classAdapter.notifyDataSetChanged();
                loadRankInfo(String.valueOf(subject.getSubjectId()), classData.getClassId(), classData.getClassName());
            }
        });

        // Called last, after the views, the pager and rankFragment are ready, because the response
        // callback uses all of them.
        loadClassRanking();
    }

    /**
     * 加载班级列表及默认班级的排名
     */
    public void loadClassRanking() {
        // Every callback path below hides this progress again.
        ProgressHelper.showProgress(getHostActivity());
        // Subject id and grade id are sent as strings, the lesson id as it is stored on the
        // subject.
        ApiRequests.getLessonPointList(getHostActivity(), String.valueOf(subject.getSubjectId()),
                String.valueOf(subject.getGradetId()), subject.getLessonId(), new BaseHttpTask() {
                    @Override
                    public void onProgress(long readCount, long totalCount, boolean done) {
                    }

                    @Override
                    public void onResult(HttpException requestError, String errorStr) {
                        // Transport-level failure: close the progress and show the generic
                        // network-error toast.
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }

                    @Override
                    public void onMessage(String response) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            PointClassBean bean = new Gson().fromJson(response, PointClassBean.class);
                            // A result above zero counts as success; anything else shows the
                            // server's message and leaves the screen unchanged.
                            if (bean.getResult() > 0) {
                                if (bean.getData().getClassList() != null && bean.getData().getClassList().size() > 0) {
                                    setTitleText(bean.getData().getClassList().get(0).getClassName());
                                }
                                // The toggle listener is attached only here, on a successful
                                // response.
                                titleButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Open panel shows the up arrow, closed panel the down
                                        // arrow, matching the state the overlay click and
                                        // loadRankInfo reset to.
                                        if (classPanel.getVisibility() == View.VISIBLE) {
                                            classPanel.setVisibility(View.GONE);
                                            arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
                                        } else {
                                            classPanel.setVisibility(View.VISIBLE);
                                            arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_up);
                                        }
                                    }
                                });

                                // With a null or empty class list classAdapter stays null and the
                                // drop-down stays empty.
                                if (bean.getData().getClassList() != null && bean.getData().getClassList().size() > 0) {
                                    classAdapter = new ClassChoiceAdapter(bean.getData().getClassList(), getApplicationContext());
                                    classList.setAdapter(classAdapter);
                                    // With exactly one class there is nothing to switch to, so the
                                    // title button is disabled and the arrow hidden; with two or
                                    // more both stay active.
                                    if (bean.getData().getClassList().size() == 1) {
                                        titleButton.setEnabled(false);
                                        arrowImage.setVisibility(View.GONE);
                                    }
                                }


                                // The ranking is shown whether or not a class list came back.
                                rankFragment.showRankList(bean.getData().getRankInfoList());
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }
                });
    }

    public void loadRankInfo(String subjectId, String classId, final String className) {
        // Title, panel and arrow are updated before the request, so they reflect the chosen class
        // even if the request then fails.
        setTitleText(className);
        classPanel.setVisibility(View.GONE);
        arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);

        ProgressHelper.showProgress(getHostActivity());
        // Sends the subject id, the class id, a fixed "1" and the subject's lesson id.
        ApiRequests.getLessonPointInfo(getHostActivity(), subjectId, classId, "1", subject.getLessonId(), new BaseHttpTask() {
                    @Override
                    public void onProgress(long readCount, long totalCount, boolean done) {
                    }

                    @Override
                    public void onResult(HttpException requestError, String errorStr) {
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }

                    @Override
                    public void onMessage(String response) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            PointInfoBean bean = new Gson().fromJson(response, PointInfoBean.class);
                            if (bean.getResult() > 0) {
                                // Replaces whatever ranking the fragment showed before.
                                rankFragment.showRankList(bean.getData().getRankInfoList());
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike loadClassRanking, parse failures here are also written to the
                            // Logger.
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }
                }
        );
    }

}
