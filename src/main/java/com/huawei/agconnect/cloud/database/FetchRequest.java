/*
 * Collects the parts of one query while CloudDBZoneQuery builds it, then turns them into a native
 * fetch handle. The SQL text, order, limit and offset are plain strings, and the selection
 * arguments are passed in the order they were added. generateNativeFetchRequest must run before
 * generateSnapshotCondition, because the conditions are attached to the handle it stores. destroy
 * frees that handle once and resets it to 0. Target fields can be stashed and reverted, so a
 * different projection can be used for a while and the earlier one restored.
 */
package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of one query that CloudDBZoneQuery builds: SQL text, order, limit, offset and bound
 * arguments for the local store, the JSON condition for the cloud, and the conditions of a
 * subscription. generateNativeFetchRequest hands them to the native core.
 */
class FetchRequest {
    private final String mTableName;
    private final Class<? extends CloudDBZoneObject> mClazz;
    /**
     * Handed to the native core as one array, in the order added.
     */
    private final List<Object> mSelectionArgs = new ArrayList<>();
    private final List<SnapshotCondition> mSubscriptionConditions = new ArrayList<>();
    private StringBuilder mSqlRequest = new StringBuilder();
    private StringBuilder mOrder = new StringBuilder();
    /**
     * Empty strings, not null, mark an unset limit, offset, projection or cloud condition, so the
     * native call always receives non-null text.
     */
    private String mLimit = "";
    private String mOffset = "";
    private String mTargetFields = "";
    /**
     * Holds only one saved value, so a second stash overwrites the first.
     */
    private String mStashedTargetFields = "";
    private String mQueryCondition = "";
    /**
     * 0 means no native request exists. generateSnapshotCondition called before
     * generateNativeFetchRequest would pass 0.
     */
    private long mFetchHandle = 0;

    /**
     * One condition of a subscription query, with its plain value.
     */
    static class SnapshotCondition {
        final String fieldName;

        final FieldType fieldType;

        final String conditionType;

        final DataValue dataValue;

        SnapshotCondition(String fieldName, FieldType fieldType, String conditionType, DataValue dataValue) {
            this.fieldName = fieldName;
            this.fieldType = fieldType;
            this.conditionType = conditionType;
            this.dataValue = dataValue;
        }
    }

    FetchRequest(String tableName, Class<? extends CloudDBZoneObject> clazz) {
        mTableName = tableName;
        mClazz = clazz;
    }

    StringBuilder getSqlRequest() {
        return mSqlRequest;
    }

    /**
     * Replaces the builder, so anything appended earlier through getSqlRequest is dropped.
     */
    void setSqlRequest(StringBuilder sqlRequest) {
        mSqlRequest = sqlRequest;
    }

    StringBuilder getOrder() {
        return mOrder;
    }

    void setOrder(StringBuilder order) {
        mOrder = order;
    }

    void setLimit(String limit) {
        mLimit = limit;
    }

    void setOffset(String offset) {
        mOffset = offset;
    }

    void addSelectionArgs(Object selectionArg) {
        mSelectionArgs.add(selectionArg);
    }

    void addSubscriptionCondition(SnapshotCondition snapshotCondition) {
        mSubscriptionConditions.add(snapshotCondition);
    }

    String getQueryCondition() {
        return mQueryCondition;
    }

    void setQueryCondition(String queryCondition) {
        mQueryCondition = queryCondition;
    }

    String getTargetFields() {
        return mTargetFields;
    }

    void setTargetFields(String targetFields) {
        mTargetFields = targetFields;
    }

    void stashTargetFields() {
        mStashedTargetFields = mTargetFields;
    }

    void revertTargetFields() {
        mTargetFields = mStashedTargetFields;
    }

    long getFetchHandle() {
        return mFetchHandle;
    }

    /**
     * Reads every part at call time, so changes made afterwards do not reach the native request.
     */
    void generateNativeFetchRequest() {
        mFetchHandle = nativeGenerateFetchRequest(mTableName, mClazz, mTargetFields, mSqlRequest.toString(),
                mOrder.toString(), mLimit, mOffset, mSelectionArgs.toArray(), mQueryCondition);
    }

    void generateSnapshotCondition() {
        // toArray with a zero-length array returns a SnapshotCondition[] sized to the list. An
        // empty list passes an empty array.
        nativeSetSnapshotConditions(mFetchHandle, mSubscriptionConditions.toArray(new SnapshotCondition[0]));
    }

    void destroy() {
        if (mFetchHandle != 0) {
            nativeDestroy(mFetchHandle);
            mFetchHandle = 0;
        }
    }

    private static native long nativeGenerateFetchRequest(String tableName, Class<? extends CloudDBZoneObject> clazz,
        String targetFields, String sqlRequest, String order, String limit, String offset, Object[] selectionArgs,
        String queryCondition);

    private static native void nativeSetSnapshotConditions(long fetchHandle, SnapshotCondition[] conditions);

    private static native void nativeDestroy(long fetchHandle);
}
