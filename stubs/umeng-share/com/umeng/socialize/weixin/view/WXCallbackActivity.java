// Stand-in for Umeng share SDK 7.x (not served): the WeChat callback screen (base of the app's
// wxapi.WXEntryActivity). No sign-in or share is ever pending here, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
