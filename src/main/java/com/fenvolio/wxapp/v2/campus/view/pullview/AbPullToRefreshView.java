/*
 * Splits the single two-method listener of PullToRefreshLayout into separate header and footer
 * listeners by registering itself as that listener. Each direction stays off until its listener is
 * set, and pull-up also needs loadMoreEnable; the two complete methods collapse whichever side is
 * open.
 */
package com.fenvolio.wxapp.v2.campus.view.pullview;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvolio.wxapp.v2.campus.view.pullexpendablelistview.PullToRefreshLayout;

/**
 * 下拉刷新、上拉加载的容器，头部和底部分别回调各自的监听器。
 * 只有设置了监听器的方向才可拉动；上拉加载可用 setLoadMoreEnable 关闭（已无更多数据时）。
 */
public class AbPullToRefreshView extends PullToRefreshLayout implements PullToRefreshLayout.OnRefreshListener {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterLoadListener footerLoadListener;
    private boolean loadMoreEnable = true;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnRefreshListener again would replace this object as the listener and bypass
        // the header and footer listeners.
        setOnRefreshListener(this);
        setPullDownEnabled(false);
        setPullUpEnabled(false);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
        setPullDownEnabled(listener != null);
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerLoadListener = listener;
        // Both setters recompute pull-up from the listener and the flag together, so they can be
        // called in either order.
        setPullUpEnabled(listener != null && loadMoreEnable);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        setPullUpEnabled(footerLoadListener != null && enable);
    }

    public void onHeaderRefreshComplete() {
        // refreshFinish ignores the result value; nothing collapses unless a refresh is under way.
        refreshFinish(SUCCEED);
    }

    public void onFooterLoadComplete() {
        loadMoreFinish(SUCCEED);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (footerLoadListener != null) {
            footerLoadListener.onFooterLoad(this);
        }
    }
}
