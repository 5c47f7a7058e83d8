package com.eltenix.core.network;

import android.os.AsyncTask;

/**
 * Sends a request on a background thread and hands the answer to the listener on the main thread.
 */
public class CoreAsyncTask extends AsyncTask<Request, Void, Response> {
    private final OnRequestSend listener;

    public CoreAsyncTask(OnRequestSend listener) {
        this.listener = listener;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        if (listener != null) listener.OnSend(response);
    }
}
