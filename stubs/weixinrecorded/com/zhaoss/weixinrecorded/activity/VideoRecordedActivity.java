// Stand-in for WeiXinRecordedDemo (not served): the camera recorder. There is no camera here, so
// it records nothing and finishes at once with RESULT_CANCELED.
package com.zhaoss.weixinrecorded.activity;

import android.app.Activity;
import android.os.Bundle;

public class VideoRecordedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
