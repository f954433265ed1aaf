// Stand-in for BGABaseAdapter-Android (not served): finds and caches the item's child views and
// sends clicks of registered children to the adapter's BGAOnItemChildClickListener.
package cn.bingoogolapple.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BGAViewHolderHelper implements View.OnClickListener {
    protected final SparseArray<View> mViews = new SparseArray<>();
    protected ViewGroup mAdapterView;
    protected View mConvertView;
    protected BGARecyclerViewHolder mRecyclerViewHolder;

    public BGAViewHolderHelper(ViewGroup adapterView, View convertView) {
        mAdapterView = adapterView;
        mConvertView = convertView;
    }

    void setRecyclerViewHolder(BGARecyclerViewHolder holder) {
        mRecyclerViewHolder = holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public BGAViewHolderHelper setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BGAViewHolderHelper setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public void setItemChildClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /** The app registers no long-click receiver on any adapter, so the view is only made long-clickable. */
    public void setItemChildLongClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            // Nothing here takes the long press. In the library, this helper becomes the view's
            // long-click listener and passes the press to the adapter's item-child long-click
            // listener.
            view.setLongClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        BGAOnItemChildClickListener listener = mRecyclerViewHolder.mAdapter.mOnItemChildClickListener;
        int position = mRecyclerViewHolder.getAdapterPositionWrapper();
        if (listener != null && position >= 0) {
            listener.onItemChildClick(mAdapterView, v, position);
        }
    }
}
