/*
 * Opens a zone by building a CloudDBZone from its config and letting the native core fill it in,
 * and closes a zone by its id. Any nonzero native code is turned into an AGConnectCloudDBException
 * that carries the code. A zone object is returned only after the native open reports 0.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

/**
 * Opens and closes zones. Opening creates the zone's store when it is new.
 */
public final class AGConnectCloudDB {
    private AGConnectCloudDB() {
    }

    /**
     * The native core sets the zone's handle and id.
     */
    public static CloudDBZone openCloudDBZone(CloudDBZoneConfig cloudDBZoneConfig) throws AGConnectCloudDBException {
        // The config is checked before any native call, so a null config throws
        // IllegalArgumentException instead of producing an error code.
        CloudDBUtils.checkNotNull(cloudDBZoneConfig, "cloudDBZoneConfig must not be null.");
        CloudDBZone cloudDBZone = new CloudDBZone(cloudDBZoneConfig);
        int errorCode = nativeOpenCloudDBZone(cloudDBZone, cloudDBZoneConfig);
        if (errorCode != 0) {
            throw CloudDBUtils.createException(errorCode, "Open the cloudDBZone failed.");
        }
        return cloudDBZone;
    }

    /**
     * Refused while a snapshot listener of the zone is not removed. Afterwards every operation on
     * the zone fails with code 3.
     */
    public static void closeCloudDBZone(CloudDBZone cloudDBZone) throws AGConnectCloudDBException {
        CloudDBUtils.checkNotNull(cloudDBZone, "cloudDBZone must not be null.");
        // This check runs first, so a zone with live subscriptions never reaches the native close.
        if (cloudDBZone.hasSnapshot()) {
            throw new IllegalArgumentException("Remove the snapshot listeners of the cloudDBZone before closing it.");
        }
        int errorCode = nativeCloseCloudDBZone(cloudDBZone.getID());
        if (errorCode != 0) {
            throw CloudDBUtils.createException(errorCode, "Close the cloudDBZone failed.");
        }
        // The zone's native resources are released only after the native close returned 0. A
        // failed close throws and leaves them in place.
        cloudDBZone.releaseNSResources();
    }

    private static native int nativeOpenCloudDBZone(CloudDBZone cloudDBZone, CloudDBZoneConfig cloudDBZoneConfig);

    private static native int nativeCloseCloudDBZone(String cloudDBZoneId);
}
