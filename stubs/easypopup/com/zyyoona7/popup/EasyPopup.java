// Stand-in for EasyPopup (com.zyyoona7, not served): a PopupWindow wrapper whose content view is
// inflated by setContentView(layoutId), shown relative to an anchor, dimming a view while shown.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

public class EasyPopup {
    private final Context mContext;
    private final PopupWindow mPopupWindow = new PopupWindow();
    private PopupWindow.OnDismissListener mOnDismissListener;
    private boolean mBackgroundDimEnable;
    private float mDimValue = 0.7f;
    private int mDimColor = 0xFF000000;
    private ViewGroup mDimView;
    private ViewGroup mDimmedView;
    private ColorDrawable mDimDrawable;

    public EasyPopup(Context context) {
        mContext = context;
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    /** A popup without a context (the app calls it and drops the result). */
    public static EasyPopup create() {
        return new EasyPopup(null);
    }

    public EasyPopup setContentView(int layoutId) {
        mPopupWindow.setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
        return this;
    }

    public View getContentView() {
        return mPopupWindow.getContentView();
    }

    public EasyPopup setWidth(int width) {
        mPopupWindow.setWidth(width);
        return this;
    }

    public EasyPopup setHeight(int height) {
        mPopupWindow.setHeight(height);
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        mPopupWindow.setAnimationStyle(animationStyle);
        return this;
    }

    /** Focusable, and dismissed by a touch outside it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mPopupWindow.setFocusable(enable);
        mPopupWindow.setOutsideTouchable(enable);
        if (enable) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        mDimColor = dimColor;
        return this;
    }

    public EasyPopup setDimView(ViewGroup dimView) {
        mDimView = dimView;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Shows the popup next to the anchor. yGravity: 0 centre, 1 above, 2 below, 3 align top,
     * 4 align bottom; xGravity: 0 centre, 1 left of, 2 right of, 3 align left, 4 align right;
     * x and y are added offsets.
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        View content = getContentView();
        int popupWidth = mPopupWindow.getWidth();
        int popupHeight = mPopupWindow.getHeight();
        if (popupWidth <= 0 || popupHeight <= 0) {
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (popupWidth <= 0) {
                popupWidth = content.getMeasuredWidth();
            }
            if (popupHeight <= 0) {
                popupHeight = content.getMeasuredHeight();
            }
        }
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        // Offsets are from the anchor's bottom-left corner (showAsDropDown).
        switch (yGravity) {
            case 1:
                y -= anchorHeight + popupHeight;
                break;
            case 3:
                y -= anchorHeight;
                break;
            case 4:
                y -= popupHeight;
                break;
            case 2:
                break;
            default:
                y -= (anchorHeight + popupHeight) / 2;
                break;
        }
        switch (xGravity) {
            case 1:
                x -= popupWidth;
                break;
            case 2:
                x += anchorWidth;
                break;
            case 3:
                break;
            case 4:
                x += anchorWidth - popupWidth;
                break;
            default:
                x += (anchorWidth - popupWidth) / 2;
                break;
        }
        applyDim(anchor);
        mPopupWindow.showAsDropDown(anchor, x, y);
    }

    private void applyDim(View anchor) {
        clearDim();
        if (!mBackgroundDimEnable) {
            return;
        }
        ViewGroup target = mDimView;
        if (target == null && anchor.getRootView() instanceof ViewGroup) {
            target = (ViewGroup) anchor.getRootView();
        }
        if (target == null) {
            return;
        }
        mDimDrawable = new ColorDrawable(mDimColor);
        mDimDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        mDimDrawable.setAlpha((int) (255 * mDimValue));
        ViewGroupOverlay overlay = target.getOverlay();
        overlay.add(mDimDrawable);
        mDimmedView = target;
    }

    private void clearDim() {
        if (mDimmedView != null) {
            mDimmedView.getOverlay().remove(mDimDrawable);
            mDimmedView = null;
            mDimDrawable = null;
        }
    }
}
