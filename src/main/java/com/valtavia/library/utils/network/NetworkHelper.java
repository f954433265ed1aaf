/*
 * Classifies the active connection from ConnectivityManager; a null context, a missing service, no
 * active network or an unconnected one all give 0.
 */
package com.valtavia.library.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network type: 0 none, 1 Wi-Fi, 2 mobile (or any other connected network).
 */
public class NetworkHelper {
    private static final int TYPE_NONE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    public static int getAPNType(Context context) {
        if (context == null) return TYPE_NONE;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return TYPE_NONE;
        // Only TYPE_WIFI gives 1; Ethernet or any other connected type counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
