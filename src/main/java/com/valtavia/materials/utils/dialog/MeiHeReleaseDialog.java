/*
 * Shows a full-width sheet at the bottom of the screen with two choice areas. Tapping either area
 * passes the tapped View to the OnClick callback and then closes the dialog. Clicks are registered
 * in initData rather than initView, and callers tell the choice apart by the View's id.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.materials.R;

public class MeiHeReleaseDialog extends BaseDialog {

    private OnClick onClick;

    public MeiHeReleaseDialog(Context context, OnClick mclick) {
        super(context);
        onClick = mclick;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
    }

    @Override
    public  void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside){
        super.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tie_choose_release;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // These two ids are the only ones onViewClick acts on. Any id registered here but not
        // listed there would do nothing.
        setOnClickListener(R.id.trend_layout);
        setOnClickListener(R.id.video_layout);
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if(id == R.id.trend_layout || id==R.id.video_layout){
            if(null!=onClick){
                onClick.click(v);
            }
            // Dismisses after the callback, even when no callback was given.
            dismiss();
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public interface OnClick{
        void click(View v);
    }
}
