/*
 * Sets up a pull-to-refresh scroll view that can be pulled from either end. Every pull starts a
 * background task that sleeps for two seconds and then, back on the UI thread, tells the view the
 * refresh has finished. The only thing that changes is the refresh indicator.
 */
package com.fenvolio.wxapp.frame.page.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.SuperBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class RankActivity extends SuperBaseActivity implements View.OnClickListener {

    PullToRefreshScrollView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_rank);

        initViews();
    }

    @Override
    public void applyTitleSkin() {
    }

    private void initViews() {
        refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_list);
        refreshView.getLoadingLayoutProxy().setPullLabel("滑动刷新");
        refreshView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        refreshView.getLoadingLayoutProxy().setReleaseLabel("释放刷新");
        // Mode.BOTH lets the view be pulled from the top and from the bottom, and both directions
        // reach the same listener below.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    // PULL_FROM_START falls through into default, so a pull from either end starts
                    // a new RankRefreshTask.
                    case PULL_FROM_START:
                    default:
                        new RankRefreshTask().execute();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    private class RankRefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Simulated loading delay before the refresh completes
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged. The task still returns true and the refresh
                // still completes.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, which is why the view can be touched here.
            // Without this call the view would stay in its refreshing state.
            refreshView.onRefreshComplete();
        }
    }
}
