/*
 * Shows a paged grid of lessons for one subject and opens a lesson screen when an item is tapped.
 * A CourseBean from the fragment arguments supplies the subject id. The first page is requested on
 * view creation, pull-down reloads page 1 and pull-up asks for the next page, all through
 * requestLessons, which signs the query, calls the lesson service and parses the reply. showResult
 * then appends to or replaces the shared podcasts list and sets whether pull-up loading stays
 * enabled. pageNum is shared state: it moves forward before a next-page request and moves back
 * when that request fails.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.campus.adapter.PodcastContentAdapter;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;
import com.fenvolio.wxapp.v2.campus.view.pullview.AbPullToRefreshView;
import com.fenvolio.wxapp.v2.netschool.video.VideoLessonInfoActivity;
import com.fenvolio.wxapp.v2.netschool.video.VideoLessonTopicActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {

    /**
     * Null when the arguments carry no courseBean; every load path checks it and then does
     * nothing.
     */
    private CourseBean course;
    /**
     * Backs both the adapter and the item click lookup; a refresh swaps in a new list object and
     * passes it to the adapter again, so the two keep pointing at the same list.
     */
    private List<PodcastBean> podcasts = new ArrayList<PodcastBean>();
    private PodcastContentAdapter adapter;
    private AbPullToRefreshView pullRefreshView;
    private GridView gridView;
    private View rootView;
    private final String tag = this.getClass().getSimpleName();
    //页码
    private  int pageNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_podcast_fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Reset on every view creation, so a rebuilt view starts paging over from page 1.
        pageNum = 1;
        bindViews(view);
        initData();
    }


    private void bindViews(View view) {

        pullRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        pullRefreshView.setOnFooterLoadListener(this);
        pullRefreshView.setOnHeaderRefreshListener(this);

        gridView = (GridView) view.findViewById(R.id.podcast_homePage_grid_view);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes podcasts directly, which holds because the adapter is always
                // given this same list.
                PodcastBean podcastBean = podcasts.get(position);
                Intent intent = new Intent();
                // targetType 1 opens the topic screen with only targetId; any other value opens
                // the info screen and also passes gradeId. Both ids are sent as strings through
                // the + "" concatenation.
                if(podcastBean.getTargetType() == 1){
                    intent.setClass(getActivity(), VideoLessonTopicActivity.class);
                }else{
                    intent.setClass(getActivity(), VideoLessonInfoActivity.class);
                    intent.putExtra("gradeId", podcastBean.getGradeId() + "");
                }
                intent.putExtra("targetId", podcastBean.getTargetId() + "");
                startActivity(intent);
            }
        });

    }


    private void initData() {
        //获取播客相关数据
        course = (CourseBean) getArguments().getSerializable("courseBean");
        adapter = new PodcastContentAdapter(getActivity());
        adapter.setBeans(podcasts);
        gridView.setAdapter(adapter);


        // The size check avoids a new request when the view is rebuilt while the fragment still
        // holds loaded lessons.
        if (course != null && podcasts.size() == 0){
            loadFirstPage(getActivity(), String.valueOf((course.getSubjectId())));
        }

    }

    // Pull-up: load the next page
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        if (course != null){
            loadNextPage(getActivity(), String.valueOf(course.getSubjectId()));
        }
    }

    // Pull-down: reload from the first page
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        if (course !=null){
            loadFirstPage(getActivity(), String.valueOf(course.getSubjectId()));
        }
    }

    public void loadNextPage(Activity context, String subjectId){
        // Raised before the request is sent, and requestLessons lowers it again on any failure.
        // After pages 1 and 2 load, a failed attempt at page 3 leaves pageNum at 2, so the next
        // pull-up retries page 3.
        pageNum ++;
        requestLessons(context, subjectId, pageNum, true);
    }

    public void loadFirstPage(Activity context, String subjectId){
        // A refresh always restarts paging, so a later pull-up asks for page 2.
        pageNum=1;
        requestLessons(context, subjectId, pageNum, false);
    }

    private void requestLessons(final Activity context, String subjectId, int page, final boolean isLoadMore){
        ProgressHelper.showProgressView(rootView, getActivity());

        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(context, "schoolId", 0));
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(context, "uType", 0));
        // Stored values fall back to 0 or an empty string when the preference is missing, so a
        // user with no saved grade sends gradeId 0.
        String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(context, "gradeId", 0));
        String realName = String.valueOf(SharedPrefs.getStringOrDefault(context, "realName", ""));
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        // The current time in milliseconds is sent and signed along with the other values.
        String time = String.valueOf(System.currentTimeMillis());

        // The map repeats the five query values that feed the signature, under the same keys; sign
        // itself is left out. A parameter added to the query that is meant to be signed has to be
        // added here too.
        HashMap<String, String> map = new HashMap<>();
        map.put("jid",jid);
        map.put("subjectId", subjectId);
        map.put("gradeId", gradeId);
        map.put("pageNum", String.valueOf(page));
        map.put("time", time);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("subjectId", subjectId);
        params.addQueryStringParameter("gradeId", gradeId);
        params.addQueryStringParameter("pageNum", String.valueOf(page));
        params.addQueryStringParameter("time", time);
        // The signature is built from the endpoint name plus the map.
        params.addQueryStringParameter("sign", SignUtil.buildSign("getLessonsBySubject.do", map));
        ApiClient.get(null,
                "http://im.example/app-service-1.0/user/getLessonsBySubject.do", params,
                new BaseHttpTask() {
                    @Override
                    public void onMessage(String jsonStr) {
                        Log.e(tag, "jsonStr" + jsonStr);
                        ProgressHelper.hideProgressView(rootView);
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            final int result = json.getInt("result");
                            // Results 1 and 2 both carry a lessonList, and 2 marks the last page.
                            // An empty list is also treated as the last page, so result 1 with no
                            // lessons still turns off pull-up loading.
                            if (result == 1 || result == 2) {

                                JSONObject data = json.getJSONObject("data");
                                JSONArray contentArray = data.getJSONArray("lessonList");
                                List<PodcastBean> podcastBeans = new ArrayList<PodcastBean>();

                                for (int i = 0; i < contentArray.length(); i++) {
                                    JSONObject jsonLesson = contentArray.getJSONObject(i);

                                    // Each get call throws JSONException if its key is missing or
                                    // has the wrong type, which sends the whole page into the
                                    // catch block below.
                                    int targetType = jsonLesson.getInt("targetType");
                                    long targetId = jsonLesson.getLong("targetId");
                                    String pic = jsonLesson.getString("pic");
                                    String targetTitle = jsonLesson.getString("targetTitle");
                                    String teacher = jsonLesson.getString("teacher");
                                    String subTitle = jsonLesson.getString("subTitle");
                                    int gradeId = jsonLesson.getInt("gradeId");


                                    PodcastBean pBean = new PodcastBean();
                                    pBean.setTargetTitle(targetTitle);
                                    pBean.setTargetType(targetType);
                                    pBean.setTargetId(targetId);
                                    pBean.setPic(pic);
                                    pBean.setTeacher(teacher);
                                    pBean.setSubTitle(subTitle);
                                    pBean.setGradeId(gradeId);
                                    podcastBeans.add(pBean);
                                }


                                if (podcastBeans.size() > 0){
                                    //载入数据。
                                    showResult(isLoadMore, podcastBeans, 2 == result);

                                } else {
                                    //没有更多数据
                                    showResult(isLoadMore, podcastBeans, true);
                                }

                            } else  if (result == 3) {
                                // Result 3 ends paging without adding or replacing anything, so a
                                // refresh that gets 3 keeps the old grid but disables pull-up.
                                showResult(isLoadMore, null, true);
                            } else if (result <= 0) {
                                // Zero or negative results carry a msg that is shown as a toast;
                                // like the other failures, a next-page attempt gives back its page
                                // number.
                                String msg = json.getString("msg");
                                ToastUtil.showShortToast(context, msg);
                                if (isLoadMore) {
                                    pageNum--;
                                }
                                showResult(isLoadMore, null, false);
                            } else {
                                // Any other result code is handled as a failure with no message.
                                if (isLoadMore) {
                                    pageNum--;
                                }
                                showResult(isLoadMore, null, false);
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is handled as a failed request.
                            ProgressHelper.hideProgressView(rootView);
                            e.printStackTrace();
                            if (isLoadMore) {
                                pageNum--;
                            }
                            showResult(isLoadMore, null, false);
                        }
                    }

                    @Override
                    public void onResult(HttpException error, String msg) {
                        // Transport failure: a pull-up undoes its page step so the same page is
                        // asked for next time.
                        if (isLoadMore) {
                            pageNum--;
                        }
                        showResult(isLoadMore, null, false);
                        ProgressHelper.hideProgressView(rootView);
                    }

                    @Override
                    public void onProgress(long total, long progress, boolean isUploading) {

                    }
                });

    }

    /**
     * isLoadMore chooses between appending (pull-up) and replacing (first load or pull-down), and
     * isLast decides whether pull-up loading is switched off; each branch ends the matching pull
     * indicator.
     */
    private void showResult(boolean isLoadMore, List<PodcastBean> podcastBeans,  boolean isLast){

        //区分是否是下拉刷新获取的数据
        if (isLoadMore) {
            if (podcastBeans != null){
                // A pull-up that returns lessons adds them after those already shown.
                podcasts.addAll(podcastBeans);
            }

            // This branch only ever disables pull-up; only a refresh switches it back on.
            if(isLast){
                //没有更多数据显示
                pullRefreshView.setLoadMoreEnable(false);
            }

            //加载更多以后，收起进度环
            pullRefreshView.onFooterLoadComplete();
            //更新adapter数据
            adapter.setBeans(podcasts);

        } else {
            // A null list, passed on every failure and on result 3, leaves the current lessons in
            // place.
            if (podcastBeans != null){
                podcasts.clear();
                // podcasts now points at the new list, which the adapter is given next, keeping
                // click lookups aligned with the grid.
                podcasts = podcastBeans;
                //更新adapter数据
                adapter.setBeans(podcasts);
            }

            // Example: a refresh that returns result 1 with ten lessons enables pull-up, while
            // result 2 disables it.
            if(isLast){
                //没有更多数据显示
                pullRefreshView.setLoadMoreEnable(false);
            } else {
                pullRefreshView.setLoadMoreEnable(true);
            }

            // Ends the pull-down indicator whether or not new data arrived.
            pullRefreshView.onHeaderRefreshComplete();
        }

    }
}
