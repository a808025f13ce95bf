/*
 * Holds the native handle and the query id of one subscription. remove stops the subscription on
 * the native side, then tells the owner through RemoveCallBack.
 */
package com.huawei.agconnect.cloud.database;

/**
 * A snapshot subscription, ended by remove.
 */
public class ListenerHandler {
    private final long mNativeNSHandle;
    private final String mQueryId;
    private final RemoveCallBack mCallBack;

    /**
     * Told when a handler has been removed.
     */
    interface RemoveCallBack {
        void onRemove(ListenerHandler listenerHandler);
    }

    ListenerHandler(long nativeNSHandle, String queryId, RemoveCallBack callBack) {
        mNativeNSHandle = nativeNSHandle;
        mQueryId = queryId;
        mCallBack = callBack;
    }

    public void remove() {
        // The native removal runs before the callback, so the owner hears of the removal only
        // after the native side has dropped the query. Each further call runs both steps again.
        nativeRemove(mNativeNSHandle, mQueryId);
        mCallBack.onRemove(this);
    }

    private static native void nativeRemove(long nsHandle, String queryId);
}
