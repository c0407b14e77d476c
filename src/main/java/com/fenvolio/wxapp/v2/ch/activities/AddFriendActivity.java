/*
 * Searches for users by typed text and shows either the stored search history or the server's
 * matching users on the same screen. onCreate wires the search field, the Enter key, the search
 * button and the history rows to search(), which records the text in history type 1, sends the
 * request and passes a successful response to showResults(). showHistory() and showResults()
 * switch which of the history list, result list and empty view is visible, and each builds its
 * adapter once and then only replaces its items. Tapping a result opens PersonalInfoActivity with
 * that user's id, and the found users are written to the local user database on a worker thread.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.HistoryDb;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserListBean;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter.FriendItem;
import com.fenvolio.wxapp.v2.adapter.HistoryAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {

    /**
     * Clear button for the search field; it is hidden while the field is empty or has lost focus.
     */
    View deleteView;
    XListView resultList;
    HistoryAdapter historyAdapter;
    FriendAdapter resultAdapter;
    EditText searchEdit;
    ListView historyList;
    /**
     * Sentinel added as the last history row whenever the history is not empty; tapping that row
     * clears the stored history instead of running a search.
     */
    public static String CLEAR_HISTORY_TAG = "tag_item_clear_search_history";
    /**
     * Shown only when a search succeeds but returns no users.
     */
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_add_friend);

        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.empty_view);

        searchEdit = (EditText) findViewById(R.id.found_search_frame);
        searchEdit.setHint(R.string.tag_search);
        deleteView = findViewById(R.id.del_view);
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText here also fires the TextWatcher below with an empty text, which shows
                // history as well.
                searchEdit.setText("");
                showHistory();

                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field goes back to the history view and hides both result views, the
                // same as the clear button does.
                if (s.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                    showHistory();

                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // Typing only filters the history rows; the result list keeps what it shows
                    // until a search is run.
                    deleteView.setVisibility(View.VISIBLE);

                    List<String> filterList = new ArrayList<>();
                    // Filters the stored history, so deleting characters brings matching entries
                    // back. Matching is case-sensitive, and the sentinel stays only if it contains
                    // the typed text.
                    List<String> storedHistory = HistoryDb.getInstance(getApplicationContext()).getHistory(1);
                    if (storedHistory.size() > 0) {
                        storedHistory.add(CLEAR_HISTORY_TAG);
                    }
                    for (String name : storedHistory) {
                        if (name.contains(s)) {
                            filterList.add(name);
                        }
                    }

                    // historyAdapter is created by showHistory(), which onCreate calls before any
                    // typing can happen.
                    historyAdapter.replaceItems(filterList);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is visible only while the field has focus and holds text.
                if (hasFocus) {
                    if (searchEdit.getText().length() != 0) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter is handled and consumed; its key-up and every other
                // key return false, so the field still processes them normally.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    String payload = searchEdit.getText().toString();
                    // An empty query shows history instead of sending a request; the search button
                    // below does the same.
                    if (payload.length() == 0) {
                        showHistory();
                        resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        search(payload);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        findViewById(R.id.found_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payload = searchEdit.getText().toString();
                if (payload.length() == 0) {
                    showHistory();
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    search(payload);
                }
            }
        });

        historyList = (ListView) findViewById(R.id.lv_history);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the adapter's current list, which may be filtered, so a tap
                // picks the row as it is shown.
                String payload = historyAdapter.getItems().get(position);
                if (payload.equals(CLEAR_HISTORY_TAG)) {
                    // Clears history type 1 in the database and redraws, which leaves an empty
                    // list because the sentinel is only added to a non-empty history.
                    HistoryDb.getInstance(getApplicationContext()).clearType(1);
                    showHistory();
                } else {
                    search(payload);
                }
            }
        });

        resultList = (XListView) findViewById(R.id.lv_search);
        // Pull to refresh and load more are both off, so the results come only from search().
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(false);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
                intent.putExtra("tag_jid",
                        resultAdapter.getItems().get(position - 1).getUserData().getUserId());
                startActivity(intent);
            }
        });

        // Runs last because it needs historyList, and it creates the historyAdapter that the
        // TextWatcher relies on.
        showHistory();
    }

    private void showHistory() {
        historyList.setVisibility(View.VISIBLE);

        // At ten or more entries, the database is asked to remove entries older than the tenth
        // one; the list shown this time still holds everything fetched, so 12 entries appear as 12
        // rows plus the clear row.
        List<String> history = HistoryDb.getInstance(getApplicationContext()).getHistory(1);
        if (history.size() >= 10) {
            HistoryDb.getInstance(getApplicationContext()).removeOlderThan(history.get(9), 1);
        }
        if (history.size() > 0) {
            history.add(CLEAR_HISTORY_TAG);
        }
        // The adapter is built on the first call and afterwards only given new items.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(history, getHostActivity());
            historyList.setAdapter(historyAdapter);
        } else {
            historyAdapter.replaceItems(history);
        }
    }

    private void search(final String payload) {
        // The text is stored in history before the request, so it is kept even when the search
        // fails.
        HistoryDb.getInstance(getApplicationContext()).addHistory(payload, 1);

        InputMethodManager inputMethodManager = (InputMethodManager)
                getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit
                    .getApplicationWindowToken(), 0);
        }
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getUserList(getHostActivity(),
                payload,
                new BaseHttpTask() {
                    @Override
                    public void onProgress(long progress, long maxProgress, boolean uploading) {

                    }

                    @Override
                    public void onResult(HttpException requestError, String message) {
                        // Request-level failure: the progress dialog is closed and a generic
                        // network error is shown, and the current views stay as they are.
                        ProgressHelper.hideProgress(getHostActivity());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }

                    @Override
                    public void onMessage(String response) {
                        ProgressHelper.hideProgress(getHostActivity());
                        try {
                            UserListBean result = new Gson().fromJson(response, UserListBean.class);
                            // A result code of 1 means success, which hides history and shows the
                            // results; any other code shows the server's message instead.
                            if (result.getResult() == 1) {
                                historyList.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                showResults(result.getData().getUserList());
                            } else {
                                ToastUtil.showShortToast(getHostActivity(), result.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                        }
                    }
                }
        );
    }

    private void showResults(List<UserData> userDatas) {
        if (userDatas == null) {
            userDatas = new ArrayList<>();
        }

        // With no users, the empty view replaces both lists, but the code below still runs and
        // sets an empty item list on the adapter.
        if (userDatas.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }

        List<String> sqlList = new ArrayList<>();
        final UserDbManager userDbManager = UserDbManager.getInstance(getHostActivity());
        List<FriendItem> friendItems = new ArrayList<>();
        for (UserData userData : userDatas) {
            // collectUserSql receives the running list and its return value replaces it, so the
            // statements for every user build up in one list.
            sqlList = userDbManager.collectUserSql(userData, sqlList);
            FriendItem friendItem = new FriendItem(userData.getUserId(), false, false, "", 1, userData);
            friendItems.add(friendItem);
        }
        if (resultAdapter == null) {
            resultAdapter = new FriendAdapter(friendItems, getSelfActivity());
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.setItems(friendItems);
        }

        // A final copy is needed so that the anonymous Thread can read the list.
        final List<String> finalSqlList = sqlList;
        // The SQL runs on its own thread, so the database writes happen off the UI thread after
        // the adapter has already been updated.
        new Thread(){
            @Override
            public void run() {
                super.run();
                userDbManager.executeSqlList(finalSqlList);
            }
        }.start();
    }

}
