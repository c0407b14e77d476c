/*
 * Lets a teacher search videos for one subject and grade, both taken from the "subjectListData"
 * extra, and open the detail screen of a chosen video. A search started by the Enter key or the
 * search button hides the keyboard, stores the keyword, resets page and increments searchId, then
 * calls loadVideos. Pull-to-load-more on the list calls loadVideos again for the next page of the
 * same keyword. Results appear in a grid placed in the XListView's header, so the list itself only
 * gives scrolling and the load-more footer. Each reply is checked against the searchId captured
 * when its request was sent, so only replies to the latest search change page, the empty view or
 * the grid.
 */
package com.fenvolio.wxapp.v2.ch.teacher.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.RecommendVideoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.VideoListAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CreateTaskVideoSearch extends BaseActivity{

    EditText searchInput;
    XListView resultList;
    GridView resultGrid;
    /**
     * Read once in onCreate; loadVideos sends its subject and grade ids with every request, and a
     * grid click passes it on to the detail screen.
     */
    SubLessonBean.SubLessonData.SubjectListData subjectData;
    /**
     * Created on the first reply that carries a non-null video list and reused after that; the
     * grid click handler looks up the clicked video in it.
     */
    VideoListAdapter videoAdapter;
    TextView emptyView;
    View clearButton;

    /**
     * Kept so that load-more requests repeat the keyword of the search that started the paging.
     */
    String keyword;
    /**
     * Number of pages loaded for the current keyword: 0 until the first successful reply, then
     * incremented once per successful reply.
     */
    int page;
    /**
     * Incremented on every new search; loadVideos captures it so replies can be matched to the
     * search that sent them.
     */
    int searchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_task_create_video_search);
        // loadVideos reads subject and grade ids from this object, so the screen expects the
        // caller to put this extra.
        subjectData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (TextView) findViewById(R.id.empty_view);

        searchInput = (EditText)findViewById(R.id.found_search_frame);
        searchInput.setHint(R.string.tag_search);
        clearButton = findViewById(R.id.del_view);
        clearButton.setVisibility(View.GONE);
        // Setting the text to empty also fires the text watcher below, which applies the same
        // hiding of results and load-more.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                resultGrid.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                resultList.setPullLoadEnable(false);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the results and turns off load-more, so the old keyword is
                // not paged any further while the box is empty.
                if(s.length() == 0){
                    clearButton.setVisibility(View.GONE);
                    resultGrid.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    resultList.setPullLoadEnable(false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The clear button shows only while the field has focus and holds text.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (searchInput.getText().length() != 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so one press gives one request and
                // not a second one on key-up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String query = searchInput.getText().toString();
                    if(query.length() == 0){
                        resultGrid.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        searchVideos(query);
                    }

                    return true ;
                }
                return false;
            }
        });

        findViewById(R.id.found_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchInput.getText().toString();
                if(query.length() == 0){
                    resultGrid.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    searchVideos(query);
                }
            }
        });

        // The listeners above use resultList and resultGrid, which are assigned from here on; they
        // only fire on user input after onCreate has finished.
        resultList = (XListView)findViewById(R.id.lv_search);
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(false);
        resultList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadVideos();
            }
        });
        // The header layout holds the grid that shows the results.
        View header = LayoutInflater.from(CreateTaskVideoSearch.this).inflate(R.layout.v2_activity_task_create_video_search_item, null);
        resultList.addHeaderView(header);
        resultGrid = (GridView)header.findViewById(R.id.grid_view);

        // The list gets an empty adapter of its own; the videos live only in the header's grid,
        // whose adapter is videoAdapter.
        resultList.setAdapter(new VideoListAdapter(new ArrayList<RecommendVideoBean.RecommendVideoData.VideoData>(), getApplicationContext()));

        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getHostActivity(), CreateTaskVideoInfo.class);
                intent.putExtra("subjectListData", subjectData);
                // The position indexes videoAdapter's list, which is the grid's adapter once any
                // results have been shown.
                intent.putExtra("id", videoAdapter.getVideos().get(position).getVideoId());
                startActivity(intent);
            }
        });
    }

    /**
     * Starts a new search: it hides the keyboard, records the keyword, and makes the first reply
     * count as page 1 so it replaces the grid contents.
     */
    private void searchVideos(String query){
        InputMethodManager mInputMethodManager = (InputMethodManager) getHostActivity().getSystemService(INPUT_METHOD_SERVICE);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
        }
        keyword = query;
        // Responses from requests of an earlier search carry an older id and are ignored.
        searchId++;
        // With page at 0, loadVideos asks for page "1".
        page = 0;
        ProgressHelper.showProgress(getHostActivity());
        loadVideos();
    }

    private void loadVideos(){
        // Example: search A is sent with id 1, and the user searches B (id 2) before A answers;
        // A's reply sees 1 != 2 and is dropped, and B's reply hides the progress.
        final int requestId = searchId;
        EttApiClient.searchTaskVideo(getHostActivity(), String.valueOf(subjectData.getSubjectId()), String.valueOf(subjectData.getGradetId()),
                keyword, String.valueOf(page+1), new BaseHttpTask() {
            @Override
            public void onMessage(String rspJson) {
                if (requestId != searchId) {
                    return;
                }
                ProgressHelper.hideProgress(getHostActivity());
                resultList.stopLoadMore();
                // Any exception while parsing or applying the reply, such as malformed JSON or a
                // missing data object, ends in the network-error toast.
                try {
                    Gson gson = new Gson();
                    RecommendVideoBean recommendVideoBean = gson.fromJson(rspJson, RecommendVideoBean.class);
                    // Only positive results advance page, so a failed load-more asks for the same
                    // page again next time.
                    if (recommendVideoBean.getResult()>0){
                        page ++;
                        // Whether the empty view shows is decided by the first page only; any
                        // later page hides it.
                        if(page == 1){
                            if(recommendVideoBean.getData().getVideoList()==null || recommendVideoBean.getData().getVideoList().size()==0){
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Result 3 shows the server message and stops further paging without
                        // touching the grid; result 1 enables load-more and any other positive
                        // result disables it.
                        if (recommendVideoBean.getResult() == 3) {
                            ToastUtil.showShortToast(getHostActivity(), recommendVideoBean.getMsg());
                            resultList.setPullLoadEnable(false);
                        }else {
                            if (recommendVideoBean.getResult() == 1) {
                                resultList.setPullLoadEnable(true);
                            } else {
                                resultList.setPullLoadEnable(false);
                            }
                            // A null list leaves the grid as it was.
                            if (recommendVideoBean.getData().getVideoList() != null) {
                                resultGrid.setVisibility(View.VISIBLE);
                                // The first page replaces the grid contents and later pages append
                                // to them.
                                if (page == 1) {
                                    if (videoAdapter == null) {
                                        videoAdapter = new VideoListAdapter(recommendVideoBean.getData().getVideoList(), getApplicationContext());
                                        resultGrid.setAdapter(videoAdapter);
                                    } else {
                                        videoAdapter.setVideos(recommendVideoBean.getData().getVideoList());
                                    }

                                } else {
                                    if (videoAdapter == null) {
                                        videoAdapter = new VideoListAdapter(recommendVideoBean.getData().getVideoList(), getApplicationContext());
                                        resultGrid.setAdapter(videoAdapter);
                                    } else {
                                        videoAdapter.addVideos(recommendVideoBean.getData().getVideoList());
                                    }
                                }

                            }
                        }
                    } else {
                        // A result of zero or below only shows the server message; page, grid and
                        // empty view stay unchanged.
                        ToastUtil.showShortToast(getHostActivity(), recommendVideoBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String msg) {
                // Network failures from an outdated search are dropped in the same way as their
                // replies.
                if (requestId != searchId) {
                    return;
                }
                ProgressHelper.hideProgress(getHostActivity());
                resultList.stopLoadMore();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }
}
