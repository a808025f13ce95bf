/*
 * Reflection helpers that decide which fields of an object type count: instance fields declared
 * directly on the class, excluding inherited, static and synthetic ones.
 */
package com.huawei.agconnect.cloud.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields of an object type: every non-static field it declares.
 */
final class CloudDBZoneObjectSchema {
    private CloudDBZoneObjectSchema() {
    }

    static Field getFieldByName(String fieldName, Class<?> clazz) {
        try {
            // getDeclaredField also returns static declared fields, so it can find a field that
            // getFields would skip. An unknown name throws IllegalArgumentException.
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field " + fieldName + " does not exist.");
        }
    }

    /**
     * The fields in declaration order, made accessible.
     */
    static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Made accessible here so callers can read private fields, such as those of Book,
                // without their own access step.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
