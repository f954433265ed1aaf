// Stand-in for gcssloop pager-layoutmanager (not served): lays items out in pages of rows x columns,
// pages side by side (the app pages HORIZONTAL only), and reports page count and current page.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int mRows;
    private final int mColumns;
    private final int mOnePageSize;
    private int mOffset;
    private int mPageCount = -1;
    private int mPageIndex = -1;
    private PageListener mPageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        mOnePageSize = mRows * mColumns;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
        mPageCount = -1;
        mPageIndex = -1;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPageLength() {
        return getUsableWidth();
    }

    private int getPageCount() {
        return (getItemCount() + mOnePageSize - 1) / mOnePageSize;
    }

    private int getMaxOffset() {
        return Math.max(0, (getPageCount() - 1) * getPageLength());
    }

    /** When the RecyclerView wraps its content, a page is sized from the first item. */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        if ((widthMode != View.MeasureSpec.EXACTLY || heightMode != View.MeasureSpec.EXACTLY)
                && state.getItemCount() > 0) {
            View child = recycler.getViewForPosition(0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            int childWidthSpec = widthMode == View.MeasureSpec.EXACTLY
                    ? View.MeasureSpec.makeMeasureSpec(Math.max(0, (width - horizontalPadding) / mColumns
                    - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY)
                    : ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.width);
            int childHeightSpec = heightMode == View.MeasureSpec.EXACTLY
                    ? View.MeasureSpec.makeMeasureSpec(Math.max(0, (height - verticalPadding) / mRows
                    - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY)
                    : ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            if (widthMode != View.MeasureSpec.EXACTLY) {
                int wanted = mColumns * (child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin) + horizontalPadding;
                width = widthMode == View.MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
            }
            if (heightMode != View.MeasureSpec.EXACTLY) {
                int wanted = mRows * (child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin) + verticalPadding;
                height = heightMode == View.MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
            }
            recycler.recycleView(child);
            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
        } else {
            mOffset = Math.min(mOffset, getMaxOffset());
            fill(recycler);
        }
        int pageCount = getPageCount();
        if (pageCount != mPageCount) {
            mPageCount = pageCount;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pageCount);
            }
        }
        updatePageIndex();
    }

    /** Lays out the items of the pages that are (partly) visible at the current offset. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int pageLength = getPageLength();
        if (pageLength <= 0) {
            return;
        }
        int itemWidth = getUsableWidth() / mColumns;
        int itemHeight = getUsableHeight() / mRows;
        int firstPage = mOffset / pageLength;
        int lastPage = Math.min(getPageCount() - 1, (mOffset + pageLength - 1) / pageLength);
        int end = Math.min(getItemCount(), (lastPage + 1) * mOnePageSize);
        for (int position = firstPage * mOnePageSize; position < end; position++) {
            int page = position / mOnePageSize;
            int index = position % mOnePageSize;
            int left = getPaddingLeft() + (index % mColumns) * itemWidth + page * pageLength - mOffset;
            int top = getPaddingTop() + (index / mColumns) * itemHeight;
            View view = recycler.getViewForPosition(position);
            addView(view);
            Rect decor = new Rect();
            calculateItemDecorationsForChild(view, decor);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = itemWidth - decor.left - decor.right - lp.leftMargin - lp.rightMargin;
            int height = itemHeight - decor.top - decor.bottom - lp.topMargin - lp.bottomMargin;
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int newOffset = Math.max(0, Math.min(getMaxOffset(), mOffset + delta));
        int consumed = newOffset - mOffset;
        mOffset = newOffset;
        if (consumed != 0) {
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updatePageIndex();
        }
    }

    private void updatePageIndex() {
        int pageLength = getPageLength();
        int pageIndex = pageLength > 0 ? (mOffset + pageLength / 2) / pageLength : 0;
        if (pageIndex != mPageIndex && getItemCount() > 0) {
            mPageIndex = pageIndex;
            if (mPageListener != null) {
                mPageListener.onPageSelect(pageIndex);
            }
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(Math.signum((targetPosition / mOnePageSize) * getPageLength() - mOffset), 0);
    }

    /** Distance from the current offset to the start of the page holding the position. */
    int[] getSnapOffset(int position) {
        return new int[]{(position / mOnePageSize) * getPageLength() - mOffset, 0};
    }

    /** The first item of the page nearest to the current offset. */
    View findSnapView() {
        int pageLength = getPageLength();
        if (pageLength <= 0 || getItemCount() == 0) {
            return null;
        }
        int page = (mOffset + pageLength / 2) / pageLength;
        return findViewByPosition(page * mOnePageSize);
    }

    /** First position of the page a fling goes to: the next page forward or the previous one back. */
    int findTargetSnapPosition(int velocityX, int velocityY) {
        int pageLength = getPageLength();
        if (pageLength <= 0 || getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int page = velocityX > 0 ? mOffset / pageLength + 1 : (mOffset + pageLength - 1) / pageLength - 1;
        page = Math.max(0, Math.min(getPageCount() - 1, page));
        return page * mOnePageSize;
    }
}
