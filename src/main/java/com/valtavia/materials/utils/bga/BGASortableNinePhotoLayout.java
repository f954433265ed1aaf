/*
 * The grid shows one list, mPhotos, and the layout, its adapter and its drag callback all read it
 * and change it in place. PhotoAdapter works out its cell count and each cell's content from
 * mPhotos and the edit flags each time it is asked, so every setter that changes what is shown
 * ends with a notify. Taps are sent to the Delegate by position and child id, and a drag swaps
 * entries in mPhotos before it notifies the adapter and reports the move. The ItemTouchHelper is
 * attached once and reads mEditable and mSortable at the start of each drag.
 */
package com.valtavia.materials.utils.bga;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtavia.materials.R;

import java.util.ArrayList;
import java.util.Collections;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

/**
 * A 3-column grid of photo paths or urls. When editable, each photo has a delete badge, a plus
 * cell follows the photos until maxItemCount is reached (if plusEnable), and photos can be
 * reordered by long-press drag (if sortable). It only reports taps to its Delegate; the owner
 * decides what adding, deleting and previewing do.
 * Not editable by default, so read-only grids need no setup.
 */
public class BGASortableNinePhotoLayout extends RecyclerView {
    private ArrayList<String> mPhotos = new ArrayList<>();
    private int mMaxItemCount = 9;
    private boolean mEditable = false;
    private boolean mPlusEnable = false;
    private boolean mSortable = false;
    private Delegate mDelegate;
    /**
     * Built with this view as its RecyclerView, and it reaches the outer fields directly, so it
     * must not outlive the layout.
     */
    private final PhotoAdapter mAdapter = new PhotoAdapter(this);

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 3));
        setNestedScrollingEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(mAdapter);
        mAdapter.setData(mPhotos);
        mAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (mDelegate == null) {
                    return;
                }
                // A position past the last photo can only be the plus cell, whichever child was
                // tapped; both img_photo and img_badge are registered, but the badge is hidden
                // there.
                if (position >= mPhotos.size()) {
                    mDelegate.onClickAddNinePhotoItem(BGASortableNinePhotoLayout.this, childView, position, mPhotos);
                } else if (childView.getId() == R.id.img_badge) {
                    mDelegate.onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout.this, childView, position, mPhotos.get(position), mPhotos);
                } else {
                    mDelegate.onClickNinePhotoItem(BGASortableNinePhotoLayout.this, childView, position, mPhotos.get(position), mPhotos);
                }
            }
        });
        new ItemTouchHelper(new SortCallback()).attachToRecyclerView(this);
    }

    public void setData(ArrayList<String> data) {
        // Copies the caller's list, so later changes to the argument do not reach the grid; null
        // gives an empty grid.
        mPhotos = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        mAdapter.setData(mPhotos);
    }

    public ArrayList<String> getData() {
        // Returns the live list, not a copy, so the delegate and callers see the current order
        // after drags; changes made through it show only after the next notify.
        return mPhotos;
    }

    public void addMoreData(ArrayList<String> data) {
        if (data != null) {
            // Appends to the live list without checking mMaxItemCount; past the max the adapter
            // just stops showing the plus cell.
            mPhotos.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        // Out-of-range positions, including -1 from a stale adapter position, are ignored.
        if (position >= 0 && position < mPhotos.size()) {
            mPhotos.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Number of photos (the plus cell is not counted).
     */
    public int getItemCount() {
        return mPhotos.size();
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        // Lowering the max below the current count keeps every photo; only the plus cell
        // disappears.
        mMaxItemCount = maxItemCount;
        mAdapter.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        mAdapter.notifyDataSetChanged();
    }

    public void setPlusEnable(boolean plusEnable) {
        mPlusEnable = plusEnable;
        mAdapter.notifyDataSetChanged();
    }

    public void setSortable(boolean sortable) {
        // No notify is needed: nothing drawn depends on this flag, and getMovementFlags reads it
        // at each drag start.
        mSortable = sortable;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * The cell of the photo grids (layout item_photo_grid): as tall as it is wide.
     */
    public static class SquareRelativeLayout extends RelativeLayout {
        public SquareRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height spec, so the height gets the same constraint
            // as the width and each cell comes out square in the 3-column grid.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * The photos, then the plus cell while more may be added.
     */
    private class PhotoAdapter extends BGARecyclerViewAdapter<String> {
        PhotoAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_photo_grid);
        }

        @Override
        public int getItemCount() {
            // Example: editable, plus enabled, max 9, with 4 photos gives 5 cells (the plus last);
            // with 9 photos it gives 9 cells and no plus.
            boolean showPlus = mEditable && mPlusEnable && mPhotos.size() < mMaxItemCount;
            return mPhotos.size() + (showPlus ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Null marks the plus cell; fillData uses it to tell the plus cell from a photo.
            return position < mPhotos.size() ? mPhotos.get(position) : null;
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.img_photo);
            helper.setItemChildClickListener(R.id.img_badge);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, String model) {
            ImageView photo = helper.getImageView(R.id.img_photo);
            // Glide loads either the photo path or url, or the plus icon resource into the same
            // ImageView.
            Glide.with(photo).load(model != null ? model : R.mipmap.bga_pp_ic_plus).into(photo);
            helper.setVisibility(R.id.img_badge, mEditable && model != null ? View.VISIBLE : View.GONE);
            // Photo cells clear the text so a recycled plus cell does not keep its "+".
            helper.setText(R.id.text_plus, model == null ? "+" : "");
        }
    }

    /**
     * Long-press drag between photo cells; the plus cell neither moves nor takes a photo's place.
     */
    private class SortCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // The adapter position is checked against the photo count, so the plus cell cannot be
            // dragged.
            if (!mEditable || !mSortable || viewHolder.getAdapterPosition() >= mPhotos.size()) {
                return makeMovementFlags(0, 0);
            }
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Dropping onto the plus cell is refused, so it stays last; -1 positions come from
            // holders that are no longer bound.
            if (from < 0 || to < 0 || to >= mPhotos.size()) {
                return false;
            }
            if (from < to) {
                // Adjacent swaps shift the items in between by one. Example: [A,B,C,D] moving 0 to
                // 2 gives [B,C,A,D], which matches what notifyItemMoved shows.
                for (int i = from; i < to; i++) {
                    Collections.swap(mPhotos, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(mPhotos, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(from, to);
            if (mDelegate != null) {
                mDelegate.onNinePhotoItemExchanged(BGASortableNinePhotoLayout.this, from, to, mPhotos);
            }
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
