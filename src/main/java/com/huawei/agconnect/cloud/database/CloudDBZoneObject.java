/*
 * Gives each stored object reflective access to its own fields. The rest of the package uses this
 * to size objects, enforce value limits and copy values into the native core. generateDataMap is
 * the write path: it reads the fields in schema order, rejects an unset primary key, runs the
 * length check and returns a native handle that the caller owns until releaseNativeObject. Fields
 * always come from CloudDBZoneObjectSchema, so only the fields declared on the concrete class
 * count, not inherited ones.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Base class of the app's object types. The table is the simple class name, the fields are the
 * non-static fields the class declares, and the primary key fields carry {@link PrimaryKey}.
 */
public abstract class CloudDBZoneObject {
    /**
     * The largest Text value, in UTF-8 bytes.
     */
    private static final int MAX_TEXT_SIZE = 100 * 1024;

    /**
     * The largest ByteArray value, in bytes.
     */
    private static final int MAX_BYTE_ARRAY_SIZE = 2 * 1024 * 1024;

    /**
     * Uses the simple name, so a nested class such as ZoneExample.Book maps to table Book, and
     * same-named classes in different packages share a table name.
     */
    String getObjectTypeName() {
        return getClass().getSimpleName();
    }

    /**
     * The sum of the field value sizes: UTF-8 bytes for String and Text, the length of a
     * ByteArray, the width of other values.
     */
    long getObjectSize() {
        // Example: a Book with id 1, title Dune and price 9.5 sizes as 4 + 4 + 8 = 16.
        long size = 0;
        for (Field field : CloudDBZoneObjectSchema.getFields(getClass())) {
            size += getValueSize(getFieldValue(field));
        }
        return size;
    }

    /**
     * Throws IllegalArgumentException when a String value is longer than 200 characters, a Text
     * value larger than 100 KB or a ByteArray larger than 2 MB.
     */
    void checkFieldValueLengthExceedLimit() {
        for (Field field : CloudDBZoneObjectSchema.getFields(getClass())) {
            Object value = getFieldValue(field);
            // A String is limited by its character count, while Text and byte[] values are limited
            // by their byte size. Null values pass every test.
            if ((value instanceof String && ((String) value).length() > CloudDBUtils.MAX_STRING_LENGTH)
                    || (value instanceof Text && getValueSize(value) > MAX_TEXT_SIZE)
                    || (value instanceof byte[] && getValueSize(value) > MAX_BYTE_ARRAY_SIZE)) {
                throw new IllegalArgumentException("The value of field " + field.getName() + " exceeds the length limit.");
            }
        }
    }

    /**
     * Checks the object, then hands a copy of its field values to the native core. The handle
     * must be freed with releaseNativeObject.
     */
    static long generateDataMap(CloudDBZoneObject cloudDBZoneObject) {
        List<Field> fields = CloudDBZoneObjectSchema.getFields(cloudDBZoneObject.getClass());
        // Names and values are parallel arrays in schema order, and nativeGenerateDataMap pairs
        // them by index.
        String[] fieldNames = new String[fields.size()];
        Object[] fieldValues = new Object[fields.size()];
        for (int i = 0; i < fieldNames.length; i++) {
            Field field = fields.get(i);
            fieldNames[i] = field.getName();
            fieldValues[i] = cloudDBZoneObject.getFieldValue(field);
            // Only primary key fields must be set. Other null fields are passed on as null values.
            if (fieldValues[i] == null && field.isAnnotationPresent(PrimaryKey.class)) {
                throw new IllegalArgumentException("The primary key " + field.getName() + " must be set.");
            }
        }
        // The length check runs after the key loop, so a missing key is reported before an
        // oversized value.
        cloudDBZoneObject.checkFieldValueLengthExceedLimit();
        return nativeGenerateDataMap(cloudDBZoneObject.getClass(), fieldNames, fieldValues);
    }

    static native void releaseNativeObject(long objectHandle);

    private static native long nativeGenerateDataMap(Class<? extends CloudDBZoneObject> clazz, String[] fieldNames,
        Object[] fieldValues);

    /**
     * getFields has already made the field accessible. If IllegalAccessException still occurs, it
     * is rethrown as IllegalArgumentException.
     */
    private Object getFieldValue(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Get the object field value failed.");
        }
    }

    /**
     * A null value counts as 0. Examples: the String "é" is 2 UTF-8 bytes, new byte[10] is 10, and
     * a Short is 2.
     */
    private static long getValueSize(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8).length;
        } else if (value instanceof Text) {
            return ((Text) value).get().getBytes(StandardCharsets.UTF_8).length;
        } else if (value instanceof byte[]) {
            return ((byte[]) value).length;
        } else if (value instanceof Boolean || value instanceof Byte) {
            return 1;
        } else if (value instanceof Short) {
            return 2;
        } else if (value instanceof Integer || value instanceof Float) {
            return 4;
        }
        // Long, Double and Date.
        return 8;
    }
}
