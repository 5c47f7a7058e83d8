package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UserStorage;
import com.eltenix.core.udid.UdidProvider;

public class DeviceUtils {
    /** The advertising id, once one is known; null until then. */
    public static String CurrentAdId;

    /** Seconds since the epoch. */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String getAdvertiserID() {
        return CurrentAdId;
    }

    /** The device's stored UDID (see UdidProvider). */
    public static String getDeviceId(Context context) {
        return UdidProvider.getUdid(context);
    }

    /**
     * Gives the device id and the one sent before it when that differs (else null), and keeps the
     * current one in the user storage.
     */
    public static void getDeviceIDs(Context context, DeviceIdsCallback callback) {
        String deviceId = getDeviceId(context);
        String prevDeviceId = null;
        UserStorage storage = SDKClient.getInstance().getUsersStorages();
        if (storage != null) {
            if (storage.getUdids() != null && !storage.getUdids().equals(deviceId)) {
                prevDeviceId = storage.getUdids();
            }
            storage.setUdids(deviceId);
        }
        callback.onDeviceIds(deviceId, prevDeviceId);
    }
}
