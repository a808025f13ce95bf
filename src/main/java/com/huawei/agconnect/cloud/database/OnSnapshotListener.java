/*
 * Callback for subscriptions, used as a lambda in the example. A listener must check which
 * argument is non-null before reading it.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

/**
 * Receives the result of a subscribed query, once at subscription and again after each write
 * that changes it. Exactly one of the two arguments is null.
 */
public interface OnSnapshotListener<T extends CloudDBZoneObject> {
    void onSnapshot(CloudDBZoneSnapshot<T> snapshot, AGConnectCloudDBException e);
}
