/*
 * Lets the user search video lessons by keyword. When the box is empty it shows the saved search
 * history; otherwise it shows a paged list of results. A search starts from Enter, the search
 * button or a history row. Each one resets page to 0 and calls search, which stores the keyword,
 * records it in type-2 history, hides the keyboard and requests the next page. The response code
 * decides whether more pages can load and whether the empty view appears, and showLessons replaces
 * or extends the adapter's list. The page and keyword fields carry the query from the first
 * request into later load-more requests.
 */
package com.fenvolio.wxapp.v2.netschool.video;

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
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonListBean;
import com.fenvolio.wxapp.v2.adapter.HistoryAdapter;
import com.fenvolio.wxapp.v2.adapter.VideoItemAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

//搜索视频课程
public class SearchVideoLessonActivity extends BaseActivity {
    //历史记录tag
    public static String clearHistoryTag = "tag_item_clear_search_history";
    //搜索框内容
    EditText searchEditText;
    //删除图标
    View clearView;
    //历史记录列表
    ListView historyList;
    //搜索列表
    XListView searchList;
    //历史记录
    HistoryAdapter historyAdapter;
    //搜索课程列表
    VideoItemAdapter lessonAdapter;
    //结果包空view
    TextView emptyView;
    //搜索页数
    int page = 0;
    //当前搜索关键字
    String keyword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_search_video);

        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.empty_view);
        searchEditText = (EditText) findViewById(R.id.found_search_frame);
        searchEditText.setHint(R.string.tag_search);
        clearView = findViewById(R.id.del_view);
        clearView.setVisibility(View.GONE);
        //清除按钮
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the box and goes straight back to history, hiding both the result list
                // and the empty view.
                searchEditText.setText("");
                refreshHistory();
                searchList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });
        //抓取输入框变化
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whenever the text becomes empty, the screen returns to the history view,
                // whatever search it was showing.
                if (s.length() == 0) {
                    clearView.setVisibility(View.GONE);
                    refreshHistory();
                    searchList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Regaining focus shows the clear icon only if there is text. Losing focus
                    // always hides it.
                    if (searchEditText.getText().length() != 0) {
                        clearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter searches, so one press runs one search. Other
                // keys return false and reach the EditText as usual.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    final String keyWord = searchEditText.getText().toString();
                    if (keyWord.length() == 0) {
                        refreshHistory();
                        searchList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // Reset first because search pre-increments page, so a new keyword always
                        // asks for page 1.
                        page = 0;
                        ProgressHelper.showProgress(getHostActivity());
                        search(keyWord);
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
                String keyWord = searchEditText.getText().toString();
                if (keyWord.length() == 0) {
                    refreshHistory();
                    searchList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    page = 0;
                    ProgressHelper.showProgress(getHostActivity());
                    search(keyWord);
                }
            }
        });
        historyList = (ListView) findViewById(R.id.lv_history);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list comes from refreshHistory, where the clear sentinel is the last row
                // whenever any history exists.
                String keyWords = historyAdapter.getItems().get(position);
                if (!keyWords.equals(clearHistoryTag)) {
                    page = 0;
                    search(keyWords);
                    ProgressHelper.showProgress(getHostActivity());
                } else {
                    // Asks HistoryDb to clear type 2, then rebuilds the list. If no entries
                    // remain, no sentinel is added.
                    HistoryDb.getInstance(getApplicationContext()).clearType(2);
                    refreshHistory();
                }
            }
        });

        searchList = (XListView) findViewById(R.id.lv_search);
        // Load-more stays off until a response reports further pages with result 1.
        // Pull-to-refresh is not used on this list.
        searchList.setPullLoadEnable(false);
        searchList.setPullRefreshEnable(false);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than adapter indexes, so position 1 opens the
                // first lesson.
                LessonList lesson = lessonAdapter.getLessons().get(position - 1);
                Intent intent = new Intent();
                // Target type 1 opens the topic screen with only targetId. Any other type opens
                // the info screen and also sends gradeId. Ids travel as strings built by
                // concatenating with "".
                if (lesson.getTargetType() == 1) {
                    intent.setClass(getHostActivity(), VideoLessonTopicActivity.class);
                } else {
                    intent.setClass(getHostActivity(), VideoLessonInfoActivity.class);
                    intent.putExtra("gradeId", "" + lesson.getGradeId());
                }
                intent.putExtra("targetId", "" + lesson.getTargetId());
                startActivity(intent);
            }
        });
        searchList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh is disabled, so this only ends a refresh state if one ever starts.
                searchList.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Reuses the stored keyword without resetting page, so search requests the
                // following page.
                search(keyword);
            }
        });
        refreshHistory();
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        historyList.setVisibility(View.VISIBLE);
        // Type 2 selects this screen's search history.
        List<String> histories = HistoryDb.getInstance(this.getApplicationContext()).getHistory(2);
        //清楚老的数据
        if (histories.size() >= 10) {
            // With ten or more entries, the tenth (index 9) is passed to removeOlderThan for type
            // 2. The list already fetched is still shown as it is, so all 12 of 12 entries appear
            // on this pass.
            HistoryDb.getInstance(this.getApplicationContext()).removeOlderThan(histories.get(9), 2);
        }
        if (histories.size() > 0) {
            // The sentinel is added only to a non-empty list, so the clear row never appears
            // alone. The list returned by getHistory must therefore accept additions.
            histories.add(clearHistoryTag);
        }
        // The adapter is created on the first call and has its items replaced on later calls.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(histories, getHostActivity());
            historyList.setAdapter(historyAdapter);
        } else {
            historyAdapter.replaceItems(histories);
        }
    }

    /**
     * 具体搜索
     */
    private void search(String keyWord) {
        // Saved for onLoadMore, which calls back here with the same keyword.
        keyword = keyWord;
        // Every call writes the keyword to history, load-more requests included.
        HistoryDb.getInstance(this.getApplicationContext()).addHistory(keyWord, 2);
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            // 如果开启
            imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
            // 关闭软键盘
        }
        // The pre-increment makes a first search send page 1 and each load-more send the next
        // page. onResult undoes the increment, so if page 2 fails, page returns to 1 and the next
        // load-more asks for 2 again.
        ApiRequests.search(getHostActivity(), keyWord, ++page, new BaseHttpTask() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean networkSpeedOnly) {
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                // Ends the load-more footer state whether this response was for a first page or a
                // later one.
                searchList.stopLoadMore();
                try {
                    LessonListBean bean = new Gson().fromJson(message, LessonListBean.class);
                    // Any positive result switches from history to the result list. Result 1 means
                    // further pages exist, so load-more is turned on.
                    if (bean.getResult() > 0) {
                        historyList.setVisibility(View.GONE);
                        searchList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        if (bean.getResult() == 1)
                            searchList.setPullLoadEnable(true);
                    }
                    // Result 2 is the last page and turns load-more off. Result 3 means nothing
                    // matched and shows the empty view. Any other value shows the server message;
                    // a value above 3 has already switched to the result list before the toast.
                    switch (bean.getResult()) {
                        case 1:
                        case 2:
                            if (bean.getResult() == 2) {
                                searchList.setPullLoadEnable(false);
                            }
                            showLessons(bean.getData().getLessonList());
                            break;
                        case 3:
                            searchList.setPullLoadEnable(false);
                            emptyView.setVisibility(View.VISIBLE);
                            historyList.setVisibility(View.GONE);
                            searchList.setVisibility(View.GONE);
                            break;
                        default:
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            break;
                    }
                } catch (Exception e) {
                    // Reached when the JSON cannot be parsed or its data is missing; the user sees
                    // the network error text.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String message) {
                // On a request failure the overlay and footer are cleared and the page increment
                // is rolled back.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                searchList.stopLoadMore();
                page--;
            }
        });
    }

    /**
     * 显示课程列表
     */
    private void showLessons(List<LessonList> lessons) {
        // A null list is treated as empty, so the size checks and adapter calls below need no null
        // checks.
        if (lessons == null) {
            lessons = new ArrayList<>();
        }
        // An empty first page shows the empty view. An empty later page leaves the rows already
        // shown.
        if (lessons.size() == 0 && page == 1) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
        }
        // The adapter is created with the first result. After that, page 1 replaces the list for a
        // new keyword and later pages append, so 20 rows plus page 2's 20 gives 40.
        if (lessonAdapter == null) {
            lessonAdapter = new VideoItemAdapter(lessons, getSelfActivity());
            searchList.setAdapter(lessonAdapter);
        } else {
            if (page == 1) {
                lessonAdapter.setLessons(lessons);
            } else {
                lessonAdapter.getLessons().addAll(lessons);
                lessonAdapter.notifyDataSetChanged();
            }
        }
    }
}
