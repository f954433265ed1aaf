/*
 * Builds the fragment view from the same library_base layout the activities use, inflating the
 * subclass layout into base_container and keeping the toolbar hidden until a title or right text
 * is set. onCreateView only builds the views; the subclass hooks run from onViewCreated, once the
 * view exists. onResume and onHiddenChanged both feed onVisibleToUser, so it covers fragments
 * switched with show/hide as well as resumed ones. The helpers use the host activity as their
 * context.
 */
package com.valtavia.library.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

/**
 * Fragment base: its own toolbar above getRootLayoutResID()'s layout; it shows once the fragment gives it a title or a
 * right text, unless setToolBarVisible or hideToolbar decided.
 * onViewCreated runs initView(), initListener(), initData(), processLogic(); onVisibleToUser() runs on every
 * resume while not hidden and whenever the fragment is shown again.
 */
public abstract class BaseFragment extends Fragment {
    protected TextView toolbarRightText;

    private View mToolbar;
    private TextView mTitleView;
    private ImageView mBackView;
    /**
     * Set by setToolBarVisible and hideToolbar; after that, setTitle and setRightTextView keep the
     * chosen visibility. Example: hideToolbar() then setTitle("x") leaves the toolbar gone.
     */
    private boolean mToolbarDecided;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false, because the fragment manager adds the returned root to the container
        // itself.
        View root = inflater.inflate(R.layout.library_base, container, false);
        mToolbar = root.findViewById(R.id.base_toolbar);
        mTitleView = root.findViewById(R.id.base_toolbar_title);
        mBackView = root.findViewById(R.id.base_toolbar_back);
        toolbarRightText = root.findViewById(R.id.base_toolbar_right_text);
        ViewGroup content = root.findViewById(R.id.base_container);
        // The subclass layout goes inside base_container, below the toolbar.
        inflater.inflate(getRootLayoutResID(), content, true);

        mToolbar.setVisibility(View.GONE);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment; getActivity is null
                // once the fragment is detached.
                Activity activity = getActivity();
                if (activity != null) activity.finish();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
        // processLogic gets the same Bundle, which is null on first creation.
        processLogic(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still resumes with its host. Example: two fragments are added and one
        // is hidden; both resume, but only the shown one gets onVisibleToUser here.
        if (!isHidden()) onVisibleToUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) onVisibleToUser();
    }

    protected abstract int getRootLayoutResID();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processLogic(Bundle savedInstanceState);

    /** Called each time the fragment becomes visible to the user. */
    protected void onVisibleToUser() {
    }

    /********************************************* toolbar *********************************************/

    public void setTitle(String title) {
        // Unlike the activity version there is no null check, so this is only valid after
        // onCreateView.
        mTitleView.setText(title);
        showToolbar();
    }

    public void setToolBarVisible(boolean visible) {
        mToolbarDecided = true;
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the back image; a click on it finishes the host activity. */
    public void setBackBtnVisible(boolean visible) {
        mBackView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideToolbar() {
        setToolBarVisible(false);
    }

    private void showToolbar() {
        if (!mToolbarDecided) mToolbar.setVisibility(View.VISIBLE);
    }

    public void setToolBarColor(int color) {
        mToolbar.setBackgroundColor(color);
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
     * Changes only the right text view, not the toolbar.
     */
    public void showRightView() {
        toolbarRightText.setVisibility(View.VISIBLE);
    }

    public void hidRightView() {
        toolbarRightText.setVisibility(View.GONE);
    }

    /** Status bar height in px. */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /********************************************* helpers *********************************************/

    public void showToast(String msg) {
        // When the fragment is detached, getActivity is null and ToastManager shows nothing.
        ToastManager.showShortText(getActivity(), msg);
    }

    public void showLoading(String msg) {
        // The dialog is keyed by the host activity, so this fragment and its activity share one
        // loading dialog, and hideLoading from either one closes it.
        LoadingDialog.show(getActivity(), msg, true, true);
    }

    public void showLoading(String msg, boolean touchOutside, boolean cancelable) {
        LoadingDialog.show(getActivity(), msg, touchOutside, cancelable);
    }

    public void hideLoading() {
        LoadingDialog.dismiss(getActivity());
    }

    public void onIntent(Class<?> cls) {
        onIntent(cls, null);
    }

    public void onIntent(Class<?> cls, Bundle bundle) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        Intent intent = new Intent(requireContext(), cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Started from this fragment, so the result comes to its onActivityResult. */
    public void onIntentForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(requireContext(), cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
