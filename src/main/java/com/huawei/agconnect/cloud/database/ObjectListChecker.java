/*
 * Holds one batch check that compares each object's exact runtime class with that of the first
 * element.
 */
package com.huawei.agconnect.cloud.database;

import java.util.List;

/**
 * Checks on batches of objects.
 */
final class ObjectListChecker {
    private ObjectListChecker() {
    }

    /**
     * True when every object of the list is of one object type. An empty list is.
     */
    static boolean isSingleObjectType(List<? extends CloudDBZoneObject> objectList) {
        for (CloudDBZoneObject object : objectList) {
            // Compares exact classes, so a subclass of Book in a list of Book fails the check. A
            // null element throws NullPointerException.
            if (object.getClass() != objectList.get(0).getClass()) {
                return false;
            }
        }
        return true;
    }
}
