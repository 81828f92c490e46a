/*
 * A RecyclerView that asks for more data when a scroll stops with the last item in view, and
 * forwards pull-to-refresh requests from a PtrPullRefreshLayout to the same listener. The adapter
 * must be a FooterAdapter, whose footer view is shown while loading more. When a scroll stops, the
 * internal scroll listener decides whether to request more data. Before calling onLoadMore it
 * clears loadMoreEnabled, so no further request fires until setLoadMoreEnable(true) is called.
 * Scroll and scroll-state events are also passed on to optional external listeners.
 */
package com.meizu.ptrpullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meizu.ptrpullrefreshlayout.adapter.FooterAdapter;
import com.meizu.ptrpullrefreshlayout.listener.PullGetDataListener;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.StaggeredGridLayoutManager;
import flyme.support.v7.widget.s;

public class DownLoadRecyclerView extends MzRecyclerView {

    public PtrPullRefreshLayout refreshLayout = null;
    private LoadMoreListener loadMoreListener = null;
    private ScrollStateListener scrollStateListener = null;
    private ScrollListener scrollListener = null;
    /**
     * Set only by setAdapter; the scroll logic skips load-more checks while it is null.
     */
    private RecyclerView.a_2 adapter;
    private RecyclerView.i layoutManager;
    private boolean loadMoreEnabled = true;
    /**
     * Cleared through setIsShownFooterView to keep the footer hidden during load-more.
     */
    private boolean footerShown = true;
    /**
     * Measured once in setAdapter; a height of 0 keeps the footer from being made visible.
     */
    private int footerHeight = 0;
    public RelativeLayout footerView;
    private int[] lastPositions;


    public DownLoadRecyclerView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init(context);
    }

    public DownLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // This default can be replaced later, since isLastItemVisible re-reads getLayoutManager on
        // each call.
        layoutManager = new s(context);
        this.setLayoutManager(layoutManager);
        this.setHasFixedSize(true);
        this.addOnScrollListener(internalScrollListener);
        setOverScrollMode(OVER_SCROLL_NEVER);

    }

    //最后一项是否可见
    private boolean isLastItemVisible() {

        boolean b = false;
        // With an s layout manager the target index is itemCount - 1 while the footer is not GONE,
        // and itemCount - 2 when it is. For example, with 11 items the target is index 10 with a
        // visible footer and index 9 with a hidden one.
        int rvLoadMoreCorrection = 1;
        if (footerView != null && footerView.getVisibility() == GONE) {
            rvLoadMoreCorrection = 2;
        }

        int targetCorrection = 2;
        int lastVisibleItemPosition = -1;
        layoutManager = getLayoutManager();
        // The span array is reallocated on each call, so changes to the span count are picked up.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            lastPositions = new int[spanCount];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
            lastVisibleItemPosition = findMaxPosition(lastPositions);
            // For a staggered grid, the final and the next-to-last index both count as the end.
            // With 11 items, a maximum of 10 drops to 9 and a maximum of 9 stays 9, and both match
            // 11 - 2.
            if (lastVisibleItemPosition > adapter.getItemCount() - 2) {
                lastVisibleItemPosition--;
            }
        } else if (layoutManager instanceof s) {
            lastVisibleItemPosition = ((s) layoutManager).findLastVisibleItemPosition();
            Log.d("DownLoadRecyclerView", lastVisibleItemPosition + " " + (adapter.getItemCount() - rvLoadMoreCorrection));
            targetCorrection = rvLoadMoreCorrection;
        }

        // -1 means no visible item was found, or the layout manager is neither of the two handled
        // types.
        if (lastVisibleItemPosition == -1) {
            return false;
        }
        if (lastVisibleItemPosition == adapter.getItemCount() - targetCorrection) {
            b = true;
        }

        return b;

    }

    /**
     * Returns the largest entry. It seeds from index 0, so the array must not be empty.
     */
    private int findMaxPosition(int[] lastVisiblePositions) {
        int lastsize = lastVisiblePositions[0];
        int[] positions = lastVisiblePositions;
        int length = lastVisiblePositions.length;

        for (int index = 0; index < length; ++index) {
            int lastposition = positions[index];
            if (lastposition > lastsize) {
                lastsize = lastposition;
            }
        }
        return lastsize;
    }


    @Override
    public RecyclerView.i getLayoutManager() {
        return super.getLayoutManager();
    }

    public void setAdapter(FooterAdapter mzFooterAdapter) {
        super.setAdapter(mzFooterAdapter);
        adapter = mzFooterAdapter;
        // The adapter's footer view must be a RelativeLayout, or this cast throws.
        footerView = (RelativeLayout) mzFooterAdapter.getFooterView();
        footerView.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerHeight = footerView.getMeasuredHeight();

    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnScrollStateChangedListener(ScrollStateListener listener) {
        scrollStateListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setLoadMoreEnable(boolean b) {
        loadMoreEnabled = b;
    }

    //上拉加载的监听接口
    public interface LoadMoreListener {
        void onLoadMore();

        void onRefresh();
    }

    private RecyclerView.m internalScrollListener = new RecyclerView.m() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0: 滚动停止
            if (newState == 0
                    && adapter != null) {
                // When contentFits returns true, the early return also skips the external
                // scroll-state listener for this event.
                if (contentFits()) {
                    Log.d("DownLoadRecyclerView", "没有更多数据");
                    return;
                } else if (isLastItemVisible() && loadMoreEnabled) {
                    if (footerView != null && footerShown && loadMoreEnabled && footerHeight != 0) {
                        if (footerView.getVisibility() != VISIBLE) {
                            footerView.setVisibility(VISIBLE);
                        }

                    }
                    // Without a listener, loadMoreEnabled stays true and the footer may still be
                    // made visible.
                    if (loadMoreListener != null) {
                        // Cleared before the callback so that a stop during loading cannot trigger
                        // a second request; the caller re-enables it with setLoadMoreEnable(true).
                        loadMoreEnabled = false;
                        loadMoreListener.onLoadMore();
                    }

                }

            }
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(recyclerView, newState);
            }


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }

        }
    };

    public interface ScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    public interface ScrollStateListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    public void setIsShownFooterView(boolean b) {
        footerShown = b;
    }

    //设置下拉刷新
    public void setHeaderRefresh(PtrPullRefreshLayout mTipRefreshLayout) {
        // Must be called before setEnablePull, which uses refreshLayout without a null check.
        refreshLayout = mTipRefreshLayout;
        refreshLayout.setPullGetDataListener(new PullGetDataListener() {

            @Override
            public void onPullGetData() {
                // A load-more listener must already be set when a pull completes, because it is
                // called here without a null check.
                loadMoreListener.onRefresh();
            }
        });
    }

    // 设置是否允许下拉
    public void setEnablePull(boolean enablePull) {
        refreshLayout.setEnablePull(enablePull);
    }


}
