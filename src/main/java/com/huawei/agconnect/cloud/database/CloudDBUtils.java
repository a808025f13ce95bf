/*
 * Shared helpers for the package: null and String-length checks that throw
 * IllegalArgumentException, conversion of Date arrays to JSON, wrapping of native error codes in
 * AGConnectCloudDBException, and mapping of a Java type name to a FieldType. CloudDBZoneObject
 * applies MAX_STRING_LENGTH to stored String fields, so query conditions and stored values share
 * one 200-character limit.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.Date;

import org.json.JSONArray;

/**
 * Argument checks, value conversions and the exceptions for native error codes.
 */
final class CloudDBUtils {
    /**
     * The longest String value a field or a query condition takes.
     */
    static final int MAX_STRING_LENGTH = 200;

    private CloudDBUtils() {
    }

    static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * A String condition value must be set and no longer than a String field may be.
     */
    static void checkStringLength(String value) {
        // Length counts UTF-16 chars, not bytes. A 200-character string made of multibyte
        // characters passes here even though it is longer in UTF-8.
        if (value == null || value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("The string value is null or longer than " + MAX_STRING_LENGTH + ".");
        }
    }

    /**
     * The dates as epoch milliseconds.
     */
    static JSONArray datesToJsonArray(Date[] dates) {
        JSONArray array = new JSONArray();
        // An empty array yields []. A null element throws NullPointerException at getTime. For
        // example, new Date(0) becomes 0.
        for (Date date : dates) {
            array.put(date.getTime());
        }
        return array;
    }

    /**
     * For example, code 3 gives the message "The operation failed with error code 3."
     */
    static AGConnectCloudDBException createException(int errorCode) {
        return createException(errorCode, "The operation failed with error code " + errorCode + ".");
    }

    static AGConnectCloudDBException createException(int errorCode, String message) {
        return new AGConnectCloudDBException(message, errorCode);
    }

    /**
     * The field type of a field's generic type name, for example "int" or "class java.lang.String".
     */
    static FieldType getFieldType(String typeName) {
        // Each primitive and its box map to the same type. A byte[] field arrives as "class [B".
        // Any other name, including char, Character or an unlisted class, reaches the default
        // branch and throws.
        switch (typeName) {
            case "boolean":
            case "class java.lang.Boolean":
                return FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
            case "byte":
            case "class java.lang.Byte":
                return FieldType.OBJECT_FIELD_TYPE_BYTE;
            case "short":
            case "class java.lang.Short":
                return FieldType.OBJECT_FIELD_TYPE_SHORT;
            case "int":
            case "class java.lang.Integer":
                return FieldType.OBJECT_FIELD_TYPE_INT;
            case "long":
            case "class java.lang.Long":
                return FieldType.OBJECT_FIELD_TYPE_LONG;
            case "float":
            case "class java.lang.Float":
                return FieldType.OBJECT_FIELD_TYPE_FLOAT;
            case "double":
            case "class java.lang.Double":
                return FieldType.OBJECT_FIELD_TYPE_DOUBLE;
            case "class java.lang.String":
                return FieldType.OBJECT_FIELD_TYPE_STRING;
            case "class com.huawei.agconnect.cloud.database.Text":
                return FieldType.OBJECT_FIELD_TYPE_TEXT;
            case "class java.util.Date":
                return FieldType.OBJECT_FIELD_TYPE_DATE;
            case "class [B":
                return FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY;
            default:
                throw new IllegalArgumentException("The field type " + typeName + " is not supported.");
        }
    }
}
