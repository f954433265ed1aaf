// Stand-in for OkGo 3.x (com.lzy.okgo, not served): the callback of a request.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

public interface Callback<T> {
    /** Runs on the OkHttp thread and turns a successful response into the body. */
    T convertResponse(okhttp3.Response response) throws IOException;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
