package com.valtavia.library.utils.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valtavia.library.R;

/**
 * Bottom dialog offering "take a photo" (R.id.text_camera) and "choose from album" (R.id.text_photo).
 * Those two clicks go to OnClick (the caller dismisses); the cancel item just closes the dialog.
 */
public class PhotoDialog extends BaseDialog {
    private final OnClick mOnClick;

    public PhotoDialog(Context context, OnClick onClick) {
        super(context);
        mOnClick = onClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.library_dialog_photo;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.text_camera);
        setOnClickListener(R.id.text_photo);
        setOnClickListener(R.id.library_photo_cancel);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.text_camera || id == R.id.text_photo) {
            if (mOnClick != null) mOnClick.click(v);
        } else {
            dismiss();
        }
    }

    public interface OnClick {
        void click(View v);
    }
}
