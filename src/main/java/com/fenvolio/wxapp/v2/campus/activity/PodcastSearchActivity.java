/*
 * Podcast search screen: as the user types, the locally stored search history is filtered, and the
 * keyboard's done action or a tap on a history entry starts a paged server search. History is read
 * from the CampusManager service on an AsyncTask and shown through historyAdapter. shownHistory is
 * kept pointing at whatever list the adapter holds, so item clicks index the visible rows.
 * Searches go through searchFirstPage or searchNextPage into requestSearchPage, which builds
 * signed query parameters and sends every outcome to updateResults. The shared pageNum is rolled
 * back when a page fails, and showNetworkState switches between the history panel and the result
 * area.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.SuperBaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.adapter.HistorySearchAdapter;
import com.fenvolio.wxapp.v2.campus.adapter.PodcastSearchAdapter;
import com.fenvolio.wxapp.v2.campus.api.CampusManager;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;
import com.fenvolio.wxapp.v2.campus.database.SearchHistory;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.view.pullview.AbPullToRefreshView;
import com.fenvolio.wxapp.v2.campus.view.sortlistview.CharacterParser;
import com.fenvolio.wxapp.v2.campus.view.sortlistview.PinyinComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播客搜索页面
 */

public class PodcastSearchActivity extends SuperBaseActivity implements EventListener, AbPullToRefreshView.OnFooterLoadListener {
    private final String TAG = getClass().getSimpleName();
    private Activity activity = this;
    private TextView searchCancelView;
    private EditText searchEditText;
    private View clearView;
    private ListView historyListView;
    private ListView resultListView;
    private LinearLayout searchPanel;
    private RelativeLayout networkErrorView;
    private TextView historyClearView;
    private HistorySearchAdapter historyAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private List<SearchHistory> historyList = new ArrayList<>();
    /**
     * The list historyAdapter currently displays; item clicks read from it, so it must be
     * reassigned whenever the adapter's items change.
     */
    private List<SearchHistory> shownHistory = historyList;
    private List<PodcastBean> podcastList = new ArrayList<>();
    private PodcastSearchAdapter resultAdapter;
    private CampusManager searchHistoryManager;
    private AbPullToRefreshView refreshView;
    /**
     * Page of the latest request, 0 before any search: searchFirstPage sets it to 1,
     * searchNextPage increments it, and failed responses step it back so the next footer load asks
     * for the same page again.
     */
    private int pageNum = 0;
    /**
     * Keyword reused by footer loads; set by the done action and by history clicks, so pulling the
     * footer before any search does nothing.
     */
    private String lastKeyword;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_podcast_activity_search);
        initViews();
        initData();
    }

    private void initViews() {
        refreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        refreshView.setOnFooterLoadListener(this);

        searchCancelView = (TextView) findViewById(R.id.add2class_serch_cancle);
        searchEditText = (EditText) findViewById(R.id.add2class_edit_serch);
        clearView = findViewById(R.id.del_view);
        // Hidden until the field holds non-blank text; onTextChanged toggles it on every edit.
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        historyListView = (ListView) findViewById(R.id.podcast_history_listView);
        resultListView = (ListView) findViewById(R.id.podcast_serch_resutl_listView);
        searchPanel = (LinearLayout) findViewById(R.id.podcast_serarch_lin);
        networkErrorView = (RelativeLayout) findViewById(R.id.podcast_search_net_rel);
        historyClearView = (TextView) findViewById(R.id.search_tv_history);
        emptyView = (TextView) findViewById(R.id.podcast_tv_no_history);

        initEditorAction();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty: the clear button hides and
                // showNetworkState(false) brings the history panel back.
                if (s.toString().trim().length() == 0) {
                    showNetworkState(false);
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
                // Each keystroke first resets the adapter to the full history, then narrows it;
                // the filter receives the raw, untrimmed text.
                searchPanel.setVisibility(View.VISIBLE);
                refreshHistoryView();
                filterByKeyword(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        historyClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the type saveSearchKeyword stores, so this removes this screen's
                // entries before the in-memory list is emptied.
                searchHistoryManager.getService().deleteSearch(1);
                historyList.clear();
                shownHistory = historyList;
                historyAdapter.setItems(historyList);
                historyAdapter.notifyDataSetChanged();
                // Only the label changes here; the view stays clickable until refreshHistoryView
                // next runs with an empty list.
                historyClearView.setText(getString(R.string.podcast_search_non_history));
            }
        });
    }

    private void initData() {
        initHistory();
        initResults();
    }

    private void initHistory() {
        // loadHistory is asynchronous, so the adapter below is first bound to the empty initial
        // list and onHistoryLoaded swaps the loaded one in later.
        searchHistoryManager = CampusManager.getInstance(this);
        loadHistory();

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        historyAdapter = new HistorySearchAdapter(this);
        historyAdapter.setItems(historyList);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shownHistory rather than historyList, because position counts rows in the
                // possibly filtered list.
                SearchHistory sh = shownHistory.get(position);
                if (sh != null) {
                    lastKeyword = sh.getContent();
                    // setText fires onTextChanged, which shows the history panel again; the search
                    // response later switches back to the result area through updateResults.
                    searchEditText.setText(lastKeyword);
                    searchFirstPage(activity, sh.getContent());
                }
            }
        });
    }

    private void initResults() {
        resultAdapter = new PodcastSearchAdapter(this);
        resultAdapter.setBeans(podcastList);
        resultListView.setAdapter(resultAdapter);
    }

    /**
     * 搜索
     *
     * @param keyword
     */
    private void filterByKeyword(String keyword) {
        // An entry matches if its content contains the keyword anywhere or its pinyin form from
        // CharacterParser starts with it; for example keyword "ab" matches content "xaby" by
        // substring.
        List<SearchHistory> filterHistory = new ArrayList<>();
        if (StringUtil.isEmpty(keyword)) {
            // For an empty keyword no copy is made, so the sort below reorders historyList itself.
            filterHistory = historyList;
        } else {
            for (SearchHistory his : historyList) {
                String content = his.getContent();
                if (content.indexOf(keyword.toString()) != -1 ||
                        characterParser.toPinyin(content).startsWith(keyword.toString())) {

                    filterHistory.add(his);
                }
            }
        }

        Collections.sort(filterHistory, pinyinComparator);
        shownHistory = filterHistory;
        historyAdapter.setItems(filterHistory);
    }

    @Override
    protected void onDestroy() {
        // Id 12 is the same event value onEvent handles.
        EventBus.getInstance().unregister(12, this);
        super.onDestroy();
    }

    @Override
    public void applyTitleSkin() {

    }

    private void loadHistory() {
        // The service query runs off the UI thread; onPostExecute delivers the list back on the UI
        // thread.
        new AsyncTask<String, Void, List<SearchHistory>>() {
            @Override
            protected List<SearchHistory> doInBackground(String... params) {
                return queryHistory(params);
            }

            @Override
            protected void onPostExecute(List<SearchHistory> result) {
                onHistoryLoaded(result);
            }

            protected List<SearchHistory> queryHistory(String... params) {
                return searchHistoryManager.getService().getHistory(1);
            }

            protected void onHistoryLoaded(List<SearchHistory> result) {
                super.onPostExecute(result);
                // Only the reference is replaced; the adapter and shownHistory still hold the old
                // list until refreshHistoryView updates them, which it does only for a non-empty
                // result.
                historyList = result;
                refreshHistoryView();
            }
        }.execute();
    }

    private void refreshHistoryView() {
        // With no history the adapter is left as it is and the clear label is made non-clickable.
        if (historyList.size() == 0) {
            historyClearView.setText(getString(R.string.podcast_search_non_history));
            historyClearView.setClickable(false);
        } else {
            shownHistory = historyList;
            historyAdapter.setItems(historyList);
            historyAdapter.notifyDataSetChanged();
            historyClearView.setText(getString(R.string.podcast_search_clear_history));
            historyClearView.setClickable(true);
        }
    }

    private void initEditorAction() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retVal = false;
                // Only IME_ACTION_DONE is consumed by returning true; any other action returns
                // false and keeps its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        // Trimmed, so whitespace-only input fails the isEmpty check in
                        // saveSearchKeyword and starts no search.
                        String text = searchEditText.getText().toString().trim();
                        saveSearchKeyword(text);

                        retVal = true;
                        break;
                }
                return retVal;
            }
        });
    }

    /**
     * 储存搜索关键字
     *
     * @param keyword
     */
    private void saveSearchKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            SearchHistory history = new SearchHistory();
            history.setType(1);
            history.setContent(keyword);
            // The entry is added to the in-memory history only when the service reports the save
            // succeeded; the search below runs either way.
            if (searchHistoryManager.getService().saveSearch(history))
                historyList.add(history);
            // Hides the history panel before the request so results are not covered while loading.
            searchPanel.setVisibility(View.GONE);
            searchFirstPage(this, keyword);
            lastKeyword = keyword;
        }
    }


    @Override
    public void onEvent(final EventMessage event) {
        // Posted to the UI thread so adapter updates happen there whichever thread delivers the
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getValue()) {
                    case 12:
                        // Event 12 carries a replacement history list; a null payload leaves the
                        // current history untouched.
                        List<SearchHistory> sh = (List<SearchHistory>) event.getData();
                        if (sh != null) {
                            historyList = sh;
                            shownHistory = historyList;
                            historyAdapter.setItems(historyList);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        if (!TextUtils.isEmpty(lastKeyword)) {
            searchNextPage(this, lastKeyword);
        }
    }

    /**
     * 请求搜索到的播客列表第一页
     *
     * @param context
     * @param keyword
     */
    public void searchFirstPage(Activity context, String keyword) {
        // Pages are 1-based; old results are cleared and load-more is re-enabled because a
        // previous search may have turned it off.
        pageNum = 1;
        podcastList.clear();
        resultAdapter.setBeans(podcastList);
        refreshView.setLoadMoreEnable(true);
        // isAttached true makes updateResults append to podcastList; both callers in this class
        // pass true.
        requestSearchPage(context, keyword, pageNum, true);
    }

    /**
     * 请求搜索到的播客列表下一页
     *
     * @param context
     * @param keyword
     */
    public void searchNextPage(Activity context, String keyword) {
        // Incremented before the request; the response callbacks decrement it again if this page
        // fails.
        pageNum++;
        requestSearchPage(context, keyword, pageNum, true);
    }

    /**
     * 请求搜到的播客数据
     *
     * @param context
     * @param keyword
     * @param pageNum
     * @param isAttached
     */
    private void requestSearchPage(final Activity context, String keyword, int pageNum, final boolean isAttached) {
        // Grade id comes from shared preferences, defaulting to 0 when none is stored.
        final String gradeId = String.valueOf(SharedPrefs.getInt(context, "gradeId", 0));
        final String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        final String time = String.valueOf(System.currentTimeMillis());

        // The same five values sent as query parameters are collected here and passed with
        // "search.do" to SignUtil.buildSign, whose result is sent as the sign parameter.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("jid", jid);
        hashMap.put("searchKey", keyword);
        hashMap.put("gradeId", gradeId);
        hashMap.put("pageNum", String.valueOf(pageNum));
        hashMap.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("searchKey", keyword);
        params.addQueryStringParameter("gradeId", gradeId);
        params.addQueryStringParameter("pageNum", String.valueOf(pageNum));
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("sign", SignUtil.buildSign("search.do", hashMap));

        ApiClient.get(context, "http://api.example/app-service-1.0/user/search.do", params, new BaseHttpTask() {
            @Override
            public void onProgress(long uploadCount, long currenuploadCount, boolean isUpload) {

            }

            @Override
            public void onResult(HttpException error, String response) {
                // Rolls back only if no newer request has changed the field meanwhile; e.g. page 3
                // fails while pageNum is still 3, so it becomes 2 and the next footer load
                // requests 3 again.
                if (PodcastSearchActivity.this.pageNum == pageNum) {
                    PodcastSearchActivity.this.pageNum--;
                }
                // A null list with isAllLoad false keeps existing results and leaves load-more
                // enabled.
                updateResults(isAttached, null, false);
            }

            @Override
            public void onMessage(String jsonStr) {
                Log.e(TAG, "jsonStr" + jsonStr);
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    int result = jo.getInt("result");
                    // Codes 1 and 2 both carry data.lessonList; 2 marks the last page, which
                    // disables further loading.
                    if (result == 1 || result == 2) {
                        JSONObject joData = jo.getJSONObject("data");
                        JSONArray joArray = joData.getJSONArray("lessonList");

                        List<PodcastBean> newPodList = new ArrayList<>();
                        for (int i = 0; i < joArray.length(); i++) {
                            // Any missing or mistyped field throws JSONException, which discards
                            // the whole page and rolls pageNum back.
                            JSONObject item = joArray.getJSONObject(i);
                            int targetType = item.getInt("targetType");
                            long targetId = item.getLong("targetId");
                            String pic = item.getString("pic");
                            String targetTitle = item.getString("targetTitle");
                            String teacher = item.getString("teacher");
                            String subTitle = item.getString("subTitle");
                            int gradeId = item.getInt("gradeId");

                            PodcastBean podcastBean = new PodcastBean();
                            podcastBean.setTargetTitle(targetTitle);
                            podcastBean.setTargetType(targetType);
                            podcastBean.setTargetId(targetId);
                            podcastBean.setPic(pic);
                            podcastBean.setGradeId(gradeId);
                            podcastBean.setTeacher(teacher);
                            podcastBean.setSubTitle(subTitle);
                            newPodList.add(podcastBean);
                        }
                        // An empty page is treated as fully loaded whatever the result code, so
                        // load-more is turned off.
                        if (newPodList.size() > 0) {
                            updateResults(isAttached, newPodList, (2 == result));
                        } else {
                            updateResults(isAttached, newPodList, true);
                        }
                    } else if (result == 3) {
                        // Code 3 means nothing more to load: no items are added and load-more is
                        // disabled.
                        updateResults(isAttached, null, true);
                    } else if (result <= 0) {
                        // For codes zero or below, the server's msg is shown as a toast, then the
                        // page is rolled back as for a transport failure.
                        String errorMsg = jo.getString("msg");
                        ToastUtil.showShortToast(context, errorMsg);
                        if (PodcastSearchActivity.this.pageNum == pageNum) {
                            PodcastSearchActivity.this.pageNum--;
                        }
                        updateResults(isAttached, null, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (PodcastSearchActivity.this.pageNum == pageNum) {
                        PodcastSearchActivity.this.pageNum--;
                    }
                    updateResults(isAttached, null, false);
                }
            }
        });
    }

    /**
     * Every response path ends here and switches to the result area first, even on failure.
     * Attached mode appends the page, disables load-more when isAllLoad is set and finishes the
     * footer spinner; otherwise a non-null list replaces the current one, load-more is re-enabled
     * and the header refresh is completed.
     */
    private void updateResults(boolean isAttached, List<PodcastBean> podcastList, boolean isAllLoad) {
        showNetworkState(true);
        if (isAttached) {
            if (podcastList != null)
                this.podcastList.addAll(podcastList);
            if (isAllLoad)
                refreshView.setLoadMoreEnable(false);
            refreshView.onFooterLoadComplete();
            resultAdapter.setBeans(this.podcastList);
        } else {
            if (podcastList != null) {
                this.podcastList.clear();
                this.podcastList = podcastList;
                resultAdapter.setBeans(this.podcastList);
            }
            refreshView.setLoadMoreEnable(true);
            refreshView.onHeaderRefreshComplete();
        }
        // The empty label follows the accumulated list, so it also appears after a failed first
        // page.
        if (this.podcastList.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.INVISIBLE);
    }

    // false: 本地搜索历史; true: 联网搜索结果
    private void showNetworkState(boolean isShow) {
        // The two states are exclusive: after each call exactly one of searchPanel and
        // networkErrorView is visible.
        if (isShow) {
            searchPanel.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            searchPanel.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

}
