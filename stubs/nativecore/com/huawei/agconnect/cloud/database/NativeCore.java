/*
 * Keeps the state the Shadow native methods act on. put, get and free map long handles to Java
 * objects such as zones, fetch specs and data maps, and every zone opened under one name shares a
 * Store whose tables are created on first use from the object class's fields plus a _pending
 * column. A write first collects the subscriptions whose EqualTo conditions match the new values
 * or the stored row, then upserts or deletes by primary key in one SQLite transaction, and only
 * after it ends gives each of them a fresh query result. The data-map handles are freed even when
 * the write throws. Values are stored through sqlValue and turned back by field type on read.
 */
package com.huawei.agconnect.cloud.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the library's native core and the cloud service behind it, which can't be had
 * here. The Shadow classes beside it implement the native methods under Robolectric and keep
 * their state here: handles to Java objects, and one in-memory SQLite store per zone name for the
 * life of the process. The cloud answers from the same store while it is reachable. Writes to a
 * cloud-cache zone while it is not are kept pending until it is again.
 */
public final class NativeCore {
    /**
     * A cloud-only read while the cloud is not reachable.
     */
    static final int CLOUD_UNREACHABLE = 5;

    /**
     * An object a transaction read has changed since. CloudDBZone runs the transaction again.
     */
    static final int TRANSACTION_CONFLICT = 33;

    private static final int POLICY_LOCAL_ONLY = 1;
    private static final int POLICY_CLOUD_ONLY = 2;
    private static final String PENDING = "_pending";
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final Map<String, Store> STORES = new ConcurrentHashMap<>();
    private static volatile boolean cloudReachable = true;

    private NativeCore() {
    }

    /**
     * A copy of an object's field values, by field name: a data map, or one row of an object list.
     */
    static final class DataMap {
        final Class<?> clazz;
        final Map<String, Object> values = new HashMap<>();

        DataMap(Class<?> clazz, String[] fieldNames, Object[] fieldValues) {
            this.clazz = clazz;
            for (int i = 0; i < fieldNames.length; i++) {
                values.put(fieldNames[i], fieldValues[i]);
            }
        }
    }

    /**
     * A fetch request as CloudDBZoneQuery built it.
     */
    static final class FetchSpec {
        final String table;
        final Class<?> clazz;
        final String statementTail;
        final String targetFields;
        final Object[] selectionArgs;
        FetchRequest.SnapshotCondition[] conditions = new FetchRequest.SnapshotCondition[0];

        FetchSpec(String table, Class<?> clazz, String targetFields, String statementTail, Object[] selectionArgs) {
            this.table = table;
            this.clazz = clazz;
            this.targetFields = targetFields.isEmpty() ? "*" : targetFields;
            this.statementTail = statementTail;
            this.selectionArgs = selectionArgs;
        }
    }

    static final class Store {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        final Set<String> tables = ConcurrentHashMap.newKeySet();
        final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    }

    static final class Zone {
        final Store store;
        final boolean cloudCache;
        String id;

        Zone(Store store, boolean cloudCache) {
            this.store = store;
            this.cloudCache = cloudCache;
        }
    }

    static final class Subscription {
        final Zone zone;
        final long fetchHandle;
        final int policyIndex;
        final OnSnapshotListener<? extends CloudDBZoneObject> listener;

        Subscription(Zone zone, long fetchHandle, int policyIndex, OnSnapshotListener<? extends CloudDBZoneObject> listener) {
            this.zone = zone;
            this.fetchHandle = fetchHandle;
            this.policyIndex = policyIndex;
            this.listener = listener;
        }
    }

    /**
     * Switches the cloud off or on. Switching it on syncs every pending write.
     */
    public static void setCloudReachable(boolean reachable) {
        cloudReachable = reachable;
        if (reachable) {
            for (Store store : STORES.values()) {
                for (String table : store.tables) {
                    store.db.execSQL("UPDATE " + table + " SET " + PENDING + " = 0");
                }
            }
        }
    }

    static long put(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) HANDLES.get(handle);
    }

    static void free(long... handles) {
        for (long handle : handles) {
            HANDLES.remove(handle);
        }
    }

    static Zone openZone(CloudDBZoneConfig config) {
        Store store = STORES.computeIfAbsent(config.getCloudDBZoneName(), name -> new Store());
        return new Zone(store, config.getSyncProperty() == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE);
    }

    static void closeZone(String zoneId) {
        HANDLES.values().removeIf(value -> value instanceof Zone && ((Zone) value).id.equals(zoneId));
    }

    /**
     * Upserts or deletes the objects in one SQLite transaction, then tells the subscriptions they
     * change. The data maps are the native core's from the call on, and freed here. Returns the
     * number of rows written.
     */
    static int write(Zone zone, long[] objectHandles, boolean delete) {
        try {
            Set<Subscription> changed = new HashSet<>();
            zone.store.db.beginTransaction();
            int count;
            try {
                count = apply(zone, objectHandles, delete, changed);
                zone.store.db.setTransactionSuccessful();
            } finally {
                zone.store.db.endTransaction();
            }
            changed.forEach(NativeCore::deliver);
            return count;
        } finally {
            free(objectHandles);
        }
    }

    /**
     * Writes the objects and adds the subscriptions they change to the set. Returns the number of
     * rows written.
     */
    static int apply(Zone zone, long[] objectHandles, boolean delete, Set<Subscription> changed) {
        addChangedSubscriptions(zone, objectHandles, changed);
        int count = 0;
        for (long objectHandle : objectHandles) {
            DataMap dataMap = get(objectHandle);
            ensureTable(zone.store, dataMap.clazz);
            SQLiteStatement statement;
            if (delete) {
                statement = zone.store.db.compileStatement("DELETE FROM " + dataMap.clazz.getSimpleName() + " WHERE "
                        + primaryKeyFilter(dataMap.clazz));
                Object[] keyValues = primaryKeyValues(dataMap);
                for (int i = 0; i < keyValues.length; i++) {
                    bind(statement, i + 1, keyValues[i]);
                }
                count += statement.executeUpdateDelete();
            } else {
                List<String> names = new ArrayList<>(dataMap.values.keySet());
                statement = zone.store.db.compileStatement("INSERT OR REPLACE INTO " + dataMap.clazz.getSimpleName()
                        + " (" + String.join(", ", names) + ", " + PENDING + ") VALUES ("
                        + String.join(", ", Collections.nCopies(names.size() + 1, "?")) + ")");
                for (int i = 0; i < names.size(); i++) {
                    bind(statement, i + 1, dataMap.values.get(names.get(i)));
                }
                bind(statement, names.size() + 1, zone.cloudCache && !cloudReachable);
                statement.executeInsert();
                count++;
            }
            statement.close();
        }
        return count;
    }

    /**
     * True when the object's row is stored with the same values.
     */
    static boolean isStored(Store store, DataMap dataMap) {
        DataMap stored = storedRow(store, dataMap);
        return stored != null && sameValues(dataMap, stored);
    }

    private static DataMap storedRow(Store store, DataMap dataMap) {
        ensureTable(store, dataMap.clazz);
        try (Cursor cursor = select(store, "SELECT * FROM " + dataMap.clazz.getSimpleName() + " WHERE "
                + primaryKeyFilter(dataMap.clazz), primaryKeyValues(dataMap))) {
            return cursor.moveToFirst() ? readRow(cursor, dataMap.clazz) : null;
        }
    }

    /**
     * Runs the fetch request under the policy and adds the rows it finds to the list. Sets the
     * snapshot's flags when one is given. Returns an error code, 0 on success.
     */
    static int query(Zone zone, FetchSpec spec, int policyIndex, List<DataMap> rows,
                     CloudDBZoneSnapshot<?> snapshot, boolean unsyncedOnly) {
        if (refusesRead(zone, policyIndex)) {
            return CLOUD_UNREACHABLE;
        }
        boolean fromCloud = isCloudAnswering(zone, policyIndex);
        boolean hasPendingWrites = false;
        try (Cursor cursor = select(zone.store, spec, unsyncedOnly ? PENDING + " = 1" : "1=1")) {
            int pendingColumn = cursor.getColumnIndex(PENDING);
            while (cursor.moveToNext()) {
                rows.add(readRow(cursor, spec.clazz));
                hasPendingWrites |= pendingColumn >= 0 && cursor.getInt(pendingColumn) == 1;
            }
        }
        if (snapshot != null) {
            snapshot.setIsFromCloud(fromCloud);
            snapshot.setHasPendingWrites(hasPendingWrites);
        }
        return 0;
    }

    static Cursor select(Store store, FetchSpec spec, String filter) {
        ensureTable(store, spec.clazz);
        return select(store, "SELECT " + spec.targetFields + " FROM " + spec.table + " WHERE " + filter
                + spec.statementTail, spec.selectionArgs);
    }

    /**
     * True when a cloud-only read finds the cloud not answering.
     */
    static boolean refusesRead(Zone zone, int policyIndex) {
        return policyIndex == POLICY_CLOUD_ONLY && !isCloudAnswering(zone, policyIndex);
    }

    private static boolean isCloudAnswering(Zone zone, int policyIndex) {
        return zone.cloudCache && cloudReachable && policyIndex != POLICY_LOCAL_ONLY;
    }

    /**
     * Adds every subscription whose conditions an object matches, in the values it is written with
     * or in its stored row, before the write changes that row.
     */
    private static void addChangedSubscriptions(Zone zone, long[] objectHandles, Set<Subscription> changed) {
        for (long objectHandle : objectHandles) {
            DataMap dataMap = get(objectHandle);
            DataMap stored = storedRow(zone.store, dataMap);
            for (Subscription subscription : zone.store.subscriptions.values()) {
                FetchSpec spec = get(subscription.fetchHandle);
                if (matches(spec, dataMap) || (stored != null && matches(spec, stored))) {
                    changed.add(subscription);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(Subscription subscription) {
        CloudDBZoneSnapshot snapshot = new CloudDBZoneSnapshot<>();
        CloudDBZoneObjectList objectList = new CloudDBZoneObjectList<>(subscription.fetchHandle);
        int errorCode = query(subscription.zone, get(subscription.fetchHandle), subscription.policyIndex,
                get(objectList.getObjectListHandle()), snapshot, false);
        if (errorCode != 0) {
            objectList.release();
            ((OnSnapshotListener) subscription.listener).onSnapshot(null, CloudDBUtils.createException(errorCode));
        } else {
            snapshot.setSnapshotObjects(objectList);
            ((OnSnapshotListener) subscription.listener).onSnapshot(snapshot, null);
        }
    }

    private static boolean matches(FetchSpec spec, DataMap dataMap) {
        if (dataMap.clazz != spec.clazz) {
            return false;
        }
        for (FetchRequest.SnapshotCondition condition : spec.conditions) {
            if ("EqualTo".equals(condition.conditionType)
                    && !sameValue(dataMap.values.get(condition.fieldName), condition.dataValue.value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValues(DataMap dataMap, DataMap stored) {
        for (Map.Entry<String, Object> value : dataMap.values.entrySet()) {
            if (!sameValue(value.getValue(), stored.values.get(value.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object value, Object other) {
        return Objects.deepEquals(sqlValue(value), sqlValue(other));
    }

    private static Cursor select(Store store, String sql, Object[] selectionArgs) {
        return store.db.rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < selectionArgs.length; i++) {
                bind(query, i + 1, selectionArgs[i]);
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void ensureTable(Store store, Class<?> clazz) {
        if (store.tables.contains(clazz.getSimpleName())) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName()).append(" (");
        for (Field field : CloudDBZoneObjectSchema.getFields(clazz)) {
            sql.append(field.getName()).append(' ');
            switch (CloudDBUtils.getFieldType(field.getGenericType().toString())) {
                case OBJECT_FIELD_TYPE_FLOAT:
                case OBJECT_FIELD_TYPE_DOUBLE:
                    sql.append("REAL, ");
                    break;
                case OBJECT_FIELD_TYPE_STRING:
                case OBJECT_FIELD_TYPE_TEXT:
                    sql.append("TEXT, ");
                    break;
                case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                    sql.append("BLOB, ");
                    break;
                default:
                    sql.append("INTEGER, ");
            }
        }
        sql.append(PENDING).append(" INTEGER, PRIMARY KEY (").append(String.join(", ", FieldAnnotations.getPrimaryKeys(clazz))).append("))");
        store.db.execSQL(sql.toString());
        store.tables.add(clazz.getSimpleName());
    }

    private static String primaryKeyFilter(Class<?> clazz) {
        return String.join(" AND ", FieldAnnotations.getPrimaryKeys(clazz).stream().map(key -> key + " = ?").toArray(String[]::new));
    }

    private static Object[] primaryKeyValues(DataMap dataMap) {
        return FieldAnnotations.getPrimaryKeys(dataMap.clazz).stream().map(dataMap.values::get).toArray();
    }

    /**
     * A value in the form SQLite stores it: Long, Double, String, byte[] or null.
     */
    private static Object sqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Text) {
            return ((Text) value).get();
        }
        return value;
    }

    private static void bind(SQLiteProgram program, int index, Object value) {
        Object sqlValue = sqlValue(value);
        if (sqlValue == null) {
            program.bindNull(index);
        } else if (sqlValue instanceof Long) {
            program.bindLong(index, (Long) sqlValue);
        } else if (sqlValue instanceof Double) {
            program.bindDouble(index, (Double) sqlValue);
        } else if (sqlValue instanceof byte[]) {
            program.bindBlob(index, (byte[]) sqlValue);
        } else {
            program.bindString(index, (String) sqlValue);
        }
    }

    /**
     * A new object of the row's class, as a native list builds one on each get.
     */
    static Object toObject(DataMap row) {
        try {
            java.lang.reflect.Constructor<?> constructor = row.clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : CloudDBZoneObjectSchema.getFields(row.clazz)) {
                if (row.values.get(field.getName()) != null) {
                    field.set(object, row.values.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Build an object of " + row.clazz.getSimpleName() + " failed.", e);
        }
    }

    private static DataMap readRow(Cursor cursor, Class<?> clazz) {
        DataMap row = new DataMap(clazz, new String[0], new Object[0]);
        for (Field field : CloudDBZoneObjectSchema.getFields(clazz)) {
            int column = cursor.getColumnIndex(field.getName());
            if (column >= 0 && !cursor.isNull(column)) {
                row.values.put(field.getName(), readValue(cursor, column, CloudDBUtils.getFieldType(field.getGenericType().toString())));
            }
        }
        return row;
    }

    private static Object readValue(Cursor cursor, int column, FieldType fieldType) {
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                return cursor.getLong(column) != 0;
            case OBJECT_FIELD_TYPE_BYTE:
                return (byte) cursor.getLong(column);
            case OBJECT_FIELD_TYPE_SHORT:
                return cursor.getShort(column);
            case OBJECT_FIELD_TYPE_INT:
                return cursor.getInt(column);
            case OBJECT_FIELD_TYPE_LONG:
                return cursor.getLong(column);
            case OBJECT_FIELD_TYPE_FLOAT:
                return cursor.getFloat(column);
            case OBJECT_FIELD_TYPE_DOUBLE:
                return cursor.getDouble(column);
            case OBJECT_FIELD_TYPE_TEXT:
                return new Text(cursor.getString(column));
            case OBJECT_FIELD_TYPE_DATE:
                return new Date(cursor.getLong(column));
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                return cursor.getBlob(column);
            default:
                return cursor.getString(column);
        }
    }
}
