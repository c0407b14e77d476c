/*
 * Shows a podcast topic. It reads the PodcastBean passed in the launching Intent under
 * "podcastBean", requests topic data for its target id from PodcastTopicApi, and fills the
 * subtitle, teacher and introduction text views when event value 19 delivers a PodcastBean.
 * initViews binds the views first. initData then attaches an adapter over an empty podcastList,
 * registers for 19 and starts the request, and onDestroy removes the registration.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.v2.campus.adapter.PodcastPlayAdapter;
import com.fenvolio.wxapp.v2.campus.api.PodcastTopicApi;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

public class PodcastPlayTopicActivity extends BaseActivity implements View.OnClickListener, EventListener {


    private final String tag = getClass().getSimpleName();
    private Context context = this;

    private TextView subTitleView;
    private TextView teacherView;
    private TextView introView;
    private LinearLayout collectLayout;
    private ListView listView;
    private PodcastPlayAdapter adapter;
    /**
     * Starts empty; it is only handed to the adapter in initData.
     */
    private List<PodcastBean> podcastList = new ArrayList<>();

    private PodcastBean podcast;
    private PodcastTopicApi topicManager;
    private ImageView shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_podcast_activity_play);
        initViews();
        initData();
    }

    /**
     * Binds the views before initData sets the adapter on listView.
     */
    private void initViews() {
        subTitleView = (TextView) findViewById(R.id.podcast_tv_subTitle);
        teacherView = (TextView) findViewById(R.id.podcast_tv_teacher_introduce);
        introView = (TextView) findViewById(R.id.podcast_tv_topic_introduce);
        collectLayout = (LinearLayout) findViewById(R.id.podcast_lin_collect);
        collectLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.podcast_play_listView);
        shareButton = (ImageView) findViewById(R.id.podcast_title_img_shared);
        shareButton.setOnClickListener(this);
        initBackButton();
    }

    private void initBackButton() {
        // The back action is bound to the whole title view, so a tap anywhere on it calls
        // onBackPressed.
        findViewById(R.id.podcast_title_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        adapter = new PodcastPlayAdapter(this);
        adapter.setBeans(podcastList);
        listView.setAdapter(adapter);
        // Registered before the request is made, so the reply under 19 is handled.
        registerCallback();
        topicManager = PodcastTopicApi.getInstance();
        // The launching Intent must carry a PodcastBean under this key, because the next line
        // reads its target id.
        podcast = (PodcastBean) getIntent().getSerializableExtra("podcastBean");
        // The target id is sent as a String; for example, an id of 42 is sent as "42".
        topicManager.getTopicPlay(this, String.valueOf(podcast.getTargetId()));
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onEvent(EventMessage msg) {
        final EventMessage message = msg;
        // Posted to the UI thread because the handler sets TextView text.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (message.getValue()) {
                    case 19:
                        PodcastBean newPodcast = (PodcastBean) message.getData();
                        if (newPodcast != null) {
                            // Each view is updated only when its value is non-empty, so blank
                            // values keep the old text; a reply with only a teacher changes
                            // teacherView alone.
                            if (!TextUtils.isEmpty(newPodcast.getSubTitle()))
                                subTitleView.setText(newPodcast.getSubTitle());
                            if (!TextUtils.isEmpty(newPodcast.getTeacher()))
                                teacherView.setText(newPodcast.getTeacher());
                            // The introduction view is filled from the target title.
                            if (!TextUtils.isEmpty(newPodcast.getTargetTitle()))
                                introView.setText(newPodcast.getTargetTitle());
                        }
                        break;
                }
            }
        });
    }

    private void registerCallback() {
        EventBus.getInstance().register(19, this);
    }

    @Override
    protected void onDestroy() {
        // Removes the value registered in registerCallback before the activity is destroyed.
        EventBus.getInstance().unregister(19, this);
        super.onDestroy();
    }
}
