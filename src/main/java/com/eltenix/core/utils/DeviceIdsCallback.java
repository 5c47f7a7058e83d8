/*
 * Receives the current device id and the previous one, null when unchanged.
 */
package com.eltenix.core.utils;

public interface DeviceIdsCallback {
    void onDeviceIds(String deviceId, String prevDeviceId);
}
