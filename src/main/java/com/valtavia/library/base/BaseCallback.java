package com.valtavia.library.base;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valtavia.library.utils.log.HHLog;

/**
 * Callback of the app's OkGo requests: the body as a String on the main thread. Errors are logged unless overridden.
 */
public abstract class BaseCallback extends StringCallback {

    @Override
    public void onError(Response<String> response) {
        HHLog.e("request error: " + response.message() + " " + response.body());
    }
}
