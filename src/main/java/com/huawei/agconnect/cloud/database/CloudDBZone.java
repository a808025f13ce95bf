/*
 * Wraps a native database zone handle and offers upsert, delete, query, aggregate and transaction
 * operations that run in the background, plus snapshot subscription that runs on the calling
 * thread. Each public operation checks its arguments on the calling thread, then runs its body
 * through Tasks.callInBackground. That body checks that mNativeNSHandle is set, turns Java objects
 * or queries into native handles, calls a native method with the zone handle and turns a non-zero
 * error code into an exception. mNativeNSHandle and mCloudDBZoneID are shared by all operations,
 * and releaseNSResources resets them. Snapshot subscriptions are kept in listenerHandlers, and
 * each ListenerHandler removes itself from that list through the shared callBack.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDBZone {

    /**
     * Upper bound on the objects in one upsert or delete call, on the upsert and delete entries
     * summed across a transaction, and on the objects a transaction must verify.
     */
    private static final int MAX_OBJECT_LIST_SIZE = 1000;
    private static final String TAG = "CloudDBZone";
    /**
     * Zero marks a zone with no native handle; checkCloudDBZoneHandle rejects it and
     * releaseNSResources restores it.
     */
    private static final long INVALID_HANDLE = 0;

    /**
     * Number of passes getCloudDBZoneResult makes before it stops and returns the last result.
     */
    private static final int MAX_FAILED_COUNT = 5;
    /**
     * Limit of 2,097,152 on summed object sizes for writes. generateNativeHandles applies it only
     * to cloud-cache zones without persistence, while verifyTransaction applies it to every
     * transaction.
     */
    private static final int MAX_OBJECT_LIST_CAPACITY = 2 * 1024 * 1024;
    /**
     * Limit of 5,242,880 on the summed size of the objects a transaction must verify, checked in
     * verifyTransaction.
     */
    private static final int MAX_QUERY_OBJECT_LIST_CAPACITY = 5 * 1024 * 1024;
    /**
     * Inclusive bounds on how many conditions a subscription query may carry; checkSubscribeQuery
     * rejects both 0 and 6 conditions.
     */
    private static final int MAX_SUBSCRIBE_FIELD_COUNT = 5;
    private static final int MIN_SUBSCRIBE_FIELD_COUNT = 1;

    /**
     * Passed as the first argument of every native call here; operations that check the handle
     * refuse to run while it equals INVALID_HANDLE.
     */
    private long mNativeNSHandle = INVALID_HANDLE;
    /**
     * Returned by getID; releaseNSResources clears it to null.
     */
    private String mCloudDBZoneID;
    /**
     * Supplies the sync property and persistence flag that decide which size caps apply and
     * whether transactions and snapshots are allowed.
     */
    private CloudDBZoneConfig mCloudDBZoneConfig = null;
    /**
     * Handles of live snapshot subscriptions; hasSnapshot reports whether any remain.
     */
    private final List<ListenerHandler> listenerHandlers = new ArrayList<>();
    /**
     * Given to each ListenerHandler built in subscribeSnapshot, so the handler can drop itself
     * from listenerHandlers when it is removed.
     */
    private final ListenerHandler.RemoveCallBack callBack = new ListenerHandler.RemoveCallBack() {
        @Override
        public void onRemove(ListenerHandler listenerHandler) {
            listenerHandlers.remove(listenerHandler);
        }
    };

    /**
     * Sets only the configuration, so a new zone starts with INVALID_HANDLE and every operation
     * that checks the handle throws until the handle changes.
     */
    CloudDBZone(CloudDBZoneConfig cloudDBZoneConfig) {
        mCloudDBZoneConfig = cloudDBZoneConfig;
    }


    /**
     * Guard run at the start of each background query, upsert and delete, and inside
     * subscribeSnapshot. It throws with code 3 when the zone has no native handle, for example
     * after releaseNSResources.
     */
    private void checkCloudDBZoneHandle() throws AGConnectCloudDBException {
        if (mNativeNSHandle == INVALID_HANDLE) {
            Log.w(TAG, "The cloudDBZone may have not been created or opened.");
            throw new AGConnectCloudDBException("The cloudDBZone may have not been created or opened.", 3);
        }
    }

   /**
    * Parses the fetch request's condition JSON and accepts only 1 to 5 conditions. Each condition
    * must be of type EqualTo, and none may have a fieldType equal to the text field type's code
    * written as a string. For example, two EqualTo conditions on numeric fields pass, while a
    * single condition of another type throws IllegalArgumentException. Malformed JSON or missing
    * keys surface as JSONException, which subscribeSnapshot converts.
    */
   private void checkSubscribeQuery(String queryJson) throws JSONException {
        JSONObject queryJsonObj = new JSONObject(queryJson);
        JSONArray queryJsonArray = queryJsonObj.getJSONArray("queryConditions");
        int queryConditionCount = queryJsonArray.length();
        if (queryConditionCount < MIN_SUBSCRIBE_FIELD_COUNT || queryConditionCount > MAX_SUBSCRIBE_FIELD_COUNT) {
            Log.w(TAG, "checkSubscribeQuery: invalid condition count: " + queryConditionCount);
            throw new IllegalArgumentException("Invalid query object. Only support 1 to 5 conditions.");
        }

        for (int i = 0; i < queryConditionCount; ++i) {
            JSONObject conditionItem = queryJsonArray.getJSONObject(i);
            if (!"EqualTo".equals(conditionItem.getString("conditionType"))) {
                Log.w(TAG, "checkSubscribeQuery: not support condition: " + conditionItem.getString("conditionType"));
                throw new IllegalArgumentException("Invalid query object. Only support EqualTo condition.");
            }
            // fieldType is stored as a string in the JSON, so the enum code is turned into a
            // string with String.valueOf before comparing.
            if (String.valueOf(FieldType.OBJECT_FIELD_TYPE_TEXT.getCode()).equals(conditionItem.getString("fieldType"))) {
                Log.w(TAG, "checkSubscribeQuery: not support EqualTo condition on text field.");
                throw new IllegalArgumentException("Invalid query object. Not support EqualTo condition on text field.");
            }
        }
    }

    /**
     * Fills outObjectHandles index by index with one native handle per object while summing
     * getObjectSize, so the array must be at least objectList.size() long. When an object raises
     * IllegalArgumentException, or the size cap is exceeded, the handles built so far are released
     * before the exception propagates.
     */
    private void generateNativeHandles(List<? extends CloudDBZoneObject> objectList,
                                       long[] outObjectHandles) throws AGConnectCloudDBException {
        int index = 0;
        int objectListSize = objectList.size();
        long totalSize = 0;
        try {
            for (; index < objectListSize; ++index) {
                CloudDBZoneObject cloudDBZoneObject = objectList.get(index);
                outObjectHandles[index] = cloudDBZoneObject.generateDataMap(cloudDBZoneObject);
                totalSize += cloudDBZoneObject.getObjectSize();
            }
        } catch (IllegalArgumentException e) {
            // Slots after the failing index are still 0, and releaseObjects skips them.
            releaseObjects(outObjectHandles);
            throw e;
        }

        // The size cap applies only to cloud-cache zones without persistence. For example, three
        // objects of size 1,000,000 total 3,000,000, which exceeds 2,097,152, so they are rejected
        // here but pass in a persistent zone.
        if (!mCloudDBZoneConfig.getPersistenceEnabled()
                && mCloudDBZoneConfig.getSyncProperty()
                == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
                && totalSize > MAX_OBJECT_LIST_CAPACITY) {
            releaseObjects(outObjectHandles);
            throw new IllegalArgumentException("ObjectList capacity is overflow.");
        }
    }

    /**
     * Applies the user function to a Transaction, validates it, then submits it, returning false
     * at once if the function itself returns false. A native result other than 0, outside the
     * codes getTransactionResult raises, yields false and another pass, up to five passes. The
     * same Transaction instance is reused across passes, and release is called after every pass,
     * including early returns and exceptions. Exceptions from the function, verifyTransaction or
     * getTransactionResult leave the loop and fail the task.
     */
    private Boolean getCloudDBZoneResult(Transaction.Function function)
            throws AGConnectCloudDBException {
        int failedCount = 0;
        boolean result = false;
        Transaction transaction = new Transaction(this);
        // Retries the transaction until it succeeds, at most MAX_FAILED_COUNT times.
        while (!result && failedCount < MAX_FAILED_COUNT) {
            try {
                if (!function.apply(transaction)) {
                    Log.w(TAG, "call: user function return false , transaction fail.");
                    return Boolean.FALSE;
                }

                verifyTransaction(transaction);
                result = getTransactionResult(transaction);
                // Counted on every completed pass, successful or not; on success the loop still
                // ends because result is true.
                failedCount++;
            } finally {
                transaction.release();
            }
        }
        return result;
    }

    /**
     * Builds native handles for the objects the transaction recorded for verification, then passes
     * them with the operation list to nativeRunTransaction. It returns true without a native call
     * when there is nothing to execute, true when the native code returns 0, and false for any
     * other code except 63, 73 and 93, which throw.
     */
    private boolean getTransactionResult(Transaction transaction) throws AGConnectCloudDBException {
        long[] verifyObjectHandles = null;
        try {
            List<CloudDBZoneObject> verifyObjectsList = transaction.getNeedVerifyObjects();
            verifyObjectHandles = new long[verifyObjectsList.size()];
            for (int i = 0; i < verifyObjectHandles.length; i++) {
                CloudDBZoneObject cloudDBZoneObject = verifyObjectsList.get(i);
                verifyObjectHandles[i] = cloudDBZoneObject.generateDataMap(cloudDBZoneObject);
            }

            // Checked only after the handles are built, so an empty transaction still builds them
            // and then releases them in finally.
            if (transaction.isTransactionEmpty()) {
                Log.i(TAG, "call: nothing need to execute in this transaction, transaction succeed.");
                return true;
            }

            int result = nativeRunTransaction(mNativeNSHandle, verifyObjectHandles, transaction.transactionList);
            // These error codes are raised instead of being retried.
            if (result == 63
                    || result == 73
                    || result == 93) {
                throw CloudDBUtils.createException(result);
            }
            // Clearing the reference keeps the finally block from releasing the handles once
            // nativeRunTransaction has returned normally. On the throw above and on any earlier
            // exception, they are still released.
            verifyObjectHandles = null;
            return result == 0;
        } finally {
            releaseObjects(verifyObjectHandles);
        }
    }

    /**
     * Releases each non-zero handle. Zero entries mark slots never filled, and a null array is
     * ignored, so callers can pass an unset or cleared reference.
     */
    private void releaseObjects(long[] objectHandles) {
        if (objectHandles == null) {
            return;
        }
        for (long objectHandle : objectHandles) {
            if (objectHandle != 0) {
                CloudDBZoneObject.releaseNativeObject(objectHandle);
            }
        }
    }

    /**
     * Checks limits before submission. Upsert and delete entries summed across the operation list
     * may not exceed 1000 objects: entries of 600 and 500 throw at the second entry, and other
     * operation types are not counted. Then the total object size, the verify-object count and the
     * verify-object size are each checked against their limit, and any overflow throws
     * IllegalArgumentException.
     */
    private void verifyTransaction(Transaction transaction) {
        int upsertAndDeleteObjectCount = 0;
        for (AbstractMap.SimpleEntry<Integer, long[]> entry : transaction.transactionList) {
            // getKey returns an Integer compared with an int code, so it is unboxed and compared
            // by value.
            if (entry.getKey() == Transaction.OperationType.UPSERT.getCode()
                    || entry.getKey() == Transaction.OperationType.DELETE.getCode()) {
                upsertAndDeleteObjectCount += entry.getValue().length;
                if (upsertAndDeleteObjectCount > MAX_OBJECT_LIST_SIZE) {
                    throw new IllegalArgumentException("ObjectList size is overflow.");
                }
            }
        }
        if (transaction.getTransactionObjectsSize() > MAX_OBJECT_LIST_CAPACITY) {
            throw new IllegalArgumentException("ObjectList capacity is overflow.");
        }
        if (transaction.getNeedVerifyObjects().size() > MAX_OBJECT_LIST_SIZE) {
            Log.w(TAG, "Too many query results in the transaction.");
            throw new IllegalArgumentException("Too many query results in the transaction.");
        }
        if (transaction.getNeedVerifyObjectsSize() > MAX_QUERY_OBJECT_LIST_CAPACITY) {
            Log.w(TAG, "Query result size overflow in the transaction.");
            throw new IllegalArgumentException("Query result size overflow in the transaction.");
        }
    }


    /**
     * Averages fieldName over the query's matches with the AVG aggregate in the background. Error
     * 83 is reported with the index name from getIndexByQueryCondition, and any other non-zero
     * code with a generic message. The fetch request is destroyed whether the query succeeds or
     * throws.
     */
    public Task<Double> executeAverageQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
        final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return Tasks.callInBackground(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;

                try {
                    fetchRequest = cloudDBZoneQuery.getAggregateFetchRequest(fieldName,
                            CloudDBZoneQuery.AggregateType.AVG);
                    CloudDBZoneQuery.AggregateQueryResult<Double> result =
                            new CloudDBZoneQuery.AggregateQueryResult<>();
                    int errorCode = nativeAggregateQuery(mNativeNSHandle,
                            fetchRequest.getFetchHandle(), fieldName, queryPolicy.getIndex(),
                            CloudDBZoneQuery.AggregateType.AVG.index, result);
                    if (errorCode == 83) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.AVG.value +
                                " with pagination from the local or cloud database failed: "
                                + cloudDBZoneQuery.getIndexByQueryCondition() + " no such index for query.");
                    } else if (errorCode != 0) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.AVG.value
                                + " from the local or cloud database failed.");
                    }
                    Number queryResult = result.getNumberResult();
                    // Unlike the other aggregates, a missing average becomes 0.0 instead of being
                    // returned as null.
                    if (queryResult == null) {
                        return 0.0;
                    } else {
                        return queryResult.doubleValue();
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Counts matches with the COUNT aggregate and converts the number to long. Unlike
     * executeAverageQuery, a missing native result is returned as a null Long, not zero.
     */
    public Task<Long> executeCountQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
        final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return Tasks.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;
                // Declared before try so the value outlives the finally block; it stays null when
                // the native call gives no number.
                Long queryResult = null;

                try {
                    fetchRequest = cloudDBZoneQuery.getAggregateFetchRequest(fieldName,
                            CloudDBZoneQuery.AggregateType.COUNT);
                    CloudDBZoneQuery.AggregateQueryResult<Long> result =
                            new CloudDBZoneQuery.AggregateQueryResult<>();
                    int errorCode = nativeAggregateQuery(mNativeNSHandle,
                            fetchRequest.getFetchHandle(), fieldName, queryPolicy.getIndex(),
                            CloudDBZoneQuery.AggregateType.COUNT.index, result);
                    if (errorCode == 83) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.COUNT.value
                                + " with pagination from the local or cloud database failed: "
                                + cloudDBZoneQuery.getIndexByQueryCondition() + " no such index for query.");
                    } else if (errorCode != 0) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.COUNT.value
                                + " from the local or cloud database failed.");
                    }
                    Number numberResult = result.getNumberResult();
                    if (numberResult != null) {
                        queryResult = numberResult.longValue();
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }

                return queryResult;
            }
        });
    }

    /**
     * Wraps the object in a one-element list and delegates, so it shares the list method's checks
     * and background execution.
     */
    public Task<Integer> executeDelete(final CloudDBZoneObject cloudDBZoneObject) {
        CloudDBUtils.checkNotNull(cloudDBZoneObject, "cloudDBZoneObject must be not null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(cloudDBZoneObject);

        return executeDelete(objectList);
    }

    /**
     * Deletes a batch of objects of one type. The size and single-type checks throw on the calling
     * thread before any task exists, while the handle check and native work run in the background.
     * An empty list resolves to 0 without a native call; otherwise the task yields the count
     * nativeDelete returns.
     */
    public Task<Integer> executeDelete(final List<? extends CloudDBZoneObject> objectList) {
        CloudDBUtils.checkNotNull(objectList, "The object list must not be null.");
        // 1000 objects are allowed and 1001 throw.
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("ObjectList size is overflow.");
        }

        if (!ObjectListChecker.isSingleObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                if (objectList.isEmpty()) {
                    Log.w(TAG, "The object list is empty when executeDelete!");
                    return 0;
                }
                long[] nativeObjectList = new long[objectList.size()];
                // The first object's type name stands for the whole list, which the single-type
                // check above allows.
                String objectTypeName = objectList.get(0).getObjectTypeName();
                // Can throw IllegalArgumentException, after releasing the handles built so far,
                // when an object cannot be converted or a non-persistent cloud-cache zone exceeds
                // the size cap.
                generateNativeHandles(objectList, nativeObjectList);

                Log.i(TAG, "executeDelete: before nativeDelete!");
                int deleteCount = nativeDelete(mNativeNSHandle, objectTypeName, nativeObjectList);
                Log.i(TAG, "executeDelete exit!");
                return deleteCount;
            }
        });
    }

    /**
     * Returns the largest value of fieldName through the MAX aggregate as a Number, which is null
     * when the native result holds none. Error handling and fetch-request cleanup match the other
     * aggregates.
     */
    public Task<Number> executeMaximumQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
        final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;

                try {
                    fetchRequest = cloudDBZoneQuery.getAggregateFetchRequest(fieldName,
                            CloudDBZoneQuery.AggregateType.MAX);
                    CloudDBZoneQuery.AggregateQueryResult<Number> result = new CloudDBZoneQuery.AggregateQueryResult<>();
                    int errorCode = nativeAggregateQuery(mNativeNSHandle,
                            fetchRequest.getFetchHandle(), fieldName, queryPolicy.getIndex(),
                            CloudDBZoneQuery.AggregateType.MAX.index, result);
                    if (errorCode == 83) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.MAX.value
                                + " with pagination from the local or cloud database failed: "
                                + cloudDBZoneQuery.getIndexByQueryCondition() + " no such index for query.");
                    } else if (errorCode != 0) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.MAX.value
                                + " from the local or cloud database failed.");
                    }
                    return result.getNumberResult();
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Same flow as executeMaximumQuery, using the MIN aggregate and returning the Number
     * unconverted.
     */
    public Task<Number> executeMinimalQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
        final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;

                try {
                    fetchRequest = cloudDBZoneQuery.getAggregateFetchRequest(fieldName,
                            CloudDBZoneQuery.AggregateType.MIN);
                    CloudDBZoneQuery.AggregateQueryResult<Number> result =
                            new CloudDBZoneQuery.AggregateQueryResult<>();
                    int errorCode = nativeAggregateQuery(mNativeNSHandle,
                            fetchRequest.getFetchHandle(), fieldName, queryPolicy.getIndex(),
                            CloudDBZoneQuery.AggregateType.MIN.index, result);
                    if (errorCode == 83) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.MIN.value
                                + " with pagination from the local or cloud database failed: "
                                + cloudDBZoneQuery.getIndexByQueryCondition() + " no such index for query.");
                    } else if (errorCode != 0) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.MIN.value
                                + " from the local or cloud database failed.");
                    }

                    return result.getNumberResult();
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Runs a full query in the background. The native call fills a native object list and the
     * snapshot. Codes 0 and -4 both attach the list to the snapshot, while 83 and any other code
     * release the list and throw.
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQuery(
            final CloudDBZoneQuery<T> cloudDBZoneQuery,
            final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                CloudDBZoneSnapshot<T> queryResult = new CloudDBZoneSnapshot<>();
                // Must run before getFetchRequest so the request reflects the query's conditions.
                cloudDBZoneQuery.generateQueryCondition();
                FetchRequest fetchRequest = null;
                try {
                    fetchRequest = cloudDBZoneQuery.getFetchRequest();
                    // Built on the fetch handle; on success it is handed to the snapshot instead
                    // of being released.
                    CloudDBZoneObjectList<T> objectList = new CloudDBZoneObjectList<>(fetchRequest.getFetchHandle());
                    int errorCode = nativeQueryObjectList(mNativeNSHandle, fetchRequest.getFetchHandle(),
                            queryPolicy.getIndex(), objectList.getObjectListHandle(), queryResult);
                    Log.i(TAG, "executeQuery after nativeQuery.");
                    if (errorCode == 0 || errorCode == -4) {
                        queryResult.setSnapshotObjects(objectList);
                    } else if (errorCode == 83) {
                        objectList.release();
                        throw CloudDBUtils.createException(errorCode, "Query with pagination from the local or cloud database failed: "
                                + cloudDBZoneQuery.getIndexByQueryCondition() + " no such index for query.");
                    } else {
                        Log.w(TAG, "query from the local or cloud database failed.");
                        objectList.release();
                        throw CloudDBUtils.createException(errorCode, "Query from the local or cloud database failed.");
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }

                return queryResult;
            }
        });
    }

    /**
     * Reads local objects not yet synced. A paginated query is rejected inside the task, so the
     * exception fails the task rather than the call. Unlike executeQuery, no policy is used and
     * generateQueryCondition is not called here.
     */
    public <T extends CloudDBZoneObject> Task<CloudDBZoneSnapshot<T>> executeQueryUnsynced(
            final CloudDBZoneQuery<T> cloudDBZoneQuery) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        return Tasks.callInBackground(new Callable<CloudDBZoneSnapshot<T>>() {
            @Override
            public CloudDBZoneSnapshot<T> call() throws Exception {
                checkCloudDBZoneHandle();
                CloudDBZoneSnapshot<T> queryResult = new CloudDBZoneSnapshot<>();
                FetchRequest fetchRequest = null;

                try {
                    if (cloudDBZoneQuery.getPaginateFlag()) {
                        throw new IllegalArgumentException("The query condition of paginate not support query unsynced.");
                    }
                    fetchRequest = cloudDBZoneQuery.getFetchRequest();
                    CloudDBZoneObjectList<T> objectList = new CloudDBZoneObjectList<>(fetchRequest.getFetchHandle());
                    int errorCode = nativeQueryUnsynced(mNativeNSHandle, fetchRequest.getFetchHandle(),
                            objectList.getObjectListHandle());
                    if (errorCode == 0 || errorCode == -4) {
                        queryResult.setSnapshotObjects(objectList);
                        queryResult.setIsFromCloud(false);
                        // A list of 3 unsynced objects sets hasPendingWrites to true, and an empty
                        // list sets it to false.
                        queryResult.setHasPendingWrites(objectList.size() != 0);
                    } else {
                        Log.w(TAG, "query unsyncedObjects from the CloudDBZone failed.");
                        objectList.release();
                        throw CloudDBUtils.createException(errorCode, "Query unsyncedObjects from the CloudDBZone failed.");
                    }
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }

                return queryResult;
            }
        });
    }

    /**
     * SUM aggregate with the same flow and error handling as executeMaximumQuery; the Number
     * returned may be null.
     */
    public Task<Number> executeSumQuery(final CloudDBZoneQuery<? extends CloudDBZoneObject> cloudDBZoneQuery,
        final String fieldName, final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy) {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        CloudDBUtils.checkNotNull(fieldName, "fieldName must not be null.");
        return Tasks.callInBackground(new Callable<Number>() {
            @Override
            public Number call() throws Exception {
                checkCloudDBZoneHandle();
                FetchRequest fetchRequest = null;

                try {
                    fetchRequest = cloudDBZoneQuery.getAggregateFetchRequest(fieldName,
                            CloudDBZoneQuery.AggregateType.SUM);
                    CloudDBZoneQuery.AggregateQueryResult<Number> result = new CloudDBZoneQuery.AggregateQueryResult<>();
                    int errorCode = nativeAggregateQuery(mNativeNSHandle,
                            fetchRequest.getFetchHandle(), fieldName, queryPolicy.getIndex(),
                            CloudDBZoneQuery.AggregateType.SUM.index, result);
                    if (errorCode == 83) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.SUM.value
                                + " with pagination from the local or cloud database failed: "
                                + cloudDBZoneQuery.getIndexByQueryCondition() + " no such index for query.");
                    } else if (errorCode != 0) {
                        throw CloudDBUtils.createException(errorCode, "Query " + CloudDBZoneQuery.AggregateType.SUM.value
                                + " from the local or cloud database failed.");
                    }
                    return result.getNumberResult();
                } finally {
                    if (fetchRequest != null) {
                        fetchRequest.destroy();
                    }
                }
            }
        });
    }

    /**
     * Wraps the object in a one-element list and delegates, sharing the list method's checks.
     */
    public Task<Integer> executeUpsert(final CloudDBZoneObject cloudDBZoneObject) {
        CloudDBUtils.checkNotNull(cloudDBZoneObject, "cloudDBZoneObject must be not null.");
        List<CloudDBZoneObject> objectList = new ArrayList<>(1);
        objectList.add(cloudDBZoneObject);

        return executeUpsert(objectList);
    }

    /**
     * Upserts a batch of objects of one type, split the same way as executeDelete. Size and type
     * checks run on the calling thread. The handle check, the empty-list shortcut returning 0,
     * handle building and nativeUpsert run in the background, and the task yields the count
     * nativeUpsert returns.
     */
    public Task<Integer> executeUpsert(final List<? extends CloudDBZoneObject> objectList) {
        CloudDBUtils.checkNotNull(objectList, "The object list must not be null.");
        if (objectList.size() > MAX_OBJECT_LIST_SIZE) {
            throw new IllegalArgumentException("ObjectList size is overflow.");
        }

        if (!ObjectListChecker.isSingleObjectType(objectList)) {
            throw new IllegalArgumentException("Only one object type is supported for batch operations.");
        }

        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                checkCloudDBZoneHandle();
                if (objectList.isEmpty()) {
                    Log.w(TAG, "objectList is empty when executeUpsert!");
                    return 0;
                }
                long[] noticeObjectList = new long[objectList.size()];
                String objectTypeName = objectList.get(0).getObjectTypeName();
                generateNativeHandles(objectList, noticeObjectList);

                Log.i(TAG, "executeUpsert: before nativeUpsert!");
                int upsertCount = nativeUpsert(mNativeNSHandle, objectTypeName, noticeObjectList);
                Log.i(TAG, "executeUpsert exit!");
                return upsertCount;
            }
        });
    }

    public CloudDBZoneConfig getCloudDBZoneConfig() {
        return mCloudDBZoneConfig;
    }

    String getID() {
        return mCloudDBZoneID;
    }

    /**
     * True while at least one subscription handle has not yet removed itself.
     */
    boolean hasSnapshot() {
        return !listenerHandlers.isEmpty();
    }

    /**
     * Resets only the Java-side fields and leaves listenerHandlers unchanged. Afterwards every
     * operation that checks the handle throws with code 3.
     */
    void releaseNSResources() {
        mNativeNSHandle = INVALID_HANDLE;
        mCloudDBZoneID = null;
    }

    /**
     * Same removal that callBack performs, callable from within the package.
     */
    void remove(ListenerHandler listenerHandler) {
        listenerHandlers.remove(listenerHandler);
    }

    /**
     * Allowed only in cloud-cache zones; any other sync property throws on the calling thread. The
     * retry loop runs in the background and the task yields its final Boolean. No handle check
     * runs before the user function.
     */
    public Task<Boolean> runTransaction(final Transaction.Function function) {
        CloudDBUtils.checkNotNull(function, "function must not be null.");
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            Log.w(TAG, "runTransaction: transaction only support cloud cache mode.");
            throw new IllegalArgumentException("Transaction only support cloud cache mode.");
        }
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return getCloudDBZoneResult(function);
            }
        });
    }

    /**
     * Registers a live listener synchronously instead of returning a Task. Checks run in order:
     * nulls, cloud-cache mode, a policy other than local-only, the native handle, then
     * checkSubscribeQuery's condition rules. The native call writes a query id, and that id, the
     * zone handle and callBack build the returned ListenerHandler, which is added to
     * listenerHandlers.
     */
    public <T extends CloudDBZoneObject> ListenerHandler subscribeSnapshot(
        final CloudDBZoneQuery<T> cloudDBZoneQuery,
        final CloudDBZoneQuery.CloudDBZoneQueryPolicy queryPolicy,
        final OnSnapshotListener<T> onSnapshotListener) throws AGConnectCloudDBException {
        CloudDBUtils.checkNotNull(cloudDBZoneQuery, "cloudDBZoneQuery must not be null.");
        CloudDBUtils.checkNotNull(onSnapshotListener, "listener must not be null.");
        CloudDBUtils.checkNotNull(queryPolicy, "queryPolicy must not be null.");
        if (mCloudDBZoneConfig.getSyncProperty() != CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE) {
            Log.w(TAG, "snapshot only support cloud cache mode.");
            throw new IllegalArgumentException("Snapshot only support cloud cache mode.");
        }
        if (queryPolicy == CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY) {
            Log.w(TAG, "snapshot subscribe not support local only policy.");
            throw new IllegalArgumentException("Invalid query policy because POLICY_QUERY_FROM_LOCAL_ONLY is not supported.");
        }
        checkCloudDBZoneHandle();
        // Must precede getFetchRequest and the JSON check, which reads the request's condition
        // string.
        cloudDBZoneQuery.generateQueryCondition();
        FetchRequest fetchRequest = cloudDBZoneQuery.getFetchRequest();
        try {
            checkSubscribeQuery(fetchRequest.getQueryCondition());
        } catch (JSONException e) {
            Log.w(TAG, "subscribe snapshot failed.");
            // Malformed condition JSON is rethrown as an IllegalArgumentException with no message.
            throw new IllegalArgumentException();
        }
        // Runs only after the conditions have passed checkSubscribeQuery.
        fetchRequest.generateSnapshotCondition();
        // One-slot array used as an output parameter for the query id.
        String[] outputQueryId = new String[1];
        int errorCode = nativeAddSnapshotListener(mNativeNSHandle, fetchRequest.getFetchHandle(),
                queryPolicy.getIndex(), onSnapshotListener, outputQueryId);

        // On failure no handler is created and listenerHandlers is unchanged.
        if (errorCode != 0) {
            Log.w(TAG, "register listener failed.");
            throw CloudDBUtils.createException(errorCode, "Register listener failed.");
        }
        ListenerHandler listenerHandler = new ListenerHandler(mNativeNSHandle, outputQueryId[0], callBack);
        listenerHandlers.add(listenerHandler);
        return listenerHandler;
    }

    /**
     * Native entry points. Each takes the zone handle first, and callers treat an int result of 0
     * as success, except nativeDelete and nativeUpsert, whose results are returned as counts.
     */
    private native int nativeAddSnapshotListener(long nsHandle, long fetchRequestHandle, int policyIndex,
        OnSnapshotListener<? extends CloudDBZoneObject> listener, String[] outputQueryId);

    private native int nativeAggregateQuery(long nsHandle, long fetchRequestHandle, String fieldName,
        int policyIndex, int aggregateType, CloudDBZoneQuery.AggregateQueryResult<? extends Number> result);

    private native int nativeDelete(long nsHandle, String name, long[] objects) throws AGConnectCloudDBException;

    private native int nativeQueryObjectList(long nsHandle, long fetchRequestHandle, int policyIndex, long objectList,
                                          CloudDBZoneSnapshot<?> queryResult) throws AGConnectCloudDBException;

    private native int nativeQueryUnsynced(long nsHandle, long fetchRequestHandle, long objectList);

    /**
     * Receives the verify-object handles and the transaction's list of pairs, each pairing an
     * operation code with its object handles.
     */
    private native int nativeRunTransaction(long nsHandle, long[] objects,
                                            List<AbstractMap.SimpleEntry<Integer, long[]>> transactionsList);

    private native int nativeUpsert(long nsHandle, String name, long[] objects) throws AGConnectCloudDBException;
}
