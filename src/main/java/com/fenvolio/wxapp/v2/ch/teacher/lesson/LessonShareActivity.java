/*
 * Shows and changes how widely one lesson's scores are shared. onCreate reads the subject from the
 * intent, sets the title and gives each of three buttons a type code, "1", "2" or "3", which
 * updateShareType sends to the server. loadShareState fetches the current share type and
 * highlights the matching button. A successful update does not touch the buttons itself; it calls
 * loadShareState again, so the highlight always follows what the server reports rather than what
 * was tapped.
 */
package com.fenvolio.wxapp.v2.ch.teacher.lesson;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonShareStateBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.google.gson.Gson;

/**
 * 课程分数分享设置界面
 */
public class LessonShareActivity extends BaseActivity {
    /**
     * Only its lesson id is used, by both the state request and the update request.
     */
    SubLessonBean.SubLessonData.SubjectListData subject;

    /**
     * The highlighted button gets the c1 background, the other two get l3.
     */
    Button publicButton;
    Button schoolButton;
    Button mineButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_class_share);
        subject = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleText(getResources().getString(R.string.tag_score_share));

        publicButton = (Button) findViewById(R.id.btn_public);
        schoolButton = (Button) findViewById(R.id.btn_school);
        mineButton = (Button) findViewById(R.id.btn_mine);

        // Codes pair with loadShareState's switch: public is "1" and case 1, school is "2" and
        // case 2, mine is "3" and case 3.
        publicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateShareType("1");
            }
        });
        schoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateShareType("2");
            }
        });
        mineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateShareType("3");
            }
        });
        schoolButton = (Button) findViewById(R.id.btn_school);
        mineButton = (Button) findViewById(R.id.btn_mine);

        // Fetches the current state once the buttons exist, since the callback sets their
        // backgrounds.
        loadShareState();
    }

    /**
     * 加载当前分享范围并高亮对应按钮
     */
    public void loadShareState() {
        // Hidden again on every callback path below.
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getLessonState(getHostActivity(), subject.getLessonId(), new BaseHttpTask() {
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
                            LessonShareStateBean bean = new Gson().fromJson(response, LessonShareStateBean.class);
                            if (bean.getResult() > 0) {
                                // Each known type highlights exactly one button; for example
                                // shareType 2 gives school c1 and public and mine l3. Any value
                                // other than 1, 2 or 3 leaves the backgrounds as they were.
                                switch (bean.getData().getShareType()){
                                    case 1:
                                        publicButton.setBackgroundResource(R.drawable.br_shape_round_gray_c1);
                                        schoolButton.setBackgroundResource(R.drawable.br_shape_round_gray_l3);
                                        mineButton.setBackgroundResource(R.drawable.br_shape_round_gray_l3);
                                        break;
                                    case 2:
                                        publicButton.setBackgroundResource(R.drawable.br_shape_round_gray_l3);
                                        schoolButton.setBackgroundResource(R.drawable.br_shape_round_gray_c1);
                                        mineButton.setBackgroundResource(R.drawable.br_shape_round_gray_l3);
                                        break;
                                    case 3:
                                        publicButton.setBackgroundResource(R.drawable.br_shape_round_gray_l3);
                                        schoolButton.setBackgroundResource(R.drawable.br_shape_round_gray_l3);
                                        mineButton.setBackgroundResource(R.drawable.br_shape_round_gray_c1);
                                        break;
                                }
                            } else {
                                // On a non-positive result the server's message is shown and the
                                // highlight is unchanged.
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            }
                        } catch (Exception e) {
                            // Parse errors or a null bean or data fall back to the network-error
                            // toast.
                            e.printStackTrace();
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }
                }
        );
    }

    /**
     * Sends the lesson id and the type code; the buttons only change once loadShareState returns.
     */
    public void updateShareType(String type) {
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.shareLesson(getHostActivity(), subject.getLessonId(), type, new BaseHttpTask() {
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
                            SuperBean bean = new Gson().fromJson(response, SuperBean.class);
                            if (bean.getResult() > 0) {
                                // Re-reads the state so the highlight comes from the server; this
                                // opens a new progress right after the one above was hidden.
                                loadShareState();
                            } else {
                                // A rejected change keeps the old highlight, because no reload
                                // happens.
                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception while parsing ends in the network-error toast without
                            // reloading.
                            e.printStackTrace();
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }
                }
        );
    }
}
