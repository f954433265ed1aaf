/*
 * Shows a centred, full-width box for entering comment text, with one confirm button. initView
 * finds the EditText and initData registers the confirm button. On confirm, the trimmed text,
 * possibly empty, is passed to OnClick and the dialog closes. The hint and text setters write into
 * the EditText found in initView, so they must be called after it has run.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.materials.R;

public class OrderCommentContentDialog extends BaseDialog {

    private OnClick onClick;
    private EditText mEditText = null;

    public OrderCommentContentDialog(Context context, OnClick mClick){
        super(context);
        onClick = mClick;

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
        return R.layout.dialog_order_comment_content;
    }

    @Override
    protected void initView() {
        mEditText = (EditText) getView(R.id.edit_content);
    }

    @Override
    protected void initData() {
        // This id must match the one checked in onViewClick. Changing one without the
        // other leaves the click unhandled.
        setOnClickListener(R.id.btn_comment_content_ok);
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_comment_content_ok){
            // No empty check is made here, so an empty or all-space entry reaches the callback as
            // an empty string.
            String msg = getEditTextMsg();
            if(null!=onClick){
                onClick.click(msg);
            }
            dismiss();
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * An empty string leaves the existing hint in place. msg must be non-null because isEmpty is
     * called on it.
     */
    public void setShowEditHint(String msg){
        if(msg.isEmpty()){
            return;
        }
        mEditText.setHint(msg);
    }

    /**
     * An empty msg keeps whatever text is already in the field rather than clearing it.
     */
    public void setShowEditText(String msg){
        if(msg.isEmpty()){
            return;
        }
        mEditText.setText(msg);
    }

    /**
     * Trims surrounding whitespace, so "  good " becomes "good".
     */
    private String getEditTextMsg(){
        return mEditText.getText().toString().trim();
    }

    public interface OnClick{
        void click(String content);
    }
}
