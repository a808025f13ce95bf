package com.huawei.agconnect.cloud.database;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native core's zone opening and closing (see NativeCore).
 */
@Implements(value = AGConnectCloudDB.class, isInAndroidSdk = false)
public class ShadowAGConnectCloudDB {
    /**
     * Writes the handle and id into the zone, as native code does.
     */
    @Implementation
    protected static int nativeOpenCloudDBZone(CloudDBZone cloudDBZone, CloudDBZoneConfig cloudDBZoneConfig) {
        NativeCore.Zone zone = NativeCore.openZone(cloudDBZoneConfig);
        long handle = NativeCore.put(zone);
        zone.id = cloudDBZoneConfig.getCloudDBZoneName() + "#" + handle;
        ReflectionHelpers.setField(cloudDBZone, "mNativeNSHandle", handle);
        ReflectionHelpers.setField(cloudDBZone, "mCloudDBZoneID", zone.id);
        return 0;
    }

    @Implementation
    protected static int nativeCloseCloudDBZone(String cloudDBZoneId) {
        NativeCore.closeZone(cloudDBZoneId);
        return 0;
    }
}
