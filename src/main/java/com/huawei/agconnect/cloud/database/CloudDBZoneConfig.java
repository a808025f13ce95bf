/*
 * Holds a zone's name and sync property, both required at construction, plus a persistence flag
 * that starts true. The flag is the only setting that can change after construction.
 */
package com.huawei.agconnect.cloud.database;

/**
 * Names a zone and how it syncs with the cloud.
 */
public class CloudDBZoneConfig {
    private final String mCloudDBZoneName;
    private final CloudDBZoneSyncProperty mSyncProperty;
    private boolean mPersistenceEnabled = true;

    public enum CloudDBZoneSyncProperty {
        /**
         * Data is kept on the device only and never synced.
         */
        CLOUDDBZONE_LOCAL_ONLY,

        /**
         * Data lives in the cloud and is cached on the device.
         */
        CLOUDDBZONE_CLOUD_CACHE
    }

    public CloudDBZoneConfig(String cloudDBZoneName, CloudDBZoneSyncProperty syncProperty) {
        // Both checks run before any field is assigned, so a config never holds a null name or a
        // null sync property.
        CloudDBUtils.checkNotNull(cloudDBZoneName, "cloudDBZoneName must not be null.");
        CloudDBUtils.checkNotNull(syncProperty, "syncProperty must not be null.");
        mCloudDBZoneName = cloudDBZoneName;
        mSyncProperty = syncProperty;
    }

    public String getCloudDBZoneName() {
        return mCloudDBZoneName;
    }

    public CloudDBZoneSyncProperty getSyncProperty() {
        return mSyncProperty;
    }

    public boolean getPersistenceEnabled() {
        return mPersistenceEnabled;
    }

    public void setPersistenceEnabled(boolean persistenceEnabled) {
        mPersistenceEnabled = persistenceEnabled;
    }
}
