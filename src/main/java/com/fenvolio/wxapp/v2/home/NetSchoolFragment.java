/*
 * Builds the "net school" home tab. It inflates a layout and wires buttons that open other screens
 * or web pages. Unless the stored grade is primary, it also shows a recommendation list fetched
 * from the server. Loading goes through loadRecommendations for the whole list or onChoiceSelected
 * for one slot. Both set the class-wide isRefreshing flag, spin refreshIcon and end in
 * showRecommendations, which updates the adapter and the empty view. The ettword button launches
 * the installed package, offers an APK already on disk, or fetches download info and downloads it,
 * all through one shared dialog field.
 */
package com.fenvolio.wxapp.v2.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ApkBean;
import com.fenvolio.wxapp.frame.xhttp.bean.RecommendBean;
import com.fenvolio.wxapp.v2.adapter.RecommendAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.activity.HBHXActivity;
import com.fenvolio.wxapp.v2.campus.activity.PodCastHomepageActivity;
import com.fenvolio.wxapp.v2.campus.activity.PreviewActivity;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.ch.teacher.NoticeJspActivity;
import com.fenvolio.wxapp.v2.task.SubjectTaskList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for every wired view and as RecommendAdapter's callback, so item
 * actions from the list come back to this fragment.
 */
public class NetSchoolFragment extends Fragment implements View.OnClickListener, RecommendAdapter.RecommendCallback {

    /**
     * Static, so one flag is shared by every instance of this fragment in the process. It blocks a
     * new recommendation request while one is outstanding, and only the request callbacks set it
     * back to false.
     */
    private static boolean isRefreshing = false;
    /**
     * Set once in onViewCreated. When true, initViews never assigns recommendList, emptyLayout,
     * refreshIcon or adapter, so those fields stay null.
     */
    private boolean campusMode;
    ScrollView scrollView;
    View onlineView;
    View onlineTaskNumView;
    View onlineEmptyView;
    View onlineBaseView;
    View onlineLastTimeView;
    TextView onlineTaskNumText;
    TextView onlineLastTimeText;
    GridView onlineLessonGrid;

    View realView;
    View realTaskNumView;
    View realEmptyView;
    View realBaseView;
    View realLastTimeView;
    TextView realTaskNumText;
    TextView realLastTimeText;
    GridView realLessonGrid;

    /**
     * The skin image is reloaded from onResume on every resume rather than once at view creation.
     */
    ImageView appBaseBr;
    private RecyclerView recommendList;
    private LinearLayout emptyLayout;
    private ImageView refreshIcon;

    /**
     * Type argument for the whole-list request only; single-slot replacement in onChoiceSelected
     * calls getResource with its own arguments.
     */
    private static final int RECOMMEND_TYPE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_bottom_fragment_netschool, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be decided before initViews, which branches on it to either build or hide the
        // recommendation section.
        campusMode = GradeLabels.isStoredGradePrimary(getContext());
        // Writes 0 under both timestamp keys each time the view is created; initViews writes the
        // same two values again.
        SharedPrefs.putInt(getActivity(), "last_get_video_time", 0);
        SharedPrefs.putInt(getActivity(), "last_get_task_time", 0);
        initViews(view);
        // Runs after initViews because loadRecommendations starts an animation on refreshIcon,
        // which initViews assigns only outside campus mode.
        if (!campusMode)
            loadRecommendations();
    }

    private void initViews(View view) {
        // Looked up in both modes so it can be shown or hidden.
        LinearLayout recommendContainer = (LinearLayout) view.findViewById(R.id.ll_board2);
        if (!campusMode) {
            LinearLayout refreshContainer = (LinearLayout) view.findViewById(R.id.ll_tj_refresh);
            recommendList = (RecyclerView) view.findViewById(R.id.rv_tj);
            emptyLayout = (LinearLayout) view.findViewById(R.id.ll_tj_empty);
            refreshIcon = (ImageView) view.findViewById(R.id.iv_refresh);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recommendList.setLayoutManager(layoutManager);
            // The fragment registers itself as the callback, so adapter actions arrive at
            // onChoiceSelected, onStatusChecked, onActionStart and onActionEnd.
            adapter = new RecommendAdapter(getActivity());
            adapter.setCallback(this);
            recommendList.setItemAnimator(new DefaultItemAnimator());
            recommendList.setAdapter(adapter);

            // The refresh row gets a listener only in this branch, so the ll_tj_refresh case in
            // onClick can only run when refreshIcon exists.
            refreshContainer.setOnClickListener(this);
            recommendContainer.setVisibility(View.VISIBLE);
        } else {
            recommendContainer.setVisibility(View.GONE);
            // Campus mode hides the outer container as well as the board.
            view.findViewById(R.id.ll_tj_container).setVisibility(View.GONE);
        }

        // These six buttons are wired in both modes; each is handled by its own case in onClick.
        view.findViewById(R.id.btn_video).setOnClickListener(this);
        view.findViewById(R.id.btn_live).setOnClickListener(this);
        view.findViewById(R.id.btn_test).setOnClickListener(this);
        view.findViewById(R.id.btn_ettword).setOnClickListener(this);
        view.findViewById(R.id.btn_preview).setOnClickListener(this);
        view.findViewById(R.id.btn_hbhx).setOnClickListener(this);

        appBaseBr = (ImageView) view.findViewById(R.id.app_base_br);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        onlineView = view.findViewById(R.id.online_view);
        onlineTaskNumView = view.findViewById(R.id.view_online_task_num);
        onlineEmptyView = view.findViewById(R.id.online_empty_view);
        onlineBaseView = view.findViewById(R.id.online_base_view);
        onlineLastTimeView = view.findViewById(R.id.online_last_time_view);
        onlineTaskNumText = (TextView) view.findViewById(R.id.txt_online_task_num);
        onlineLastTimeText = (TextView) view.findViewById(R.id.online_last_time_txt);
        onlineLessonGrid = (GridView) view.findViewById(R.id.online_lesson_grid);
        realView = view.findViewById(R.id.real_view);
        realTaskNumView = view.findViewById(R.id.view_real_task_num);
        realEmptyView = view.findViewById(R.id.real_empty_view);
        realBaseView = view.findViewById(R.id.real_base_view);
        realLastTimeView = view.findViewById(R.id.real_last_time_view);
        realTaskNumText = (TextView) view.findViewById(R.id.txt_real_task_num);
        realLastTimeText = (TextView) view.findViewById(R.id.real_last_time_txt);
        realLessonGrid = (GridView) view.findViewById(R.id.real_lesson_grid);

        // Both summary panels open SubjectTaskList, told apart by the "type" extra set in onClick.
        onlineView.setOnClickListener(this);
        realView.setOnClickListener(this);

        SharedPrefs.putInt(getActivity(), "last_get_task_time", 0);
        SharedPrefs.putInt(getActivity(), "last_get_video_time", 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes R.color.transparent alongside the image's string resource.
        BaseActivity.loadSkinIcon(getActivity(), appBaseBr, R.string.app_base_br, R.color.transparent);

        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires when a fragment transaction shows or hides this fragment, which
        // onResume does not cover. On becoming visible, the list is retried only under the
        // conditions in refreshIfStale.
        if (!hidden) {
            refreshIfStale();
        }
    }

    public void refresh() {
    }

    private void refreshIfStale() {
        // Does nothing in campus mode (adapter is null) or when items are already shown. It also
        // skips the call when today's date matches the one stored after an empty full load, so a
        // day without recommendations does not re-request and re-toast every time the tab appears.
        if (null != adapter && 0 == adapter.getItemCount() && !isNoRecommendationToday()) {
            loadRecommendations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through to default and are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_video: {
                getActivity().startActivity(new Intent(getActivity(), PodCastHomepageActivity.class));
            }
            break;

            case R.id.btn_live: {
                // The URL is read from SharedPrefs with a null default; when nothing is stored
                // under liveLessonUrl the tap does nothing.
                String url = SharedPrefs.getString(getActivity(), "liveLessonUrl",null);
                if(null!=url){
                    Intent intent = new Intent(getActivity(), NoticeJspActivity.class);
                    intent.putExtra(TaskLauncher.EXTRA_JSP_URL, url);
                    // Passes 2 here and 3 in the test case below; apart from the SharedPrefs key,
                    // that value is the only difference between the two launches.
                    intent.putExtra(TaskLauncher.EXTRA_IS_LITTLE_SUB_TASK, 2);
                    startActivity(intent);
                }
            }
            break;

            case R.id.btn_test: {
                String url = SharedPrefs.getString(getActivity(), "onlineTestUrl",null);
                if(null!=url){
                    Intent intent = new Intent(getActivity(), NoticeJspActivity.class);
                    intent.putExtra(TaskLauncher.EXTRA_JSP_URL, url);
                    intent.putExtra(TaskLauncher.EXTRA_IS_LITTLE_SUB_TASK, 3);
                    startActivity(intent);
                }
            }
            break;

            case R.id.btn_ettword: {
                openEttWord();
            }
            break;

            case R.id.btn_hbhx: {
                getActivity().startActivity(new Intent(getActivity(), HBHXActivity.class));
            }
            break;
            case R.id.btn_preview: {
                getActivity().startActivity(new Intent(getActivity(), PreviewActivity.class));
            }
            break;
            case R.id.online_view: {
                Intent intent = new Intent(getActivity(), SubjectTaskList.class);
                // 1 selects the online list; the real_view case passes 2.
                intent.putExtra("type",1);
                startActivity(intent);
            }
            break;

            case R.id.real_view: {
                Intent intent = new Intent(getActivity(), SubjectTaskList.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
            break;

            case R.id.ll_tj_refresh:
                loadRecommendations();
                break;

            default:
                break;
        }
    }

    /**
     * One slot holding whichever NormalDialog is showing: the install prompt, the download prompt
     * or the download progress dialog. Every button handler cancels its dialog and nulls this
     * field. The progress callback in downloadApk builds its dialog only while the field is null,
     * which is why the download prompt clears it before calling downloadApk.
     */
    private NormalDialog dialog;
    /**
     * File name that FileUtil.getFile resolves both for the on-disk check and for the install
     * path.
     */
    private static String WORD_APK_NAME = "words.apk";
    private RecommendAdapter adapter;
    /**
     * Assigned when the progress dialog is first built; each later progress callback updates it.
     */
    private ProgressBar progressBar;

    private void openEttWord() {
        // When the package is installed, the app is started through the package manager's launch
        // intent and no dialog appears.
        String pkgName = getResources().getString(R.string.ettword_pkg_name);
        if (AppInstallUtil.isInstalled(getActivity(), pkgName)) {
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(pkgName));
        } else {
            // An APK already on disk is offered for install directly, without any network request.
            if (FileUtil.getFile(WORD_APK_NAME).exists()) {
                if (FileUtil.getFile(WORD_APK_NAME).exists()) {
                    dialog = new NormalDialog.Builder(getActivity())
                            .setMessage("开启天天单词，轻松掌握单词。Are you Ready？")
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    NetSchoolFragment.this.dialog = null;
                                }
                            }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    NetSchoolFragment.this.dialog = null;
                                    FileUtil.installApk(getActivity(), FileUtil.getFile(WORD_APK_NAME).getAbsolutePath());
                                }
                            }).create();
                    dialog.show();
                }
            } else {
                // Asks the server for APK info. On a reply with result > 0 the download prompt is
                // shown; on result ≤ 0 the server's message is toasted; on unparseable or failed
                // replies net_error is toasted.
                ApiRequests.getWordInfo(getActivity(), new BaseHttpTask() {
                    @Override
                    public void onProgress(long total, long current, boolean isDone) {
                    }

                    @Override
                    public void onMessage(String msg) {
                        // Stays null when the JSON is malformed; Gson also returns null for empty
                        // input, which likewise leads to the net_error toast.
                        ApkBean bean = null;
                        try {
                            bean = new Gson().fromJson(msg, ApkBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (null != bean) {
                            if (bean.getResult() > 0) {
                                showDownloadDialog(bean.getData());

                            } else {
                                Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResult(HttpException error, String msg) {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    private void showDownloadDialog(ApkBean.DataEntity entity) {
        // A null entity shows nothing. The url is copied into a final local so the positive-button
        // listener can capture it.
        if (null != entity) {
            String name = entity.getName();
            String size = entity.getSizeStr();
            final String url = entity.getUrl();
            String fname = "开启" + name;
            String sbody = fname + "，需要下载安装包，大小为" + size + "，是否继续";

            dialog = new NormalDialog.Builder(getActivity()).setMessage(sbody).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    NetSchoolFragment.this.dialog = null;
                }
            }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    NetSchoolFragment.this.dialog = null;
                    downloadApk(url);
                }
            }).create();
            dialog.show();
        }


    }

    private void downloadApk(final String url) {
        // onMessage is treated as success and installs the file at FileUtil.getDownloadPath(url);
        // onResult is treated as failure and shows a toast.
        DownloadTask downloadTask = new DownloadTask(getActivity(), 3, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isDone) {
                Log.d("AAA", "cur:" + current + " total:" + total);
                // The first progress callback builds the dialog and fixes the bar's maximum to
                // that call's total; later changes to total are ignored. Both values are cast to
                // int, so counts above Integer.MAX_VALUE wrap. Example: total 5000 and current
                // 1200 show the bar 24% full.
                if (dialog == null) {
                    final View contentView = View.inflate(getActivity(), R.layout.v21_download_progress, null);
                    progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
                    progressBar.setMax((int) total);
                    dialog = new NormalDialog.Builder(getActivity()).setContentView(contentView).create();
                    dialog.show();
                }
                progressBar.setProgress((int) current);
            }

            @Override
            public void onMessage(String msg) {
                Log.d("AAA", msg);
                // The null check covers a completion that arrives without any earlier progress
                // call, so no progress dialog was ever built.
                if (null != dialog) {
                    dialog.cancel();
                    dialog = null;
                }
                FileUtil.installApk(getActivity(), FileUtil.getDownloadPath(url, getActivity()));
            }

            @Override
            public void onResult(HttpException error, String msg) {
                if (null != dialog) {
                    dialog.cancel();
                    dialog = null;
                }
                ToastUtil.showShortToastRes(getActivity(), R.string.tag_skin_down_fail);
            }
        });
        downloadTask.execute(url);
    }

    /**
     * 加载推荐列表
     */
    public void loadRecommendations() {
        // Two guards run in order: campus mode first, because refreshIcon is null there, then the
        // single-request flag.
        if (campusMode) return;
        if (NetSchoolFragment.isRefreshing) {
            return;
        }
        NetSchoolFragment.isRefreshing = true;
        // The rotating animation restarts on each cycle until a callback clears it.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        anim.setRepeatMode(Animation.RESTART);
        refreshIcon.startAnimation(anim);
        ApiRequests.getRecommendResource(getActivity(), RECOMMEND_TYPE, new BaseHttpTask() {
            @Override
            public void onMessage(String json) {
                // The flag is cleared before parsing, so malformed JSON cannot leave later loads
                // blocked. Passing -1 to showRecommendations means the whole list is replaced.
                NetSchoolFragment.isRefreshing = false;
                RecommendBean recommendBean = null;
                try {
                    recommendBean = new Gson().fromJson(json, RecommendBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                showRecommendations(recommendBean, -1);
                refreshIcon.clearAnimation();
            }

            @Override
            public void onProgress(long total, long current, boolean isDone) {
            }

            @Override
            public void onResult(HttpException error, String jsonError) {
                refreshIcon.clearAnimation();
                // On failure, the flag is cleared after the toast and the current list is left as
                // it was.
                ToastUtil.showShortToastRes(getContext(), R.string.error_refresh_to_retry);
                NetSchoolFragment.isRefreshing = false;
            }
        });
    }

    /**
     * 加载一条推荐资源，替换指定位置
     */
    @Override
    public void onChoiceSelected(int page) {
        // Shares isRefreshing with the full reload, so a whole-list load and a single-slot
        // replacement never run at the same time.
        if (NetSchoolFragment.isRefreshing) return;
        NetSchoolFragment.isRefreshing = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        anim.setRepeatMode(Animation.RESTART);
        refreshIcon.startAnimation(anim);
        // RecommendCallback carries page, so the reply replaces or removes exactly that adapter
        // position.
        ApiRequests.getResource(getActivity(), 1, 1, new RecommendCallback(page));
    }

    /**
     * 显示提示
     */
    @Override
    public void onStatusChecked(boolean isZixue) {
        View popView = View.inflate(getContext(), R.layout.v214_zixue_dialog, null);
        TextView tvContent = (TextView) popView.findViewById(R.id.tv_content);
        ImageView imgContent = (ImageView) popView.findViewById(R.id.iv_icon);

        String textMsg;
        String highlight;
        // The flag picks both the icon and the pair of strings (message and the part to colour).
        if (isZixue) {
            imgContent.setImageResource(R.drawable.zixue_pop_tom_study);
            textMsg = getString(R.string.net_dlg_msg);
            highlight = getString(R.string.net_dlg_msg_blue);
        } else {
            imgContent.setImageResource(R.drawable.zixue_pop_dial);
            textMsg = getString(R.string.digit_dlg_msg);
            highlight = getString(R.string.digit_dlg_msg_dl);
        }
        int startIndex;
        // Colours from the last occurrence of the highlight to the end of the message, so any text
        // after it is coloured too. Example: message "abcXYZ" with highlight "XYZ" gives start 3
        // and colours 3..6. If the highlight is absent, start equals the length and the span is
        // empty.
        if ((startIndex = textMsg.lastIndexOf(highlight)) == -1) {
            startIndex = textMsg.length();
        }
        SpannableString ss = new SpannableString(textMsg);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.f6)),
                startIndex, textMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(ss);

        // A local Dialog separate from the dialog field, so it does not interfere with the install
        // or download dialogs. Its close button dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.frame_dialog_normal_style);
        dialog.setContentView(popView);
        dialog.show();
        popView.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActionStart() {
        // Shows the progress indicator for an adapter action; onActionEnd hides it.
        ProgressHelper.showProgress(getActivity());
    }

    @Override
    public void onActionEnd() {
        ProgressHelper.hideProgress(getActivity());
    }

    /**
     * 显示推荐列表
     *
     * @param recommendBean 数据
     * @param requestedPage 要替换的位置，-1 表示整体刷新
     */
    private void showRecommendations(RecommendBean recommendBean, int requestedPage) {
        // A null bean from a parse failure changes nothing; the caller still stops the refresh
        // animation.
        if (null == recommendBean) return;
        // Only result 1 counts as success; any other value toasts the server's message and keeps
        // the current list.
        if (recommendBean.getResult() == 1) {
            List<RecommendBean.DataBean.ResourceListBean> resource
                    = recommendBean.getData().getResourceList();
            if (null != resource && resource.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recommendList.setVisibility(View.VISIBLE);
                // A non-empty reply replaces one slot when a page was requested, or the whole list
                // when the page is -1.
                if (-1 != requestedPage) {
                    adapter.replaceResource(resource, requestedPage);
                } else {
                    adapter.setResources(resource);
                }
            } else if (0 < adapter.getItemCount() && -1 < requestedPage) {
                adapter.removeResource(requestedPage);
                if (0 == adapter.getItemCount()) {
                    recommendList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else if (-1 == requestedPage) {
                // Only an empty whole-list load stores today's date, which refreshIfStale checks
                // before reloading later the same day.
                ToastUtil.showShortToastRes(getContext(), R.string.sorry_no_resource);
                SharedPrefs.putString(getContext(), "no_recommendation_resource", todayDate());
                recommendList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtil.showShortToast(getContext(), recommendBean.getMsg());
        }
    }

    private boolean isNoRecommendationToday() {
        // The "" default cannot equal an eight-digit date, so this is false until a date has been
        // stored.
        return todayDate().equals(SharedPrefs.getString(getContext(),
                "no_recommendation_resource", ""));
    }

    private String todayDate() {
        // Formats the current date as eight digits in the device's default time zone, so "today"
        // changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /**
     * Keeps the requested page for one single-slot request. Its error path clears the flag and the
     * animation but shows no toast, unlike the full reload.
     */
    private class RecommendCallback extends BaseHttpTask {

        /**
         * The constructor always overwrites the -1 default with the page passed in.
         */
        private int requestedPage = -1;

        RecommendCallback(int requestedPage) {
            this.requestedPage = requestedPage;
        }

        @Override
        public void onMessage(String json) {
            // Cleared before parsing for the same reason as in the full reload: a parse failure
            // must not keep later requests blocked.
            NetSchoolFragment.isRefreshing = false;
            RecommendBean recommendBean = null;
            try {
                recommendBean = new Gson().fromJson(json, RecommendBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            showRecommendations(recommendBean, requestedPage);
            refreshIcon.clearAnimation();
        }

        @Override
        public void onResult(HttpException error, String jsonError) {
            refreshIcon.clearAnimation();
            NetSchoolFragment.isRefreshing = false;
        }

        @Override
        public void onProgress(long total, long current, boolean isDone) {

        }
    }
}
