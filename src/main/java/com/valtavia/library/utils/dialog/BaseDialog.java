package com.valtavia.library.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valtavia.library.utils.toast.ToastManager;

/**
 * Dialog base: on the first show() it sets initLayoutId() as content, then runs initWindow(), initView(), initData().
 * Views registered with setOnClickListener(id) report their clicks to onViewClick.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayoutId());
        Window window = getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initWindow();
        initView();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    /** Sets the window's width and height (px or MATCH_PARENT / WRAP_CONTENT) and gravity. */
    protected void windowDeploy(int width, int height, int gravity) {
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    protected View getView(int id) {
        return findViewById(id);
    }

    /** Sends clicks on the view with this id to onViewClick. */
    protected void setOnClickListener(int viewId) {
        View view = findViewById(viewId);
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
    }

    public void showToast(String msg) {
        ToastManager.showShortText(getContext(), msg);
    }
}
