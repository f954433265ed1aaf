/*
 * Keeps one spinner dialog per context in a static WeakHashMap, so repeated show calls for the
 * same activity update its message and flags instead of stacking dialogs. The view tree is built
 * in code in onCreate, which the platform runs on the first show(). dismiss removes the map entry,
 * so the next show for that context builds a new dialog.
 */
package com.valtavia.library.weight.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * "Loading..." dialog: a spinner and an optional message, at most one per context.
 */
public class LoadingDialog extends Dialog {
    private static final Map<Context, LoadingDialog> DIALOGS = new WeakHashMap<>();

    private TextView mMessageView;

    private LoadingDialog(Context context) {
        super(context);
    }

    /** Shows the context's loading dialog (reusing it if already open) with msg; an empty msg shows only the spinner. */
    public static void show(Context context, String msg, boolean touchOutside, boolean cancelable) {
        if (context == null) return;
        // A finishing activity gets no dialog and no map entry.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        LoadingDialog dialog = DIALOGS.get(context);
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            DIALOGS.put(context, dialog);
        }
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.setCancelable(cancelable);
        // If the dialog is already showing, only its flags and text change.
        if (!dialog.isShowing()) dialog.show();
        // Called after show(), because mMessageView is created only in onCreate; on the first call
        // it would still be null before show().
        dialog.setMessage(msg);
    }

    /** Closes the context's loading dialog, if any. */
    public static void dismiss(Context context) {
        if (context == null) return;
        // The entry is removed even when the dialog is not showing.
        LoadingDialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Sizes are in dp times density. Example: density 2.0 gives 40 px padding, a 200 px
        // minimum width and a 16 px corner radius.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(getContext()));
        mMessageView = new TextView(getContext());
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(14);
        mMessageView.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(mMessageView);

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window behind the box is not dimmed.
            window.setDimAmount(0f);
        }
    }

    private void setMessage(String msg) {
        if (mMessageView == null) return;
        mMessageView.setText(msg);
        // A null or empty msg hides the text, leaving only the spinner in the box.
        mMessageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
