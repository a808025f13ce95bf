package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's object lists (see NativeCore): rows under a handle, each get
 * building a new object.
 */
@Implements(value = CloudDBZoneObjectList.class, isInAndroidSdk = false)
public class ShadowCloudDBZoneObjectList {
    @Implementation
    protected static long nativeCreateObjectList(long fetchHandle) {
        return NativeCore.put(new ArrayList<NativeCore.DataMap>());
    }

    @Implementation
    protected static int nativeSize(long objectListHandle) {
        return NativeCore.<List<?>>get(objectListHandle).size();
    }

    @Implementation
    protected static Object nativeGet(long objectListHandle, int index) {
        return NativeCore.toObject(NativeCore.<List<NativeCore.DataMap>>get(objectListHandle).get(index));
    }

    @Implementation
    protected static void nativeRelease(long objectListHandle) {
        NativeCore.free(objectListHandle);
    }
}
