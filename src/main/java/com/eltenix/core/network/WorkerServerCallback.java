/*
 * Callback whose single method receives a NetworkStorage result.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.NetworkStorage;

public interface WorkerServerCallback {
    void onResult(NetworkStorage networkStorage);
}
