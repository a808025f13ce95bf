package com.huawei.agconnect.cloud.database;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's fetch requests (see NativeCore).
 */
@Implements(value = FetchRequest.class, isInAndroidSdk = false)
public class ShadowFetchRequest {
    @Implementation
    protected static long nativeGenerateFetchRequest(String tableName, Class<? extends CloudDBZoneObject> clazz,
        String targetFields, String sqlRequest, String order, String limit, String offset, Object[] selectionArgs,
        String queryCondition) {
        return NativeCore.put(new NativeCore.FetchSpec(tableName, clazz, targetFields,
                sqlRequest + order + limit + offset, selectionArgs));
    }

    @Implementation
    protected static void nativeSetSnapshotConditions(long fetchHandle, FetchRequest.SnapshotCondition[] conditions) {
        NativeCore.<NativeCore.FetchSpec>get(fetchHandle).conditions = conditions;
    }

    @Implementation
    protected static void nativeDestroy(long fetchHandle) {
        NativeCore.free(fetchHandle);
    }
}
