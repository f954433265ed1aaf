// Stand-in for BGABaseAdapter-Android (not served): view holder carrying a BGAViewHolderHelper.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BGARecyclerViewHolder extends RecyclerView.ViewHolder {
    protected BGARecyclerViewAdapter mAdapter;
    protected BGAViewHolderHelper mViewHolderHelper;

    public BGARecyclerViewHolder(BGARecyclerViewAdapter adapter, ViewGroup parent, View itemView) {
        super(itemView);
        mAdapter = adapter;
        mViewHolderHelper = new BGAViewHolderHelper(parent, itemView);
        mViewHolderHelper.setRecyclerViewHolder(this);
    }

    public BGAViewHolderHelper getViewHolderHelper() {
        return mViewHolderHelper;
    }

    /** Position in the adapter's data, without the header views of its header adapter. */
    int getAdapterPositionWrapper() {
        return getAdapterPosition() - mAdapter.getHeadersCount();
    }
}
