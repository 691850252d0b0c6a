package com.calvevia.sdk.net;

/**
 * Answer of a framework request, delivered on the request's worker thread.
 */
public interface Response {
    void onSuccess(int code, String stringData, Object object);

    void onFailure(int code, String error);
}
