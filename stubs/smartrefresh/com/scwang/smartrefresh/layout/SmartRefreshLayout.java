// Stand-in for SmartRefreshLayout 1.x (not served): a FrameLayout around its content that starts a
// refresh when the content is pulled down at its top, and loads more when the content is scrolled to
// its end (auto load-more) or pulled up there. No header/footer animations.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mDownY;
    private boolean mDownAtTop;
    private final int mPullDistance;

    private RecyclerView mScrollingRecyclerView;

    // Scrolls of a RecyclerView content are seen by its scroll listener, other scrolling views
    // (e.g. a NestedScrollView) through the view tree's scroll-changed callback.
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkScrolledToEnd();
                }
            };

    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkScrolledToEnd();
        }
    };

    /**
     * This constructor only passes the XML attributes on to FrameLayout, so settings such as
     * srlEnableLoadMore given in a layout file have no effect here, unlike the library, which
     * reads its own srl attributes from them.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        View target = findScrollTarget();
        if (target instanceof RecyclerView) {
            mScrollingRecyclerView = (RecyclerView) target;
            mScrollingRecyclerView.addOnScrollListener(mRecyclerScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        if (mScrollingRecyclerView != null) {
            mScrollingRecyclerView.removeOnScrollListener(mRecyclerScrollListener);
            mScrollingRecyclerView = null;
        }
        super.onDetachedFromWindow();
    }

    /** Auto load-more once the content has been scrolled to its end. */
    private void checkScrolledToEnd() {
        View target = findScrollTarget();
        if (mEnableAutoLoadMore && target != null && target.canScrollVertically(-1)
                && !target.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    /**
     * Every touch is passed on to the content unchanged and none is taken over, so the content
     * never moves with a pull, unlike the library, which intercepts the move events of a pull and
     * drags the content along with it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View target = findScrollTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownAtTop = target == null || !target.canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                boolean atTop = target == null || !target.canScrollVertically(-1);
                boolean atEnd = target == null || !target.canScrollVertically(1);
                if (dy > mPullDistance && mDownAtTop && atTop) {
                    startRefresh();
                } else if (dy < -mPullDistance && atEnd) {
                    startLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The first scrolling view in the content (breadth first), else the first child. */
    private View findScrollTarget() {
        if (getChildCount() == 0) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<>();
        for (int i = 0; i < getChildCount(); i++) {
            queue.add(getChildAt(i));
        }
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            if (view instanceof ScrollingView || view instanceof AbsListView
                    || view instanceof ScrollView || view instanceof WebView) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return getChildAt(0);
    }

    private void startRefresh() {
        if (mRefreshing || mLoading) {
            return;
        }
        mRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!mEnableLoadMore || mNoMoreData || mRefreshing || mLoading) {
            return;
        }
        mLoading = true;
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    /** Ends a refresh; as in the library (1.1), a finished refresh also clears "no more data". */
    public SmartRefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mNoMoreData = false;
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    public SmartRefreshLayout resetNoMoreData() {
        mNoMoreData = false;
        return this;
    }

    /** Starts a refresh as if pulled; the listener runs from the message queue. */
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) {
            return false;
        }
        mRefreshing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }
}
