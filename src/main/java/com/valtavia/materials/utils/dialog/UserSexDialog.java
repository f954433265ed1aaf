/*
 * Lets the user pick one of two options in a centred, full-width dialog and reports the choice as
 * a label string. Tapping either option area sets mSexType and redraws both check images through
 * onCheckSexType. Commit refuses a type of 0 with a toast. Otherwise it maps 1 to one label and
 * any other value to the other, calls OnClick and closes the dialog. setDefultSexType presets the
 * type and redraws, so it needs initView to have run first.
 */
package com.valtavia.materials.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.materials.R;

public class UserSexDialog extends BaseDialog {

    private ImageView imgBoy;
    private ImageView imgGirl;
    private OnClick onClick;

    // 0: not chosen, 1: male, 2: female
    private int mSexType = 0;

    public UserSexDialog(Context context, OnClick mClick){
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
        return R.layout.dialog_user_sex;
    }

    @Override
    protected void initView() {
        imgBoy = (ImageView) getView(R.id.img_boy);
        imgGirl = (ImageView) getView(R.id.img_girl);
    }

    /**
     * Resets both images to the unchecked picture and then marks one of them. Type 1 checks
     * imgBoy, and any other value checks imgGirl.
     */
    public void onCheckSexType(){
        imgBoy.setImageResource(R.mipmap.pic_check_normal);
        imgGirl.setImageResource(R.mipmap.pic_check_normal);
        if(mSexType == 1){
            imgBoy.setImageResource(R.mipmap.pic_check_select);
            imgGirl.setImageResource(R.mipmap.pic_check_normal);
        }else{
            imgBoy.setImageResource(R.mipmap.pic_check_normal);
            imgGirl.setImageResource(R.mipmap.pic_check_select);
        }

    }

    /**
     * Stores the value as given, with no range check, and redraws the images. imgBoy and imgGirl
     * are assigned in initView, so call this only after it has run.
     */
    public void setDefultSexType(int  sexType){
        this.mSexType = sexType;
        onCheckSexType();
    }

    @Override
    protected void initData() {
        setOnClickListener(R.id.boy_layout);
        setOnClickListener(R.id.girl_layout);
        setOnClickListener(R.id.btn_commit);
    }


    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if(id == R.id.boy_layout){
            mSexType=1;
            onCheckSexType();
        }else if(id == R.id.girl_layout){
            mSexType=2;
            onCheckSexType();
        }else if(id == R.id.btn_commit){
            // Commit is refused until a type other than 0 is set, either by a tap or by
            // setDefultSexType.
            if(mSexType ==0){
                showToast("请选择性别");
                return ;
            }
            if(null!=onClick){
                // Only a type of 1 yields the first label. For example, mSexType 2 passes the
                // second label.
                onClick.click(mSexType==1?"男":"女");
            }
            dismiss();
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    public interface OnClick{
        void click(String sex);
    }

}
