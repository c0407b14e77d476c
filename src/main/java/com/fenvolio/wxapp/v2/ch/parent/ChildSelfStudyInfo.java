/*
 * Shows a parent one child's self-study figures for a week or month, picked from a horizontal
 * carousel of dates, and fetches the figures for the chosen period from the server. onCreate wires
 * the views and the scroll listener, then calls loadStudyForm with no selectedTag. The first reply
 * fills the carousel, padded with two blank items at each end; later replies only refill the
 * figure sections. Scrolling adds dx to scrollOffset, which updateScrollItems uses to resize the
 * visible circles and smoothScrollToDate uses to snap a date into the centre, select it and
 * reload. A Timer thread drives the snap animation by posting messages to messageHandler, so the
 * list itself is scrolled on the main thread.
 */
package com.fenvolio.wxapp.v2.ch.parent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.fenvolio.wxapp.frame.xhttp.bean.ParentStudyFormBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ValueForm;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity holding both the carousel state (scrollOffset, scrollTarget, selectedTag, studyType)
 * and every figure section; scrollOffset and scrollTarget are also read by the snap Timer task on
 * its own thread.
 */
public class ChildSelfStudyInfo extends BaseActivity {
    private RecyclerView recyclerView;
    private View headView;
    private View errorAgainView;
    private View allEmptyView;
    private View itemEmptyView;

    /**
     * Pixel width of one carousel column, 100dp; the adapter forces every item frame to this
     * width, which lets scroll offsets and column indexes be converted by multiplying by it.
     */
    private int itemWidth;
    /**
     * Growth per pixel of distance term in updateScrollItems; with itemWidth / 2 as the base size,
     * the centred circle reaches itemWidth.
     */
    private float scaleFactor;

    private LinearLayoutManager layoutManager;
    private StudyDateAdapter dateAdapter;
    /**
     * Child id from the launching Intent, null if the extra is absent, sent unchanged with every
     * request.
     */
    private String jid;
    /**
     * Tag of the date chosen in the carousel; null means none has been chosen yet, so the next
     * reply is treated as a first load that rebuilds the date list.
     */
    private String selectedTag;
    /**
     * The request in flight, kept so loadStudyForm can shut it down before starting another.
     */
    BaseHttpTask requestCallback;

    private View contentView;
    private TextView weekText, moonText;//本周本月切换text
    private View typeChoiceView;//本周本月选择背景
    private View scrollView;//显示内容ScrollView
    private TextView loginDayText;//已登录天数text
    private View onlineClassView;
    private TextView onlineHintText;
    private View testView;
    private View testGoneView;
    private TextView testNumText;
    private TextView testHintText;
    private View videoView;
    private View videoGoneView;
    private TextView videoHintText;
    private View teachView;
    private View teachGoneView;
    private TextView teachHintText;
    private View liveView;
    private View liveGoneView;
    private TextView liveHintText;
    private View helpView;
    private View helpGoneView;
    private TextView helpHintText;
    private View wordView;
    private View wordGoneView;
    private TextView wordHintText;
    private View bookView;
    private View bookGoneView;
    private TextView bookHintText;
    private View teamView;
    private View teamGoneView;
    private TextView teamHintText;
    private TextView teamGoneHintText;

    /**
     * 1 for the week view, 2 for the month view; sent with each request and used to choose between
     * the week and month toasts.
     */
    private int studyType = 1;

    /**
     * Binds every view, wires the back button and the week/month toggles, sets up the horizontal
     * date list and starts the first load with selectedTag null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_parent_self_study_info);
        jid = getIntent().getStringExtra("jid");

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headView = findViewById(R.id.head_view);
        errorAgainView = findViewById(R.id.img_error_again);
        allEmptyView = findViewById(R.id.img_all_empty);
        itemEmptyView = findViewById(R.id.img_item_empty);

        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

        contentView = findViewById(R.id.content_view);
        weekText = (TextView) findViewById(R.id.txt_week);
        moonText = (TextView) findViewById(R.id.txt_moon);
        typeChoiceView = findViewById(R.id.type_choice_view);
        scrollView = findViewById(R.id.scroll_view);

        loginDayText = (TextView) findViewById(R.id.txt_login_day);
        onlineClassView = findViewById(R.id.view_online_class);
        onlineHintText = (TextView) findViewById(R.id.txt_online_hint);
        testView = findViewById(R.id.view_test_v);
        testGoneView = findViewById(R.id.view_test_g);
        testNumText = (TextView) findViewById(R.id.txt_test_num);
        testHintText = (TextView) findViewById(R.id.txt_test_hint);
        videoView = findViewById(R.id.view_video_v);
        videoGoneView = findViewById(R.id.view_video_g);
        videoHintText = (TextView) findViewById(R.id.txt_video_hint);
        teachView = findViewById(R.id.view_teach_v);
        teachGoneView = findViewById(R.id.view_teach_g);
        teachHintText = (TextView) findViewById(R.id.txt_teach_hint);
        liveView = findViewById(R.id.view_live_v);
        liveGoneView = findViewById(R.id.view_live_g);
        liveHintText = (TextView) findViewById(R.id.txt_live_hint);
        helpView = findViewById(R.id.view_help_v);
        helpGoneView = findViewById(R.id.view_help_g);
        helpHintText = (TextView) findViewById(R.id.txt_help_hint);
        wordView = findViewById(R.id.view_word_v);
        wordGoneView = findViewById(R.id.view_word_g);
        wordHintText = (TextView) findViewById(R.id.txt_word_hint);
        bookView = findViewById(R.id.view_book_v);
        bookGoneView = findViewById(R.id.view_book_g);
        bookHintText = (TextView) findViewById(R.id.txt_book_hint);
        teamView = findViewById(R.id.view_team_v);
        teamGoneView = findViewById(R.id.view_team_g);
        teamHintText = (TextView) findViewById(R.id.txt_team_hint);
        teamGoneHintText = (TextView) findViewById(R.id.view_team_g_hint);

        weekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPeriod(1);//切换本周
            }
        });
        moonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPeriod(2);//切换本月
            }
        });

        // Set before the first load because showStudyForm and the scroll listener both compute
        // positions from itemWidth.
        itemWidth = DensityUtil.dp2px(getApplicationContext(), 100.0F);
        scaleFactor = 0.25f;

        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        // This manager is replaced in showStudyForm on each first load; the listener below reads
        // the layoutManager field on every call, so it picks up the new one.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When a drag or fling stops, snap using the first visible column;
                // smoothScrollToDate centres the date two columns to its right.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    smoothScrollToDate(layoutManager.findFirstVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0) {

                    // scrollOffset is the activity's own running total of horizontal scroll and is
                    // not read back from the RecyclerView, so switchPeriod and showStudyForm set
                    // it by hand when the list is replaced.
                    scrollOffset += dx;

                    updateScrollItems();
                }
            }
        });

        // First load: selectedTag is null, so the reply builds the date list.
        loadStudyForm();
    }

    /**
     * Switches between week (1) and month (2), clears the carousel and the chosen date, and
     * reloads so the reply rebuilds the date list for the new period.
     */
    private void switchPeriod(int period) {//周期转换
        // Ignored while a load's progress indicator is showing, so a period switch cannot start
        // over a pending load.
        if (!ProgressHelper.isProgressShowing(getHostActivity())) {
            studyType = period;//1=本周 2=本月
            if (studyType == 1) {
                weekText.setTextColor(getResources().getColor(R.color.blue));//选中颜色
                moonText.setTextColor(getResources().getColor(R.color.white));//未选颜色
                typeChoiceView.setBackgroundResource(R.drawable.v2_title_choice_left);//设置选中背景
            } else {
                weekText.setTextColor(getResources().getColor(R.color.white));
                moonText.setTextColor(getResources().getColor(R.color.blue));
                typeChoiceView.setBackgroundResource(R.drawable.v2_title_choice_right);
            }
            headView.setVisibility(View.GONE);//加载中隐藏日期选择view
            // Clearing selectedTag and scrollOffset sends the next reply down the first-load path
            // of showStudyForm; the empty list stops the old dates being drawn meanwhile.
            selectedTag = null;
            scrollOffset = 0;
            if (dateAdapter != null) {
                dateAdapter.updateDates(new ArrayList<ParentStudyFormBean.DateStrData>());
            }
            loadStudyForm();//加载数据

        }
    }

    /**
     * Resizes the five columns starting at the first visible index so the circle nearest the
     * centre is largest. Each size is itemWidth / 2 plus scaleFactor times a distance term built
     * from itemScrollX. Example with itemWidth 200 and itemScrollX 100: the terms are 0, 200, 400,
     * 200, 0, giving sizes 100, 150, 200, 150, 100, so the third column is full width.
     */
    private void updateScrollItems() {

        if (dateAdapter != null && dateAdapter.getDates() != null) {
            try {
                // itemScrollX is the offset inside the column at index layoutManager.findFirstVisibleItemPosition(). It
                // relies on scrollOffset and that index being in step.
                int itemScrollX = scrollOffset - layoutManager.findFirstVisibleItemPosition() * itemWidth;


                // item1F falls as the first column scrolls away: itemWidth / 2 at itemScrollX 0,
                // down to 0 at itemScrollX itemWidth / 2.
                int item1F = itemWidth - itemScrollX - itemWidth / 2;

                int item1L = item1F + itemWidth;
                int item2L = item1L + itemWidth;

                int item3L = item2L;
                // While less than half the first column has scrolled past, the third column's term
                // drops below item2L; with itemWidth 200 and itemScrollX 0 the five sizes are 125,
                // 175, 175, 125, 75.
                if (itemScrollX < itemWidth / 2) item3L = 2 * itemWidth - (itemWidth / 2 - itemScrollX);

                // item4L rises from itemWidth / 2 to itemWidth as itemScrollX goes from 0 to
                // itemWidth / 2.
                int item4L = itemWidth - (itemWidth / 2 - itemScrollX);

                // item5L is negative until half the first column has scrolled, so the fifth circle
                // is then smaller than itemWidth / 2.
                int item5L = itemScrollX - itemWidth / 2;

                dateAdapter.getDates().get(layoutManager.findFirstVisibleItemPosition()).size = itemWidth / 2 + (int) (item1F * scaleFactor);
                dateAdapter.getDates().get(layoutManager.findFirstVisibleItemPosition() + 1).size = itemWidth / 2 + (int) (item1L * scaleFactor);
                dateAdapter.getDates().get(layoutManager.findFirstVisibleItemPosition() + 2).size = itemWidth / 2 + (int) (item3L * scaleFactor);
                dateAdapter.getDates().get(layoutManager.findFirstVisibleItemPosition() + 3).size = itemWidth / 2 + (int) (item4L * scaleFactor);
                // The fifth column is skipped when the list ends before it.
                if (layoutManager.findFirstVisibleItemPosition() + 4 < dateAdapter.getDates().size())
                    dateAdapter.getDates().get(layoutManager.findFirstVisibleItemPosition() + 4).size = itemWidth / 2 + (int) (item5L * scaleFactor);
                // Rebinds all items so bindItem applies the new size fields.
                dateAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // Any exception here, such as an index past the list end, is logged, and the
                // adapter is not notified for this pass.
                Logger.logError("onScroll:" + e.toString());
            }

        }

    }

    /**
     * Running horizontal scroll in pixels, kept by onScrolled and set by hand when the list is
     * rebuilt.
     */
    private int scrollOffset = 0;
    /**
     * Offset that centres the chosen column: itemWidth * position + itemWidth / 2.
     */
    private int scrollTarget;
    /**
     * Timer animating the current snap; replaced on each snap.
     */
    private Timer scrollTimer;

    /**
     * Snaps the carousel so the date at position + 2 sits in the centre, animates there, then
     * selects that date. The padding maps position to real dates: with 3 dates the list has 7
     * items, position runs 0 to 2 and selects indexes 2 to 4. Reaching size - 4 or beyond shows
     * the last-week or last-month toast and clamps to size - 5, the last real date. Assumes
     * dateAdapter is set.
     */
    private void smoothScrollToDate(int position) {

        // -1 is what findFirstVisibleItemPosition returns when no item is visible.
        if (position == -1) {
            position = 0;
        } else if (position >= dateAdapter.getDates().size() - 4) {//到达最后一周 或 最后一个月
            if (studyType == 1) {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_week);
            } else {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_moon);
            }
            position = dateAdapter.getDates().size() - 5;//滑到最后一项
        }

        // Example: itemWidth 300 and position 2 give 750, half a column into column 2, where
        // updateScrollItems makes the column at position + 2 full size.
        scrollTarget = itemWidth * position + itemWidth / 2;

        // Animation step of 10dp; each 50 ms tick moves up to two steps.
        int step = DensityUtil.dp2px(getApplicationContext(), 10.0F);
        // Cancels any earlier snap so two snap timers do not run together.
        if (scrollTimer != null) scrollTimer.cancel();

        // Daemon timer; its task runs off the main thread, so it only posts messages and leaves
        // the scrolling to messageHandler.
        scrollTimer = new Timer(true);

        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // While more than three steps away, move two steps toward the target; otherwise
                // send the exact remainder and stop. Example with step 30 px, offset 0 and target
                // 250: ticks move 60, 60, 60, then the remaining 70 and cancel. The distance is
                // re-read each tick, so it relies on onScrolled having updated scrollOffset after
                // the previous scrollBy.
                if (Math.abs(scrollTarget - scrollOffset) > step * 3) {
                    int delta = 0;
                    if (scrollOffset > scrollTarget) delta = -2 * step;
                    else delta = 2 * step;
                    messageHandler.obtainMessage(102, delta, 0).sendToTarget();
                } else {
                    messageHandler.obtainMessage(102, scrollTarget - scrollOffset, 0).sendToTarget();
                    scrollTimer.cancel();
                }
            }
        }, 0, 50);

        // After 500 ms, scrollToDate moves by whatever distance is left to the same target, so the
        // list ends on it even if the stepping has not finished.
        final int endPosition = position;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToDate(endPosition);
            }
        }, 500);

        // Only a change of centred date reselects; snapping back onto the chosen date does nothing
        // more.
        if (selectedTag == null || !selectedTag.equals(dateAdapter.getDates().get(position + 2).getTag())) {
            selectedTag = dateAdapter.getDates().get(position + 2).getTag();
            // A date flagged empty shows the per-item empty view without a request; any other date
            // triggers a load carrying the new selectedTag.
            if (dateAdapter.getDates().get(position + 2).getIsEmpty() == 1) {//用户选中的时间段没有内容
                itemEmptyView.setVisibility(View.VISIBLE);
                allEmptyView.setVisibility(View.GONE);
                errorAgainView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            } else {
                loadStudyForm();//加载学习形态数据
            }
            // Exactly one item ends up marked chosen, the centred one.
            for (ParentStudyFormBean.DateStrData dataStrData : dateAdapter.getDates()) {//取消上一个选中的item
                dataStrData.isChoice = false;
            }
            dateAdapter.getDates().get(position + 2).isChoice = true;//标记选中的item
            dateAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages are handled there. Message 102 carries a pixel distance in arg1; 402 and any other
     * code are ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    recyclerView.scrollBy(msg.arg1, 0);//滑动列表
                    break;
                case 402:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Jumps straight to the column for position with one scrollBy, clamping as smoothScrollToDate
     * does and showing the first-week or first-month toast when it lands on position 0.
     */
    private void scrollToDate(int position) {
        if (position == -1) {
            position = 0;
        } else if (position >= dateAdapter.getDates().size() - 4) {
            if (studyType == 1) {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_week);
            } else {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_moon);
            }
            position = dateAdapter.getDates().size() - 5;
        }

        if (position == 0) {
            if (studyType == 1) {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_first_week);
            } else {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_first_moon);
            }
        }
        scrollTarget = itemWidth * position + itemWidth / 2;
        // Moves by the gap between target and scrollOffset; onScrolled then adds the same dx, so
        // once the scroll is fully applied scrollOffset equals scrollTarget.
        recyclerView.scrollBy(scrollTarget - scrollOffset, 0);

    }

    /**
     * Hides the content and shows progress until a response or error arrives. Only the newest
     * requestCallback is kept, and the earlier one gets shutdown first.
     */
    public void loadStudyForm() {//加载学习形态数据
        // Sends studyType and selectedTag; the reply to a request with null selectedTag is the one
        // whose date list showStudyForm reads.
        ProgressHelper.showProgress(getHostActivity());
        contentView.setVisibility(View.GONE);
        if (requestCallback != null) requestCallback.shutdown();
        requestCallback = new BaseHttpTask() {
            @Override
            public void onProgress(long current, long count, boolean done) {

            }

            @Override
            public void onMessage(String content) {
                // The carousel is rebound and progress hidden before anything else; all three
                // status views are reset so the reply alone decides which one shows.
                if (dateAdapter != null) dateAdapter.notifyDataSetChanged();
                ProgressHelper.hideProgress(getHostActivity());
                errorAgainView.setVisibility(View.GONE);
                allEmptyView.setVisibility(View.GONE);
                itemEmptyView.setVisibility(View.GONE);

                Gson gson = new Gson();
                ParentStudyFormBean result = gson.fromJson(content, ParentStudyFormBean.class);

                // result 1 means success; anything else shows the retry view and the server's
                // message.
                if (result.getResult() == 1) {
                    showStudyForm(result.getData());//加载数据成功
                } else {//加载数据失败
                    errorAgainView.setVisibility(View.VISIBLE);
                    ToastUtil.showShortToast(getHostActivity(), result.getMsg());
                }
            }

            @Override
            public void onResult(HttpException error, String result) {
                // Transport failure: a network error toast and the retry view, with the content
                // still hidden from the start of loadStudyForm.
                if (dateAdapter != null) dateAdapter.notifyDataSetChanged();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                ProgressHelper.hideProgress(getHostActivity());
                errorAgainView.setVisibility(View.VISIBLE);
            }
        };

        ApiRequests.getChildStudySelfState(getHostActivity(), jid, studyType, selectedTag, requestCallback);
    }

    /**
     * Fills the carousel on a first load, marks the chosen date, then shows or hides each figure
     * section from the id/value pairs in the reply. Returns early with the all-empty view if a
     * first load has no dates, and with the per-item empty view if there are no values.
     */
    private void showStudyForm(ParentStudyFormBean.StudyFormData studyFormData) {//根据服务器数据显示孩子各项学习数据
        if (selectedTag == null) {//首次加载
            if (studyFormData.getDateStrList() == null || studyFormData.getDateStrList().size() == 0) {
                allEmptyView.setVisibility(View.VISIBLE);//服务器返回没有数据
                return;
            }

            List<ParentStudyFormBean.DateStrData> studyFormList = studyFormData.getDateStrList();
            // Two blank items at each end let the first and last real dates reach the centre
            // column; three dates become a list of seven with the real ones at indexes 2 to 4. The
            // list from the parsed reply is mutated and handed to the adapter as is.
            studyFormList.add(0, (new ParentStudyFormBean()).new DateStrData());//首位添加两个空item
            studyFormList.add(0, (new ParentStudyFormBean()).new DateStrData());
            studyFormList.add((new ParentStudyFormBean()).new DateStrData());//尾部添加两个空item
            studyFormList.add((new ParentStudyFormBean()).new DateStrData());

            if (dateAdapter == null) {//日期列表数据适配器为空，新建适配器
                dateAdapter = new StudyDateAdapter(itemWidth, studyFormList);
                recyclerView.setAdapter(dateAdapter);
            } else {
                dateAdapter.updateDates(studyFormList);//更新数据
            }

            // A fresh manager drops scroll state left from the previous period before jumping to
            // the end; the scroll listener reaches it through the field.
            layoutManager = new LinearLayoutManager(this);//重新设置布局管理器
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);

            // scrollOffset is set by hand to the left edge of column size - 5 to match the jump.
            recyclerView.scrollToPosition(studyFormList.size() - 5);//跳到最后一个日期item
            scrollOffset = (studyFormList.size() - 5) * itemWidth;

            // 100 ms later, half a column more brings the offset to (size - 5) * itemWidth +
            // itemWidth / 2, centring index size - 3, the last real date. With 7 items: jump to
            // index 2, offset 2w, then 2.5w, centring index 4.
            new Timer(true).schedule(new TimerTask() {//再滑动半个item宽度
                @Override
                public void run() {
                    messageHandler.obtainMessage(102, itemWidth / 2, 0).sendToTarget();
                }
            }, 100);

            headView.setVisibility(View.VISIBLE);//显示日期选择view
        }

        // On a first load the last real date, index size - 3, is marked, matching the centred
        // column; otherwise the item whose tag equals selectedTag is marked and items with null
        // tags are cleared.
        if (dateAdapter.getDates() != null && dateAdapter.getDates().size() > 3) {
            if (selectedTag == null) {//选中最后一个日期item
                for (ParentStudyFormBean.DateStrData dataStrData : dateAdapter.getDates()) {
                    dataStrData.isChoice = false;
                }
                dateAdapter.getDates().get(dateAdapter.getDates().size() - 3).isChoice = true;
            } else {
                for (ParentStudyFormBean.DateStrData dataStrData : dateAdapter.getDates()) {
                    if (dataStrData.getTag() == null) {
                        dataStrData.isChoice = false;
                        continue;
                    }
                    if (dataStrData.getTag().equals(selectedTag)) {
                        dataStrData.isChoice = true;
                    } else {
                        dataStrData.isChoice = false;
                    }
                }
            }
        }
        // Each reply shows the figures from the top.
        scrollView.scrollTo(0, 0);

        List<ValueForm> valueForms = studyFormData.getValueInfoList();

        if (valueForms == null || valueForms.size() == 0) {
            itemEmptyView.setVisibility(View.VISIBLE);//服务器返回数据为空
            return;
        }

        //根据数据修改item显示与隐藏
        Map<Integer, Integer> valueMap = new HashMap<>();
        // Maps each value id to its int; a later duplicate id overwrites an earlier one. The
        // lookups below unbox these to int, so each id read must be present in the reply.
        for (ValueForm valueForm : valueForms) {//将数据转换到数据池
            valueMap.put(valueForm.getId(), valueForm.getIntValue());
        }

        contentView.setVisibility(View.VISIBLE);
        loginDayText.setText(String.valueOf(valueMap.get(1)));

        //   1.登陆天数
        //   2.上网课
        //   3.测试次数
        //   5-7.测试评价
        //   8.在线视频课
        //   9.教材讲解
        //   10-12.老师直播
        //   13-14.求助
        //   15-18.单词听写
        //   19-21.课本听读
        //   22.组队学习

        if (valueMap.get(2) == -1) {//上网课数据为-1
            // An online-class value of -1 hides the row with no second view shown, unlike the rows
            // below, which swap to their second view.
            onlineClassView.setVisibility(View.GONE);
        } else {
            onlineClassView.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x11), valueMap.get(2)));
            // Colours the number in the formatted string, taken to start after 5 fixed characters
            // and span its decimal length: 12 colours 5 to 7, end exclusive.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(5, 5 + String.valueOf(valueMap.get(2)).length()),
            });
            onlineHintText.setText(ssb);
        }

        if (valueMap.get(3) == 0) {//测试次数为0
            testView.setVisibility(View.GONE);
            testGoneView.setVisibility(View.VISIBLE);
        } else {
            testView.setVisibility(View.VISIBLE);
            testGoneView.setVisibility(View.GONE);

            testNumText.setText(String.valueOf(valueMap.get(3)));
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x12),
                    valueMap.get(5), valueMap.get(6), valueMap.get(7)));
            // Each start adds the lengths of the earlier numbers to a fixed character count; for
            // 3, 10 and 2 the ranges are 5-6, 13-15 and 21-22, end exclusive. Rewording
            // R.string.x12 means changing these counts.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(5, 5 + String.valueOf(valueMap.get(5)).length()),
                    new SpanRange(12 + String.valueOf(valueMap.get(5)).length(), 12 + String.valueOf(valueMap.get(5)).length() + String.valueOf(valueMap.get(6)).length()),
                    new SpanRange(18 + String.valueOf(valueMap.get(5)).length() + String.valueOf(valueMap.get(6)).length(), 18 + String.valueOf(valueMap.get(5)).length() + String.valueOf(valueMap.get(6)).length() + String.valueOf(valueMap.get(7)).length()),
            });

            testHintText.setText(ssb);
        }

        if (valueMap.get(8) == 0) {//在线视频课次数为0
            videoView.setVisibility(View.GONE);
            videoGoneView.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            videoGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x13), valueMap.get(8)));
            // Video and teach counts are taken to start after 3 fixed characters.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(3, 3 + String.valueOf(valueMap.get(8)).length()),
            });
            videoHintText.setText(ssb);
        }

        if (valueMap.get(9) == 0) {//教材讲解次数为0
            teachView.setVisibility(View.GONE);
            teachGoneView.setVisibility(View.VISIBLE);
        } else {
            teachView.setVisibility(View.VISIBLE);
            teachGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x14), valueMap.get(9)));
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(3, 3 + String.valueOf(valueMap.get(9)).length()),
            });
            teachHintText.setText(ssb);
        }

        // The live row shows when any of ids 10 to 12 is non-zero.
        if (valueMap.get(10) == 0
                && valueMap.get(11) == 0
                && valueMap.get(12) == 0) {//老师直播次数为0
            liveView.setVisibility(View.GONE);
            liveGoneView.setVisibility(View.VISIBLE);
        } else {
            liveView.setVisibility(View.VISIBLE);
            liveGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x15),
                    valueMap.get(10),
                    valueMap.get(11),
                    valueMap.get(12)));
            // For 1, 0 and 4 the ranges are 3-4, 9-10 and 19-20.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(3, 3 + String.valueOf(valueMap.get(10)).length()),
                    new SpanRange(8 + String.valueOf(valueMap.get(10)).length(), 8 + String.valueOf(valueMap.get(10)).length() + String.valueOf(valueMap.get(11)).length()),
                    new SpanRange(17 + String.valueOf(valueMap.get(10)).length() + String.valueOf(valueMap.get(11)).length(), 17 + String.valueOf(valueMap.get(10)).length() + String.valueOf(valueMap.get(11)).length() + String.valueOf(valueMap.get(12)).length()),
            });
            liveHintText.setText(ssb);
        }

        if (valueMap.get(13) == 0
                && valueMap.get(14) == 0) {//求助次数为0
            helpView.setVisibility(View.GONE);
            helpGoneView.setVisibility(View.VISIBLE);
        } else {
            helpView.setVisibility(View.VISIBLE);
            helpGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x16),
                    valueMap.get(13),
                    valueMap.get(14)));
            // For 2 and 15 the ranges are 3-4 and 10-12.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(3, 3 + String.valueOf(valueMap.get(13)).length()),
                    new SpanRange(9 + String.valueOf(valueMap.get(13)).length(), 9 + String.valueOf(valueMap.get(13)).length() + String.valueOf(valueMap.get(14)).length()),
            });
            helpHintText.setText(ssb);
        }

        // The dictation row shows when any of ids 15 to 18 is non-zero.
        if (valueMap.get(15) == 0
                && valueMap.get(16) == 0
                && valueMap.get(17) == 0
                && valueMap.get(18) == 0) {//单词听写次数为0
            wordView.setVisibility(View.GONE);
            wordGoneView.setVisibility(View.VISIBLE);
        } else {
            wordView.setVisibility(View.VISIBLE);
            wordGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x17),
                    valueMap.get(15),
                    valueMap.get(16),
                    valueMap.get(17),
                    valueMap.get(18)));
            // For 1, 2, 3 and 4 the ranges are 5-6, 14-15, 23-24 and 30-31.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(5, 5 + String.valueOf(valueMap.get(15)).length()),
                    new SpanRange(13 + String.valueOf(valueMap.get(15)).length(), 13 + String.valueOf(valueMap.get(15)).length() + String.valueOf(valueMap.get(16)).length()),
                    new SpanRange(21 + String.valueOf(valueMap.get(15)).length() + String.valueOf(valueMap.get(16)).length(), 21 + String.valueOf(valueMap.get(15)).length() + String.valueOf(valueMap.get(16)).length() + String.valueOf(valueMap.get(17)).length()),
                    new SpanRange(27 + String.valueOf(valueMap.get(15)).length() + String.valueOf(valueMap.get(16)).length() + String.valueOf(valueMap.get(17)).length(), 27 + String.valueOf(valueMap.get(15)).length() + String.valueOf(valueMap.get(16)).length() + String.valueOf(valueMap.get(17)).length() + String.valueOf(valueMap.get(18)).length()),
            });
            wordHintText.setText(ssb);
        }


        if (valueMap.get(19) == 0
                && valueMap.get(20) == 0
                && valueMap.get(21) == 0) {//课本听读为0
            bookView.setVisibility(View.GONE);
            bookGoneView.setVisibility(View.VISIBLE);
        } else {
            bookView.setVisibility(View.VISIBLE);
            bookGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x18),
                    valueMap.get(19),
                    valueMap.get(20),
                    valueMap.get(21)));
            // Each end here is one more than the start plus the number's length, so each span is
            // one character longer than its number; for 7, 8 and 9 the ranges are 4-6, 13-15 and
            // 18-20.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(4, 5 + String.valueOf(valueMap.get(19)).length()),
                    new SpanRange(12 + String.valueOf(valueMap.get(19)).length(), 13 + String.valueOf(valueMap.get(19)).length() + String.valueOf(valueMap.get(20)).length()),
                    new SpanRange(16 + String.valueOf(valueMap.get(19)).length() + String.valueOf(valueMap.get(20)).length(), 17 + String.valueOf(valueMap.get(19)).length() + String.valueOf(valueMap.get(20)).length() + String.valueOf(valueMap.get(21)).length()),
            });
            bookHintText.setText(ssb);
        }

        // Team study has three outcomes: -1 and 0 both show the second view with different hint
        // text, and any other value shows the count.
        if (valueMap.get(22) == -1) {//组队学习为-1
            teamView.setVisibility(View.GONE);
            teamGoneView.setVisibility(View.VISIBLE);
            teamGoneHintText.setText(getResources().getString(R.string.tag_test_item_noteam));
        } else if (valueMap.get(22) == 0) {//组队学习为0
            teamView.setVisibility(View.GONE);
            teamGoneView.setVisibility(View.VISIBLE);
            teamGoneHintText.setText(getResources().getString(R.string.tag_test_item_nor));
        } else {
            teamView.setVisibility(View.VISIBLE);
            teamGoneView.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(getResources().getString(R.string.x19), valueMap.get(22)));
            // For 12 the range is 6-8.
            ssb = applySpans(ssb, new SpanRange[]{
                    new SpanRange(6, 6 + String.valueOf(valueMap.get(22)).length()),
            });
            teamHintText.setText(ssb);
        }

    }

    /**
     * Applies the same colour to each range in order, all on the one builder passed in, which is
     * also returned.
     */
    private SpannableStringBuilder applySpans(SpannableStringBuilder spannableStringBuilder, SpanRange[] spanRanges) {
        for (SpanRange spanRange : spanRanges) {
            spannableStringBuilder = applySpan(spannableStringBuilder, spanRange.start, spanRange.end);
        }
        return spannableStringBuilder;
    }

    private SpannableStringBuilder applySpan(SpannableStringBuilder ssb, int start, int end) {
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(getResources().getColor(R.color.f1));
        // With SPAN_INCLUSIVE_EXCLUSIVE, text later inserted at the start joins the span and text
        // at the end does not. A range outside the text makes setSpan throw.
        ssb.setSpan(fcsRed, start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Start and end character offsets, end exclusive, of one coloured number.
     */
    public class SpanRange {//颜色Span范围
        public int start;
        public int end;

        public SpanRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 日期item列表数据适配器
     */
    class StudyDateAdapter extends RecyclerView.Adapter {//日期item列表数据适配器


        /**
         * Width forced onto every item frame in bindItem.
         */
        int itemWidth;
        /**
         * The live list the activity reads and changes through getDates: updateScrollItems writes
         * size, the selection code writes isChoice, and each then calls notifyDataSetChanged.
         */
        List<ParentStudyFormBean.DateStrData> dates;

        public StudyDateAdapter(int itemWidth, List<ParentStudyFormBean.DateStrData> dates) {
            this.itemWidth = itemWidth;
            this.dates = dates;
        }

        public List<ParentStudyFormBean.DateStrData> getDates() {
            return dates;
        }

        /**
         * Swaps in the given list reference and redraws; switchPeriod passes an empty list and
         * showStudyForm the padded one.
         */
        public void updateDates(List<ParentStudyFormBean.DateStrData> dates) {//重新更新数据
            this.dates = dates;
            notifyDataSetChanged();
        }

        /**
         * Inflated against the parent without attaching, so the frame gets layout params that
         * bindItem can resize.
         */
        public DateViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new DateViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.v2_item_rv_circle, parent, false));
        }

        /**
         * Draws one column: the circle image reflects empty or real data, a chosen item overrides
         * both image and text colour, and circle and font size follow the size field set by
         * updateScrollItems.
         */
        public void bindItem(DateViewHolder holder, int position) {//position:列表中的index
            ParentStudyFormBean.DateStrData dateStrData = dates.get(position);
            // A null tag, as on the padding items, or isEmpty 1 gives the empty-data image.
            if (dateStrData.getTag() == null || dateStrData.getIsEmpty() == 1) {//此时间段无学习数据
                holder.circleImage.setImageResource(R.drawable.tongji_yuan03);
            } else {//有学习数据设置主题背景颜色
                holder.circleImage.setImageResource(R.drawable.tongji_yuan02);
            }
            holder.dateText.setTextColor(getResources().getColor(R.color.white));  //设置未选中文字颜色
            if (dateStrData.isChoice) {//设置选中文字与背景颜色
                holder.dateText.setTextColor(getResources().getColor(R.color.f6));
                holder.circleImage.setImageResource(R.drawable.tongji_yuan01);
            }
            // A range shows as start, a tilde and end on three lines; a single date string when
            // there is no second one.
            String dateText = dateStrData.getDateStr2() == null ? dateStrData.getDateStr1() : dateStrData.getDateStr1() + "\n~\n" + dateStrData.getDateStr2();
            holder.dateText.setText(dateText);
            // The fixed frame width keeps every column exactly itemWidth, which the offset
            // arithmetic in the activity depends on.
            ViewGroup.LayoutParams frameLayoutParams = holder.frameView.getLayoutParams();
            frameLayoutParams.width = itemWidth;
            holder.frameView.setLayoutParams(frameLayoutParams);

            ViewGroup.LayoutParams layoutParams = holder.circleImage.getLayoutParams();
            layoutParams.height = dateStrData.size;
            layoutParams.width = dateStrData.size;
            holder.circleImage.setLayoutParams(layoutParams);
            // Text is a fifth of the circle size in pixels: a 200 px circle gets 40 px text.
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateStrData.size * 0.2f);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DateViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * Holds the frame, circle and date text, looked up once per inflated item.
         */
        class DateViewHolder extends RecyclerView.ViewHolder {
            View frameView;
            ImageView circleImage;
            TextView dateText;

            public DateViewHolder(View itemView) {
                super(itemView);
                frameView = itemView.findViewById(R.id.frame_view);
                circleImage = (ImageView) itemView.findViewById(R.id.br_img);
                dateText = (TextView) itemView.findViewById(R.id.date_txt_1);
            }
        }
    }
}
