/*
 * Drives a pull-to-refresh header and a load-more footer from raw touch events, then lets the
 * stock ListView scroll as usual. While the finger moves, onTouchEvent grows the header's visible
 * height at the top of the list or the footer's bottom margin at the bottom, by 1/1.8 of the
 * finger movement. On release it decides whether to start a refresh or a load-more and hands the
 * header or footer to a single Scroller, whose values computeScroll writes back each frame.
 * scrollBack says which of the two that Scroller is animating. totalItemCount, taken from
 * onScroll, is how the list knows the footer row is on screen.
 */
package com.fenvolio.wxapp.frame.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling down at the top past the
 * header height and releasing calls XListViewListener.onRefresh; pulling up at the bottom past
 * PULL_LOAD_MORE_DELTA, or tapping the footer, calls onLoadMore. The caller ends each with
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Values of scrollBack; computeScroll reads them to pick whether the Scroller's value is a
     * header height or a footer margin.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Footer bottom margin, in pixels, past which a release loads more; for example a margin of 55
     * triggers it and 50 does not.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger movement is divided by this, so a 90 px drag moves the header or footer 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 marks that no gesture is being tracked; the default branch of onTouchEvent sets it back
     * on release or cancel.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * One Scroller serves both views, so each reset overwrites this and the newest reset decides
     * what computeScroll animates.
     */
    private int scrollBack;
    private OnScrollListener userScrollListener;
    private XListViewListener listViewListener;

    private XListViewHeader headerView;
    /**
     * Stays 0 until the header has been laid out with a positive content height; until then any
     * header height above 0 counts as pulled far enough.
     */
    private int headerViewHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private XListViewFooter footerView;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded = false;

    /**
     * Count passed to onScroll; ListView counts the header and footer rows in it, so a last
     * visible position of totalItemCount - 1 means the footer row is showing.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // super is called because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        addHeaderView(headerView);

        footerView = new XListViewFooter(context);
        // Load-more starts switched off; setPullLoadEnable(true) shows the footer.
        footerView.hide();
        footerView.setOnClickListener(null);

        // The content height is only known after layout. Only a positive value is kept, so a later
        // pass in which the content measures 0 does not erase the refresh threshold.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = headerView.getContentHeight();
                        if (height > 0) {
                            headerViewHeight = height;
                        }
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, just before the first adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Turning refresh off also collapses a header that is currently showing.
            headerView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Clears a pending load so the next pull or tap can start a new one.
            pullLoading = false;
            footerView.show();
            footerView.setState(XListViewFooter.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // pullRefreshing is cleared before the reset, so resetHeaderHeight animates the header all
        // the way back to 0.
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
        headerView.setState(XListViewHeader.STATE_NORMAL);
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list keeps itself as the real listener and forwards every event.
        userScrollListener = listener;
    }

    private void updateHeaderHeight(float delta) {
        // The delta is added to the current height; a negative sum is clamped to 0 by the header,
        // so pushing up closes the header.
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        // The arrow and hint only change while no refresh is running, so the spinner stays up
        // during a refresh.
        if (enablePullRefresh && !pullRefreshing) {
            if (headerView.getVisiableHeight() > headerViewHeight) {
                headerView.setState(XListViewHeader.STATE_READY);
            } else {
                headerView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned to its first row while the header grows.
        setSelection(0);
    }

    /**
     * Chooses where the header settles. When not refreshing it goes back to 0. When refreshing and
     * pulled past full height it goes back to full height; for example, a height of 150 with a
     * content height of 100 animates from 150 to 100.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header pulled only partly open stays as it is.
        if (pullRefreshing && height <= headerViewHeight) {
            return;
        }
        int finalHeight = 0;
        if (pullRefreshing && height > headerViewHeight) {
            finalHeight = headerViewHeight;
        }
        scrollBack = SCROLLBACK_HEADER;
        // The Scroller animates y from the current height by finalHeight - height; invalidate
        // starts the computeScroll frames.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // A positive delta, meaning an upward drag, lifts the footer. For example, a margin of 40
        // plus 15 gives 55, which is above 50, so the footer shows READY.
        int height = footerView.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {
                footerView.setState(XListViewFooter.STATE_READY);
            } else {
                footerView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLLBACK_FOOTER;
            // Animates the margin from its current value down to 0.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        // Set before the callback so that the resetHeaderHeight which follows in onTouchEvent
        // settles at full header height rather than 0.
        pullRefreshing = true;
        headerView.setState(XListViewHeader.STATE_REFRESHING);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A footer tap and a pull can both lead here; while a load is pending, further requests
        // are ignored until stopLoadMore or setPullLoadEnable(true).
        if (pullLoading) {
            return;
        }
        pullLoading = true;
        footerView.setState(XListViewFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen after a reset may be a MOVE without a DOWN, so the baseline is
        // taken from it to avoid a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves down.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is checked first. It follows the finger when the list is at the top
                // and the header is already open or the drag is downward, so an upward drag can
                // close it again.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so that an upward drag, a negative deltaY, grows the
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // UP, CANCEL and any other action end the gesture.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !pullRefreshing
                            && headerView.getVisiableHeight() > headerViewHeight) {
                        // Refresh starts before resetHeaderHeight so the header settles at full
                        // height, not 0.
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (enablePullLoad && footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event is always passed on, so normal scrolling and item clicks still work alongside
        // the pull handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs; postInvalidate schedules the next
        // frame, which calls this method again.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLLBACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for the bottom-of-list checks in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Callbacks for a pull-down refresh and a load-more request.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
