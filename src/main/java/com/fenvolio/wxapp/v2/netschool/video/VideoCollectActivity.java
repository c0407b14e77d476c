/*
 * Lists the user's collected video lessons in a paged, pull-to-refresh list. A tap opens a lesson,
 * a long press removes one, and the title-bar button clears them all. loadCollects pre-increments
 * page to request the next page. From the result code it turns load-more on or off, shows the
 * empty state, or passes the lessons to showCollects, which replaces the list on page 1 and
 * appends otherwise. A successful remove or clear, a pull-to-refresh, and onResume while the
 * static needRefresh is set all reset page to 0 and reload from page 1. page is the only paging
 * state, so it is rolled back when a request fails.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.VideoItemAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectActivity extends BaseActivity {

    /**
     * List positions are one higher than adapter indexes, so every lookup subtracts one.
     */
    XListView collectList;
    View emptyView;
    /**
     * Hidden when page 1 comes back empty and shown again once a page has rows.
     */
    ImageView clearButton;
    /**
     * Created by the first response that reaches showCollects and reused afterwards.
     */
    VideoItemAdapter collectAdapter;
    /**
     * The last page requested. At 0, the next loadCollects asks for page 1.
     */
    int page = 0;
    //为true时在onResume中刷新列表
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_vl_collect);
        setTitleText(getResources().getString(R.string.title_collect));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The image view returned by titleImage becomes the clear-all button.
        clearButton = titleImage();
        clearButton.setImageResource(R.drawable.v2_img_user_del);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this dialog the positive button only dismisses it; the negative button runs
                // the clear request.
                new NormalDialog.Builder(getHostActivity()).setMessage(R.string.hint_will_clear_collect).setPositiveButton(R.string.dialog_choice_n,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ProgressHelper.showProgress(getHostActivity());
                        EttApiClient.clearCollect(getHostActivity(), new BaseHttpTask() {
                            @Override
                            public void onProgress(long currentBytes, long totalBytes, boolean networkSpeedOnly) {

                            }

                            @Override
                            public void onResult(HttpException error, String message) {
                                ProgressHelper.hideProgress(getHostActivity());
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                            }

                            @Override
                            public void onMessage(String message) {
                                ProgressHelper.hideProgress(getHostActivity());
                                try {
                                    SuperBean bean = (new Gson()).fromJson(message, SuperBean.class);
                                    // A result below 1 means the request was refused, and the
                                    // server message is shown. Otherwise the list is reloaded from
                                    // page 1 to fetch the cleared state.
                                    if (bean.getResult() < 1) {
                                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                    } else {
                                        // The overlay hidden above is shown again for the reload,
                                        // and loadCollects hides it when that response arrives.
                                        ProgressHelper.showProgress(getHostActivity());
                                        page = 0;
                                        loadCollects();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                }
                            }
                        });
                    }
                }).create().show();
            }
        });
        emptyView = findViewById(R.id.empty_view);
        collectList = (XListView) findViewById(R.id.collect_list);
        // Pull-to-refresh is on from the start. Load-more waits until a response reports further
        // pages.
        collectList.setPullRefreshEnable(true);
        collectList.setPullLoadEnable(false);
        collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LessonList lesson = collectAdapter.getLessons().get(position - 1);
                Intent intent = new Intent();
                // Target type 1 opens the topic screen with only targetId. Other types open the
                // info screen and also pass gradeId, both as strings.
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
        collectList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the request callback below can still use the chosen lesson
                // after the dialog closes.
                final LessonList lesson = collectAdapter.getLessons().get(position - 1);
                new NormalDialog.Builder(getHostActivity()).setMessage(R.string.hint_cancel_collect).setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgress(getHostActivity());
                        // Sends the lesson's target id and type with 0. Success is handled as for
                        // clear-all: a refusal shows its message, and otherwise the list reloads
                        // from page 1.
                        EttApiClient.addOrCancelCollect(getHostActivity(), lesson.getTargetId(), lesson.getTargetType(), 0,
                                new BaseHttpTask() {
                                    @Override
                                    public void onProgress(long currentBytes, long totalBytes, boolean networkSpeedOnly) {

                                    }

                                    @Override
                                    public void onResult(HttpException error, String message) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                    }

                                    @Override
                                    public void onMessage(String message) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        try {
                                            SuperBean bean = (new Gson()).fromJson(message, SuperBean.class);
                                            if (bean.getResult() < 1) {
                                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                            } else {
                                                ProgressHelper.showProgress(getHostActivity());
                                                page = 0;
                                                loadCollects();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                        }
                                    }
                                });
                        // The dialog closes right after the request starts; the outcome arrives
                        // through the callbacks.
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.dialog_choice_s, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
                // Returning true consumes the long press, so no click is delivered as well.
                return true;
            }
        });
        collectList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging so that showCollects replaces the rows rather than
                // appending to them.
                page = 0;
                loadCollects();
            }

            @Override
            public void onLoadMore() {
                // page is left as it is, so the following page is requested.
                loadCollects();
            }
        });
        // Initial load of page 1, with the overlay that the response hides.
        ProgressHelper.showProgress(getHostActivity());
        loadCollects();
    }

    private void loadCollects() {
        // Pre-incremented so each call asks for the next page. Both failure paths roll it back, so
        // if page 3 fails, page returns to 2 and the next load asks for 3 again.
        ApiRequests.getCollectLessons(getHostActivity(), ++page, new BaseHttpTask() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean networkSpeedOnly) {

            }

            @Override
            public void onResult(HttpException error, String message) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                // Both pull states are stopped because the request may have come from either a
                // refresh or a load-more.
                collectList.stopRefresh();
                collectList.stopLoadMore();
                page--;
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                collectList.stopRefresh();
                collectList.stopLoadMore();
                try {
                    LessonListBean bean = (new Gson()).fromJson(message, LessonListBean.class);
                    // Result 1 means more pages follow, so load-more is turned on; result 2 turns
                    // it off again below.
                    if (bean.getResult() == 1) {
                        collectList.setPullLoadEnable(true);
                    }
                    switch (bean.getResult()) {
                        case 1:
                        case 2:
                            if (bean.getResult() == 2) {
                                collectList.setPullLoadEnable(false);
                            }
                            showCollects(bean.getData().getLessonList());
                            break;
                        case 3:
                            // Result 3 on page 1 shows the empty state and hides the list and
                            // clear button. On a later page it only ends load-more and keeps the
                            // existing rows.
                            if (page == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                collectList.setVisibility(View.GONE);
                                clearButton.setVisibility(View.GONE);
                            }
                            collectList.setPullLoadEnable(false);
                            break;
                        default:
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    // A response that cannot be parsed rolls page back, so the same page is
                    // requested next time.
                    page--;
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    /**
     * 显示收藏列表
     */
    private void showCollects(List<LessonList> collects) {
        // A null list is treated as empty, so the checks below need no null test.
        if (collects == null) {
            collects = new ArrayList<>();
        }
        // An empty later page leaves the screen unchanged. Any non-empty page brings back the list
        // and clear button, for example after an earlier clear left the empty state showing.
        if (collects.size() == 0) {
            if (page == 1) {
                emptyView.setVisibility(View.VISIBLE);
                collectList.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            collectList.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
        // The first response creates the adapter. Afterwards page 1 replaces the rows and later
        // pages append, so 15 rows plus 15 more gives 30.
        if (collectAdapter == null) {
            collectAdapter = new VideoItemAdapter(collects, getSelfActivity());
            collectList.setAdapter(collectAdapter);
        } else {
            if (page == 1) {
                collectAdapter.setLessons(collects);
            } else {
                collectAdapter.getLessons().addAll(collects);
                collectAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each time it is set causes exactly one reload
        // from page 1.
        if (needRefresh) {
            needRefresh = false;
            ProgressHelper.showProgress(getHostActivity());
            page = 0;
            loadCollects();
        }
    }
}
