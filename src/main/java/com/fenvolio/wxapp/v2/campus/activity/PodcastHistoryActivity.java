/*
 * Shows the podcast watch history read from the local PodcastDao and lets the user delete one
 * record with a long press, or all records with the title trash icon. initData attaches an adapter
 * over an empty list and starts an AsyncTask: its background step reads getRecentPodcasts, and its
 * onPostExecute passes the result to showHistory on the UI thread. historyList is the shared
 * state. The confirm dialog and the clear-all click each change the store first, then historyList,
 * and then push the list to the adapter.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.v2.campus.adapter.PodcastHistoryAdapter;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;
import com.fenvolio.wxapp.v2.campus.database.DaoFactory;
import com.fenvolio.wxapp.v2.campus.database.PodcastDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 播客的观看记录
 */
public class PodcastHistoryActivity extends BaseActivity implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();
    private Context context = this;
    private ListView historyListView;
    /**
     * Obtained from DaoFactory in initData; the history load and both kinds of delete go through
     * it.
     */
    private PodcastDao historyStore;
    private PodcastHistoryAdapter adapter;
    /**
     * Starts empty, and is replaced by the loaded list only when that list is non-empty.
     */
    private List<PodcastBean> historyList = new ArrayList<>();
    private ImageView trashButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_podcast_activity_history_play);
        initViews();
        initData();
    }

    /**
     * Binds the views and the long-press delete. This runs before initData, which
     * sets the adapter on historyListView.
     */
    private void initViews() {
        historyListView = (ListView) findViewById(R.id.podcast_history_listView);
        trashButton = titleImage();
        trashButton.setVisibility(View.VISIBLE);
        trashButton.setImageResource(R.drawable.podcast_img_trash);
        titleText().setText(getString(R.string.podcast_play_history));
        trashButton.setOnClickListener(this);
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // historyList is read when the press happens, so position indexes the list that
                // showHistory last installed.
                final PodcastBean bean = historyList.get(position);
                // The record is deleted only from the positive button; the negative button has a
                // null listener, so it just dismisses the dialog.
                new AlertDialog.Builder(context).setTitle(context.getString(R.string.podcast_delete_record))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Deletes from the store first, then removes index position from memory,
                                // then refreshes the adapter so the rows match.
                                historyStore.deletePodcast(bean);
                                historyList.remove(position);
                                adapter.setBeans(historyList);
                            }
                        }).setNegativeButton("取消", null).create().show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        initBackButton();
    }

    private void initBackButton() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        historyStore = DaoFactory.getPodcastDao(this);
        adapter = new PodcastHistoryAdapter(this);
        adapter.setBeans(historyList);
        historyListView.setAdapter(adapter);
        // AsyncTask runs doInBackground off the main thread and onPostExecute on it, so the DAO
        // read stays off the UI thread while the adapter and icon updates stay on it.
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object result) {
                showHistory((List<PodcastBean>) result);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // execute passes an empty String array, hence the cast; loadHistory ignores its
                // keys and returns the recent podcasts.
                return loadHistory((String[]) objects);
            }

            protected List<PodcastBean> loadHistory(String... key) {
                return historyStore.getRecentPodcasts();
            }


            protected void showHistory(List<PodcastBean> list) {
                super.onPostExecute(list);
                // A null or empty result keeps the empty historyList and hides the trash icon.
                if (list != null && list.size() > 0) {
                    historyList = list;
                    adapter.setBeans(historyList);
                    trashButton.setVisibility(View.VISIBLE);
                } else {
                    trashButton.setVisibility(View.INVISIBLE);
                }
            }
        }.execute(new String[0]);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_img:
                // The store is cleared first; then the list is emptied in place and passed back to
                // the adapter, so no rows remain.
                historyStore.deleteAll();
                historyList.clear();
                adapter.setBeans(historyList);
                trashButton.setVisibility(View.INVISIBLE);
                ToastUtil.showShortToast(this, getString(R.string.podcast_clear_data));
                break;
        }
    }
}
