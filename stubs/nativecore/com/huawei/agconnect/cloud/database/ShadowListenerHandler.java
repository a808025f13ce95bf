package com.huawei.agconnect.cloud.database;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native core's removal of a snapshot subscription (see NativeCore).
 */
@Implements(value = ListenerHandler.class, isInAndroidSdk = false)
public class ShadowListenerHandler {
    @Implementation
    protected static void nativeRemove(long nsHandle, String queryId) {
        NativeCore.<NativeCore.Zone>get(nsHandle).store.subscriptions.remove(queryId);
    }
}
