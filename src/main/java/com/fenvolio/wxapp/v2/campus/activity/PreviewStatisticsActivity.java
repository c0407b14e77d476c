/*
 * Shows a student's preview statistics: study days, stars collected, current and next level, a
 * star marker on a progress track, and a horizontal carousel of three subject cells.
 * loadStatistics requests the data and passes a successful parse to showData. showData fills the
 * header, pads the subject list to three, puts the richest subject in the middle and sets up the
 * RecyclerView at position 4998. The carousel tracks its own pixel position in scrollOffset,
 * summed from onScrolled; scaleVisibleItems resizes cells from it, and scrollToPage animates
 * toward a page with a Timer that posts steps to scrollHandler on the main thread. Taps on the
 * outer quarters and scroll-idle events both go through scrollToPage, which also moves the
 * full-opacity highlight and the hint text to the centred subject.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewStatisticsBean;
import com.fenvolio.wxapp.v2.campus.adapter.PreviewStatisticsAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewStatisticsActivity extends BaseActivity {
    private TextView daysText; // 学习天数
    private TextView starsText; // 摘星颗数
    private TextView progressText; // 进度条上显示的星数
    private TextView level1Text; // 当前等级
    private TextView level2Text; // 下一等级
    private TextView hintText; // 学科评价提示
    private ProgressBar progressBar; // 总进度条
    private RecyclerView recyclerView; // 学科分布列表
    private PreviewStatisticsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageView backButton;
    private ImageView emptyImage; // 空白页
    private ImageView errorAgainImage; // 请求失败
    private ImageView retryImage; // 点击重试
    private ImageView starImage; // 进度条上的星
    private View distributionLayout; // 区域分布div
    private View nullLayout; // 无数据时显示的div
    private View hintLayout; // 提示信息

    private int screenWidth; // 屏幕宽度
    /**
     * Half the screen width, so two cells fill the screen, and all carousel position math treats
     * each item as this wide. For example, on a 1080px screen pageWidth is 540 and
     * pageCenterOffset is 270.
     */
    private int pageWidth; // RecyclerView一页的宽度
    private int pageCenterOffset; // RecyclerView滚动到页中间需要的偏移量
    private int leftPadding; // 左右内边距
    /**
     * Width the star ratio is mapped onto: the screen minus leftPadding on both sides. At density
     * 3 that is 1080 - 2 * 150 = 780px.
     */
    private int trackWidth; // 总进度条的宽度
    private int thumbOffset; // 小星星相对于左边的偏移量
    private int touchDownX; // 手指按下时X方向的位置
    private int touchDownY; // 手指按下时Y方向的位置
    /**
     * A touch that ends within this straight-line distance of where it began counts as a tap
     * rather than a drag.
     */
    private int tapSlop; // 最大的点击范围

    private List<PreviewStatisticsBean.StatisticsData.Statistics> sortedStatistics; // 排序后的学科数据
    /**
     * Running sum of every dx reported by onScrolled, which is the carousel's absolute horizontal
     * position in pixels. showData seeds it to match scrollToPosition, and scaleVisibleItems and
     * scrollToPage both compute from it, so it has to stay equal to the list's real offset.
     */
    private int scrollOffset; // 滑动的总距离
    /**
     * Absolute position scrollToPage is heading for. The timer steps and the 500 ms fallback both
     * read it, so a newer call redirects both.
     */
    private int targetScrollX; // 滑动到点击位置时的X位置
    private Timer scrollTimer; // 定时器，平滑移动recyclerView到点击的位置

    /**
     * Created on the main thread, so its messages and posted Runnables run there. Message 905
     * scrolls the list by arg1 pixels; showData uses it for its delayed half-page nudge.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 滚动recyclerView
                case 905:
                    recyclerView.scrollBy(msg.arg1, 0);
                    break;
            }
        }
    };

    /**
     * Pixels of radius lost for each pixel a cell's centre lies from the screen centre. A cell one
     * page (540px) away shrinks by 81px.
     */
    private final float radiusFactor = 0.15f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_preview_statistics_activity);
        initViews();
    }

    private void initViews() {
        daysText = (TextView) findViewById(R.id.tv_preview_statistics_days);
        starsText = (TextView) findViewById(R.id.tv_preview_statistics_stars);
        progressText = (TextView) findViewById(R.id.tv_preview_statistics_progress);
        level1Text = (TextView) findViewById(R.id.tv_preview_statistics_level1);
        level2Text = (TextView) findViewById(R.id.tv_preview_statistics_level2);
        hintText = (TextView) findViewById(R.id.tv_preview_statistics_hint);
        progressBar = (ProgressBar) findViewById(R.id.progress_preview_statistics);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_preview_statistics);
        backButton = (ImageView) findViewById(R.id.title_back_img);
        emptyImage = (ImageView) findViewById(R.id.iv_all_empty);
        errorAgainImage = (ImageView) findViewById(R.id.iv_error_again);
        retryImage = (ImageView) findViewById(R.id.img_error_again);
        starImage = (ImageView) findViewById(R.id.iv_preview_statistics_star);
        distributionLayout = findViewById(R.id.layout_preview_statistics_distribution);
        nullLayout = findViewById(R.id.layout_preview_statistics_null);
        hintLayout = findViewById(R.id.layout_preview_statistics_hint);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        pageWidth = screenWidth / 2;
        pageCenterOffset = pageWidth / 2;

        leftPadding = DensityUtil.dipToPx(getHostActivity(), 50.0f);
        thumbOffset = DensityUtil.dipToPx(getHostActivity(), 8.0f);
        trackWidth = screenWidth - leftPadding * 2;
        tapSlop = DensityUtil.dipToPx(this, 10.0f);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Detects short taps that page left or right. It returns true only when it acts on a tap,
        // so drags, flings and middle taps still reach the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int touchUpX = (int) event.getX();
                        int touchUpY = (int) event.getY();
                        int dx = touchUpX - touchDownX;
                        int dy = touchUpY - touchDownY;
                        int distance = (int) Math.sqrt(dx * dx + dy * dy);
                        // A tap is a move shorter than tapSlop. A tap in the left quarter (x below
                        // pageWidth / 2, i.e. 270px on a 1080px screen) goes back one page, and a
                        // tap in the right quarter (x above 810px) goes forward one page.
                        if (distance < tapSlop) {
                            // 判断点击的那部分
                            if (touchDownX < pageWidth - pageCenterOffset) {
                                // Pages are named by the first visible item. With item 4999
                                // centred the first visible item is 4998, so this targets page
                                // 4997, which centres item 4998.
                                scrollToPage(layoutManager.findFirstVisibleItemPosition() - 1);
                                return true;
                            } else if (touchDownX > pageWidth * 2 - pageCenterOffset) {
                                scrollToPage(layoutManager.findFirstVisibleItemPosition() + 1);
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }

        });

        // Every horizontal move rescales the cells, and every stop snaps to a page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // 停止滚动
                        // Snaps so that the item after the first visible one is centred. When the
                        // list is already aligned, targetScrollX equals scrollOffset and each
                        // scroll step is zero.
                        scrollToPage(layoutManager.findFirstVisibleItemPosition());
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every callback, including those where dx is 0, so scrollOffset stays
                // equal to the list's true offset.
                scrollOffset += dx;
                if (dx != 0) {
                    scaleVisibleItems();
                }
            }
        });

        //点击重试
        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatistics();
            }
        });

        loadStatistics();
    }

    /**
     * Hides the empty, error and retry images first so a retry starts from a blank state, then
     * shows the progress dialog until the request answers.
     */
    private void loadStatistics() {
        emptyImage.setVisibility(View.GONE);
        errorAgainImage.setVisibility(View.GONE);
        retryImage.setVisibility(View.GONE);

        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getStatisticsList(getHostActivity(), new BaseHttpTask() {
            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    PreviewStatisticsBean bean = new Gson().fromJson(message, PreviewStatisticsBean.class);
                    // Result 1 is success; any other result shows the error image and the server's
                    // message.
                    if (bean.getResult() == 1) {
                        showData(bean.getData());
                    } else {
                        errorAgainImage.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    // Reached by any exception while parsing or displaying, including a null bean
                    // when Gson is given empty input or an exception thrown inside showData. It
                    // shows the network-error toast and the retry button.
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    retryImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(long count, long current, boolean complete) {
            }

            @Override
            public void onResult(HttpException requestError, String result) {
                // Hides the progress dialog and offers retry without inspecting its arguments.
                ProgressHelper.hideProgress(getHostActivity());
                retryImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the header and builds the subject carousel. Null data shows only the empty image. A
     * missing list, or three zero star counts, shows the no-data layout instead of the
     * distribution.
     */
    void showData(PreviewStatisticsBean.StatisticsData data) {
        if (data == null) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            daysText.setText("学习" + data.getStudyDayNum() + "天");
            starsText.setText("摘到" + data.getSelfStarGet() + "颗");
            level1Text.setText(data.getLevel() + "级");
            level2Text.setText((data.getLevel() + 1) + "级");
            // The ratio text gets two colours split at the slash. For example, "30/120" has index
            // 2, so "30" takes f5 and "/120" takes f2.
            String progress = data.getStarGet() + "/" + data.getStarTotal();
            int index = progress.indexOf('/');
            SpannableStringBuilder ssb = new SpannableStringBuilder(progress);
            ForegroundColorSpan colorPreviewStatisticsStars = new ForegroundColorSpan(getResources().getColor(R.color.f5));
            ForegroundColorSpan colorPreviewStatisticsTotal = new ForegroundColorSpan(getResources().getColor(R.color.f2));
            // 设置自己拥有的星星的颜色
            ssb.setSpan(colorPreviewStatisticsStars, 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置星星总数的颜色
            ssb.setSpan(colorPreviewStatisticsTotal, index, progress.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            progressText.setText(ssb);

            // Marker x is the collected fraction of the track plus the left padding: 30/120 of
            // 780px is 195, plus 150 gives 345. The star image is then shifted left by thumbOffset
            // (24px at density 3).
            int starX = (int) ((float) data.getStarGet() / data.getStarTotal() * trackWidth) + leftPadding;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starImage.getLayoutParams();
            params.leftMargin = starX - thumbOffset;
            starImage.setLayoutParams(params);
            // The ratio text sits a further 13 dp left of the marker's x, which is 345 - 39 =
            // 306px at density 3.
            starX -= DensityUtil.dipToPx(getHostActivity(), 13.0f);
            RelativeLayout.LayoutParams paramsTv = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
            paramsTv.leftMargin = starX;
            progressText.setLayoutParams(paramsTv);

            progressBar.setMax(data.getStarTotal());
            progressBar.setProgress(data.getStarGet());

            List<PreviewStatisticsBean.StatisticsData.Statistics> statistics = data.getStatisticsList();
            if (statistics == null) {
                // 无学习数据
                distributionLayout.setVisibility(View.GONE);
                nullLayout.setVisibility(View.VISIBLE);
            } else {
                // 学科不足三个时，补齐缺少的数学、物理、化学
                if (statistics.size() < 3) {
                    // Appends whichever of subject ids 2, 4 and 5 are absent, each with the
                    // no-star estimate text, so that at least three entries exist; the received
                    // list is extended in place. One entry with id 4 gets ids 2 and 5 appended.
                    // Two entries with none of those ids get three more, five in all, and only the
                    // first three are used below.
                    PreviewStatisticsBean apiData = new PreviewStatisticsBean();
                    PreviewStatisticsBean.StatisticsData apiInnerData = apiData.new StatisticsData();
                    Map<Integer, String> subjects = new HashMap<>();
                    subjects.put(2, "数学");
                    subjects.put(4, "物理");
                    subjects.put(5, "化学");

                    for (PreviewStatisticsBean.StatisticsData.Statistics item : statistics) {
                        if (subjects.containsKey(item.getSubjectId())) {
                            subjects.remove(item.getSubjectId());
                        }
                    }

                    for (int key : subjects.keySet()) {
                        PreviewStatisticsBean.StatisticsData.Statistics item = apiInnerData.new Statistics();
                        item.setSubjectId(key);
                        item.setSubjectName(subjects.get(key));
                        item.setEstimate(getResources().getString(R.string.preview_statistics_no_star));
                        statistics.add(item);
                    }
                }

                distributionLayout.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);

                // 将不同学科的星级数据转换成星星数量
                int one = statistics.get(0).getOneStarLevel() * 1 + statistics.get(0).getTwoStarLevel() * 2 + statistics.get(0).getThreeStarLevel() * 3;
                // Each subject's star count weights its levels by their star number: 2 one-star
                // and 1 three-star give 2 + 3 = 5. Only the first three list entries are counted
                // or shown.
                int two = statistics.get(1).getOneStarLevel() * 1 + statistics.get(1).getTwoStarLevel() * 2 + statistics.get(1).getThreeStarLevel() * 3;
                int three = statistics.get(2).getOneStarLevel() * 1 + statistics.get(2).getTwoStarLevel() * 2 + statistics.get(2).getThreeStarLevel() * 3;

                if (one == 0 && two == 0 && three == 0) {
                    distributionLayout.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                } else {
                    // The largest count goes in the middle, the second largest on the left and the
                    // smallest on the right, with ties settled by these >= tests. For example,
                    // one=5, two=3, three=1 gives indexes [1, 0, 2], and three equal counts also
                    // give [1, 0, 2].
                    sortedStatistics = new ArrayList<>();

                    //重新排列RecyclerView的item，星星最多的学科放在中间
                    if (one >= two) {
                        if (one >= three) {
                            if (two >= three) {
                                sortedStatistics.add(statistics.get(1));
                                sortedStatistics.add(statistics.get(0));
                                sortedStatistics.add(statistics.get(2));
                            } else {
                                sortedStatistics.add(statistics.get(2));
                                sortedStatistics.add(statistics.get(0));
                                sortedStatistics.add(statistics.get(1));
                            }
                        } else {
                            sortedStatistics.add(statistics.get(0));
                            sortedStatistics.add(statistics.get(2));
                            sortedStatistics.add(statistics.get(1));
                        }
                    } else {
                        if (two >= three) {
                            if (one >= three) {
                                sortedStatistics.add(statistics.get(0));
                                sortedStatistics.add(statistics.get(1));
                                sortedStatistics.add(statistics.get(2));
                            } else {
                                sortedStatistics.add(statistics.get(2));
                                sortedStatistics.add(statistics.get(1));
                                sortedStatistics.add(statistics.get(0));
                            }
                        } else {
                            sortedStatistics.add(statistics.get(1));
                            sortedStatistics.add(statistics.get(2));
                            sortedStatistics.add(statistics.get(0));
                        }
                    }

                    // 中间的item透明度设置为1，其余的为0.7
                    sortedStatistics.get(0).setAlpha(0.7f);
                    sortedStatistics.get(1).setAlpha(1.0f);
                    sortedStatistics.get(2).setAlpha(0.7f);

                    // The hint shows the centred subject's estimate and is hidden when that
                    // estimate is null or empty. scrollToPage repeats this check for whichever
                    // subject becomes centred.
                    if (sortedStatistics.get(1).getEstimate() == null || sortedStatistics.get(1).getEstimate().equals("")) {
                        hintLayout.setVisibility(View.GONE);
                    } else {
                        hintLayout.setVisibility(View.VISIBLE);
                        hintText.setText(sortedStatistics.get(1).getEstimate());
                    }

                    // The adapter receives the screen width and supplies cellHeight and cellUnit,
                    // which size the list here and set cell radii in scaleVisibleItems.
                    adapter = new PreviewStatisticsAdapter(this, screenWidth);
                    recyclerView.setAdapter(adapter);
                    adapter.setStatistics(sortedStatistics);

                    // layoutManager is assigned only here; scaleVisibleItems returns early until
                    // adapter is set.
                    layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 设置为横向滚动
                    recyclerView.setLayoutManager(layoutManager);
                    RelativeLayout.LayoutParams radarParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    radarParams.width = screenWidth; // 设置RecyclerView宽度为最大
                    radarParams.height = adapter.cellHeight; // 设置RecyclerView高度为View高度
                    recyclerView.setLayoutParams(radarParams);

                    // The list starts at item 9996 / 2 = 4998, and scrollOffset is seeded to 4998
                    // pages to match. Because 4998 % 3 = 0, item positions modulo 3 line up with
                    // sortedStatistics indexes.
                    scrollOffset = pageWidth * 9996 / 2; // 设置第一页为第N页，同时确保页面计算正确
                    recyclerView.scrollToPosition(9996 / 2); // 设置初始页面为第N页，同时确保页面计算正确

                    // 延迟100毫秒后再滚动半个页宽
                    // Afterwards the screen centre lies at item 4999's centre, and 4999 % 3 = 1 is
                    // the middle entry.
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(905, pageCenterOffset, 0), 100);
                }
            }
        }
    }

    /**
     * Gives each of the three cells starting at the first visible one a radius of cellUnit minus
     * 0.15 per pixel between its centre and the screen centre, then redraws. It runs on every
     * horizontal scroll, and errors are only logged.
     */
    private void scaleVisibleItems() {
        if (adapter == null || adapter.getStatistics() == null)
            return;

        try {
            // 根据各项与屏幕中心的距离调整半径，position对3取模循环使用三项数据
            int position = layoutManager.findFirstVisibleItemPosition();
            // Screen x of the first visible item's centre. At rest with pageWidth 540,
            // scrollOffset is 4998.5 pages = 2699190; position 4998 gives 270 + 2698920 - 2699190
            // = 0. The distances are then 540, 0 and 540, so the middle cell keeps the full
            // cellUnit.
            int offset = pageWidth / 2 + pageWidth * position - scrollOffset;
            int differenceCenter = screenWidth / 2;

            int leftDistance = Math.abs(differenceCenter - offset);
            int middleDistance = Math.abs(differenceCenter - offset - pageWidth);
            int rightDistance = Math.abs(differenceCenter - offset - pageWidth * 2);

            // Indexes wrap with % 3 because item positions cycle through the three subjects.
            adapter.getStatistics().get(position % 3).setRadius(adapter.cellUnit - (int) (leftDistance * radiusFactor));
            adapter.getStatistics().get((position + 1) % 3).setRadius(adapter.cellUnit - (int) (middleDistance * radiusFactor));
            adapter.getStatistics().get((position + 2) % 3).setRadius(adapter.cellUnit - (int) (rightDistance * radiusFactor));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logError("onScroll:" + e.toString());
        }
    }

    /**
     * Smoothly scrolls so item page+1 is centred, then moves the full-opacity highlight and the
     * hint to that subject and redraws.
     */
    private void scrollToPage(final int page) {
        // The target left edge is the middle of item page. For example, page 4997 with pageWidth
        // 540 gives 2698650, which puts item 4998 at the screen centre.
        targetScrollX = pageWidth * page + pageCenterOffset;
        final int padding = DensityUtil.dipToPx(getApplicationContext(), 10.0f);

        // 定时器逐步平滑滚动到目标位置
        if (scrollTimer != null) scrollTimer.cancel();
        // The earlier timer is cancelled just above, so only one stepping loop runs. The new
        // daemon timer fires every 50 ms.
        final Timer timer = new Timer(true);
        scrollTimer = timer;
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so each step is posted to the
                // main-thread handler before it touches the list.
                scrollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Steps 30 dp per tick toward the target; once within 30 dp, it scrolls
                        // the exact remainder and stops. At density 3 (90px steps), a 540px move
                        // takes six ticks.
                        if (Math.abs(targetScrollX - scrollOffset) > padding * 3) {
                            int offset = scrollOffset > targetScrollX ? -padding * 3 : padding * 3;
                            recyclerView.scrollBy(offset, 0);
                        } else {
                            recyclerView.scrollBy(targetScrollX - scrollOffset, 0);
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 50);

        // 500毫秒后直接跳转到最终位置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Half a second later the list jumps by whatever distance remains. It reads
                // targetScrollX at that moment, so it lands on the latest target even if the timer
                // stopped early.
                recyclerView.scrollBy(targetScrollX - scrollOffset, 0);
            }
        }, 500);

        // Item page sits on the left, page+1 in the centre and page+2 on the right, so only the
        // centred subject gets full opacity.
        adapter.getStatistics().get(page % 3).setAlpha(0.7f);
        adapter.getStatistics().get((page + 1) % 3).setAlpha(1.0f);
        adapter.getStatistics().get((page + 2) % 3).setAlpha(0.7f);

        int position = (page + 1) % 3;
        if (sortedStatistics.get(position).getEstimate() == null || sortedStatistics.get(position).getEstimate().equals("")) {
            hintLayout.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(sortedStatistics.get(position).getEstimate());
        }

        adapter.notifyDataSetChanged();
    }
}
