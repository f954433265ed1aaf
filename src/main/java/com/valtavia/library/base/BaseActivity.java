/*
 * Hosts each subclass screen inside the shared library_base layout, with its own layout inflated
 * into base_container under a toolbar that starts hidden. The static mActivitys list is shared by
 * all instances, so closeActivity and closeAllactivity can finish screens other than the caller.
 * The back key and the toolbar back image both go through onBackAction, which reads the flags set
 * by isInterceptBack and setBackExit. The subclass hooks run only after every toolbar view is
 * found and the subclass layout is inflated, so they can call the toolbar setters and findViewById
 * on their own views.
 */
package com.valtavia.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base: a toolbar (back image, title, right text, right image) above the subclass layout getLayoutId(); the
 * toolbar shows once the screen gives it a title, a right text or a right image, unless hideToolbar() was called.
 * onCreate runs init(), initListener() and initData() in that order. The back key and the toolbar back image
 * call onBackAction(), which finishes unless isInterceptBack(true) was set.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** The open BaseActivity screens, added in onCreate and removed in onDestroy. */
    public static List<Activity> mActivitys = new ArrayList<>();

    /**
     * The activity itself, set first in onCreate so the subclass hooks can already use it.
     */
    protected Context mContext;
    protected ImageView iv_back;
    protected TextView toolbarRightText;
    protected ImageView toolbarRightImg;

    private View mToolbar;
    private TextView mTitleView;
    private boolean mInterceptBack;
    private boolean mBackExit;
    /**
     * Set only by hideToolbar and never cleared here; once true, showToolbar no longer makes the
     * toolbar visible.
     */
    private boolean mToolbarHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with the removal in onDestroy: a screen that is finishing but not yet destroyed
        // stays listed, so the close methods may call finish on it again.
        mActivitys.add(this);

        setContentView(R.layout.library_base);
        mToolbar = findViewById(R.id.base_toolbar);
        mTitleView = findViewById(R.id.base_toolbar_title);
        iv_back = findViewById(R.id.base_toolbar_back);
        toolbarRightText = findViewById(R.id.base_toolbar_right_text);
        toolbarRightImg = findViewById(R.id.base_toolbar_right_img);
        // A screen that never sets a title or a right item shows no toolbar; setTitle,
        // setRightTextView and setRightImagViewDrawable turn it on.
        mToolbar.setVisibility(View.GONE);
        ViewGroup container = findViewById(R.id.base_container);
        // attachToRoot true adds the subclass layout to base_container, so findViewById on the
        // activity also finds the subclass views.
        getLayoutInflater().inflate(getLayoutId(), container, true);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });

        // init runs first, then initListener, then initData.
        init();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivitys.remove(this);
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected abstract void initListener();

    protected abstract void initData();

    /********************************************* back *********************************************/

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only through onBackAction.
        onBackAction();
    }

    /**
     * Back key and toolbar back. Finishes the screen (or, after setBackExit(true), every screen) unless
     * isInterceptBack(true) was set; then the subclass override decides.
     */
    public void onBackAction() {
        // With the flag set the base does nothing, so an override that calls super must finish the
        // screen itself.
        if (mInterceptBack) return;
        if (mBackExit) {
            // This also finishes the current screen, because it is in mActivitys too.
            closeAllactivity();
        } else {
            finish();
        }
    }

    /** true: back no longer finishes by itself, only the onBackAction override acts. */
    public void isInterceptBack(boolean intercept) {
        mInterceptBack = intercept;
    }

    /** true: back closes every open screen instead of only this one. */
    public void setBackExit(boolean backExit) {
        mBackExit = backExit;
    }

    /********************************************* toolbar *********************************************/

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before onCreate has found the title view, only the Activity title changes.
        // Activity.setTitle(int) resolves the text and calls this override, so resource titles
        // also reach the toolbar.
        if (mTitleView == null) return;
        mTitleView.setText(title);
        showToolbar();
    }

    public void setTitle(String title, int titleColor) {
        // Goes through the override so the toolbar is shown; the colour is applied after the text.
        setTitle(title);
        mTitleView.setTextColor(titleColor);
    }

    public void hideToolbar() {
        // Later title or right-item calls still update their views but leave the toolbar gone.
        mToolbarHidden = true;
        mToolbar.setVisibility(View.GONE);
    }

    private void showToolbar() {
        if (!mToolbarHidden) mToolbar.setVisibility(View.VISIBLE);
    }

    public void setToolBarColor(int color) {
        mToolbar.setBackgroundColor(color);
    }

    public void setBackBtnDrawable(int resId) {
        iv_back.setImageResource(resId);
    }

    public void setRightTextView(String text) {
        toolbarRightText.setText(text);
        toolbarRightText.setVisibility(View.VISIBLE);
        showToolbar();
    }

    public void setRightTextColor(int color) {
        toolbarRightText.setTextColor(color);
    }

    /**
     * Changes only the right text; if the toolbar itself is gone, nothing becomes visible.
     */
    public void showRightView() {
        toolbarRightText.setVisibility(View.VISIBLE);
    }

    public void hidRightView() {
        toolbarRightText.setVisibility(View.GONE);
    }

    public void setRightImagViewDrawable(int resId) {
        toolbarRightImg.setImageResource(resId);
        toolbarRightImg.setVisibility(View.VISIBLE);
        showToolbar();
    }

    /**
     * The toolbar stays visible even when no title or right item is left.
     */
    public void hideRightImagView() {
        toolbarRightImg.setVisibility(View.GONE);
    }

    /********************************************* helpers *********************************************/

    public Context getContext() {
        return this;
    }

    public void showToast(String msg) {
        // ToastManager shows nothing for an empty msg.
        ToastManager.showShortText(this, msg);
    }

    public void showLoading(String msg) {
        LoadingDialog.show(this, msg, true, true);
    }

    public void showLoading(String msg, boolean touchOutside, boolean cancelable) {
        LoadingDialog.show(this, msg, touchOutside, cancelable);
    }

    public void hideLoading() {
        // LoadingDialog drops its entry for this activity, so the next showLoading builds a new
        // dialog.
        LoadingDialog.dismiss(this);
    }

    public void onIntent(Class<?> cls) {
        onIntent(cls, null);
    }

    public void onIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onIntentForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        // The result comes back to this activity's onActivityResult with requestCode.
        startActivityForResult(intent, requestCode);
    }

    /** Status bar height in px. */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // returns 0.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void onHideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the given view; a null view or a missing service does
        // nothing.
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /********************************************* fragments *********************************************/

    public void addContainerFragement(int containerId, Fragment fragment) {
        if (fragment == null) return;
        // commit() schedules the transaction, so the fragment is not attached yet when this
        // returns.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public void replaceContainerFragement(int containerId, Fragment fragment) {
        if (fragment == null) return;
        // replace first removes the fragments currently in that container.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void showContainerFragement(Fragment fragment) {
        if (fragment == null) return;
        // Showing a hidden fragment calls its onHiddenChanged(false).
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    public void removeContainerFragement(Fragment fragment) {
        if (fragment == null) return;
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /********************************************* screens *********************************************/

    /** Finishes the open screens of this class. */
    public void closeActivity(Class<?> cls) {
        // Iterating over a copy keeps the loop independent of later changes to mActivitys.
        for (Activity activity : new ArrayList<>(mActivitys)) {
            // The classes must match exactly: after closeActivity(A), an open B that extends A
            // stays open.
            if (activity.getClass() == cls) activity.finish();
        }
    }

    /** Finishes every open screen. */
    public void closeAllactivity() {
        for (Activity activity : new ArrayList<>(mActivitys)) {
            activity.finish();
        }
    }

    /** Finishes every open screen except those of class except. */
    public void closeAllactivity(Class<?> except) {
        for (Activity activity : new ArrayList<>(mActivitys)) {
            // The caller is also finished unless its own class is except.
            if (activity.getClass() != except) activity.finish();
        }
    }
}
