/*
 * Shows a brand picker as a drop-down popup below an anchor view, with brands laid out in a
 * four-column grid. The first show builds the popup, its list and its buttons. Later shows reuse
 * the same popup but clear the list, so the caller has to supply the brands again through
 * setBrandList. Tapping a brand makes it the single selection, reports it as confirmed and closes
 * the popup. The reset button clears every selection, and the confirm button requires a selected
 * brand. All outcomes go to the registered IItemClickListener, including a notice whenever the
 * popup is dismissed.
 */
package com.valtavia.materials.utils.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.valtavia.materials.R;
import com.valtavia.materials.app.Apps;
import com.valtavia.materials.http.resp.BrandResp;
import com.valtavia.materials.utils.recyclerview.GridSpacingItemDecoration;
import com.zyyoona7.popup.EasyPopup;

import java.util.List;

public class ShopBrandPopupWindow {
    private View mView = null;
    private Context mContext;
    private EasyPopup mEasyPopup;
    private IItemClickListener mItemListener;
    private BrandAdapter mAdapter;

    public ShopBrandPopupWindow(Context context) {
        this.mContext = context;
    }

    public void show(View view, ViewGroup viewGroup) {
        // First call, or a popup that was never built: create everything; otherwise just re-show
        // the existing popup.
        if (mView == null || mEasyPopup == null) {
            showViewDown(view, viewGroup);
        } else {
            // Drops the brands from the previous showing, so the grid stays empty until
            // setBrandList is called again.
            mAdapter.clear();
            // 2：显示在锚点视图下方
            mEasyPopup.showAtAnchorView(view, 2, 0, 0, 0);
        }
    }

    public void setSelectBrandItemListener(IItemClickListener listener) {
        this.mItemListener = listener;
    }

    /**
     * mAdapter is created only inside the first show, so calling this before show throws a
     * NullPointerException.
     */
    public void setBrandList(List<BrandResp> list) {
        mAdapter.setData(list);
    }

    private void showViewDown(View view, ViewGroup viewGroup) {
        // 下拉视图
        mEasyPopup = new EasyPopup(mContext);
        mEasyPopup.setContentView(R.layout.popup_shop_brand);
        mEasyPopup.setWidth(Apps.getPhoneWidth());
        // One third of the screen height; for example, a 1920-pixel-tall screen gives a 640-pixel
        // popup.
        mEasyPopup.setHeight(Apps.getPhoneHeight() / 3);
        mEasyPopup.setAnimationStyle(R.style.easy_popup_anim);
        mEasyPopup.setFocusAndOutsideEnable(true);
        mEasyPopup.setBackgroundDimEnable(true);
        mEasyPopup.setDimValue((float) 0.4);
        mEasyPopup.setDimColor(Color.BLACK);
        // Only the given viewGroup is dimmed, at 40% black, while the popup is open.
        mEasyPopup.setDimView(viewGroup);
        EasyPopup.create();
        mEasyPopup.showAtAnchorView(view, 2, 0, 0, 0);

        // The content view exists only after setContentView, and initBrandListView needs it to
        // find the grid and buttons.
        mView = mEasyPopup.getContentView();
        initBrandListView();
        // Fires on every dismissal, including the ones triggered by a brand tap or by confirm.
        mEasyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mItemListener != null) {
                    mItemListener.onDismissListener();
                }
            }
        });
    }

    private void initBrandListView() {
        RecyclerView brandView = mView.findViewById(R.id.brand_view);
        // The span count of 4 matches the GridLayoutManager below, so the spacing lines up with
        // the grid columns.
        brandView.addItemDecoration(new GridSpacingItemDecoration(4, 20, true));
        brandView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mAdapter = new BrandAdapter(brandView);
        brandView.setAdapter(mAdapter);
        brandView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setOnItemChildClickListener(new onItemClickListener());

        // 重置
        TextView reset = mView.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all selections but leaves the popup open; the listener is told to reset
                // separately.
                for (BrandResp item : mAdapter.getData()){
                    item.setSelect(false);
                }

                mAdapter.notifyDataSetChanged();
                if (mItemListener != null) {
                    mItemListener.onResetAction();
                }
            }
        });
        // 确定
        TextView confirm = mView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means no brand is selected, which can happen after reset or before any tap.
                BrandResp select = getSelectBrand();
                if (select == null) {
                    if (mItemListener != null) {
                        mItemListener.showErrorToast("请选择分类");
                    }
                    return;
                }

                // The popup is dismissed only when a listener is set; without one, confirm does
                // nothing visible.
                if (mItemListener != null) {
                    mItemListener.onConfirmAction(select);
                    mEasyPopup.dismiss();
                }
            }
        });
    }

    /**
     * Returns the first selected brand in list order, or null if none is selected or the list is
     * empty.
     */
    private BrandResp getSelectBrand() {
        BrandResp select = null;
        for (BrandResp item : mAdapter.getData()) {
            if(item.isSelect()) {
                select = item;
                break;
            }
        }
        return select;
    }

    class onItemClickListener implements BGAOnItemChildClickListener {
        @Override
        public void onItemChildClick(ViewGroup parent, View childView, int position) {
            // position indexes the adapter's current data list, which holds the same objects the
            // grid displays.
            BrandResp item = mAdapter.getData().get(position);
            if (childView.getId() == R.id.text_view) {
                for (BrandResp sItem : mAdapter.getData()) {
                    // Selection is decided by comparing ids rather than positions, and every other
                    // brand is deselected, keeping a single selection.
                    if (sItem.getId() == item.getId()) {
                        sItem.setSelect(true);
                    } else {
                        sItem.setSelect(false);
                    }
                }

                mAdapter.notifyDataSetChanged();
                // A tap confirms right away, so the confirm button is needed only after reset or
                // when a preselected brand is passed in.
                if (mItemListener != null) {
                    mItemListener.onConfirmAction(item);
                    mEasyPopup.dismiss();
                }
            }
        }
    }

    class BrandAdapter extends BGARecyclerViewAdapter<BrandResp> {
        public BrandAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.popup_shop_brand_item);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Only the text view in each cell reports clicks, which is why the click handler
            // checks for R.id.text_view.
            helper.setItemChildClickListener(R.id.text_view);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BrandResp model) {
            TextView textView = helper.getTextView(R.id.text_view);
            textView.setText(model.getTitle());
            // Selected brands use the theme colour and a highlighted background; all others use
            // black on the plain background.
            if (model.isSelect()) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                textView.setBackgroundResource(R.drawable.base_radius_fill_eb_5);
            }else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                textView.setBackgroundResource(R.drawable.base_radius_fill_f4_5);
            }
        }
    }

    /**
     * Implemented by the screen hosting the popup to receive its error text, reset, confirmed
     * brand and dismissal.
     */
    public interface IItemClickListener {
        void showErrorToast(String msg);

        void onResetAction();

        void onConfirmAction(BrandResp item);

        void onDismissListener();
    }
}
