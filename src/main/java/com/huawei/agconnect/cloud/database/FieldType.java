/*
 * Lists the eleven supported field types with fixed codes from 0 to 10. CloudDBUtils.getFieldType
 * maps Java type names onto them.
 */
package com.huawei.agconnect.cloud.database;

/**
 * The field types an object type may declare. The code from getCode() is the "fieldType" of a
 * JSON query condition.
 */
enum FieldType {
    OBJECT_FIELD_TYPE_BOOLEAN(0),

    OBJECT_FIELD_TYPE_BYTE(1),

    OBJECT_FIELD_TYPE_SHORT(2),

    OBJECT_FIELD_TYPE_INT(3),

    OBJECT_FIELD_TYPE_LONG(4),

    OBJECT_FIELD_TYPE_FLOAT(5),

    OBJECT_FIELD_TYPE_DOUBLE(6),

    OBJECT_FIELD_TYPE_STRING(7),

    OBJECT_FIELD_TYPE_TEXT(8),

    OBJECT_FIELD_TYPE_DATE(9),

    OBJECT_FIELD_TYPE_BYTE_ARRAY(10);

    /**
     * Codes are set explicitly rather than taken from the ordinal, so reordering the constants
     * leaves each code unchanged.
     */
    private final int code;

    FieldType(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
