package com.huawei.agconnect.cloud.database;

/**
 * A snapshot subscription, ended by remove.
 */
public class ListenerHandler {
    private final long mNativeNSHandle;
    private final String mQueryId;
    private final a mCallBack;

    /**
     * Told when a handler has been removed.
     */
    interface a {
        void a(ListenerHandler listenerHandler);
    }

    ListenerHandler(long nativeNSHandle, String queryId, a callBack) {
        mNativeNSHandle = nativeNSHandle;
        mQueryId = queryId;
        mCallBack = callBack;
    }

    public void remove() {
        nativeRemove(mNativeNSHandle, mQueryId);
        mCallBack.a(this);
    }

    private static native void nativeRemove(long nsHandle, String queryId);
}
