/*
 * Lists the user's collected podcasts and lets them clear the collection with the trash icon in
 * the title bar. initData registers for event values 20 and 21, attaches an adapter over an
 * initially empty list, and then asks PodcastCollectApi for the collected lessons. A non-empty
 * result under 20 fills the adapter and shows the trash icon; a null or empty result shows the
 * empty-state text instead. Tapping the trash icon only sends clearCollect, and the rows are
 * emptied when value 21 arrives.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.v2.campus.adapter.PodcastSearchAdapter;
import com.fenvolio.wxapp.v2.campus.api.PodcastCollectApi;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

public class PodcaseCollectActivity extends BaseActivity implements View.OnClickListener, EventListener {

    private final String tag = getClass().getSimpleName();
    private Context context = this;
    private ListView collectListView;
    private PodcastSearchAdapter adapter;
    /**
     * Starts as an empty list so the adapter has data before any event arrives.
     */
    private List<PodcastBean> collectList = new ArrayList<>();
    private PodcastCollectApi collectManager;
    private ImageView trashButton;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_podcast_activity_collect);
        // Binds the views first, because initData sets the adapter on
        // collectListView.
        initViews();
        initData();
    }

    private void initBackButton() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        collectListView = (ListView) findViewById(R.id.podcast_collect_listView);
        // The title image comes from BaseActivity and is set up here as the trash icon.
        trashButton = titleImage();
        trashButton.setVisibility(View.VISIBLE);
        trashButton.setImageResource(R.drawable.podcast_img_trash);
        titleText().setText(getString(R.string.podcast_collect));
        emptyText = (TextView) findViewById(R.id.podcast_collect_tv_has_not);
        // Hidden again right after setup, and shown only once onEvent gets a non-empty list, so
        // there is nothing to clear before then.
        trashButton.setVisibility(View.INVISIBLE);
        trashButton.setOnClickListener(this);
        initBackButton();
    }

    private void initData() {
        // Registered before getCollectLessons is called, so the subscription exists when the reply
        // is posted.
        registerCallbacks();
        collectManager = PodcastCollectApi.getInstance();
        adapter = new PodcastSearchAdapter(this);
        adapter.setBeans(collectList);
        collectListView.setAdapter(adapter);
        collectManager.getCollectLessons(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img:
                // Only the request is made here; the list on screen is cleared when event value 21
                // comes back.
                collectManager.clearCollect(this);
                break;
        }
    }

    @Override
    public void onEvent(EventMessage msg) {
        final EventMessage message = msg;
        // Posted to the UI thread because the handler changes the adapter and the visibility of
        // views.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (message.getValue()) {
                    case 20:
                        List<PodcastBean> list = (List<PodcastBean>) message.getData();
                        if (list != null && list.size() > 0) {
                            // The received list replaces the field, so a later value 21 clears
                            // this same list.
                            collectList = list;
                            adapter.setBeans(collectList);
                            trashButton.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.INVISIBLE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            trashButton.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 21:
                        // Empties the list in place and hands it back to the adapter so the rows
                        // are redrawn empty.
                        collectList.clear();
                        adapter.setBeans(collectList);
                        break;
                }
            }
        });
    }

    private void registerCallbacks() {
        EventBus.getInstance().register(20, this);
        EventBus.getInstance().register(21, this);
    }

    @Override
    protected void onDestroy() {
        // Removes both values that registerCallbacks added.
        EventBus.getInstance().unregister(20, this);
        EventBus.getInstance().unregister(21, this);
        super.onDestroy();
    }


}
