package com.valtavia.library.utils.toast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts; null contexts and empty texts show nothing.
 */
public class ToastManager {

    public static void showShortText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
