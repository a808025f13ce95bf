/*
 * Wraps a native list handle made from a fetch request's handle. size and get ask the native side
 * on every call. release frees the list once and sets the handle to 0, so a second release does
 * nothing.
 */
package com.huawei.agconnect.cloud.database;

/**
 * A native list of query results, made for the object type of a fetch request. It outlives the
 * request and is freed by release.
 */
public class CloudDBZoneObjectList<T extends CloudDBZoneObject> {
    private long mObjectListHandle;

    CloudDBZoneObjectList(long fetchHandle) {
        mObjectListHandle = nativeCreateObjectList(fetchHandle);
    }

    long getObjectListHandle() {
        return mObjectListHandle;
    }

    public int size() {
        return nativeSize(mObjectListHandle);
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        // The cast is unchecked. The element class comes from the fetch request the list was built
        // from.
        return (T) nativeGet(mObjectListHandle, index);
    }

    public void release() {
        if (mObjectListHandle != 0) {
            nativeRelease(mObjectListHandle);
            mObjectListHandle = 0;
        }
    }

    private static native long nativeCreateObjectList(long fetchHandle);

    private static native int nativeSize(long objectListHandle);

    private static native Object nativeGet(long objectListHandle, int index);

    private static native void nativeRelease(long objectListHandle);
}
