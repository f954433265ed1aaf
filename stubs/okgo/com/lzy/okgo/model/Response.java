// Stand-in for OkGo 3.x (com.lzy.okgo, not served): the result handed to a callback.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    /** The converted body; on error the error body, or null when no response came. */
    public T body() {
        return body;
    }

    /** The HTTP status message, or the failure's message when no response came. */
    public String message() {
        return message;
    }
}
