// Stand-in for Umeng share SDK 7.x (not served): no WeChat/QQ/Weibo app or sign-in service here.
// isInstall answers false; getPlatformInfo reports onError, unless a test has set the user data a
// platform returns with setTestUser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI sInstance;
    private static final Map<SHARE_MEDIA, Map<String, String>> sTestUsers =
            new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    // For tests: the user data getPlatformInfo returns for the platform; null removes it.
    public static synchronized void setTestUser(SHARE_MEDIA platform, Map<String, String> user) {
        if (user == null) {
            sTestUsers.remove(platform);
        } else {
            sTestUsers.put(platform, new HashMap<String, String>(user));
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> user;
        synchronized (UMShareAPI.class) {
            user = sTestUsers.get(platform);
        }
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (user != null) {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<String, String>(user));
        } else {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                    new Throwable("no " + platform + " sign-in service available"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
