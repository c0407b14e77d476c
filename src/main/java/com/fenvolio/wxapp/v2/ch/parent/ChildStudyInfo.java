/*
 * Shows a child's study report for a week or month period: a horizontal strip of date circles
 * picks the period, and a list below shows the report rows for it. loadData requests the report
 * for the current jid, schoolType, periodType and selectedTag. With no tag the reply also builds
 * the date strip; otherwise it only refreshes the rows. Scrolling the strip adds dx into
 * scrollOffset and resizes the circles around the centre slot, and when scrolling stops selectDate
 * snaps to the nearest period with a Timer that posts step scrolls to scrollHandler. switchPeriod
 * resets the tag, the scroll state and the strip, then reloads.
 */
package com.fenvolio.wxapp.v2.ch.parent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.bean.ParentStudyFormBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ValueForm;
import com.fenvolio.wxapp.v2.adapter.StudyReportAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChildStudyInfo extends BaseActivity {

    private TextView weekText;
    private TextView monthText;

    private View typeChoiceView;
    private View headView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Width in pixels of one strip slot (100dp). All offset math counts in multiples of it: the
     * strip is settled on first visible item i when scrollOffset is i * circleWidth + circleWidth
     * / 2.
     */
    private int circleWidth;
    private ListView stateListView;
    private ChildStudyInfo.DateCircleAdapter dateAdapter;

    /**
     * Task of the latest request; loadData shuts the previous one down before replacing it.
     */
    BaseHttpTask httpCallback;

    private StudyReportAdapter stateAdapter;

    /**
     * Tag of the chosen date. Null means no date is chosen yet, so the request is sent without a
     * tag and the next reply rebuilds the date strip.
     */
    private String selectedTag;
    /**
     * 1 selects weeks and 2 selects months, as set by the two title tabs. It picks the hint texts
     * and is sent with each request.
     */
    private int periodType = 1;
    private String jid;

    private View allEmptyView;
    private View itemEmptyView;
    private View errorView;

    private int schoolType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_parent_study_info);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both extras are passed unchanged to the report request; schoolType defaults to 0 when
        // absent.
        schoolType = getIntent().getIntExtra("schoolType",0);
        jid = getIntent().getStringExtra("jid");
        headView = findViewById(R.id.head_view);

        errorView = findViewById(R.id.img_error_again);
        allEmptyView = findViewById(R.id.img_all_empty);
        itemEmptyView = findViewById(R.id.img_item_empty);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

        stateListView = (ListView) findViewById(R.id.list_view);

        weekText = (TextView) findViewById(R.id.txt_week);
        monthText = (TextView) findViewById(R.id.txt_moon);

        typeChoiceView = findViewById(R.id.type_choice_view);

        weekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPeriod(1);
            }
        });

        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPeriod(2);
            }
        });

        // circleWidth is fixed at 100dp in pixels. scaleFactor sets how much a circle grows per
        // pixel of its distance term, starting from a floor of half a slot.
        circleWidth = DensityUtil.dp2px(getApplicationContext(), 100.0F);
        scaleFactor = 0.25f;

        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        layoutManager = new LinearLayoutManager(this);//线性布局
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//水平滚动
        recyclerView.setLayoutManager(layoutManager);
        // The listener keeps scrollOffset in step with the strip by summing dx, because the offset
        // math needs the absolute horizontal position. When scrolling stops, the first visible
        // item is passed to selectDate to snap to a slot.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectDate(layoutManager.findFirstVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0) {
                    scrollOffset += dx;

                    updateCircleSizes();
                }
            }
        });

        // The first load goes out with no tag, so the reply builds the date strip.
        loadData();

    }




    /**
     * Ignored while a request's progress dialog is up, so a tab change cannot overlap a load.
     * Otherwise it restyles the tabs, hides the strip and cancels any snapping timer and pending
     * scroll messages. It then zeroes scrollOffset to match the emptied strip and reloads with a
     * null tag, so the new period's dates are rebuilt.
     */
    private void switchPeriod(int period) {

        if(ProgressHelper.isProgressShowing(getHostActivity())){

            return;
        }
        periodType = period;

        if (periodType == 1) {

            weekText.setTextColor(getResources().getColor(R.color.blue));
            monthText.setTextColor(getResources().getColor(R.color.white));
            typeChoiceView.setBackgroundResource(R.drawable.v2_title_choice_left);
        } else {

            weekText.setTextColor(getResources().getColor(R.color.white));
            monthText.setTextColor(getResources().getColor(R.color.blue));
            typeChoiceView.setBackgroundResource(R.drawable.v2_title_choice_right);
        }

        headView.setVisibility(View.GONE);

        selectedTag = null;
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        scrollHandler.removeCallbacksAndMessages(null);
        scrollOffset = 0;
        if (dateAdapter != null) {

            dateAdapter.setDateList(new ArrayList<ParentStudyFormBean.DateStrData>());
        }

        loadData();
    }

    /**
     * Absolute horizontal scroll of the strip in pixels; volatile because the snapping TimerTask
     * reads it off the main thread.
     */
    volatile int scrollOffset = 0;

    float scaleFactor;

    // Scales the visible circles by their distance from the centre slot
    private void updateCircleSizes() {

        if (dateAdapter != null && dateAdapter.getDateList() != null) {

            try {

                // eff0 is how far the strip has moved into the first visible slot. With
                // circleWidth 300 and eff0 150 (the settled state), eff1 is 0, eff2 300, eff4 600,
                // eff5 300 and eff6 0. That gives sizes 150, 225, 300, 225 and 150 for the five
                // visible items, so the centre item (first visible plus 2) fills its slot. At eff0
                // 0 the sizes become 187, 262, 262, 187 and 113, because eff6 is -150.
                int eff0 = scrollOffset - (layoutManager.findFirstVisibleItemPosition()) * circleWidth;
                int eff1 = circleWidth - eff0 - circleWidth / 2;
                int eff2 = circleWidth + eff1;
                int eff3 = circleWidth + eff2;

                int eff4 = eff0 < circleWidth / 2 ? 2 * circleWidth - (circleWidth / 2 - eff0) : eff3;
                int eff5 = circleWidth - (circleWidth / 2 - eff0);
                int eff6 = eff0 - circleWidth / 2;

                dateAdapter.getDateList().get(layoutManager.findFirstVisibleItemPosition()).size = circleWidth / 2 + (int) (eff1 * scaleFactor);
                dateAdapter.getDateList().get(layoutManager.findFirstVisibleItemPosition() + 1).size = circleWidth / 2 + (int) (eff2 * scaleFactor);
                dateAdapter.getDateList().get(layoutManager.findFirstVisibleItemPosition() + 2).size = circleWidth / 2 + (int) (eff4 * scaleFactor);
                dateAdapter.getDateList().get(layoutManager.findFirstVisibleItemPosition() + 3).size = circleWidth / 2 + (int) (eff5 * scaleFactor);

                // The fifth visible item is bounds-checked because near the end of the strip it
                // may not exist.
                if (layoutManager.findFirstVisibleItemPosition() + 4 < dateAdapter.getDateList().size()) {
                    dateAdapter.getDateList().get(layoutManager.findFirstVisibleItemPosition() + 4).size = circleWidth / 2 + (int) (eff6 * scaleFactor);
                }

                // Rebinding applies the new size values to the circle views and their text.
                dateAdapter.notifyDataSetChanged();

            } catch (Exception e) {

                // Any failure, such as an index outside the list while the strip is being
                // replaced, is logged and this resize pass is skipped.
                Logger.logError("onScroll:" + e.toString());
            }
        }
    }


    /**
     * Takes the first visible position and treats the item two places to its right as the chosen
     * date, because two blank pads lead the list and five slots are visible. A value of -1 becomes
     * 0. Positions from size - 4 up are clamped to size - 5 with a last-period hint. For example,
     * with 5 dates the list holds 9 items, so a first visible of 5 or more becomes 4, and the
     * chosen item is index 6, the last real date.
     */
    private void selectDate(int lastPosition) {

        if (lastPosition == -1) {

            lastPosition = 0;
        } else if (lastPosition >= dateAdapter.getDateList().size() - 4) {


            if (periodType == 1) {
                //最后一周
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_week);

            } else {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_moon);
            }

            lastPosition = dateAdapter.getDateList().size() - 5;
        }


        // targetOffset is the settled offset for this position, half a slot past its start,
        // matching the layout set up in showStudyForm.
        targetOffset = lastPosition * circleWidth + circleWidth / 2;
        final int position = lastPosition;

        // Snapping moves 20dp every 50ms while more than 30dp away, then sends the remainder and
        // stops. For example, with step 30px and 400px to go, it sends 60px moves until 40px
        // remain, then one final 40px move.
        final int step = DensityUtil.dp2px(getApplicationContext(), 10.0F);

        // Only one snapping timer runs at a time; a new selection cancels the old one.
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }

        // The daemon timer's task runs off the main thread, so it only posts scroll messages to
        // scrollHandler rather than touching the view itself.
        final Timer timer = new Timer(true);
        scrollTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (Math.abs(targetOffset-scrollOffset)>step*3) {
                    int delta = step*2;
                    if (scrollOffset > targetOffset) {
                        delta = - delta;
                    }
                    scrollHandler.obtainMessage(102, delta, 0).sendToTarget();
                } else {
                    scrollHandler.obtainMessage(102, targetOffset-scrollOffset, 0).sendToTarget();
                    timer.cancel();
                }
            }
        }, 0, 50);


        // After 500ms, scrollToIndex makes one exact scroll to targetOffset, whatever distance the
        // stepped scroll left.
        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToIndex(position);
            }
        }, 500);

        // The report reloads only when the chosen date's tag changed, so snapping back to the same
        // slot sends no request. A date flagged empty shows the per-item empty view instead of
        // requesting.
        if (selectedTag == null || !selectedTag.equals(dateAdapter.getDateList().get(lastPosition+2).getTag())) {

            selectedTag = dateAdapter.getDateList().get(lastPosition+2).getTag();
            if (dateAdapter.getDateList().get(lastPosition+2).getIsEmpty() ==1) {
                //显示空页面
                itemEmptyView.setVisibility(View.VISIBLE);
                allEmptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                stateListView.setVisibility(View.GONE);
            } else {
                loadData();
            }

            // Exactly one item is marked chosen, and the adapter draws it with the highlight
            // circle and text colour.
            for (ParentStudyFormBean.DateStrData dateStr : dateAdapter.getDateList()) {

                dateStr.isChoice = false;
            }

            dateAdapter.getDateList().get(lastPosition + 2).isChoice = true;
            dateAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Applies the same clamping as selectDate, then scrolls the remaining distance in one step. A
     * position passed from selectDate is at most size - 5, so on that path only the first-period
     * hint at 0 can appear, unless the list changed during the 500ms delay.
     */
    private void scrollToIndex(int lastPosition) {

        if (lastPosition == -1) {

            lastPosition = 0;
        } else if (lastPosition >= dateAdapter.getDateList().size() - 4) {


            if (periodType == 1) {
                //最后一周
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_week);

            } else {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_last_moon);
            }

            lastPosition = dateAdapter.getDateList().size() - 5;
        }


        if (lastPosition == 0) {
            //最前面一个
            if (periodType == 1) {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_first_week);
            } else {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_first_moon);
            }
        }

        targetOffset = lastPosition * circleWidth + circleWidth / 2;
        // scrollBy fires onScrolled with the consumed distance, which adds it to scrollOffset and
        // resizes the circles.
        recyclerView.scrollBy(targetOffset - scrollOffset, 0);

    }

    /**
     * Offset the strip is snapping towards; volatile since the timer thread reads it.
     */
    private volatile int targetOffset;

    private Timer scrollTimer;

    /**
     * Created with the activity on the main thread, so scroll requests posted from timer threads
     * run here on the UI thread. Message 102 carries the pixel distance in arg1.
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 102) {

                recyclerView.scrollBy(msg.arg1, 0);
            }
        }
    };

    /**
     * Each call shows the progress dialog and hides the report list until a reply arrives. The
     * previous task is shut down before a new one is made. The request carries the current
     * selectedTag, so its reply fills either the whole strip (null tag) or just the report rows.
     */
    public void loadData() {

        ProgressHelper.showProgress(getHostActivity());
        stateListView.setVisibility(View.GONE);
        if (httpCallback != null) {
            httpCallback.shutdown();
        }
        httpCallback = new BaseHttpTask() {


            @Override
            public void onProgress(long total,long current,boolean isUpload) {

            }

            @Override
            public void onMessage(String result) {

                if (dateAdapter != null) {
                    dateAdapter.notifyDataSetChanged();
                }
                ProgressHelper.hideProgress(getHostActivity());

                // All three status views are cleared first; at most one is shown again below, for
                // an error or empty reply.
                errorView.setVisibility(View.GONE);
                allEmptyView.setVisibility(View.GONE);
                itemEmptyView.setVisibility(View.GONE);

                try {
                    ParentStudyFormBean form = new Gson().fromJson(result, ParentStudyFormBean.class);
                    // A result of 1 means success; any other value shows the error view and the
                    // server's msg text.
                    if (form.getResult() == 1) {

                        showStudyForm(form.getData());
                    } else {
                        errorView.setVisibility(View.VISIBLE);

                        ToastUtil.showShortToast(getHostActivity(), form.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());

                    errorView.setVisibility(View.VISIBLE);
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);


                }
            }

            @Override
            public void onResult(HttpException error, String msg) {

                if (dateAdapter != null) {
                    dateAdapter.notifyDataSetChanged();
                }

                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                ProgressHelper.hideProgress(getHostActivity());
                errorView.setVisibility(View.VISIBLE);
            }
        };
        ApiRequests.getChildStudyState(getHostActivity(), jid,schoolType, periodType, selectedTag, httpCallback);


    }

    /**
     * With a null tag, the reply's date list becomes the strip. If it has no dates at all, the
     * whole-page empty view is shown and nothing else is drawn.
     */
    private void showStudyForm(ParentStudyFormBean.StudyFormData studyFormData) {

        if (selectedTag == null) {

            if (studyFormData.getDateStrList() == null || studyFormData.getDateStrList().size() == 0) {

                allEmptyView.setVisibility(View.VISIBLE);
                return;
            }

            List<ParentStudyFormBean.DateStrData> dateStrDatas = studyFormData.getDateStrList();
            // Two blank items are padded on each side so the first and last real dates can reach
            // the centre of the five visible slots. Blanks have no tag, so they draw as plain
            // circles.
            dateStrDatas.add(0, new ParentStudyFormBean().new DateStrData());
            dateStrDatas.add(0, new ParentStudyFormBean().new DateStrData());
            dateStrDatas.add(new ParentStudyFormBean().new DateStrData());
            dateStrDatas.add(new ParentStudyFormBean().new DateStrData());

            if (dateAdapter == null) {
                dateAdapter = new ChildStudyInfo.DateCircleAdapter(circleWidth, dateStrDatas);
                recyclerView.setAdapter(dateAdapter);
            } else {
                dateAdapter.setDateList(dateStrDatas);
            }

            // A fresh layout manager resets the strip's scroll position, which the hand-set
            // scrollOffset below relies on.
            layoutManager = new LinearLayoutManager(this);//线性布局
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//水平滚动
            recyclerView.setLayoutManager(layoutManager);

            // The strip jumps so its last five items are visible, and scrollOffset is set to that
            // position by hand. 100ms later half a slot more is scrolled, reaching the settled
            // offset with the last real date in the centre. With 5 dates (9 items), this is
            // position 4 at offset 4 * circleWidth, then 4.5 * circleWidth.
            recyclerView.scrollToPosition(dateStrDatas.size() - 5);

            scrollOffset = (dateStrDatas.size() - 5) * circleWidth;

            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scrollHandler.obtainMessage(102, circleWidth / 2, 0).sendToTarget();
                    timer.cancel();
                }
            }, 100);

            headView.setVisibility(View.VISIBLE);
        }


        // On a fresh strip the default choice is index size - 3, the last real date. Afterwards
        // the item whose tag equals selectedTag is marked.
        if (dateAdapter.getDateList() != null && dateAdapter.getDateList().size() > 3) {

            if (selectedTag == null) {
                for (ParentStudyFormBean.DateStrData dateStr : dateAdapter.getDateList()) {

                    dateStr.isChoice = false;
                }

                dateAdapter.getDateList().get(dateAdapter.getDateList().size() - 3).isChoice = true;
            }else {

                for (ParentStudyFormBean.DateStrData dateStr : dateAdapter.getDateList()) {
                    if (dateStr.getTag() != null && dateStr.getTag().equals(selectedTag)) {
                        dateStr.isChoice = true;
                    }else {

                        dateStr.isChoice = false;
                    }
                }
            }

        }

        List<ParentStudyFormBean.StateInfoData> stateDatas = studyFormData.getStateInfoList();

        // With no report rows, the per-item empty view is shown and the list stays hidden with its
        // old rows untouched.
        if(stateDatas==null||stateDatas.size()==0){

            itemEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        stateListView.setVisibility(View.VISIBLE);
        List<HashMap<Integer, Object>> rows = new ArrayList<HashMap<Integer, Object>>();

        // Each report row becomes a map from value id to its string value, or to its int value
        // when the string is null. A later value with the same id replaces an earlier one.
        for (ParentStudyFormBean.StateInfoData stateInfoData : stateDatas) {
            HashMap<Integer, Object> row = new HashMap<Integer, Object>();
            for (ValueForm valueForm : stateInfoData.getValueInfoList()) {
                row.put(valueForm.getId(), valueForm.getStrValue() == null ? valueForm.getIntValue() : valueForm.getStrValue());
            }
            rows.add(row);
        }

        if (stateAdapter == null) {

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Built once, with a row width of the screen width less 110dp; later replies only swap
            // the rows.
            stateAdapter = new StudyReportAdapter(rows, getHostActivity(), dm.widthPixels - DensityUtil.dp2px(getApplicationContext(), 110.0F));

            stateListView.setAdapter(stateAdapter);
            stateListView.setSelection(0);

        } else {

            stateAdapter.setRows(rows);

        }

    }

    /**
     * Draws each date as a fixed-width slot holding a circle whose side is the item's size field,
     * so updateCircleSizes changes the look by writing size and notifying.
     */
    class DateCircleAdapter extends RecyclerView.Adapter {

        int circleWidth;

        List<ParentStudyFormBean.DateStrData> dateList;

        public DateCircleAdapter(int circleWidth, List<ParentStudyFormBean.DateStrData> dateList) {
            this.circleWidth = circleWidth;
            this.dateList = dateList;

        }

        public List<ParentStudyFormBean.DateStrData> getDateList() {
            return dateList;
        }

        public void setDateList(List<ParentStudyFormBean.DateStrData> dateList) {
            this.dateList = dateList;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createCircleHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindCircleHolder((CircleViewHolder) holder, position);
        }


        public CircleViewHolder createCircleHolder(ViewGroup parent, int viewType) {

            return new CircleViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.v2_item_rv_circle, parent, false));

        }

        public void bindCircleHolder(final CircleViewHolder holder, final int position) {

            ParentStudyFormBean.DateStrData dateStrData = dateList.get(position);

            // Blank pads (null tag) and empty periods use one circle image, and others use
            // another. The chosen item then overrides both the image and the text colour.
            if(dateStrData.getTag()==null||dateStrData.getIsEmpty()==1){

                holder.circleImage.setImageResource(R.drawable.tongji_yuan03);
            }else {

                holder.circleImage.setImageResource(R.drawable.tongji_yuan02);
            }


            holder.dateText.setTextColor(getResources().getColor(R.color.white));
            if (dateStrData.isChoice) {

                holder.dateText.setTextColor(getResources().getColor(R.color.f6));
                holder.circleImage.setImageResource(R.drawable.tongji_yuan01);

            }

            String dateStr;
            // A second date makes a range drawn on three lines: start, ~ and end.
            if (dateStrData.getDateStr2() == null) {

                dateStr = dateStrData.getDateStr1();
            } else {

                dateStr = dateStrData.getDateStr1() + "\n~\n" + dateStrData.getDateStr2();
            }

            holder.dateText.setText(dateStr);

            ViewGroup.LayoutParams frameParams = holder.frameView.getLayoutParams();
            frameParams.width = circleWidth;
            holder.frameView.setLayoutParams(frameParams);

            ViewGroup.LayoutParams lp = holder.circleImage.getLayoutParams();
            lp.height = dateStrData.size;
            lp.width = dateStrData.size;
            holder.circleImage.setLayoutParams(lp);

            // Text scales with the circle at a fifth of its side, e.g. 60px text on a 300px
            // circle.
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateStrData.size * 0.2f);

        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }

        class CircleViewHolder extends RecyclerView.ViewHolder {


            View frameView;
            ImageView circleImage;
            TextView dateText;


            public CircleViewHolder(View itemView) {
                super(itemView);

                frameView = itemView.findViewById(R.id.frame_view);
                circleImage = (ImageView) itemView.findViewById(R.id.br_img);
                dateText = (TextView) itemView.findViewById(R.id.date_txt_1);
            }


        }
    }

}
