/*
 * Presents a full-width text entry bar pinned to the bottom of the screen, with a send icon and
 * its own dialog style. Each edit swaps the send icon between its empty and non-empty image based
 * on the trimmed text, and forwards that text to an optional change listener. Tapping send checks
 * the trimmed text: empty input shows a short toast and keeps the dialog open, and anything else
 * goes to OnClick. A successful send does not dismiss the dialog, so the caller decides when to
 * close it.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.materials.R;

public class InputDialog extends BaseDialog {

    private EditText etSendContent = null;
    private ImageView imgSend = null;
    private OnClick onClick;

    private onEditChangeListener mListener;

    public InputDialog(Context context, OnClick click) {
        super(context,R.style.InputDialogTheme);
        onClick = click;
    }

    @Override
    protected void initWindow() {
        // Sets the width to MATCH_PARENT through the window attributes and pins the window to the
        // bottom edge. The height is left as the style and existing attributes give it.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    protected void initView() {
        etSendContent = (EditText) getView(R.id.et_send_content);
        imgSend = (ImageView) getView(R.id.img_send);
        setOnClickListener(R.id.img_send);

        etSendContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed text, so input made only of spaces counts as empty. For
                // example, "  " shows the normal icon.
                if(getEditContent().isEmpty()){
                    imgSend.setImageResource(R.mipmap.pic_send_normal);
                }else{
                    imgSend.setImageResource(R.mipmap.pic_send_select);
                }

                // The listener may be null, and when set it receives the trimmed text after every
                // change.
                if(null!=mListener){
                    mListener.changeListener(getEditContent());
                }
            }
        });
    }
    /**
     * etSendContent is assigned in initView, so this works only after that has run. Setting the
     * text also fires afterTextChanged, which updates the icon and the listener.
     */
    public void setInitContent(String str){
        etSendContent.setText(str);
    }
    /**
     * Returns the trimmed text, and both the icon switch and the send check rely on it.
     */
    public String getEditContent(){
        return etSendContent.getText().toString().trim();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if(id == R.id.img_send){
            String content = getEditContent();
            // Whitespace-only input is rejected here because of the trim.
            if(content.isEmpty()){
                ToastManager.showShortText(getContext(),"请输入内容");
                return;
            }
            if(null!=onClick){
                onClick.click(content);
            }
        }
    }

    public void setOnEditChangeListener(onEditChangeListener mListener){
        this.mListener = mListener;
    }


    public interface OnClick{
        void click(String content);
    }


    public interface onEditChangeListener{
        void changeListener(String text);
    }

}
