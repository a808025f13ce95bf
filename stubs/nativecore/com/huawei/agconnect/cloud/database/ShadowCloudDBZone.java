package com.huawei.agconnect.cloud.database;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native core's zone operations (see NativeCore).
 */
@Implements(value = CloudDBZone.class, isInAndroidSdk = false)
public class ShadowCloudDBZone {
    @Implementation
    protected int nativeUpsert(long nsHandle, String name, long[] objects) {
        return NativeCore.write(NativeCore.get(nsHandle), objects, false);
    }

    @Implementation
    protected int nativeDelete(long nsHandle, String name, long[] objects) {
        return NativeCore.write(NativeCore.get(nsHandle), objects, true);
    }

    @Implementation
    protected int nativeQueryObjectList(long nsHandle, long fetchRequestHandle, int policyIndex, long objectList,
                                        CloudDBZoneSnapshot<?> queryResult) {
        return NativeCore.query(NativeCore.get(nsHandle), NativeCore.get(fetchRequestHandle), policyIndex,
                NativeCore.get(objectList), queryResult, false);
    }

    /**
     * The query over the rows written while the cloud was off.
     */
    @Implementation
    protected int nativeQueryUnsynced(long nsHandle, long fetchRequestHandle, long objectList) {
        return NativeCore.query(NativeCore.get(nsHandle), NativeCore.get(fetchRequestHandle),
                CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY.getIndex(),
                NativeCore.get(objectList), null, true);
    }

    /**
     * AVG gives a Double, COUNT a Long, SUM, MAX and MIN a Long on integer fields and a Double on
     * float and double fields; null when no row has a value.
     */
    @Implementation
    protected int nativeAggregateQuery(long nsHandle, long fetchRequestHandle, String fieldName, int policyIndex,
                                       int aggregateType, CloudDBZoneQuery.AggregateQueryResult<? extends Number> result) {
        NativeCore.Zone zone = NativeCore.get(nsHandle);
        if (NativeCore.refusesRead(zone, policyIndex)) {
            return NativeCore.CLOUD_UNREACHABLE;
        }
        NativeCore.FetchSpec spec = NativeCore.get(fetchRequestHandle);
        Field field = CloudDBZoneObjectSchema.getFieldByName(fieldName, spec.clazz);
        FieldType fieldType = CloudDBUtils.getFieldType(field.getGenericType().toString());
        boolean isFloating = fieldType == FieldType.OBJECT_FIELD_TYPE_FLOAT
                || fieldType == FieldType.OBJECT_FIELD_TYPE_DOUBLE;
        Number number = null;
        try (Cursor cursor = NativeCore.select(zone.store, spec, "1=1")) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                if (aggregateType == CloudDBZoneQuery.AggregateType.AVG.index
                        || (aggregateType != CloudDBZoneQuery.AggregateType.COUNT.index && isFloating)) {
                    number = cursor.getDouble(0);
                } else {
                    number = cursor.getLong(0);
                }
            }
        }
        ReflectionHelpers.setField(result, "result", number);
        return 0;
    }

    /**
     * Applies every entry in one SQLite transaction when every verify object still equals its
     * stored row, else writes nothing and returns a conflict. The verify handles are freed here.
     */
    @Implementation
    protected int nativeRunTransaction(long nsHandle, long[] objects,
                                       List<AbstractMap.SimpleEntry<Integer, long[]>> transactionsList) {
        NativeCore.Zone zone = NativeCore.get(nsHandle);
        Set<NativeCore.Subscription> changed = new HashSet<>();
        zone.store.db.beginTransaction();
        try {
            for (long object : objects) {
                if (!NativeCore.isStored(zone.store, NativeCore.get(object))) {
                    return NativeCore.TRANSACTION_CONFLICT;
                }
            }
            for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionsList) {
                NativeCore.apply(zone, entry.getValue(),
                        entry.getKey() == Transaction.OperationType.DELETE.getCode(), changed);
            }
            zone.store.db.setTransactionSuccessful();
        } finally {
            zone.store.db.endTransaction();
            NativeCore.free(objects);
        }
        changed.forEach(NativeCore::deliver);
        return 0;
    }

    /**
     * Registers the listener with a copy of the request and calls it once with the current result.
     */
    @Implementation
    protected int nativeAddSnapshotListener(long nsHandle, long fetchRequestHandle, int policyIndex,
                                            OnSnapshotListener<? extends CloudDBZoneObject> listener,
                                            String[] outputQueryId) {
        NativeCore.Zone zone = NativeCore.get(nsHandle);
        NativeCore.Subscription subscription = new NativeCore.Subscription(zone,
                NativeCore.put(NativeCore.get(fetchRequestHandle)), policyIndex, listener);
        outputQueryId[0] = UUID.randomUUID().toString();
        zone.store.subscriptions.put(outputQueryId[0], subscription);
        NativeCore.deliver(subscription);
        return 0;
    }
}
