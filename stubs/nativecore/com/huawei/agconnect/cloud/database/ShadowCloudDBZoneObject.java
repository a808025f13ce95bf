package com.huawei.agconnect.cloud.database;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's data maps (see NativeCore).
 */
@Implements(value = CloudDBZoneObject.class, isInAndroidSdk = false)
public class ShadowCloudDBZoneObject {
    @Implementation
    protected static long nativeGenerateDataMap(Class<? extends CloudDBZoneObject> clazz, String[] fieldNames,
                                                Object[] fieldValues) {
        return NativeCore.put(new NativeCore.DataMap(clazz, fieldNames, fieldValues));
    }

    @Implementation
    protected static void releaseNativeObject(long objectHandle) {
        NativeCore.free(objectHandle);
    }
}
