/*
 * Asks for a quantity in a centred, full-width dialog and checks it against a stock limit before
 * reporting it. setShowEditHint stores the limit in mStock and sets a matching hint. On commit,
 * the trimmed text must be non-empty and, once parsed, no greater than mStock; otherwise a toast
 * is shown and the dialog stays open. A passing value is parsed again, passed to OnClick as an
 * int, and the dialog closes.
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

public class ShopEditNumDialog extends BaseDialog {

    private OnClick onClick;
    private EditText mEditText = null;
    private TextView mTextTitle ;
    /**
     * Upper bound for the entered quantity. It stays 0 until setShowEditHint is called, and while
     * it is 0 any value above 0 is refused.
     */
    private int mStock = 0;

    public ShopEditNumDialog(Context context, OnClick mClick){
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
        return R.layout.dialog_edit_num;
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
            if(msg.isEmpty()){
                showToast("请输入数量");
                return;
            }
            // Integer.valueOf parses the text as a decimal int. For example, with mStock 5, "6" is
            // refused with a toast while "5" goes on to the callback.
            if(Integer.valueOf(msg).intValue() > mStock){
                showToast("库存不足");
                return;
            }
            if(null!=onClick){
                onClick.click( Integer.valueOf(msg).intValue());
            }
            dismiss();
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public void setShowTitle(String title){
        if(title.isEmpty()){
            return;
        }
       mTextTitle.setText(title);
    }

    /**
     * Sets the limit as well as the hint, so this must be called before commit for any positive
     * amount to pass. A stock of 0 gets the plain prompt hint, and any other value gets a hint
     * ending in that number.
     */
    public void setShowEditHint(int stock){
        mStock = stock;
        if(stock == 0){
            mEditText.setHint("请输入数量");
        }else {
            mEditText.setHint("库存"+mStock);
        }
    }

    /**
     * An empty msg keeps the field's current text; msg must be non-null.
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
        void click(int content);
    }


}
