// Stand-in for OkGo 3.x (com.lzy.okgo, not served): a POST request built and sent with OkHttp 3.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final String url;
    private Object tag;
    private RequestBody requestBody;
    private HttpParams params = new HttpParams();
    private boolean isMultipart;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public PostRequest<T> params(HttpParams params) {
        if (params != null) this.params.put(params);
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    public PostRequest<T> execute(final Callback<T> callback) {
        Request.Builder builder = new Request.Builder().url(url).post(buildBody());
        if (tag != null) builder.tag(tag);
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, false, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (response.isSuccessful()) {
                        deliver(call, callback, true, callback.convertResponse(response), response.message());
                    } else {
                        String body = response.body() == null ? null : response.body().string();
                        deliver(call, callback, false, body, response.message());
                    }
                } catch (IOException e) {
                    deliver(call, callback, false, null, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
        return this;
    }

    /** Posts the raw body if given, else the params as multipart (files), else an empty form. */
    private RequestBody buildBody() {
        if (requestBody != null) return requestBody;
        Map<String, List<File>> files = params.getFileParams();
        if (!files.isEmpty() || isMultipart) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            int parts = 0;
            for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                    parts++;
                }
            }
            if (parts > 0) return multipart.build();
        }
        return new FormBody.Builder().build();
    }

    /** Hands the result to the callback on the main thread, unless the call was cancelled. */
    @SuppressWarnings("unchecked")
    private void deliver(final Call call, final Callback<T> callback, final boolean success, final Object body, final String message) {
        if (call.isCanceled()) return;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                if (success) {
                    callback.onSuccess(new Response<>((T) body, message));
                } else {
                    callback.onError(new Response<>((T) body, message));
                }
                callback.onFinish();
            }
        });
    }
}
