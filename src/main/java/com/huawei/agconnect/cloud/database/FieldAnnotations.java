/*
 * Reads the PrimaryKey and Encrypted markers through reflection. Key discovery goes through
 * CloudDBZoneObjectSchema, so static and inherited fields never count as keys.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the annotations of an object type's fields.
 */
final class FieldAnnotations {
    private FieldAnnotations() {
    }

    /**
     * The names of the primary key fields, in declaration order.
     */
    static List<String> getPrimaryKeys(Class<?> clazz) {
        // A class with no PrimaryKey field gives an empty list. For Book it gives [id].
        List<String> primaryKeys = new ArrayList<>();
        for (Field field : CloudDBZoneObjectSchema.getFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKeys.add(field.getName());
            }
        }
        return primaryKeys;
    }

    /**
     * True when the field is encrypted.
     */
    static boolean isEncrypted(Field field) {
        return field.isAnnotationPresent(Encrypted.class);
    }
}
