/*
 * Shows a centred, full-width message with a title, a body and a single confirm button. initView
 * looks up the views, sets the default confirm label and registers the button. A tap passes the
 * button's View to the OnClick callback, if there is one, and closes the dialog. The setters write
 * into views assigned in initView, so they take effect only after it has run.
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

public class TipsDialog2 extends BaseDialog {

    private TextView textTipTitle;
    private TextView tvTips;
    private TextView tvConfirm;

    /**
     * Set by the two-argument constructor or replaced through setOnClickListener(OnClick). When it
     * is null, a tap only dismisses the dialog.
     */
    private OnClick onClick;

    public TipsDialog2(Context context) {
        super(context);
    }

    public TipsDialog2(Context context, OnClick mclick) {
        super(context);
        onClick = mclick;
    }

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
        return R.layout.dialog_tips2;
    }

    @Override
    protected void initView() {
        textTipTitle = (TextView) getView(R.id.text_tips_title);
        tvTips = (TextView) getView(R.id.tv_tips);
        tvConfirm = (TextView) getView(R.id.tv_confirm);
        // Called after tvConfirm is assigned, because setConfirmText writes into it.
        setConfirmText("确定");
        setOnClickListener(R.id.tv_confirm);
    }

    public void setTipsTitle(String title){
        textTipTitle.setText(title);
    }

    public void setTips(String tips){
        tvTips.setText(tips);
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
        // Only the confirm id is handled; any other click is ignored and keeps the dialog open.
        if( id==R.id.tv_confirm){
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
