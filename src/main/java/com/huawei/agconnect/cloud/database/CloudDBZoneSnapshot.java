/*
 * Holds one query result. The package fills it through package-private setters, and callers read
 * it through the public getters. It does not free its object list, which stays valid until someone
 * calls release on it.
 */
package com.huawei.agconnect.cloud.database;

/**
 * The result of a query: its objects, whether the cloud answered, and whether it holds writes
 * not yet synced.
 */
public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {
    private CloudDBZoneObjectList<T> mSnapshotObjects;
    private boolean mIsFromCloud;
    private boolean mHasPendingWrites;

    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return mSnapshotObjects;
    }

    public boolean isFromCloud() {
        return mIsFromCloud;
    }

    public boolean hasPendingWrites() {
        return mHasPendingWrites;
    }

    void setSnapshotObjects(CloudDBZoneObjectList<T> snapshotObjects) {
        mSnapshotObjects = snapshotObjects;
    }

    void setIsFromCloud(boolean isFromCloud) {
        mIsFromCloud = isFromCloud;
    }

    void setHasPendingWrites(boolean hasPendingWrites) {
        mHasPendingWrites = hasPendingWrites;
    }
}
