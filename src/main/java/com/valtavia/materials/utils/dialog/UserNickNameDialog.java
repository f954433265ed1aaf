/*
 * Collects a non-empty line of text in a centred, full-width dialog with a title and one commit
 * button. initView finds the title and edit field, and initData registers the commit button. On
 * commit, the trimmed text is checked: empty input shows a toast and keeps the dialog open, and
 * anything else goes to OnClick before the dialog closes. The title, hint and text setters ignore
 * empty strings and need initView to have run.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.materials.R;

public class UserNickNameDialog extends BaseDialog {

    private OnClick onClick;
    private EditText mEditText = null;
    private TextView mTextTitle ;

    public UserNickNameDialog(Context context, OnClick mClick){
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
        return R.layout.dialog_user_nickname;
    }

    @Override
    protected void initView() {
        mTextTitle = (TextView) getView(R.id.tv_title);
        mEditText = (EditText) getView(R.id.editView);
    }

    @Override
    protected void initData() {
        setOnClickListener(R.id.btn_commit);
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_commit){
            String msg = getEditTextMsg();
            // Because of the trim, input made only of spaces counts as empty, so "   " gets the
            // toast.
            if(msg.isEmpty()){
                showToast("请输入内容");
                return;
            }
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
     * An empty title keeps the layout's own title text; title must be non-null.
     */
    public void setShowTitle(String title){
        if(title.isEmpty()){
            return;
        }
       mTextTitle.setText(title);
    }

    /**
     * An empty str leaves the current hint in place.
     */
    public void setShowEditHint(String str){
        if(str.isEmpty()){
            return;
        }
        mEditText.setHint(str);
    }

    /**
     * An empty msg keeps the field's current text instead of clearing it.
     */
    public void setShowEditText(String msg){
        if(msg.isEmpty()){
            return;
        }
        mEditText.setText(msg);
    }

    private String getEditTextMsg(){
        return mEditText.getText().toString().trim();
    }

    public interface OnClick{
        void click(String content);
    }


}
