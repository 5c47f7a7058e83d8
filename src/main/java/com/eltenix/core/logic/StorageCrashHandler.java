/*
 * Uncaught-exception handler that saves the SDK's storages through the SDKClient singleton, then
 * passes the crash on to the handler that was the default when this one was built.
 */
package com.eltenix.core.logic;

@SuppressWarnings({"WeakerAccess", "unused"})
public class StorageCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = StorageCrashHandler.class.getSimpleName();
    public Thread.UncaughtExceptionHandler defaultHandler;

    public StorageCrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving runs before delegation, so storages are written before the previous handler takes
        // over.
        SDKClient.getInstance().saveStorages();
        defaultHandler.uncaughtException(thread, ex);
    }
}
