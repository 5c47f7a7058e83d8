package com.eltenix.core.network;

/**
 * Called on the main thread with the answer of a request.
 */
public interface OnRequestSend {
    void OnSend(Response response);
}
