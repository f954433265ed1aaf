/*
 * Shows a centred, full-width agreement prompt with two buttons, and its body accepts styled
 * SpannableString text. initView looks up the title, body and button views, sets default button
 * labels and registers both buttons. onViewClick passes either button's View to the OnClick
 * callback and then closes the dialog. The text setters write into views found in initView, so
 * they work only after it has run. Callers tell the buttons apart by the id of the View passed to
 * click.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.materials.R;

public class AgreementDialog extends BaseDialog {

    private TextView textTipTitle;
    private TextView tvTips;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Optional callback, set by the two-argument constructor or by setOnClickListener(OnClick),
     * and the later assignment wins. When it is null, button taps still dismiss the dialog.
     */
    private OnClick onClick;

    public AgreementDialog(Context context) {
        super(context);
    }

    public AgreementDialog(Context context, OnClick mclick) {
        super(context);
        onClick = mclick;
    }

    /**
     * This overload replaces the callback. The inherited int overload used in initView registers
     * view ids instead.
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
        return R.layout.dialog_agreement;
    }

    @Override
    protected void initView() {
        textTipTitle = (TextView) getView(R.id.text_tips_title);
        tvTips = (TextView) getView(R.id.tv_tips);
        tvCancel = (TextView) getView(R.id.tv_cancel);
        // The default label is set right after tvCancel is looked up, because setCancelText writes
        // into that field. Callers may replace it later.
        setCancelText("拒绝");
        tvConfirm = (TextView) getView(R.id.tv_agree);
        setConfirmText("同意并继续");
        setOnClickListener(R.id.tv_cancel);
        setOnClickListener(R.id.tv_agree);
    }

    public void setTipsTitle(String title){
        textTipTitle.setText(title);
    }

    public void setTips(SpannableString tips){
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
        // Any other click is ignored here and leaves the dialog open.
        if(id == R.id.tv_agree || id==R.id.tv_cancel){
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
