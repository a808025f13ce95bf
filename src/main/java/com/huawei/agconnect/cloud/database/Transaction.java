/*
 * Records a transaction's writes as native data map handles and its cloud reads as objects to
 * verify, for CloudDBZone.runTransaction to apply. executeUpsert and executeDelete convert each
 * object right away through generateDataMap, so an invalid object throws at the call. Each written
 * object's size is added to a running total. executeQuery awaits a cloud-only query and keeps a
 * second copy of each result for verification. release frees every handle and resets all state, so
 * one instance can be reused for a retry.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * The reads and writes of one transaction. CloudDBZone.runTransaction hands it to the caller's
 * function, applies its entries at once, and releases it before any retry.
 */
public class Transaction {
    /**
     * The write entries in call order: an OperationType code and one data map handle per object.
     */
    final List<AbstractMap.SimpleEntry<Integer, long[]>> transactionList = new ArrayList<>();

    /**
     * Holds the values as executeQuery read them. getNeedVerifyObjectsSize sums their sizes with
     * getObjectSize.
     */
    private final List<CloudDBZoneObject> mNeedVerifyObjects = new ArrayList<>();
    private final CloudDBZone mCloudDBZone;
    /**
     * Running sum of the object sizes of every write entry, reset only by release. Example:
     * upserting the 16-byte Dune twice gives 32.
     */
    private long mTransactionObjectsSize = 0;

    /**
     * The caller's reads and writes. Returning false ends the transaction without writing.
     */
    public interface Function {
        boolean apply(Transaction transaction) throws AGConnectCloudDBException;
    }

    /**
     * The codes 0 and 1 are what transactionList stores as entry keys.
     */
    enum OperationType {
        UPSERT(0),

        DELETE(1);

        private final int code;

        OperationType(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }

    Transaction(CloudDBZone cloudDBZone) {
        mCloudDBZone = cloudDBZone;
    }

    public void executeUpsert(List<? extends CloudDBZoneObject> objectList) {
        addOperation(OperationType.UPSERT, objectList);
    }

    public void executeDelete(List<? extends CloudDBZoneObject> objectList) {
        addOperation(OperationType.DELETE, objectList);
    }

    /**
     * Reads from the cloud. The objects read must be unchanged when the transaction is applied,
     * otherwise it is run again.
     */
    public <T extends CloudDBZoneObject> List<T> executeQuery(CloudDBZoneQuery<T> cloudDBZoneQuery)
            throws AGConnectCloudDBException {
        CloudDBZoneSnapshot<T> snapshot;
        try {
            // Tasks.await declares a checked Exception. AGConnectCloudDBException and runtime
            // exceptions pass through unchanged, and anything else is wrapped in
            // IllegalStateException, so the method declares only AGConnectCloudDBException.
            snapshot = Tasks.await(mCloudDBZone.executeQuery(cloudDBZoneQuery,
                    CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY));
        } catch (AGConnectCloudDBException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CloudDBZoneObjectList<T> objectList = snapshot.getSnapshotObjects();
        List<T> objects = new ArrayList<>(objectList.size());
        // The size is asked of the native list on every pass of the loop.
        for (int i = 0; i < objectList.size(); i++) {
            objects.add(objectList.get(i));
            // Each get builds a new object, so the caller may change the returned ones while the
            // verify list keeps the values as read.
            mNeedVerifyObjects.add(objectList.get(i));
        }
        // The copied objects no longer depend on the native list, so it is freed before returning.
        objectList.release();
        return objects;
    }

    List<CloudDBZoneObject> getNeedVerifyObjects() {
        return mNeedVerifyObjects;
    }

    /**
     * Recomputed from the objects on every call, unlike the running total in
     * mTransactionObjectsSize.
     */
    long getNeedVerifyObjectsSize() {
        long size = 0;
        for (CloudDBZoneObject object : mNeedVerifyObjects) {
            size += object.getObjectSize();
        }
        return size;
    }

    long getTransactionObjectsSize() {
        return mTransactionObjectsSize;
    }

    /**
     * True only when no write was added. Reads alone leave the transaction empty.
     */
    boolean isTransactionEmpty() {
        return transactionList.isEmpty();
    }

    /**
     * Frees every data map handle and empties the transaction, so a retry starts anew.
     */
    void release() {
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transactionList) {
            for (long objectHandle : entry.getValue()) {
                CloudDBZoneObject.releaseNativeObject(objectHandle);
            }
        }
        // Cleared after freeing, so a second release frees no handle twice.
        transactionList.clear();
        mNeedVerifyObjects.clear();
        mTransactionObjectsSize = 0;
    }

    private void addOperation(OperationType operationType, List<? extends CloudDBZoneObject> objectList) {
        // A null list throws IllegalArgumentException. An empty list still adds an entry with no
        // handles.
        CloudDBUtils.checkNotNull(objectList, "The object list must not be null.");
        long[] objectHandles = new long[objectList.size()];
        for (int i = 0; i < objectHandles.length; i++) {
            // Each handle is owned by the transaction until release. The size is added only after
            // the handle is made, so a rejected object adds nothing to the total.
            objectHandles[i] = CloudDBZoneObject.generateDataMap(objectList.get(i));
            mTransactionObjectsSize += objectList.get(i).getObjectSize();
        }
        transactionList.add(new AbstractMap.SimpleEntry<>(operationType.getCode(), objectHandles));
    }
}
