/*
 * Shows study-statistics entry buttons for one student. initViews takes the title and the student
 * jid from the intent, falling back to a default title and to DesCrypto.getJid. loadStatistics
 * then asks the server which class types exist, and parseStatistics shows the after-school button
 * only when the reply says so. A button tap goes through onClick to openDetail, which picks the
 * detail screen by a numeric type.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.ch.parent.ChildSelfStudyInfo;
import com.fenvolio.wxapp.v2.ch.parent.ChildStudyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-学习统计
 */
public class StudyStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout selfStudyButton;
    private LinearLayout outschStudyButton;
    /**
     * Set in initViews before loadStatistics runs, so the request and every detail screen use the
     * same jid.
     */
    private String                            studentJid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v211_activity_statistics_list);
        initViews();
        loadStatistics();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("name");
        if (title == null) {
            title = getResources().getString(R.string.tag_statistics);
        }
        setTitleText(title);
        studentJid = getIntent().getStringExtra("jid");
        // Without a "jid" extra, the statistics are for the jid that DesCrypto.getJid returns.
        if (studentJid == null) {
            studentJid = DesCrypto.getJid(getHostActivity());
        }

        titleBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selfStudyButton = (LinearLayout) findViewById(R.id.btn_self_study);
        outschStudyButton = (LinearLayout) findViewById(R.id.btn_outsch_study);

        selfStudyButton.setOnClickListener(this);
        outschStudyButton.setOnClickListener(this);
    }

    public void loadStatistics() {
        // Only failures show a toast here; a successful reply goes straight to parseStatistics.
        ApiRequests.getClassesType(getHostActivity(), studentJid, new BaseHttpTask() {
            @Override
            public void onMessage(final String responseString) {
                parseStatistics(responseString);
            }

            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {

            }

            @Override
            public void onResult(HttpException requestError, String error) {
                Toast.makeText(StudyStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void parseStatistics(final String responseString) {
        try {
            JSONObject res = new JSONObject(responseString);
            // A reply without "result" is ignored silently; a result of 0 or less shows net_error.
            if (res.has("result")) {
                if (res.getInt("result") > 0) {
                    if (res.has("data")) {
                        JSONObject sub = res.getJSONObject("data");
                        // A missing "hasAfterschoolClass", or any value other than 1, hides the
                        // after-school button.
                        if (sub.has("hasAfterschoolClass") && sub.getInt("hasAfterschoolClass") == 1) {
                            outschStudyButton.setVisibility(View.VISIBLE);
                        } else {
                            outschStudyButton.setVisibility(View.GONE);
                        }
                        if (sub.has("hasSchoolLearn")) {
                            int schoolLearn =sub.getInt("hasSchoolLearn");
                            if (schoolLearn == 1){

                            }
                        }
                    }
                } else {
                    Toast.makeText(StudyStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a key whose value has the wrong type, ends here with the same
            // toast.
            e.printStackTrace();
            Toast.makeText(StudyStatisticsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Types 1 and 2 open ChildStudyInfo with a matching "schoolType" extra; type 3 opens
     * ChildSelfStudyInfo with only the jid. params[0] must be present for these types.
     */
    private void openDetail(final int schoolType, String... params) {
        final Intent intent = new Intent();
        if(schoolType == 1) {
            intent.putExtra("schoolType",1);
            intent.putExtra("jid", params[0]);
            intent.setClass(getHostActivity(), ChildStudyInfo.class);
        }else if (schoolType == 2){
            intent.putExtra("schoolType",2);
            intent.putExtra("jid", params[0]);
            intent.setClass(getHostActivity(), ChildStudyInfo.class);
        } else if (schoolType == 3) {
            intent.putExtra("jid", params[0]);
            intent.setClass(getHostActivity(), ChildSelfStudyInfo.class);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Maps btn_school_study to type 1, btn_self_study to type 3 and btn_outsch_study to type
        // 2, passing studentJid in each case.
        switch (v.getId()){
            case R.id.btn_school_study:
                openDetail(1, studentJid);
                break;
            case R.id.btn_self_study:
                openDetail(3, studentJid);
                break;
            case R.id.btn_outsch_study:
                openDetail(2, studentJid);
                break;
        }
    }
}
