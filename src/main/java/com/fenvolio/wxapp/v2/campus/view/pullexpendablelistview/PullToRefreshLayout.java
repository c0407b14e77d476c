/*
 * Moves one content view by a signed offset to reveal a header or footer hint. dispatchTouchEvent
 * sees each gesture before the children do. When a move starts at the content's edge, the layout
 * takes the gesture over, cancels it for the children and adds the movement to offset at half
 * speed. updateHint turns offset into a state, release on lift starts refreshing or loading and
 * calls the listener, and onLayout places all three children from offset. A refresh or load stays
 * open until the matching finish call resets it.
 */
package com.fenvolio.wxapp.v2.campus.view.pullexpendablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

/**
 * 下拉刷新、上拉加载的容器。布局里它的第一个子 View 是内容（列表），
 * 内容滑到顶后继续下拉露出头部，松手超过头部高度即刷新；滑到底后继续上拉露出底部，松手超过即加载更多。
 * 刷新或加载完成后由调用方用 refreshFinish / loadMoreFinish 收起。
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Callers pass this to refreshFinish and loadMoreFinish, which ignore it; it is unrelated to
     * the private INIT state that shares its number.
     */
    public static final int SUCCEED = 0;

    /**
     * updateHint switches among INIT, RELEASE_TO_REFRESH and RELEASE_TO_LOAD while the finger
     * moves, release moves the two release states on to REFRESHING or LOADING, and reset returns
     * to INIT.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final TextView headView;
    private final TextView loadView;
    private View contentView;
    private OnRefreshListener listener;
    private int state = INIT;
    /** 大于 0 时头部露出，小于 0 时底部露出 */
    private float offset;
    private float lastY;
    private boolean dragging;
    private boolean pullingDown;
    private final int triggerDistance;
    private boolean pullDownEnabled = true;
    private boolean pullUpEnabled = true;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels, e.g. 120 at density 2; it is both the release threshold and the height
        // of each hint view.
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headView = createHintView(context);
        loadView = createHintView(context);
    }

    private static TextView createHintView(Context context) {
        TextView hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        return hintView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child in the layout file; the hint views are appended
        // after it, so getChildAt(0) still finds it.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        addView(headView);
        addView(loadView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    protected void setPullDownEnabled(boolean enabled) {
        pullDownEnabled = enabled;
    }

    protected void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
    }

    /**
     * 刷新结束，收起头部
     *
     * @param refreshResult 结果，不影响收起
     */
    public void refreshFinish(int refreshResult) {
        // Only collapses while refreshing, so a call in any other state does nothing.
        if (state == REFRESHING) {
            reset();
        }
    }

    /**
     * 加载结束，收起底部
     *
     * @param refreshResult 结果，不影响收起
     */
    public void loadMoreFinish(int refreshResult) {
        if (state == LOADING) {
            reset();
        }
    }

    private void reset() {
        state = INIT;
        offset = 0;
        requestLayout();
    }

    private boolean canPullDown() {
        if (contentView == null || !pullDownEnabled) {
            return false;
        }
        if (contentView instanceof AbsListView) {
            AbsListView list = (AbsListView) contentView;
            // An empty list counts as scrolled to the top; otherwise the first item must be
            // adapter position 0 and its top must not sit above the top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (contentView == null || !pullUpEnabled) {
            return false;
        }
        if (contentView instanceof AbsListView) {
            AbsListView list = (AbsListView) contentView;
            int count = list.getCount();
            if (count == 0) {
                return false;
            }
            // Child views are indexed from the first visible item, so with positions 3 to 7
            // visible the last one is child 4; getChildAt gives null for an index with no child,
            // which the check below covers.
            View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
            return list.getLastVisiblePosition() == count - 1 && last != null
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return !contentView.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // While refreshing or loading, moves pass straight to the content and offset stays
                // where release put it.
                if (state == REFRESHING || state == LOADING) {
                    break;
                }
                if (!dragging) {
                    // A drag starts only on a move with a non-zero dy whose direction matches an
                    // edge the content has reached.
                    if (dy > 0 && canPullDown()) {
                        dragging = true;
                        pullingDown = true;
                    } else if (dy < 0 && canPullUp()) {
                        dragging = true;
                        pullingDown = false;
                    }
                    if (dragging) {
                        // 内容不再跟随这次手势
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        // A copy of the move becomes the cancel, so the original event stays
                        // untouched. It goes to super so it reaches the children instead of this
                        // method, and the copy is recycled afterwards.
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    // 拉动距离减半，有阻尼感
                    offset = pullingDown ? Math.max(0, offset + dy / 2) : Math.min(0, offset + dy / 2);
                    updateHint();
                    requestLayout();
                    if (offset == 0) {
                        dragging = false;
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        // The state left by the last updateHint decides the outcome; offset snaps to exactly the
        // hint height, so the whole header or footer shows while the listener works.
        if (state == RELEASE_TO_REFRESH) {
            state = REFRESHING;
            offset = triggerDistance;
            updateHint();
            requestLayout();
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == RELEASE_TO_LOAD) {
            state = LOADING;
            offset = -triggerDistance;
            updateHint();
            requestLayout();
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            reset();
        }
    }

    /**
     * This method sets the state as well as the text. Refreshing and loading are checked first, so
     * a drag never overwrites them. With a threshold of 120, an offset of 130 gives
     * RELEASE_TO_REFRESH, and falling back to 100 gives INIT.
     */
    private void updateHint() {
        if (state == REFRESHING) {
            headView.setText(R.string.pull_to_refresh_refreshing_label);
        } else if (state == LOADING) {
            loadView.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
        } else if (offset >= triggerDistance) {
            state = RELEASE_TO_REFRESH;
            headView.setText(R.string.pull_to_refresh_release_label);
        } else if (offset <= -triggerDistance) {
            state = RELEASE_TO_LOAD;
            loadView.setText(R.string.pull_to_refresh_from_bottom_release_label);
        } else {
            state = INIT;
            headView.setText(R.string.pull_to_refresh_pull_label);
            loadView.setText(R.string.pull_to_refresh_from_bottom_pull_label);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = 0;
        int contentHeight = 0;
        if (contentView != null) {
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
        }
        int width = resolveSize(contentWidth, widthMeasureSpec);
        int height = resolveSize(contentHeight, heightMeasureSpec);
        int hintWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hintHeight = MeasureSpec.makeMeasureSpec(triggerDistance, MeasureSpec.EXACTLY);
        headView.measure(hintWidth, hintHeight);
        loadView.measure(hintWidth, hintHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Offset is truncated to whole pixels. The header sits right above the content and the
        // footer right below the layout's bottom, both shifted by offset. With a height of 800 and
        // an offset of -120, the content starts at -120 and the footer fills 680 to 800.
        int contentTop = (int) offset;
        headView.layout(0, contentTop - triggerDistance, width, contentTop);
        if (contentView != null) {
            contentView.layout(0, contentTop, width, contentTop + contentView.getMeasuredHeight());
        }
        loadView.layout(0, contentTop + height, width, contentTop + height + triggerDistance);
    }
}
