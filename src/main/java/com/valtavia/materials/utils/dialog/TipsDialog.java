/*
 * Shows a centred, full-width message with a title, a plain-text body and two buttons. initView
 * looks up the views, gives both buttons default labels and registers them. Tapping either button
 * passes its View to the OnClick callback and closes the dialog, and callers tell the buttons
 * apart by the View's id. The setters write into views found in initView, so they apply only after
 * it has run.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.materials.R;

public class TipsDialog extends BaseDialog {

    private TextView textTipTitle;
    private TextView tvTips;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Comes from the two-argument constructor or from setOnClickListener(OnClick). When it is
     * null, a tap only dismisses the dialog.
     */
    private OnClick onClick;

    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, OnClick mclick) {
        super(context);
        onClick = mclick;
    }

    /**
     * This overload replaces the callback. The int overload called in initView registers view ids
     * instead.
     */
    public void setOnClickListener(OnClick mclick){
        onClick = mclick;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
    }

    @Override
    public  void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside){
        super.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initView() {
        textTipTitle = (TextView) getView(R.id.text_tips_title);
        tvTips = (TextView) getView(R.id.tv_tips);
        tvCancel = (TextView) getView(R.id.tv_cancel);
        // Each default label is applied right after its view is found, because the setter writes
        // into that field. Later setter calls override it.
        setCancelText("取消");
        tvConfirm = (TextView) getView(R.id.tv_confirm);
        setConfirmText("确定");
        setOnClickListener(R.id.tv_cancel);
        setOnClickListener(R.id.tv_confirm);
    }

    public void setTipsTitle(String title){
        textTipTitle.setText(title);
    }

    /**
     * Takes a plain String, so the body carries no styling spans.
     */
    public void setTips(String tips){
        tvTips.setText(tips);
    }

    public void setCancelText(String text){
        tvCancel.setText(text);
    }

    public void setConfirmText(String text){
        tvConfirm.setText(text);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        // Other clicks fall through and leave the dialog showing.
        if(id == R.id.tv_cancel || id==R.id.tv_confirm){
            if(null!=onClick){
                onClick.click(v);
            }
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
